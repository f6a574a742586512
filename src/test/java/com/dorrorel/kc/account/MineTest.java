package com.dorrorel.kc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.fragment.FragmentMine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineTest extends AppTestBase {

	/**
	 * This reads the adapter, so rows not laid out on screen are still counted.
	 */
	private int count(String idName) {
		return ((AdapterView<?>) app.view(idName)).getAdapter().getCount();
	}

	private String text(String idName) {
		return ((TextView) app.view(idName)).getText().toString();
	}

	/** Opens a user's page with the intent a post's or product comment's author link builds. */
	private void openOtherUser(String uid) {
		// MINE_TYPE_OTHER together with the uid selects another user's page, where editing is
		// hidden.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFragmentContainerSimple.class);
		intent.putExtra("class_name", FragmentMine.class.getName());
		intent.putExtra(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_OTHER);
		intent.putExtra(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, uid);
		app.start(ActivityFragmentContainerSimple.class, intent);
		app.settle(1000);
	}

	@Test
	public void myPageShowsTheProfileCommentsPostsAndReplies() {
		// a newer comment on product 104, which is paid (kind 0) in category 1
		synchronized (Seed.part("products")) {
			Json.list(Seed.part("products").get("comments")).add(Json.obj("pId", 104, "uid", "10001",
					"time", "2026-12-31 08:00:00", "content", "好用"));
		}
		Account.loggedIn("10001");
		Account.main(app);
		app.tap("item_mine");
		assertTrue(app.settle(1000) instanceof ActivityFragmentContainerSimple);
		assertEquals("我的", app.top().getTitle().toString());
		assertEquals("车友阿杰", text("tv_mine_name"));
		assertTrue(app.view("tv_mine_edit").isShown());

		ViewPager pager = (ViewPager) app.view("pager_mine");
		pager.setCurrentItem(1);
		app.settle(700);
		assertTrue(app.texts().contains("点评 2"));
		// Three fixed cells plus the two comments, which matches the count of 2 in the tab text
		// checked above.
		assertEquals(3 + 2, count("gv_mine_comment"));
		// Row 3 is the first comment after the fixed cells; the buy-button check expects it to be
		// the newer comment on product 104 added above.
		app.tap("gv_mine_comment#3");
		assertTrue(app.settle(1000) instanceof ActivityProductDetail);
		assertTrue(app.view("btn_product_detail_buy").isShown());
		app.tap("back");
		app.settle(300);

		pager.setCurrentItem(2);
		app.settle(700);
		// header + rows + footer
		assertEquals(1 + 1 + 1, count("lv_mine_post_collection"));
		app.tap("rb_mine_post_publish");
		app.settle(700);
		// The published threads show nine rows between header and footer, and the replies below
		// show twelve.
		assertEquals(1 + 9 + 1, count("lv_mine_post_content"));
		app.tap("rb_mine_post_reply");
		app.settle(700);
		assertEquals(1 + 12 + 1, count("lv_mine_post_content"));
		// Row 0 is the header, so row 1 is the first thread.
		app.tap("lv_mine_post_content#1");
		assertTrue(app.settle(300) instanceof ActivityPostDetail);
		assertTrue(app.top().getIntent().getLongExtra("postId", 0) > 0);
	}

	@Test
	public void anotherUsersPageShowsTheAreaAndTheirPostsWithoutEditing() {
		openOtherUser("10002");
		assertEquals("小雨开车", text("tv_mine_name"));
		assertEquals("江苏 | 南京", text("tv_mine_address"));
		assertFalse(app.view("tv_mine_edit").isShown());

		((ViewPager) app.view("pager_mine")).setCurrentItem(2);
		app.settle(700);
		// On another user's page the collection tab is gone, not just hidden.
		assertEquals(View.GONE, app.view("rb_mine_post_collect").getVisibility());
		assertTrue(app.texts().contains("TA的发帖"));
		assertEquals(1 + 12 + 1, count("lv_mine_post_content"));
	}

	@Test
	public void listsPageOnByTheRowsAlreadyLoaded() throws Exception {
		// 45 threads and 35 product comments of one user, kept on the stand-in for this test only
		List<Map<String, Object>> posts = new ArrayList<>();
		for (int i = 1; i <= 45; i++) {
			posts.add(Json.obj("tid", 790000 + i, "fid", 5099, "uid", "10004", "title", "分页帖" + i,
					"date", 1760000000 + i, "floors", Json.arr()));
		}
		List<Map<String, Object>> comments = new ArrayList<>();
		for (int i = 1; i <= 35; i++) {
			// i % 28 + 1 keeps the day within 1..28; for example, i = 28 gives day 1 and i = 35
			// gives day 8.
			comments.add(Json.obj("pId", 9000 + i, "uid", "10004", "time", String.format("2026-11-%02d 08:00:00", i % 28 + 1),
					"content", "好用"));
		}
		List<Object> allPosts = Json.list(Seed.part("community").get("posts"));
		List<Object> allComments = Json.list(Seed.part("products").get("comments"));
		synchronized (Seed.part("community")) {
			allPosts.addAll(posts);
		}
		synchronized (Seed.part("products")) {
			allComments.addAll(comments);
		}
		try {
			openOtherUser("10004");
			ViewPager pager = (ViewPager) app.view("pager_mine");
			pager.setCurrentItem(1);
			app.settle(700);
			assertTrue(app.texts().contains("点评 35"));
			// The first page holds 30 comments; one scroll to the end loads the remaining 5.
			assertEquals(3 + 30, count("gv_mine_comment"));
			Account.scrollToEnd(app, "gv_mine_comment");
			app.settle(700);
			assertEquals(3 + 35, count("gv_mine_comment"));

			pager.setCurrentItem(2);
			app.settle(700);
			// Threads load 20 at a time, so it takes two scrolls to go from 20 to 40 and then to
			// all 45.
			assertEquals(1 + 20 + 1, count("lv_mine_post_content"));
			Account.scrollToEnd(app, "lv_mine_post_content");
			app.settle(700);
			Account.scrollToEnd(app, "lv_mine_post_content");
			app.settle(700);
			assertEquals(1 + 45 + 1, count("lv_mine_post_content"));
			// The thread with the smallest date is expected among the shown rows once the list
			// sits at its end.
			assertTrue(app.texts().contains("分页帖1"));
		} finally {
			// This removes exactly the added maps, compared by equality, even when an assertion
			// failed.
			synchronized (Seed.part("community")) {
				allPosts.removeAll(posts);
			}
			synchronized (Seed.part("products")) {
				allComments.removeAll(comments);
			}
		}
	}
}
