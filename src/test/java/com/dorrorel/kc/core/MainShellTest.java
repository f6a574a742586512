/*
 * Checks the main shell. The drawer rows 1 to 3 put their fragments into content_frame. Time
 * broadcasts show and hide the update tag on the products row. The drawer header opens the login
 * screen when no user is stored, and after a saved login and its broadcast it opens the user's own
 * page. Back asks before leaving. startMain dismisses the update prompt that the start-up version
 * check shows, so each test begins on a bare main screen.
 */
package com.dorrorel.kc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.fragment.FragmentCommunity;
import com.dorrorel.kc.ui.fragment.FragmentConfig;
import com.dorrorel.kc.ui.fragment.FragmentLogin;
import com.dorrorel.kc.ui.fragment.FragmentMine;
import com.dorrorel.kc.ui.fragment.FragmentTypes;
import com.dorrorel.kc.utils.LoginInfoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main shell: drawer entries, the drawer header, local broadcasts, and the exit confirm on back.
 */
public class MainShellTest extends AppTestBase {

	@Test
	public void drawerEntriesShowTheirScreens() {
		ActivityMain main = startMain();
		Class<?>[] screens = {FragmentTypes.class, FragmentCommunity.class, FragmentConfig.class};
		// Row n maps to screens[n - 1]: 1 to products, 2 to community, 3 to settings.
		for (int row = 1; row <= 3; row++) {
			app.tap("left_list#" + row);
			app.settle(600); // each screen's first load ends before the next row is chosen
			assertEquals(screens[row - 1], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		}
	}

	@Test
	public void aScreenLeftBeforeItsFirstLoadEndsIsLeftAlone() {
		ActivityMain main = startMain();
		app.tap("left_list#2");
		app.tap("left_list#3");
		app.settle(600);
		assertEquals(FragmentConfig.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}

	@Test
	public void theProductsRowTagFollowsTheTimeBroadcasts() {
		startMain();
		// ACTION_TIME_CHANGED shows the update tag on the products row, and ACTION_TIME_REFRESHED
		// hides it again.
		ActivityMain.sendBroadcast(ActivityMain.ACTION_TIME_CHANGED);
		app.settle(100);
		assertEquals(View.VISIBLE, productsRow().findViewById(R.id.update_tag).getVisibility());
		ActivityMain.sendBroadcast(ActivityMain.ACTION_TIME_REFRESHED);
		app.settle(100);
		assertEquals(View.GONE, productsRow().findViewById(R.id.update_tag).getVisibility());
	}

	@Test
	public void theHeaderOpensTheLoginThenAfterALoginTheUsersOwnPage() {
		startMain();
		assertEquals("点击登录", header());
		app.tap("item_mine");
		Activity login = app.settle(300);
		assertTrue(login instanceof ActivityFragmentContainer);
		// Without a login the header opens FragmentLogin with login_type 1.
		assertEquals(FragmentLogin.class.getName(), login.getIntent().getStringExtra("class_name"));
		assertEquals(1, login.getIntent().getIntExtra("login_type", 0));
		login.finish();
		app.settle(100);

		LoginInfo user = new LoginInfo();
		user.setUid("7");
		user.setUname("老司机");
		user.setCookieId("uid=7");
		user.setUicon("http://img.kc.example/u/7.png");
		// Saving the login info alone is not enough; the ACTION_LOGIN_CHANGED broadcast makes the
		// header show the user's name.
		new LoginInfoUtils().saveLoginInfo(user);
		ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);
		app.settle(100);
		assertEquals("老司机", header());
		app.tap("item_mine");
		Activity mine = app.settle(300);
		assertTrue(mine instanceof ActivityFragmentContainerSimple);
		assertEquals(FragmentMine.class.getName(), mine.getIntent().getStringExtra("class_name"));
		// The user's page is opened with the saved uid as mine_uid.
		assertEquals("7", mine.getIntent().getStringExtra("mine_uid"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		ActivityMain main = startMain();
		// The first back press is cancelled with the negative button and must leave the activity
		// running; the second is confirmed and must finish it.
		app.tap("back");
		assertEquals("确定要退出吗？", app.dialogTexts().get(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.settle(0);
		assertFalse(main.isFinishing());
		app.tap("back");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle(0);
		assertTrue(main.isFinishing());
	}

	private ActivityMain startMain() {
		ActivityMain main = app.start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
		app.settle(600);
		// This relies on a dialog having been shown within the first 600 ms.
		ShadowDialog.getLatestDialog().dismiss(); // the update prompt
		return main;
	}

	/** The name line of the drawer header (the closed drawer is not shown). */
	private String header() {
		return ((TextView) app.view("text_mine_mask")).getText().toString();
	}

	/**
	 * The row view is built from the adapter with no view to reuse, so it reflects the tag state
	 * as the adapter binds it now.
	 */
	private View productsRow() {
		ListView rows = (ListView) app.view("left_list");
		return rows.getAdapter().getView(1, null, rows);
	}
}
