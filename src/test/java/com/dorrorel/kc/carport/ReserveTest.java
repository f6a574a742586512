/*
 * Robolectric tests of the carport's maintenance-reserve and car-completion screens, each starting
 * from a car stored before the carport starts. The dealers helper reads the names in the order the
 * list lays them out, so each step compares order as displayed: first the default list, then the
 * list after the sort spinner changes, then after a city is chosen. The second test stores a car
 * with no plate number or engine number, completes it, and checks each save step's refusal or
 * result.
 */
package com.dorrorel.kc.carport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.CarInfoCompleteActivity;
import com.dorrorel.kc.ui.MaintenanceReserveActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The maintenance reserve (dealers of the car near the user, sorted, or in a chosen city) and completing a
 * car's data, with its checks.
 */
public class ReserveTest extends CarportBase {

	/**
	 * Only children that are laid out are read, and a child without a text_name view is skipped,
	 * so rows of another layout add no entry.
	 */
	private List<String> dealers() {
		ListView list = (ListView) app.view("listview");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void dealersOfTheCarNearTheUserByDistanceOrInAChosenCity() {
		Carport.store(Carport.car("京", "A12345", "EN20160815"));
		Carport.start(app);
		Carport.tapInRow(app, "lv_carport", 0, "view_reserve");
		Carport.waitForRows(app, "listview");
		assertTrue(app.top() instanceof MaintenanceReserveActivity);
		// Before any sort is chosen, the three Beijing dealers come in this order.
		assertEquals(Arrays.asList("安驰北京望京特约店", "安驰北京丰台服务站", "安驰北京国贸体验中心"), dealers());

		((Spinner) app.view("spinner_sort")).setSelection(1);
		app.settle(300);
		assertEquals(Arrays.asList("安驰北京国贸体验中心", "安驰北京望京特约店", "安驰北京丰台服务站"), dealers());
		// The map button of the first row opens a map screen named after that row's dealer.
		Carport.tapInRow(app, "listview", 0, "image_map");
		app.settle(200);
		assertEquals("安驰北京国贸体验中心", ((TextView) app.view("text_map_name")).getText().toString());
		app.tap("back");
		app.settle(200);

		// Choosing the Shanghai entry in the city picker replaces the Beijing list with a single
		// dealer.
		Carport.chooseCity(app, "text_city_picker", "tv_city_sh");
		app.settle(500);
		assertEquals(Arrays.asList("安驰上海浦东特约店"), dealers());
	}

	@Test
	public void aCompletedCarIsQueried() {
		// Empty plate and engine numbers make the row show the "incomplete" prompt, and the query
		// button opens the completion screen.
		Carport.store(Carport.car("京", "", ""));
		Carport.start(app);
		assertTrue(app.texts().toString(), app.texts().contains("车辆信息不全，点击补充"));
		Carport.tapInRow(app, "lv_carport", 0, "ll_item_carport_illegal_query");
		app.settle(300);
		assertTrue(app.top() instanceof CarInfoCompleteActivity);

		Carport.chooseCity(app, "view_choose_city", "tv_city_bj");
		// The plate is typed in lower case; the carport later shows it as "京A12345".
		Carport.type(app, "edit_car_num", "a12345");
		app.tap("btn_save");
		// Saving without an engine number shows this toast instead of saving.
		assertEquals("请输入发动机号", Carport.toast());
		Carport.type(app, "edit_car_engine_num", "en20160815");
		app.tap("btn_save");
		// A longer settle leaves time for the save and the violation query, whose result line
		// appears on the carport.
		app.settle(1500);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("京A12345", "罚款400元 扣5分")));
	}
}
