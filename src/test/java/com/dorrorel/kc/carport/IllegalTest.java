/*
 * Tests violation queries for stored cars: the totals on each carport row, the ActivityIllegal
 * list opened from a row, the query rules loaded at start, and a failed query. Cars are stored
 * before Carport.start, so the startup query finds them. One test adds matching vehicles to the
 * server's seed for each province abbreviation and walks every row.
 */
package com.dorrorel.kc.carport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance.EngineFrameQueryInfo;
import com.dorrorel.kc.db.dao.impl.EngineFrameQueryController;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityIllegal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Traffic violations: the totals on the car, the list of a car, and the update of the query rules.
 */
public class IllegalTest extends CarportBase {

	@Test
	public void theViolationsOfACarAreListedWithTheirTotals() {
		Carport.store(Carport.car("京", "A12345", "EN20160815"));
		Carport.start(app);
		assertTrue(app.texts().toString(), app.texts().contains("罚款400元 扣5分"));

		Carport.tapInRow(app, "lv_carport", 0, "ll_item_carport_illegal_query");
		app.settle(800);
		assertTrue(app.top() instanceof ActivityIllegal);
		// The detail screen repeats the car's totals and lists each violation reason.
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("共罚款400元，扣5分",
				"机动车违反禁令标志指示", "机动车违反规定停放", "驾驶机动车不按规定车道行驶")));
	}

	@Test
	public void aPlateOfEveryProvinceIsQueriedFromItsRow() {
		// Splitting on the empty string gives one string per abbreviation character.
		String[] abbreviations = "京津沪渝冀晋蒙辽吉黑苏浙皖闽赣鲁豫鄂湘粤桂琼川贵云藏陕甘青宁新".split("");
		List<Object> vehicles = Json.list(Seed.part("carport").get("vehicles"));
		for (String abr : abbreviations) {
			Carport.store(Carport.car(abr, "E6W3R8", "EN20160815"));
			// Adds a seed vehicle whose plate, engine and empty frame match the stored car, with
			// one violation of 50 yuan and 1 point.
			vehicles.add(Json.obj("plate", abr + "E6W3R8", "engine", "EN20160815", "frame", "", "violations",
					Json.arr(Json.obj("bTime", "2016-12-01 09:00", "bReason", abr + "牌违反禁令标志指示", "bPlace", "路口",
							"bPaid", 50, "bMark", 1))));
		}
		Carport.start(app);
		for (CarPortSet.CarPortInfo car : Carport.stored()) {
			// Each car's total shows that each province's plate was queried.
			assertEquals(car.getCityAbr(), 50, car.getTotalPaid());
		}
		ListView rows = (ListView) app.view("lv_carport");
		for (int row = 0; row < abbreviations.length; row++) {
			// Scrolls the row into view so that tapInRow, which counts from the first visible
			// position, finds its child view.
			rows.setSelection(row);
			app.settle(100);
			String abr = ((CarPortSet.CarPortInfo) rows.getItemAtPosition(row)).getCityAbr();
			assertTrue(app.texts().contains("罚款50元 扣1分"));
			Carport.tapInRow(app, "lv_carport", row, "ll_item_carport_illegal_query");
			app.settle(500);
			assertTrue(app.top() instanceof ActivityIllegal);
			assertTrue(abr + app.texts(), app.texts().containsAll(Arrays.asList("共罚款50元，扣1分", abr + "牌违反禁令标志指示")));
			// Goes back to the list before the next row.
			app.tap("back");
			app.settle(200);
		}
	}

	@Test
	public void theQueryRulesAreTakenFromTheStandInOncePerRun() {
		Carport.start(app);
		// 佛山 is known to the stand-in only, not to the app's own list
		EngineFrameQueryInfo foshan = new EngineFrameQueryController().queryObjectByName("广东", "佛山");
		assertEquals(804, foshan.getCityId());
		assertEquals(6, foshan.getCarCodeLen());
		// The rule time from the server is kept in shared preferences under ruleTime.
		assertEquals("20161201", RuntimeEnvironment.getApplication().getSharedPreferences(
				Constants.SHAREDPF_NAME.SHAREDPF_NEW_BREAK_RULE_TIME_DATA, Context.MODE_PRIVATE).getString("ruleTime", ""));
	}

	@Test
	public void aQueryWithNumbersThatDoNotMatchThePlateFails() {
		// Stores an engine number that differs from the one the other tests pair with this plate.
		Carport.store(Carport.car("京", "A12345", "EN99999999"));
		Carport.start(app);
		assertTrue(app.texts().toString(), app.texts().contains("违章查询失败"));

		Carport.tapInRow(app, "lv_carport", 0, "ll_item_carport_illegal_query");
		app.settle(800);
		// The detail screen shows its failure view instead of a list.
		assertEquals(View.VISIBLE, app.view("tv_illegal_failed").getVisibility());
	}
}
