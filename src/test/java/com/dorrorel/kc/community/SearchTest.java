/*
 * Searches the community from the club's menu. It runs three queries and checks their results and
 * the empty-result view. It then empties the query to show the history list, newest first, and
 * checks that tapping a history row moves that term to the front of the stored history. Finally it
 * clears the history through the row under the list. The SearchView is found by walking the top
 * activity's view tree, because it lives in the toolbar.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrorel.kc.db.dao.impl.CommunitySearchHistoryDbController;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.ActivitySearchable;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SearchTest extends CommunityTestBase {

	@Test
	public void postsOfTheClubAreFoundAndTheSearchesAreKeptUntilCleared() {
		Community.addCar(10111, "安驰云逸", Community.CLUB_A, Community.CLUB_A_NAME);
		Community.openCommunity(app);
		Community.menu(app, "action_search");
		// settle returns the top activity, which is why its result can be checked with instanceof.
		assertTrue(app.settle(800) instanceof ActivitySearchable);

		search("保养");
		search("油耗");
		ListView results = (ListView) app.view("listview_result");
		assertTrue(app.texts().contains("油耗实测记录"));
		// Footer views are subtracted so that only result rows count; two posts are expected to
		// match "油耗".
		assertEquals(2, results.getAdapter().getCount() - results.getFooterViewsCount());
		search("不存在的话题");
		assertEquals(View.VISIBLE, app.view("text_no_result").getVisibility());

		searchView().setQuery("", false);
		app.settle(500);
		ListView history = (ListView) app.view("listview_history");
		// An empty query shows the history, newest search first.
		assertEquals(Arrays.asList("不存在的话题", "油耗", "保养"), shown(history));
		app.tap("listview_history#1");
		app.settle(1000);
		// Searching the history row at index 1 ("油耗") again moves it to the front, giving the
		// order 油耗, 不存在的话题, 保养.
		assertEquals(Arrays.asList("油耗", "不存在的话题", "保养"), new CommunitySearchHistoryDbController().queryByClause(null, null));

		app.tap("listview_result#0");
		assertTrue(app.settle(1500) instanceof ActivityPostDetail);
		app.top().finish();
		app.settle(300);

		// the row under the history clears it
		searchView().setQuery("", false);
		app.settle(500);
		history = (ListView) app.view("listview_history");
		// The row that clears the history is the last child of the history list.
		View clear = history.getChildAt(history.getChildCount() - 1);
		assertEquals("清除搜索记录", ((android.widget.TextView) clear).getText().toString());
		clear.performClick();
		app.settle(800);
		assertTrue(new CommunitySearchHistoryDbController().queryByClause(null, null).isEmpty());
	}

	private void search(String text) {
		searchView().setQuery(text, true);
		app.settle(1000);
	}

	private SearchView searchView() {
		return find(app.top().getWindow().getDecorView());
	}

	/**
	 * Depth-first walk that returns the first SearchView met in pre-order, or null when the tree
	 * has none.
	 */
	private static SearchView find(View v) {
		if (v instanceof SearchView) {
			return (SearchView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SearchView s = find(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the adapter's items as strings, leaving out footer rows, so the list can be compared
	 * with the stored history.
	 */
	private static List<String> shown(ListView list) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}
}
