/*
 * Robolectric tests of the post screen, opened with the extras the post list uses. The first test
 * follows the page counter and the loaded URL's p and type parameters: type 0 on one page, then
 * drop-down item 1 with type 1 on three pages, using the arrow and the page-number dialog and its
 * range check. The second test collects and uncollects behind a login, shares to a WeChat session,
 * then fetches the page the WebView was told to load from the stub server with the user's cookie.
 * Its hrefs go to the screen's WebViewClient, and the test checks which screen each one opens.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.bean.AtlasSubstance;
import com.dorrorel.kc.ui.ActivityAtlas;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PostDetailTest extends CommunityTestBase {

	@Test
	public void aPostOpensOnTheAuthorsFloorsAndAllFloorsComeInPagesToChoose() {
		Community.openPost(app, Community.LONG_POST);
		TextView pages = (TextView) app.view("tv_page_num_post_detail");
		// Opened from the list, the post shows type 0 floors, which fit on one page.
		assertEquals("1/1", pages.getText().toString());
		assertTrue(Community.loadedUrl(app).startsWith("http://wap.forum.example/bbs/viewthread.php?tid=700001&p=1&type=0&"));

		// Drop-down item 1 switches to type 1; the 25 floors of this post take three pages.
		Community.chooseNavigationItem(app, 1);
		app.settle(1500);
		assertEquals("1/3", pages.getText().toString());
		app.tap("iv_right_post_detail");
		assertEquals("2/3", pages.getText().toString());
		assertTrue(Community.loadedUrl(app).contains("?tid=700001&p=2&type=1&"));

		app.tap("tv_page_num_post_detail");
		app.settle(500);
		((EditText) app.view("edit_index_dialog")).setText("4");
		app.tap("btn_confirm_dialog");
		assertEquals("请输入正确的页码", ShadowToast.getTextOfLatestToast());
		((EditText) app.view("edit_index_dialog")).setText("3");
		app.tap("btn_confirm_dialog");
		app.settle(500);
		assertEquals("3/3", pages.getText().toString());
		assertTrue(Community.loadedUrl(app).contains("?tid=700001&p=3&type=1&"));
		app.tap("iv_right_post_detail");
		// On the last page, the right arrow leaves the counter at 3/3.
		assertEquals("3/3", pages.getText().toString());
	}

	@Test
	public void collectingAskForALoginFirstAndTheLinksOfThePageOpenTheirScreens() throws Exception {
		Community.openPost(app, Community.LONG_POST);
		// Without a login, collecting opens the container screen instead; finishing it and saving
		// a login lets the next tap collect.
		app.tap("iv_collect_post_detail");
		app.settle(300);
		assertTrue(app.top() instanceof ActivityFragmentContainer);
		app.top().finish();
		Community.login();
		app.settle(1500);

		app.tap("iv_collect_post_detail");
		app.settle(1500);
		// Collected state is read from the stub server's seed data: the first tap adds the post
		// and the second removes it.
		assertTrue(Community.collected(Community.UID, Community.LONG_POST));
		app.tap("iv_collect_post_detail");
		app.settle(1500);
		assertTrue(!Community.collected(Community.UID, Community.LONG_POST));

		Community.menu(app, "action_share");
		// Dialog item 1 of the share menu sends to a WeChat chat session, confirmed by the toast
		// and the request's scene.
		app.tap("dialog#1");
		app.settle(100);
		assertEquals("已发送到微信", ShadowToast.getTextOfLatestToast());
		SendMessageToWX.Req req = AppTestBase.weixinShare(app);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(Community.post(Community.LONG_POST).get("title"), req.message.title);
		assertEquals("来自车友会的精彩帖子，快来看看吧", req.message.description);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("700001"));
		assertTrue(req.message.thumbData.length > 0);

		List<String> links = Community.pageLinks(app);
		// The author-picture link opens the picture browser with at least two pictures in its
		// extra.
		Community.tapLink(app, Community.link(links, "authorPic"));
		app.settle(300);
		assertTrue(app.top() instanceof ActivityAtlas);
		AtlasSubstance atlas = (AtlasSubstance) app.top().getIntent().getSerializableExtra("args_atlas");
		assertTrue(atlas.size() >= 2);
		Community.close(app, ActivityAtlas.class);

		// The message link opens the simple container screen for the user's own uid.
		Community.tapLink(app, Community.link(links, "sendMsg"));
		app.settle(300);
		assertTrue(app.top() instanceof ActivityFragmentContainerSimple);
		assertEquals(Community.UID, app.top().getIntent().getStringExtra("mine_uid"));
		Community.close(app, ActivityFragmentContainerSimple.class);

		// A link with urlType=post opens another post screen, here for post 700002.
		Community.tapLink(app, Community.link(links, "urlType=post"));
		app.settle(1500);
		assertTrue(app.top() instanceof ActivityPostDetail);
		assertEquals(700002, app.top().getIntent().getLongExtra("postId", -1));
	}
}
