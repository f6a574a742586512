package com.dorrorel.kc.carport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.ui.ActivityCarInfo;
import com.dorrorel.kc.utils.CityCacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The car library (brands, series, cars of a series, their parameters), and the city picker, as the
 * car info screen uses them; the plate checks of that screen.
 */
public class CarInfoTest extends CarportBase {

	/** ActivityCarInfo as the carport's add button opens it. */
	private void openAddCar() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCarInfo.class);
		intent.putExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_ACTION, Constants.CARPORT_KEY_AND_TYPE.TYPE_CARPORT_ACTION_ADD);
		app.start(ActivityCarInfo.class, intent);
		app.settle(200);
	}

	@Test
	public void aCarChosenInTheLibraryIsSavedWithItsSeriesAndParameters() {
		openAddCar();
		// 柏川 → 柏川领程 → the second car of 2016款 (imported, 23.50万)
		Carport.chooseCar(app, 1, 0, 2);
		assertEquals("2016款 2.0T 四驱尊享型", ((TextView) app.view("tv_car_info_name")).getText().toString());
		Carport.menu(app, R.id.car_info_save);
		app.settle(200);

		CarPortSet.CarPortInfo car = Carport.stored().get(0);
		assertEquals(2021102, car.getCarId());
		assertEquals(10211, car.getSeriesId());
		assertEquals("柏川领程", car.getSeriesName());
		assertEquals("5021", car.getSeriesClubId());
		assertEquals(235000, car.getCarPrice());
		assertEquals(0, car.getCarCountry());
		assertEquals(3, car.getIllegalStatus());
	}

	@Test
	public void aCityFromTheProvinceListAsksForTheNumbersThatCityNeeds() {
		// from the app's start, which loads the numbers each city needs
		Carport.start(app);
		app.tap("ll_carport_add");
		app.settle(200);
		Carport.type(app, "et_car_info_frame_num", "LFV2A21K");
		app.tap("rl_car_info_city");
		app.settle(500);
		ExpandableListView cities = (ExpandableListView) app.view("elv_city_container");
		cities.expandGroup(5);
		app.settle(100);
		// 江苏 is group 5, its first city 南京 comes right after it (the header row is position 0)
		int nanjing = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 0));
		cities.performItemClick(cities.getChildAt(nanjing - cities.getFirstVisiblePosition()), nanjing, 0);
		app.settle(300);

		assertEquals("南京", ((TextView) app.view("tv_car_info_city")).getText().toString());
		// 南京 needs the last 6 digits of the engine number and no frame number
		assertEquals(View.VISIBLE, app.view("ll_car_info_engine").getVisibility());
		assertEquals(View.GONE, app.view("ll_car_info_frame").getVisibility());
		assertEquals("请输入发动机号后6位", ((EditText) app.view("et_car_info_engine_num")).getHint().toString());
		assertEquals(320, new CityCacheUtils().getCacheCityId());

		// the frame number typed before 南京 was chosen is not kept
		Carport.chooseCar(app, 0, 0, 1);
		Carport.type(app, "et_car_info_plate_num", "a12345");
		Carport.type(app, "et_car_info_engine_num", "123456");
		Carport.menu(app, R.id.car_info_save);
		app.settle(200);
		assertEquals("", Carport.stored().get(0).getFrameNumber());
	}

	@Test
	public void thePlateMustBeCompleteAndNew() {
		Carport.store(Carport.car("京", "A12345", "EN20160815"));
		Carport.start(app);
		app.tap("btn_carport_footer_add");
		app.settle(200);
		Carport.chooseCar(app, 0, 0, 1);
		Carport.chooseCity(app, "rl_car_info_city", "tv_city_bj");
		Carport.type(app, "et_car_info_plate_num", "a123");
		Carport.menu(app, R.id.car_info_save);
		assertEquals("请输入正确的车牌号码", Carport.toast());
		Carport.type(app, "et_car_info_plate_num", "a12345");
		Carport.menu(app, R.id.car_info_save);
		assertEquals("该车牌号码的车辆已存在", Carport.toast());
		assertEquals(1, Carport.stored().size());
		assertTrue(app.top() instanceof ActivityCarInfo);
	}
}
