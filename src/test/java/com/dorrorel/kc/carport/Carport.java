package com.dorrorel.kc.carport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dorrorel.kc.AppDriver;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.ui.ActivityEntry;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.adapter.CarportAdapter;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Steps the carport tests share: the app's start up to the carport, menu items, dialog buttons, typing.
 */
final class Carport {

	private Carport() {
	}

	/** Starts the app as the user does after the first run: ActivityEntry, then ActivityMain showing the carport. */
	static ActivityMain start(AppDriver app) {
		Context context = RuntimeEnvironment.getApplication();
		IntroduceUtil.setIntroduceState(context);
		app.start(ActivityEntry.class, null);
		for (int i = 0; i < 40 && !(app.top() instanceof ActivityMain); i++) {
			app.settle(200);
		}
		app.settle(300);
		return (ActivityMain) app.top();
	}

	/**
	 * From ActivityCarInfo: the car library, brand row {@code brand}, series row {@code series}, then car row
	 * {@code car} of the series' list (year headers count as rows), confirmed; back in ActivityCarInfo.
	 */
	static void chooseCar(AppDriver app, int brand, int series, int car) {
		app.tap("rl_car_info_name");
		waitForRows(app, "amazing_listeiw");
		app.tap("amazing_listeiw#" + brand);
		app.settle(300);
		app.tap("amazing_listview#" + series);
		waitForRows(app, "UniqueBrandSerial_expandlv");
		((ExpandableListView) app.view("UniqueBrandSerial_expandlv")).getChildAt(car).performClick();
		app.settle(200);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		app.settle(1000);
	}

	/** Settles until the list {@code idName} of the top activity shows rows (at most about 4 s). */
	static void waitForRows(AppDriver app, String idName) {
		for (int i = 0; i < 20; i++) {
			app.settle(200);
			try {
				if (((AdapterView<?>) app.view(idName)).getChildCount() > 0) {
					return;
				}
			} catch (IllegalArgumentException notYetShown) {
				// the screen has not opened yet
			}
		}
	}

	/** From ActivityCarInfo or CarInfoCompleteActivity: the city picker, one of its hot cities (tv_city_bj...). */
	static void chooseCity(AppDriver app, String opener, String city) {
		app.tap(opener);
		app.settle(500);
		app.tap(city);
		app.settle(300);
	}

	/**
	 * A car as ActivityCarInfo stores it after a save: the first car of series 10111 (安驰云逸, 89800, domestic,
	 * five seats), registered in 北京 (query ids 1/101, any engine number length) with the given plate and engine.
	 */
	static CarPortSet.CarPortInfo car(String abr, String number, String engine) {
		CarPortSet.CarPortInfo car = new CarPortSet().new CarPortInfo();
		car.setCarId(2011101);
		car.setCarName("2016款 1.5L 手动舒适型");
		car.setCarPrice(89800);
		car.setSeriesId(10111);
		car.setSeriesName("安驰云逸");
		car.setSeriesImage("http://img.carsite.example/kc/series/10111.jpg");
		car.setCityId(475);
		car.setCityName("北京");
		car.setCityAbr(abr);
		car.setCarNumber(number);
		car.setEngineNumber(engine);
		car.setFrameNumber("");
		car.setCityIdForQuery(101);
		car.setProvinceIdForQuery(1);
		car.setEngineNumberLen(99);
		car.setCarCountry(1);
		car.setCarDutyLevel(1);
		car.setCarScratchLevel(1);
		car.setCarPeopleNum(1);
		car.setIsCarWithPrice(1);
		car.setIllegalStatus(CarportAdapter.isValid(car) ? -1 : 3);
		return car;
	}

	/** Stores cars as the app does. */
	static void store(CarPortSet.CarPortInfo... cars) {
		CarPortDbController db = new CarPortDbController();
		for (CarPortSet.CarPortInfo car : cars) {
			db.insert(car);
		}
	}

	/** The cars in the carport table, with their ids. */
	static List<CarPortSet.CarPortInfo> stored() {
		return new CarPortDbController().queryByClause(null, null);
	}

	/** Taps the view {@code idName} inside row {@code row} of list {@code listId} of the top activity. */
	static void tapInRow(AppDriver app, String listId, int row, String idName) {
		ListView list = (ListView) app.view(listId);
		View item = list.getChildAt(row - list.getFirstVisiblePosition());
		item.findViewById(item.getResources().getIdentifier(idName, "id", "com.dorrorel.kc")).performClick();
	}

	/** Chooses an action-bar item of the top activity. */
	static void menu(AppDriver app, int id) {
		app.top().onOptionsItemSelected(new RoboMenuItem(id));
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
	static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** Picks an item of the list dialog shown last. */
	static void dialogItem(int position) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, position, position);
	}

	static void type(AppDriver app, String idName, String text) {
		((EditText) app.view(idName)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
