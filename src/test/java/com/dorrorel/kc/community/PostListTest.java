/*
 * Robolectric tests of a club's post-list pages: page loading on scroll, opening a post from the
 * list, and behaviour when the list request fails. One test replaces the list route of the shared
 * ApiServer with a 500 answer. The @After method registers CommunityApi again so later tests get
 * the normal routes, and the failing test calls it midway to bring the list back. The page helper
 * finds a content fragment by the type id in its arguments among the frame fragment's children.
 * scrollToEnd selects the last row and reports an idle scroll to the fragment, which is what loads
 * the next page here.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ForumTypeSetSubstance;
import com.dorrorel.kc.bean.PostSubstance;
import com.dorrorel.kc.stubserver.ApiResponse;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.CommunityApi;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.fragment.FragmentCommunityContent;
import com.dorrorel.kc.ui.fragment.FragmentCommunityFrame;

import org.junit.After;
import org.junit.Test;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class PostListTest extends CommunityTestBase {

	private static final String LIST_PATH = "/iphone/kc/bbsGetPostsByForumId.php";

	@After
	public void serverBackUp() {
		new CommunityApi().register(ApiServer.instance());
	}

	@Test
	public void theNewestPostsComeInPagesOfTwentyAndAPostOpensFromTheList() {
		Community.addCar(10111, "安驰云逸", Community.CLUB_A, Community.CLUB_A_NAME);
		Community.openCommunity(app);
		FragmentCommunityContent page = page(0);
		ListView list = (ListView) page.getView().findViewById(R.id.listview);
		// The adapter holds one row besides the posts, so 20 posts give a count of 21.
		assertEquals(20, list.getAdapter().getCount() - 1);

		scrollToEnd(page, list);
		// The second page adds the remaining 5 of club A's 25 posts, and the end-of-list text
		// appears.
		assertEquals(25, list.getAdapter().getCount() - 1);
		assertTrue(app.texts().contains("没有更多了"));

		// the long post (24 replies) is on the second page
		int row = 0;
		// The row is found by its title, starting at position 0, so the test does not depend on
		// the post's position in the seed data.
		while (!"提车一周的感受（长帖）".equals(((PostSubstance) list.getItemAtPosition(row)).getTitle())) {
			row++;
		}
		// A freshly built row view is passed, with position and id both set to the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(app.settle(1500) instanceof ActivityPostDetail);
		assertEquals(Community.LONG_POST, app.top().getIntent().getLongExtra("postId", -1));
		assertTrue(Community.loadedUrl(app).startsWith("http://wap.forum.example/bbs/viewthread.php?tid=700001&p=1&type=0&"));
	}

	@Test
	public void aFailedLoadShowsTheCacheOrTheRetryBoxAndPullingReloads() {
		Community.addCar(10111, "安驰云逸", Community.CLUB_A, Community.CLUB_A_NAME);
		Community.openCommunity(app);
		FragmentCommunityContent newest = page(0);
		ListView list = (ListView) newest.getView().findViewById(R.id.listview);
		scrollToEnd(newest, list);
		assertEquals(25, list.getAdapter().getCount() - 1);

		// From here on, every list request of any page gets a 500.
		ApiServer.instance().get(LIST_PATH, request -> ApiResponse.status(500, "down"));
		// menu refresh while the server is down: the first page comes from the cache
		Community.menu(app, "action_refresh");
		app.settle(1500);
		// The refresh falls back to the cached first page: 20 posts, with the list still shown.
		assertEquals(20, list.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, list.getVisibility());

		// the picture page was never loaded before: nothing cached, the retry box shows; a failed pull ends
		((ViewPager) app.view("pager")).setCurrentItem(2);
		app.settle(1500);
		FragmentCommunityContent pictures = page(2);
		PullToRefreshLayout ptr = (PullToRefreshLayout) pictures.getView().findViewById(R.id.ptr_layout);
		View retry = pictures.getView().findViewById(R.id.layout_refresh);
		assertEquals(View.VISIBLE, retry.getVisibility());
		pull(ptr);
		assertTrue(ptr.isRefreshing());
		app.settle(1500);
		// The failed pull ends its refresh state.
		assertFalse(ptr.isRefreshing());

		// With the route restored, the next pull loads posts into the picture list.
		serverBackUp();
		pull(ptr);
		app.settle(1500);
		assertFalse(ptr.isRefreshing());
		ListView pictureList = (ListView) pictures.getView().findViewById(R.id.listview);
		assertEquals(View.VISIBLE, pictureList.getVisibility());
		assertTrue(pictureList.getAdapter().getCount() > 1);
	}

	/** The content page of a type (0 newest, 1 digest, 2 picture) of the shown club. */
	private FragmentCommunityContent page(int typeId) {
		// Only pages whose view exists count, so a page of the pager that was never created is not
		// found and the helper throws.
		for (Fragment f : Community.fragment(app, FragmentCommunityFrame.class)
				.getChildFragmentManager().getFragments()) {
			if (f instanceof FragmentCommunityContent && f.getView() != null
					&& ((ForumTypeSetSubstance.ForumTypeSubstance) f.getArguments().getSerializable("type")).getId() == typeId) {
				return (FragmentCommunityContent) f;
			}
		}
		throw new AssertionError("no page of type " + typeId);
	}

	private void scrollToEnd(FragmentCommunityContent page, ListView list) {
		// Selecting the last adapter row puts the list at its end before the idle scroll state is
		// reported.
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle(200);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		app.settle(1500);
	}

	/** A finger pulling the list down by most of its height. */
	private void pull(PullToRefreshLayout ptr) {
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// The drag runs from y 10 to 90% of the height, using at least 600 px, so a zero-height
		// layout still drags to 540.
		float top = 10, bottom = Math.max(ptr.getHeight(), 600) * 0.9f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, top, 0));
		for (int i = 1; i <= 5; i++) {
			// With top 10 and bottom 540, the five moves land at 116, 222, 328, 434 and 540, 20 ms
			// apart, before the up event at 120 ms.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, top + (bottom - top) * i / 5, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, bottom, 0));
	}
}
