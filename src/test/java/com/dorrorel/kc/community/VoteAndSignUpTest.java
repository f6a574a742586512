/*
 * Covers two kinds of links in a post page. A vote link records the user once and reloads page 1
 * of the post, and a second vote is refused with a toast. An event sign-up link first needs a
 * login. It then opens the apply form, where a headcount comes from a popup list and a phone
 * number must pass a check before the sign-up is sent. The private helpers read the seeded
 * "community" data directly to find a post, a poll option's voters and the event's sign-ups.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityEventApply;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityPostDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class VoteAndSignUpTest extends CommunityTestBase {

	@Test
	public void aVoteFromThePageCountsOnceAndReloadsTheFirstPage() throws Exception {
		Community.login();
		Community.openPost(app, Community.VOTE_POST);
		// The vote link is picked from the page's links by its "option=1" part.
		Community.tapLink(app, Community.link(Community.pageLinks(app), "option=1"));
		app.settle(3000);
		assertTrue(voters(Community.VOTE_POST, 1).contains(Community.UID));
		// After the vote, the page reloads page 1 of post 700101.
		assertTrue(Community.loadedUrl(app).contains("?tid=700101&p=1&"));

		// A second vote through a poll link must be refused with a toast and leave the voter list
		// at one entry.
		Community.tapLink(app, Community.link(Community.pageLinks(app), "poll_api"));
		app.settle(300);
		assertEquals("您已经投过票了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, voters(Community.VOTE_POST, 1).size());
	}

	@Test
	public void signingUpForAnEventNeedsALoginAndAGoodPhone() throws Exception {
		// With no login, the first tap on the sign-up link opens a fragment container instead of
		// the form; it is closed before logging in.
		Community.openPost(app, Community.EVENT_POST);
		String signup = Community.link(Community.pageLinks(app), "signup");
		Community.tapLink(app, signup);
		app.settle(300);
		assertTrue(app.top() instanceof ActivityFragmentContainer);
		app.top().finish();
		Community.login();
		app.settle(1500);

		Community.tapLink(app, signup);
		app.settle(500);
		assertTrue(app.top() instanceof ActivityEventApply);
		assertEquals(View.VISIBLE, app.view("ll_event_input_layout").getVisibility());
		app.tap("tv_event_apply");
		app.settle(300);
		// The headcount popup is the latest popup window; its list is found inside the content
		// view.
		ListView counts = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// Row index 1 shows "2人", so the headcount rows start at one person.
		counts.getChildAt(1).performClick();
		assertEquals("2人", ((TextView) app.view("tv_event_apply")).getText().toString());
		((EditText) app.view("ed_event_apply_phone")).setText("1380000");
		app.tap("btn_event_apply_submit");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) app.view("ed_event_apply_phone")).setText("13800001111");
		((EditText) app.view("ed_event_apply_content")).setText("带家人一起来");
		app.tap("btn_event_apply_submit");
		app.settle(1500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Community.close(app, ActivityEventApply.class);
		assertTrue(app.top() instanceof ActivityPostDetail);

		Map<String, Object> mine = null;
		// Keeps the last sign-up whose uid matches the logged-in user.
		for (Map<String, Object> one : Json.maps(event(Community.EVENT_POST).get("signups"))) {
			if (Community.UID.equals(one.get("uid"))) {
				mine = one;
			}
		}
		assertEquals(2, Json.num(mine.get("num"), -1));
		assertEquals("13800001111", mine.get("phone"));
		assertEquals("带家人一起来", mine.get("message"));
	}

	/**
	 * Depth-first search for the first ListView in a view tree; null when there is none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Looks the post up by tid in the seeded community posts and fails with an AssertionError when
	 * it is absent.
	 */
	private static Map<String, Object> post(long tid) {
		for (Map<String, Object> post : Json.maps(Seed.part("community").get("posts"))) {
			if (Json.num(post.get("tid"), -1) == tid) {
				return post;
			}
		}
		throw new AssertionError("no post " + tid);
	}

	/**
	 * Returns the voter list of the poll option with this id; an unknown option fails with an
	 * AssertionError.
	 */
	private static List<Object> voters(long tid, long option) {
		for (Map<String, Object> one : Json.maps(Json.map(post(tid).get("poll")).get("options"))) {
			if (Json.num(one.get("id"), -1) == option) {
				return Json.list(one.get("voters"));
			}
		}
		throw new AssertionError("no option " + option);
	}

	/**
	 * The event map stored on the post, which holds the "signups" list.
	 */
	private static Map<String, Object> event(long tid) {
		return Json.map(post(tid).get("event"));
	}
}
