/*
 * Exercises the free grab of a product against the server data that Shop.data() exposes. A grab on
 * a free product's detail leads to ActivitySubmit, where the countdown, address and submit button
 * are checked, and the tests then read back the orders stored. Between screens the tests edit that
 * data directly, changing a product's remain count or adding grab records for a user, so the
 * detail meets each grab result. Each test logs a user in first with Shop.login, because the grab
 * and the order belong to that uid.
 */
package com.dorrorel.kc.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.ui.ActivityAddressSelector;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.ActivitySubmit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The free grab of a product, the order submitted with the default or a chosen address, and the results the
 * detail handles.
 */
public class FreeGrabTest extends AppTestBase {

	/**
	 * Opens the detail straight away with pc_type 1, the free kind, and waits for its fields to
	 * load before anything is asserted.
	 */
	private void openFreeDetail(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetail.class);
		Bundle extras = new Bundle();
		extras.putLong("pc_id", id);
		extras.putInt("pc_type", 1);
		intent.putExtras(extras);
		app.start(ActivityProductDetail.class, intent);
		app.settle(1000);
	}

	@Test
	public void grabCountsDownWithTheDefaultAddressAndSubmits() throws Exception {
		Shop.login("10001");
		Shop.openProducts(app);
		ListView list = Shop.list(app);
		list.performItemClick(Shop.row(list, "免费领：车载空气净化器"), 0, 0);
		app.settle(1000);
		assertEquals("剩余名额 3/10", Shop.text(app, "text_num_for_free"));

		app.tap("rl_product_detail_rob");
		Shop.until(app, ActivitySubmit.class, 3000);
		app.settle(500);
		String countdown = Shop.text(app, "text_count_down");
		// The pattern accepts 04:00 through 05:59, so the check holds however many seconds pass
		// before the text is read.
		assertTrue(countdown, countdown.matches("0[45]:[0-5][0-9]"));
		assertEquals("王阿杰  13800001111", Shop.text(app, "text_name_and_telphone"));
		assertEquals("北京北京朝阳区建国路88号院3号楼", Shop.text(app, "text_address"));

		app.tap("btn_submit");
		Shop.until(app, ActivityProductDetail.class, 3000);
		app.settle(300);
		assertEquals("抢购成功", Shop.text(app, "btn_product_detail_rob"));
		// A submitted order takes one place, so 3/10 drops to 2/10 and the button shows the
		// success label.
		assertEquals("剩余名额 2/10", Shop.text(app, "text_num_for_free"));
		// Exactly one order must be stored, carrying the default address's name and area and
		// product id 101 as a Long.
		List<Map<String, Object>> orders = Json.maps(Shop.data().get("orders"));
		assertEquals(1, orders.size());
		assertEquals("王阿杰", orders.get(0).get("name"));
		assertEquals("朝阳区", orders.get(0).get("area"));
		assertEquals(101L, orders.get(0).get("pId"));
	}

	@Test
	public void grabResultsAlreadyGrabbedNoneLeftAndLeftUnsubmitted() throws Exception {
		Shop.login("10002");
		// someone else took the last places after the detail was shown
		openFreeDetail(202);
		// The place count is set to 0 only after the detail has shown places left, so the grab
		// response itself reports none and the detail updates its button and its counter to 0/20.
		Shop.product(202).put("remain", 0L);
		app.tap("rl_product_detail_rob");
		app.settle(800);
		assertEquals("已抢完", Shop.text(app, "btn_product_detail_rob"));
		assertEquals("剩余名额 0/20", Shop.text(app, "text_num_for_free"));
		assertEquals("名额已经被抢光了", Shop.toast());

		// the user got it on another phone meanwhile
		openFreeDetail(101);
		// Adds a grab record for this user on product 101 with status 2 before the tap; the detail
		// is expected to show success and toast that the user already grabbed it.
		Json.list(Shop.data().get("grabs")).add(Json.obj("uid", "10002", "pId", 101L, "placeId", 77L, "status", 2L));
		app.tap("rl_product_detail_rob");
		app.settle(800);
		assertEquals("抢购成功", Shop.text(app, "btn_product_detail_rob"));
		assertEquals("您已经抢购过了", Shop.toast());

		// a place is taken, but the user leaves without an order: it waits
		Shop.product(202).put("remain", 4L);
		openFreeDetail(202);
		app.tap("rl_product_detail_rob");
		Shop.until(app, ActivitySubmit.class, 3000);
		app.settle(500);
		assertFalse(app.view("btn_submit").isEnabled());
		app.tap("back");
		Shop.until(app, ActivityProductDetail.class, 3000);
		app.settle(300);
		assertEquals("待提交", Shop.text(app, "btn_product_detail_rob"));
		assertEquals("剩余名额 3/20", Shop.text(app, "text_num_for_free"));
	}

	@Test
	public void anOrderAfterTheCountdownIsRefused() throws Exception {
		Shop.login("10001");
		// The pending grab expires six seconds from now, in Unix seconds; after the settle the
		// countdown reads 00:00, submit is refused with a toast, and no order is stored.
		Json.list(Shop.data().get("grabs")).add(Json.obj("uid", "10001", "pId", 202L, "placeId", 78L, "status", 1L,
				"expires", System.currentTimeMillis() / 1000 + 6));
		openFreeDetail(202);
		assertEquals("待提交", Shop.text(app, "btn_product_detail_rob"));
		app.tap("rl_product_detail_rob");
		Shop.until(app, ActivitySubmit.class, 3000);
		app.settle(1500);
		assertEquals("00:00", Shop.text(app, "text_count_down"));
		app.tap("btn_submit");
		app.settle(300);
		assertEquals("提交时间已过，名额已失效", Shop.toast());
		assertTrue(Json.maps(Shop.data().get("orders")).isEmpty());
	}

	@Test
	public void anotherAddressIsChosenForTheOrder() throws Exception {
		Shop.login("10001");
		Shop.start(app);
		openFreeDetail(202);
		app.tap("rl_product_detail_rob");
		Shop.until(app, ActivitySubmit.class, 3000);
		app.settle(500);
		app.tap("item_address");
		Shop.until(app, ActivityAddressSelector.class, 3000);
		app.settle(800);
		// User 10001 has two addresses; picking row 1 replaces the default on the submit screen,
		// and the order's area then follows the chosen address.
		assertEquals(2, ((ListView) app.view("enhanced_listview")).getCount());
		app.tap("enhanced_listview#1");
		Shop.until(app, ActivitySubmit.class, 3000);
		assertEquals("上海上海浦东新区世纪大道100号12层", Shop.text(app, "text_address"));

		app.tap("btn_submit");
		Shop.until(app, ActivityProductDetail.class, 3000);
		assertEquals("浦东新区", Json.maps(Shop.data().get("orders")).get(0).get("area"));
	}
}
