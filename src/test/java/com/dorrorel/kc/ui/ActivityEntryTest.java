/*
 * Checks that starting ActivityEntry first lands on ActivityIntroduce and, once that screen is
 * finished, on ActivityMain, whose left drawer list holds four entries and opens and then closes
 * on two taps of "home".
 */
package com.dorrorel.kc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;

import org.junit.Test;

public class ActivityEntryTest extends AppTestBase {

	@Test
	public void firstStartShowsTheIntroductionAndTheNextOneTheMainScreen() {
		app.start(ActivityEntry.class, null);
		assertTrue(app.settle(3000) instanceof ActivityIntroduce);

		app.top().finish();
		app.settle(500);
		app.start(ActivityEntry.class, null);
		// The cast fails the test with a ClassCastException if settle yields any other activity.
		ActivityMain main = (ActivityMain) app.settle(4000);
		ListView drawer = (ListView) main.findViewById(R.id.left_list);
		assertEquals(4, drawer.getCount());

		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		app.tap("home");
		app.settle(500);
		assertTrue(layout.isDrawerOpen(GravityCompat.START));
		app.tap("home");
		app.settle(500);
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
	}
}
