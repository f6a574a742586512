/*
 * Drives ActivityProductDetail through favourites, its fields, sale states and comments. Each test
 * checks both what the screen shows and what the server data and the local favourite table hold
 * afterwards. Most tests open the detail directly through detail(), where pc_type 0 is a paid
 * product and 1 a free one. Tests that swap an ApiServer handler for a failing one re-register
 * ProductsApi in finally, so the tests after them see the normal handlers again.
 */
package com.dorrorel.kc.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.stubserver.ApiResponse;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.ProductsApi;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.ActivityWebView;
import com.dorrorel.kc.ui.fragment.FragmentLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A product's detail: favourites (from the list and from the detail), its fields for paid and free products
 * and their sale states, and comments.
 */
public class ProductDetailTest extends AppTestBase {

	/** Opens the detail with the extras the product list and the favourites grid give it. */
	private ActivityProductDetail detail(long id, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetail.class);
		Bundle extras = new Bundle();
		extras.putLong("pc_id", id);
		extras.putInt("pc_type", type);
		intent.putExtras(extras);
		app.start(ActivityProductDetail.class, intent);
		// The settle lets the detail load its data, so the returned activity already shows it.
		app.settle(1200);
		return (ActivityProductDetail) app.top();
	}

	/**
	 * Reads the app's local favourite table with no clause, i.e. the whole table, keyed by product
	 * id.
	 */
	private boolean inTable(long id) {
		return new FavoriteDbController().queryMapByClause(null, null).containsKey(id);
	}

	@Test
	public void favouriteFromTheListAsksForALoginThenChangesServerTableAndCount() throws Exception {
		Shop.openProducts(app);
		ListView list = Shop.list(app);
		View row = Shop.row(list, "双口快充车充");
		// Without a login, the list's favourite opens FragmentLogin in ActivityFragmentContainer
		// and leaves the count alone; finishing that activity returns to the list.
		row.findViewById(com.dorrorel.kc.R.id.layout_favorite).performClick();
		app.settle(300);
		assertTrue(app.top() instanceof ActivityFragmentContainer);
		assertEquals(FragmentLogin.class.getName(), app.top().getIntent().getStringExtra("class_name"));
		app.top().finish();
		app.settle(300);

		Shop.login("10002");
		TextView favorite = (TextView) row.findViewById(com.dorrorel.kc.R.id.layout_favorite);
		// Product 104 starts with one like from the seed data.
		assertEquals("1", favorite.getText().toString());
		favorite.performClick();
		app.settle(800);
		// Each click toggles the favourite: the count goes from 1 to 2 with the view selected and
		// a record both on the server and in the local table, and the next click goes back to 1
		// with both records removed.
		favorite = (TextView) Shop.row(list, "双口快充车充").findViewById(com.dorrorel.kc.R.id.layout_favorite);
		assertEquals("2", favorite.getText().toString());
		assertTrue(favorite.isSelected());
		assertTrue(Shop.likes("10002", 104));
		assertTrue(inTable(104));

		favorite.performClick();
		app.settle(800);
		favorite = (TextView) Shop.row(list, "双口快充车充").findViewById(com.dorrorel.kc.R.id.layout_favorite);
		assertEquals("1", favorite.getText().toString());
		assertFalse(Shop.likes("10002", 104));
		assertFalse(inTable(104));
	}

	@Test
	public void favouriteOnTheDetailIsSentWhenLeaving() throws Exception {
		Shop.login("10002");
		Shop.openProducts(app);
		ListView list = Shop.list(app);
		list.performItemClick(Shop.row(list, "双口快充车充"), 3, 3);
		app.settle(1200);
		assertTrue(app.top() instanceof ActivityProductDetail);
		assertEquals("1人喜欢", Shop.text(app, "text_num_of_favorite"));

		// On the detail, the checkbox and the count change at once, but the server gets the
		// favourite only when the detail is left, so likes stays false until back is pressed.
		app.tap("view_favorite");
		app.settle(1500);
		assertTrue(((CheckBox) app.view("checkbox_favorite")).isChecked());
		assertEquals("2人喜欢", Shop.text(app, "text_num_of_favorite"));
		assertFalse(Shop.likes("10002", 104));

		app.tap("back");
		app.settle(800);
		assertTrue(Shop.likes("10002", 104));
		assertTrue(inTable(104));
	}

	@Test
	public void paidDetailShowsItsFieldsAndBuyOpensTheShop() {
		detail(105, 0);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("胎压监测器"));
		assertTrue(texts.toString(), texts.contains("做工扎实，安装方便，适合大多数车型。"));
		assertTrue(texts.toString(), texts.contains("￥109.90"));
		assertTrue(texts.contains("12月7日报价"));
		assertTrue(texts.contains("2人喜欢"));
		assertEquals(2, ((android.view.ViewGroup) app.view("icon_container")).getChildCount());
		assertEquals(3, ((android.view.ViewGroup) app.view("pager_indicator")).getChildCount());

		app.tap("btn_product_detail_buy");
		app.settle(500);
		assertTrue(app.top() instanceof ActivityWebView);
		// Buy opens ActivityWebView with the product's buy URL and name as extras.
		assertEquals("http://shop.carportal.example/item/105.html", app.top().getIntent().getStringExtra("url"));
		assertEquals("胎压监测器", app.top().getIntent().getStringExtra("title"));
	}

	@Test
	public void saleStatesAreShownAsTheCodeSays() {
		// off the shelf: the buy button says so, and tapping it only warns
		detail(110, 0);
		// Product 110 is off the shelf: the buy button carries that label, and a tap only raises a
		// dialog while the detail stays on top.
		assertEquals("已下架", Shop.text(app, "btn_product_detail_buy"));
		app.tap("btn_product_detail_buy");
		app.settle(300);
		assertTrue(app.dialogTexts().contains("已下架"));
		assertTrue(app.top() instanceof ActivityProductDetail);

		// deleted: only the tip
		detail(111, 0);
		// Product 111 is deleted: only the tip is visible and the scrolling content is gone.
		assertEquals(View.VISIBLE, app.view("tv_product_detail_tip").getVisibility());
		assertEquals(View.GONE, app.view("sv_product_detail").getVisibility());

		// free: places left, none left, grab over
		detail(101, 1);
		assertEquals("立即抢", Shop.text(app, "btn_product_detail_rob"));
		assertEquals("剩余名额 3/10", Shop.text(app, "text_num_for_free"));
		// Products 102 and 103 both show the sold-out label with zero remaining, one with no
		// places left and one whose grab is over.
		detail(102, 1);
		assertEquals("已抢完", Shop.text(app, "btn_product_detail_rob"));
		assertEquals("剩余名额 0/5", Shop.text(app, "text_num_for_free"));
		detail(103, 1);
		assertEquals("已抢完", Shop.text(app, "btn_product_detail_rob"));
		assertEquals("剩余名额 0/3", Shop.text(app, "text_num_for_free"));
	}

	@Test
	public void commentsShowTheNewestFiveAllOfThemAndTakeANewOne() throws Exception {
		Shop.login("10002");
		detail(101, 1);
		assertEquals("7条评论", Shop.text(app, "tv_pc_detail_comment_count"));
		// Seven comments exist for 101, but the detail shows only the newest five inline plus a
		// more link; the full list holds all seven.
		assertEquals(5, ((android.view.ViewGroup) app.view("ll_pc_detail_comment_content")).getChildCount());
		assertEquals(View.VISIBLE, app.view("tv_pc_detail_comment_more").getVisibility());

		app.tap("tv_pc_detail_comment_more");
		app.settle(1000);
		assertEquals(7, ((ListView) app.view("lv_comment_more")).getCount());
		app.tap("back");
		app.settle(800);

		app.tap("btn_comment_more");
		((EditText) app.view("et_pc_detail_comment")).setText("很实用，推荐");
		// Publishing one comment raises the count to 8, puts the text on screen and stores an
		// eighth comment for product 101 on the server.
		app.tap("btn_pc_detail_publish");
		app.settle(1000);
		assertEquals("评论成功！", Shop.toast());
		assertEquals("8条评论", Shop.text(app, "tv_pc_detail_comment_count"));
		assertTrue(app.texts().contains("很实用，推荐"));
		// A missing pId defaults to 0, so such comments never count toward 101.
		assertEquals(8, com.dorrorel.kc.stubserver.Json.maps(Shop.data().get("comments")).stream()
				.filter(c -> com.dorrorel.kc.stubserver.Json.num(c.get("pId"), 0) == 101).count());
	}

	@Test
	public void aCommentIsTakenWhenTheCommentListFailedToLoad() throws Exception {
		Shop.login("10002");
		detail(101, 1);
		ApiServer server = ApiServer.instance();
		// The comment list now fails with a 500, yet the more screen must still accept and publish
		// a new comment.
		server.get("/interface/kc/GetCommentList.php", request -> ApiResponse.status(500, "down"));
		try {
			app.tap("tv_pc_detail_comment_more");
			app.settle(1000);
			((EditText) app.view("et_comment_more")).setText("很实用，推荐");
			app.tap("btn_comment_more_publish");
			app.settle(1000);
			assertEquals("评论成功！", Shop.toast());
		} finally {
			new ProductsApi().register(server);
		}
	}

	@Test
	public void commentsMustBeNonEmptyAndShortAndNeedALogin() {
		detail(104, 0);
		app.tap("btn_comment_more");
		EditText input = (EditText) app.view("et_pc_detail_comment");
		// Whitespace-only input is refused as empty.
		input.setText("   ");
		app.tap("btn_pc_detail_publish");
		assertEquals("评论内容不能为空", Shop.toast());
		StringBuilder longText = new StringBuilder();
		// 201 characters is one past the 200 limit, so this text is refused.
		for (int i = 0; i < 201; i++) {
			longText.append('好');
		}
		input.setText(longText);
		app.tap("btn_pc_detail_publish");
		assertEquals("评论不能超过200字", Shop.toast());

		input.setText("不错");
		// Valid text with no login opens the login container instead of publishing.
		app.tap("btn_pc_detail_publish");
		app.settle(300);
		assertTrue(app.top() instanceof ActivityFragmentContainer);
	}
}
