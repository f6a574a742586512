/*
 * Robolectric tests of the community (交流) screen for the user's cars. With cars of two clubs in
 * the carport database, the app is started from its entry screen, and the shown club's name, type
 * tabs and posts are checked; action-bar drop-down position 1 then shows the second club. With no
 * cars, which is the state CommunityTestBase leaves, the empty layout shows and its button opens
 * the car-info screen.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.ui.ActivityCarInfo;
import com.dorrorel.kc.ui.ActivityEntry;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

import org.junit.Test;

import java.util.List;

public class ClubsTest extends CommunityTestBase {

	@Test
	public void theClubsOfTheUsersCarsShowTheirTypeTabsAndPosts() {
		// Two series share club A; the drop-down's position 1 is expected to be club B.
		Community.addCar(10111, "安驰云逸", Community.CLUB_A, Community.CLUB_A_NAME);
		Community.addCar(10112, "安驰云逸", Community.CLUB_A, Community.CLUB_A_NAME);
		Community.addCar(10211, "柏川领程", Community.CLUB_B, Community.CLUB_B_NAME);
		// from the app's start: the entry screen, the main screen, drawer row 2 (交流)
		IntroduceUtil.setIntroduceState(KCApplication.getContext());
		app.start(ActivityEntry.class, null);
		assertTrue(app.settle(3000) instanceof ActivityMain);
		app.tap("left_list#2");
		app.settle(1500);

		List<String> texts = app.texts();
		assertTrue(texts.contains(Community.CLUB_A_NAME));
		assertTrue(texts.containsAll(java.util.Arrays.asList("最新", "精华", "图片")));
		assertTrue(texts.contains("车漆划痕修复"));

		Community.chooseNavigationItem(app, 1);
		app.settle(1500);
		texts = app.texts();
		assertTrue(texts.contains(Community.CLUB_B_NAME));
		assertTrue(texts.contains("车友会标志设计"));
		// With cars stored, the empty layout is hidden.
		assertEquals(View.GONE, app.view("layout_empty").getVisibility());
	}

	@Test
	public void withoutCarsTheScreenAsksForOne() {
		Community.openCommunity(app);
		// No cars are stored, so the empty layout shows.
		assertEquals(View.VISIBLE, app.view("layout_empty").getVisibility());
		app.tap("btn_add_car");
		assertTrue(app.settle(800) instanceof ActivityCarInfo);
	}
}
