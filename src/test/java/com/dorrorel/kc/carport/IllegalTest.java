package com.dorrorel.kc.carport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance.EngineFrameQueryInfo;
import com.dorrorel.kc.db.dao.impl.EngineFrameQueryController;
import com.dorrorel.kc.ui.ActivityIllegal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Job 3, traffic violations: the totals on the car, the list of a car, and the update of the query rules.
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
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("共罚款400元，扣5分",
				"机动车违反禁令标志指示", "机动车违反规定停放", "驾驶机动车不按规定车道行驶")));
	}

	@Test
	public void theQueryRulesAreTakenFromTheStandInOncePerRun() {
		Carport.start(app);
		// 佛山 is known to the stand-in only, not to the app's own list
		EngineFrameQueryInfo foshan = new EngineFrameQueryController().queryObjectByName("广东", "佛山");
		assertEquals(804, foshan.getCityId());
		assertEquals(6, foshan.getCarCodeLen());
		assertEquals("20161201", RuntimeEnvironment.getApplication().getSharedPreferences(
				Constants.SHAREDPF_NAME.SHAREDPF_NEW_BREAK_RULE_TIME_DATA, Context.MODE_PRIVATE).getString("ruleTime", ""));
	}

	@Test
	public void aQueryWithNumbersThatDoNotMatchThePlateFails() {
		Carport.store(Carport.car("京", "A12345", "EN99999999"));
		Carport.start(app);
		assertTrue(app.texts().toString(), app.texts().contains("违章查询失败"));

		Carport.tapInRow(app, "lv_carport", 0, "ll_item_carport_illegal_query");
		app.settle(800);
		assertEquals(View.VISIBLE, app.view("tv_illegal_failed").getVisibility());
	}
}
