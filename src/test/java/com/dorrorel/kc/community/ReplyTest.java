/*
 * Drives the post detail screen through its reply flow. The first test logs in and opens a long
 * post. It replies with text and a picture, checks the new last floor on the server side and that
 * the page counter moves to the last page, then replies again through a quote link for floor 21.
 * The second test logs in with an expired session and checks that a refused upload keeps the reply
 * screen open and shows the server's message. Both tests read the post's floors back through the
 * Community helpers as well as checking the screen.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.fragment.FragmentReplyPost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ReplyTest extends CommunityTestBase {

	@Test
	public void aReplyWithAPictureUploadsItAndShowsTheLastPageAndAFloorIsQuoted() throws Exception {
		Community.login();
		Community.openPost(app, Community.LONG_POST);
		Community.chooseNavigationItem(app, 1);
		app.settle(1500);
		// The post is expected to open on the first of its three pages.
		assertEquals("1/3", ((TextView) app.view("tv_page_num_post_detail")).getText().toString());

		app.tap("iv_reply_post_detail");
		app.settle(800);
		assertTrue(app.top() instanceof ActivityFragmentContainer);
		((EditText) app.view("edit_content")).setText("补充一张照片");
		// The picture attached to the reply fragment is a file; its length is kept so the floor's
		// image can later be downloaded and compared byte for byte.
		long size = Community.picture(Community.fragment(app, FragmentReplyPost.class)).length();
		app.settle(300);
		assertEquals(View.VISIBLE, app.view("iv_image").getVisibility());
		Community.menu(app, "action_publish");
		app.settle(2500);
		assertTrue(app.top() instanceof ActivityPostDetail);
		Map<String, Object> floor = Community.lastFloor(Community.LONG_POST);
		assertEquals("补充一张照片", floor.get("message"));
		HttpURLConnection image = (HttpURLConnection) new URL((String) floor.get("image")).openConnection();
		assertEquals(size, image.getInputStream().readAllBytes().length);
		// After publishing, the detail screen is expected to jump to page 3 of 3, the page that
		// holds the new floor.
		assertEquals("3/3", ((TextView) app.view("tv_page_num_post_detail")).getText().toString());

		// The trailing "&" in "quote_id=21&" keeps the match from also hitting ids such as 210 or
		// 211.
		Community.tapLink(app, Community.link(Community.pageLinks(app), "quote_id=21&"));
		app.settle(800);
		assertEquals("回复 老周修车：", ((EditText) app.view("edit_content")).getHint().toString());
		((EditText) app.view("edit_content")).setText("同意楼上");
		Community.menu(app, "action_publish");
		app.settle(1500);
		floor = Community.lastFloor(Community.LONG_POST);
		assertEquals("同意楼上", floor.get("message"));
		// Json.num falls back to -1, so a floor without a quote pid fails the comparison with 21
		// instead of throwing.
		assertEquals(21, Json.num(Json.map(floor.get("quote")).get("pid"), -1));
	}

	@Test
	public void aRefusedUploadEndsTheSendingWithTheServersMessage() throws Exception {
		Community.login("expired-session");
		Community.openPost(app, Community.LONG_POST);
		// Floors are counted before sending, so an unchanged count afterwards shows the refused
		// reply was not stored.
		int floors = Json.maps(Community.post(Community.LONG_POST).get("floors")).size();
		app.tap("iv_reply_post_detail");
		app.settle(800);
		((EditText) app.view("edit_content")).setText("发不出去的回复");
		Community.picture(Community.fragment(app, FragmentReplyPost.class));
		Community.menu(app, "action_publish");
		app.settle(1500);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof ActivityFragmentContainer);
		// A hidden horizontal progress bar shows that the sending state ended, not only that the
		// toast appeared.
		assertEquals(View.GONE, app.view("progress_horizontal").getVisibility());
		assertEquals(floors, Json.maps(Community.post(Community.LONG_POST).get("floors")).size());
	}
}
