/*
 * Checks the favourites grid on the 我的 screen, reached from the main screen's item_mine. The grid
 * shows three leading cells and then favourites newest first, and it loads the next page when
 * scrolled to its end. Tapping a favourite opens ActivityProductDetail with that product's id.
 * Removing the favourite there is expected to reload the grid once the user comes back.
 */
package com.dorrorel.kc.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityProductDetail;

import org.junit.Test;

/**
 * The favourites grid of 我的 (first tab of FragmentMine).
 */
public class MineFavoriteTest extends AppTestBase {

	/**
	 * Every call here passes position 3 or later, past the three leading cells.
	 */
	private long idAt(GridView grid, int position) {
		return ((FavoriteSetSubstance.FavoriteSubstance) grid.getItemAtPosition(position)).getId();
	}

	@Test
	public void pagesOfThirtyOpenAProductAndReloadAfterAChange() throws Exception {
		Shop.login("10001");
		Shop.start(app);
		app.tap("item_mine");
		Shop.until(app, ActivityFragmentContainerSimple.class, 3000);
		app.settle(1500);
		GridView grid = (GridView) app.view("gv_mine_favorite");
		// three spacer cells, then the newest favourites first
		assertEquals(33, grid.getCount());
		assertEquals(403, idAt(grid, 3));
		assertTrue(app.texts().contains("喜欢 32"));

		grid.setSelection(grid.getCount() - 1);
		app.settle(200);
		// Selecting the last cell and then nudging the grid by two pixels ends like a finger
		// fling, which is what makes the grid load its next page.
		grid.smoothScrollBy(-2, 50);
		app.settle(1500);
		assertEquals(35, grid.getCount());
		assertEquals(101, idAt(grid, 34));

		grid.setSelection(0);
		app.settle(300);
		app.tap("gv_mine_favorite#3");
		Shop.until(app, ActivityProductDetail.class, 3000);
		app.settle(1000);
		assertEquals(403, app.top().getIntent().getLongExtra("pc_id", -1));
		app.tap("view_favorite");
		app.settle(1500);
		app.tap("back");
		Shop.until(app, ActivityFragmentContainerSimple.class, 3000);
		app.settle(1500);
		// Leaving the detail sends the unfavourite for 403, so the server no longer holds that
		// like and the reloaded grid shows 402 as its newest item.
		assertFalse(Shop.likes("10001", 403));
		grid = (GridView) app.view("gv_mine_favorite");
		assertEquals(402, idAt(grid, 3));
	}
}
