/*
 * Checks the introduction screens. Started directly, they show seven indicator images and three
 * further pages reached by leftward swipes. The start button appears only on the last page and
 * leaves the main screen alone on the stack. Opened from About, the same button returns to About,
 * again as the only activity. Swipes come from CoreSteps.swipeLeft, and each one is given 600 ms
 * to settle.
 */
package com.dorrorel.kc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.ActivityConfigAbout;
import com.dorrorel.kc.ui.ActivityIntroduce;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The introduction's four pages and its start button, at first start and replayed from About.
 */
public class IntroduceTest extends AppTestBase {

	@Test
	public void theFourPagesEndInTheStartButtonThatOpensTheMainScreen() {
		Activity intro = app.start(ActivityIntroduce.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityIntroduce.class));
		// The stored introduction flag reads false when the introduction is opened fresh.
		assertFalse(IntroduceUtil.getIntroduceStae(intro));
		ViewGroup circles = (ViewGroup) app.view("quanquan_layout");
		assertEquals(7, circles.getChildCount());
		for (int i = 0; i < 7; i++) {
			assertNotNull(((ImageView) circles.getChildAt(i)).getDrawable());
		}
		// Three swipes from the first page reach pages two to four; the button is checked to be
		// hidden before each swipe, so it may appear only on page four.
		int[] pages = {R.string.text_introduce_second, R.string.text_introduce_third, R.string.text_introduce_four};
		for (int page : pages) {
			assertFalse(app.view("four_anniu").isShown());
			CoreSteps.swipeLeft(intro);
			app.settle(600);
			assertTrue(app.texts().contains(intro.getString(page)));
		}
		assertTrue(app.view("four_anniu").isEnabled());
		app.tap("four_anniu");
		assertTrue(app.settle(300) instanceof ActivityMain);
		// A single activity left shows that the introduction finished itself when it opened the
		// main screen.
		assertEquals(1, app.stack.size());
	}

	@Test
	public void replayedFromAboutItsButtonReturnsToAbout() {
		app.start(ActivityConfigAbout.class, new Intent(RuntimeEnvironment.getApplication(), ActivityConfigAbout.class));
		app.tap("view_about_introduce");
		Activity intro = app.settle(200);
		assertTrue(intro instanceof ActivityIntroduce);
		// Three swipes reach the fourth page, where the start button sits.
		for (int i = 0; i < 3; i++) {
			CoreSteps.swipeLeft(intro);
			app.settle(600);
		}
		app.tap("four_anniu");
		assertTrue(app.settle(300) instanceof ActivityConfigAbout);
		// The introduction must have finished, leaving About alone on the stack.
		assertEquals(1, app.stack.size());
	}
}
