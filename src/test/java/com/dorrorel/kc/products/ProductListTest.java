package com.dorrorel.kc.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.stubserver.ApiResponse;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.CoreApi;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.ui.ActivityMain;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 用品 from the drawer: the type drop-down, the product list with its pages and refreshes, and the new
 * products banner.
 */
public class ProductListTest extends AppTestBase {

	@Test
	public void typesComeFromTheServerAndChoosingOneShowsItsProducts() {
		ActivityMain main = Shop.openProducts(app);

		assertEquals(9, main.getSupportActionBar().getNavigationItemCount());
		assertEquals("全部分类", ActivityMain.dropDownAdapter.getItem(0).getName());
		assertEquals("车载电器", ActivityMain.dropDownAdapter.getItem(1).getName());
		// the type list is kept with the server's time stamp
		assertEquals("1765900800", main.getSharedPreferences("product_type_time", Context.MODE_PRIVATE)
				.getString("product_type_time", null));

		main.getSupportActionBar().setSelectedNavigationItem(7);
		app.settle(1500);
		assertEquals(Arrays.asList("车载低音炮", "高音头套装", "车载U盘播放器"), Shop.names(Shop.list(app)));
	}

	@Test
	public void typesFallBackToTheBuiltInListWhenTheServerFails() {
		ApiServer server = ApiServer.instance();
		server.get("/interface/kc/GetProductTypeList.php", request -> ApiResponse.status(500, "down"));
		try {
			ActivityMain main = Shop.openProducts(app);
			assertEquals(9, main.getSupportActionBar().getNavigationItemCount());
			assertEquals("座垫脚垫", ActivityMain.dropDownAdapter.getItem(3).getName());

			main.getSupportActionBar().setSelectedNavigationItem(3);
			app.settle(1500);
			assertEquals(Arrays.asList("亚麻四季座垫", "全包围丝圈脚垫", "记忆棉头枕"), Shop.names(Shop.list(app)));
		} finally {
			new CoreApi().register(server);
		}
	}

	@Test
	public void typesFallBackToTheBuiltInListWhenTheServerSendsNoJson() {
		ApiServer server = ApiServer.instance();
		server.get("/interface/kc/GetProductTypeList.php", request -> ApiResponse.text("<html>busy</html>"));
		try {
			ActivityMain main = Shop.openProducts(app);
			assertEquals(9, main.getSupportActionBar().getNavigationItemCount());
		} finally {
			new CoreApi().register(server);
		}
	}

	@Test
	public void pagesOfTwentyLoadMoreRefreshAndKeptPosition() {
		ActivityMain main = Shop.openProducts(app);
		ListView list = Shop.list(app);
		assertEquals(20, Shop.names(list).size());

		// scrolling to the end loads the next pages; the last one shows "no more"
		scrollToEnd(list);
		assertEquals(40, Shop.names(list).size());
		scrollToEnd(list);
		assertEquals(43, Shop.names(list).size());
		assertEquals(View.VISIBLE, app.view("text_footer").getVisibility());
		assertEquals("电动打气泵", Shop.names(list).get(10));

		// the place in the list is kept when the user comes back to 用品
		scrollTo(list, 30);
		app.settle(500);
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 20);
		app.tap("left_list#0");
		app.settle(800);
		app.tap("left_list#1");
		app.settle(1500);
		list = Shop.list(app);
		assertEquals(43, Shop.names(list).size());
		assertEquals(first, list.getFirstVisiblePosition());

		// pulling down loads the first page again from the server
		List<Object> products = Json.list(Shop.data().get("products"));
		products.add(newProduct(901, "车载手机支架"));
		list.setSelection(0);
		app.settle(300);
		Shop.pull(app.view("ptr_layout"));
		app.settle(1500);
		list = Shop.list(app);
		assertEquals(20, Shop.names(list).size());
		assertEquals("车载手机支架", Shop.names(list).get(0));

		// and so does the refresh menu
		products.add(newProduct(902, "头枕挂钩"));
		Shop.clickMenu(main, R.id.action_refresh);
		app.settle(1500);
		list = Shop.list(app);
		assertEquals(20, Shop.names(list).size());
		assertEquals("头枕挂钩", Shop.names(list).get(0));
	}

	@Test
	public void newProductsShowTheBannerAndTheDrawerTag() {
		ActivityMain main = Shop.openProducts(app);
		ListView drawer = (ListView) main.findViewById(R.id.left_list);
		assertEquals(View.GONE, drawer.getChildAt(1).findViewById(R.id.update_tag).getVisibility());

		Json.list(Shop.data().get("products")).add(newProduct(903, "车用垃圾桶"));
		// the user comes back to the app: the type's time stamp is checked again
		app.stack.get(app.stack.size() - 1).pause().resume();
		View banner = app.view("view_nitification");
		boolean bannerIn = false;
		for (int i = 0; i < 300 && !bannerIn; i++) {
			app.settle(1);
			bannerIn = banner.getTranslationY() == 0;
		}
		assertTrue(bannerIn);
		assertEquals(View.VISIBLE, drawer.getChildAt(1).findViewById(R.id.update_tag).getVisibility());

		app.tap("view_nitification");
		app.settle(1500);
		assertEquals("车用垃圾桶", Shop.names(Shop.list(app)).get(0));
		assertEquals(View.GONE, drawer.getChildAt(1).findViewById(R.id.update_tag).getVisibility());
	}

	/** A short fling that ends with the row at the top, as a finger would leave it. */
	private void scrollTo(ListView list, int row) {
		list.setSelection(row);
		app.settle(200);
		list.smoothScrollBy(-2, 50);
	}

	private void scrollToEnd(ListView list) {
		scrollTo(list, list.getCount() - 1);
		app.settle(1500);
	}

	/** A product put on sale now, newer than all others. */
	static Map<String, Object> newProduct(long id, String name) {
		return Json.obj("id", id, "type", 1, "name", name, "intro", "新品上架。", "kind", 0, "price", 25.0,
				"time", System.currentTimeMillis() / 1000 + id, "saleStatus", 1,
				"images", Json.arr("http://img.carportal.example/kc/product/" + id + "_1.jpg"),
				"buyUrl", "http://shop.carportal.example/item/" + id + ".html", "priceDate", "2026-12-01 09:00:00");
	}
}
