/*
 * Robolectric tests of a stored car's insurance, driven through the app driver and the Carport
 * helper. The first two tests store one car, start the carport and open its insurance overview and
 * then the calculator; each tap is followed by a settle before views are read. The first test
 * reads totals from the shown text, then checks what the screens left in the stored car and the
 * dial intent sent from the carport row. The third test calls
 * InsuranceCalculateUtils.initDisplayDatas directly on a car bean, with no screen.
 */
package com.dorrorel.kc.carport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.InsuranceCalculateInfo;
import com.dorrorel.kc.ui.ActivityInsuranceCalculate;
import com.dorrorel.kc.ui.ActivityInsuranceOverview;
import com.dorrorel.kc.utils.InsuranceCalculateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Insurance: the overview, the company (and its phone from the carport), the calculator and its sums.
 */
public class InsuranceTest extends CarportBase {

	/**
	 * Every non-digit is stripped before parsing, so "保险总价：4,567元" gives 4567 and the label,
	 * thousands separator and unit drop out.
	 */
	private static int total(TextView view) {
		// "保险总价：4,567元"
		return Integer.parseInt(view.getText().toString().replaceAll("[^0-9]", ""));
	}

	/** The calculator of a stored car, as its row's insurance button and the overview's price row open it. */
	private void openCalculator() {
		// One car is stored before the carport starts, so it is row 0 of lv_carport.
		Carport.store(Carport.car("京", "A12345", "EN20160815"));
		Carport.start(app);
		// The insurance button is a view inside row 0, so the tap goes to that child view and not
		// to the row itself.
		Carport.tapInRow(app, "lv_carport", 0, "ll_item_carport_insurance_calculated");
		app.settle(300);
		assertTrue(app.top() instanceof ActivityInsuranceOverview);
		app.tap("rl_insurance_overview_price");
		app.settle(300);
		assertTrue(app.top() instanceof ActivityInsuranceCalculate);
	}

	@Test
	public void companyAndCalculatorChangeTheCarAndTheCompanyCanBeDialled() {
		openCalculator();
		int before = total((TextView) app.view("tv_insurance_calculate_total_price"));
		// every row shows its price, with or without the arrow to its levels (the header has none)
		ListView rows = (ListView) app.view("lv_insurance_calculator");
		// Child 0 is the list header, so the check starts at 1; only children that are currently
		// laid out are counted.
		for (int i = 1; i < rows.getChildCount(); i++) {
			assertTrue(String.valueOf(i), rows.getChildAt(i).findViewById(R.id.tv_price_item_insurance).isShown());
		}
		// row 5 (self-ignition, 0.15% of 89800) off; the header is list position 0
		Carport.tapInRow(app, "lv_insurance_calculator", 6, "rl_cb_layout_item_insurance");
		app.settle(100);
		assertEquals(before - 135, total((TextView) app.view("tv_insurance_calculate_total_price")));
		// third-party duty (row 1) from 10万 (746) to 50万 (1252): the no-deductible and no-fault rows follow it
		app.tap("lv_insurance_calculator#2");
		app.settle(300);
		// Level position 3 is the 50万 level, and the stored duty level checked later is this same
		// 3.
		app.tap("lsv_carcalcutor_erji#3");
		app.tap("btn_wheel_ok");
		app.settle(500);
		int after = total((TextView) app.view("tv_insurance_calculate_total_price"));
		// The step 1252 − 746 = 506 counts once in row 1 and 0.2 times in each of the two rows
		// built on row 1 (see the third test), so it counts 1.4 times: 708.4. The delta of 1
		// absorbs rounding.
		assertEquals(before - 135 + 506 * 1.4, after, 1);
		app.tap("back");
		app.settle(200);
		app.tap("rl_insurance_overview_company");
		Carport.waitForRows(app, "list_insurance");
		app.tap("list_insurance#0");
		app.settle(300);
		assertEquals("东方财产保险", ((TextView) app.view("tv_insurance_overview_company")).getText().toString());

		app.tap("back");
		app.settle(500);

		CarPortSet.CarPortInfo car = Carport.stored().get(0);
		assertEquals("东方财产保险", car.getInsuranceCompay());
		// Each character is one row's switch; the sixth character (index 5) is 0 because row 5 was
		// turned off above.
		assertEquals("1111101111", car.getInsuranceSelectState());
		// The stored total keeps its thousands separator, so it is removed before the comparison.
		assertEquals(after, Integer.parseInt(car.getInsuranceTotalPrice().replace(",", "")));
		assertEquals(3, car.getCarDutyLevel());
		// The carport row shows the company name and its phone number on two lines joined by a
		// newline.
		assertTrue(app.texts().toString(), app.texts().contains("东方财产保险\n400-800-0101"));

		// Tapping the company name opens a dialog; item 0 sends the dial intent, captured last in
		// app.outside.
		Carport.tapInRow(app, "lv_carport", 0, "tv_item_carport_insurance_company");
		Carport.dialogItem(0);
		app.settle(100);
		Intent dial = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-0101", dial.getDataString());
	}

	@Test
	public void aPriceMayStartWithItsPoint() {
		openCalculator();
		EditText price = (EditText) app.view("et_insurance_calculate_price_input");
		// A price whose first character is the decimal point is kept exactly as typed.
		price.setText(".5");
		assertEquals(".5", price.getText().toString());
	}

	@Test
	public void theSumsFollowThePriceAndWhereTheCarWasMade() {
		CarPortSet.CarPortInfo car = Carport.car("京", "A12345", "EN20160815");
		// The rounded prices below are for a car price of 100000.
		car.setCarPrice(100000);
		List<InsuranceCalculateInfo> rows = InsuranceCalculateUtils.initDisplayDatas(RuntimeEnvironment.getApplication(), car);
		assertEquals(1547, rows.get(2).getPriceWithRound());
		assertEquals(570, rows.get(3).getPriceWithRound());
		assertEquals(150, rows.get(4).getPriceWithRound());
		assertEquals(150, rows.get(5).getPriceWithRound());
		// Row 6 is 20% of the sum of row 1's unrounded price and row 2's 1547, rounded.
		assertEquals(Math.round((rows.get(1).getPrice() + 1547) * 0.2), rows.get(6).getPriceWithRound());
		assertEquals(Math.round(rows.get(1).getPrice() * 0.2), rows.get(7).getPriceWithRound());

		// Only the country changes here, and row 4 rises from 150 to 250.
		car.setCarCountry(0);
		assertEquals(250, InsuranceCalculateUtils.initDisplayDatas(RuntimeEnvironment.getApplication(), car).get(4).getPriceWithRound());
		car.setCarPrice(0);
		rows = InsuranceCalculateUtils.initDisplayDatas(RuntimeEnvironment.getApplication(), car);
		// With a price of 0, rows 2, 3 and 6 are asserted to sum to 0.
		assertEquals(0, rows.get(2).getPriceWithRound() + rows.get(3).getPriceWithRound() + rows.get(6).getPriceWithRound());
	}
}
