/*
 * Checks the version check against the served version list. A newer version is offered in a dialog
 * at start and by the settings' version row, and both open the download address outside the app.
 * Keeping only version codes up to 1 gives "latest" with no prompt and no outside intent. Keeping
 * none gives a failed check with a network toast. The last test replaces the version handler to
 * record the request scheme, and puts the core handlers back afterwards.
 */
package com.dorrorel.kc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.stubserver.ApiResponse;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.CoreApi;
import com.dorrorel.kc.ui.ActivityMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The version check at start (update dialog) and on the settings screen (version row).
 */
public class VersionCheckTest extends AppTestBase {

	/**
	 * Download address of the newest seeded version.
	 */
	private static final String NEWEST_URL = "http://mi.carclub.example/download/kc_1.1.0.apk";

	@Test
	public void aNewerVersionIsPromptedAtStartAndOnSettingsAndOpensItsUrl() {
		app.start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
		app.settle(800);
		// The start-up dialog's text begins with the change list of the newer version.
		assertTrue(app.dialogTexts().get(0).startsWith("1. 车型库数据更新"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(NEWEST_URL, lastOutside().getDataString());

		app.tap("left_list#3");
		app.settle(800);
		assertTrue(app.texts().contains("有新版本，点击更新"));
		// Cleared so that the intent checked next can only come from the version row.
		app.outside.clear();
		app.tap("view_version");
		app.settle(100);
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		assertEquals(NEWEST_URL, lastOutside().getDataString());
	}

	@Test
	public void theSameVersionIsTheLatestWithoutPrompt() {
		// Only version codes up to 1 remain, so the check finds nothing newer.
		CoreSteps.keepVersionsUpTo(1);
		CoreSteps.openSettings(app);
		assertTrue(app.dialogTexts().isEmpty());
		assertTrue(app.texts().contains("已是最新版本"));
		app.tap("view_version");
		app.settle(100);
		assertTrue(app.outside.isEmpty());
	}

	@Test
	public void aFailedCheckIsShown() {
		// With no versions left the version answer fails.
		CoreSteps.keepVersionsUpTo(0);
		CoreSteps.openSettings(app);
		assertTrue(app.texts().contains("获取版本信息失败"));
		assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theVersionIsAskedForOverHttps() {
		ApiServer server = ApiServer.instance();
		List<String> schemes = new ArrayList<>();
		// Records the scheme of each version request and answers 500, so the test does not depend
		// on a good reply.
		server.get("/version/android_kc.php", request -> {
			schemes.add(request.scheme());
			return ApiResponse.status(500, "down");
		});
		try {
			CoreSteps.openSettings(app);
			assertFalse(schemes.isEmpty());
			assertFalse(schemes.contains("http"));
		} finally {
			// Registers the core handlers again on the shared server, replacing the recording
			// handler.
			new CoreApi().register(server);
		}
	}

	/**
	 * Settles first, so that an intent started after the last tap is already in app.outside.
	 */
	private Intent lastOutside() {
		app.settle(100);
		return app.outside.get(app.outside.size() - 1);
	}
}
