package com.dorrorel.kc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrorel.kc.controller.ProductListTimeController;
import com.dorrorel.kc.controller.ProductUpdateController;
import com.dorrorel.kc.location.LocationHolder;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.fragment.FragmentProducts;
import com.dorrorel.kc.ui.holder.FavoriteHolder;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;
import com.dorrorel.kc.utils.preferences.PositionUtils;
import com.dorrorel.kc.utils.share.weibo.LocalAccessTokenKeeper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Base of the app's tests: the web API stand-in runs in this JVM and the app is routed to it; each test drives
 * the app through an {@link AppDriver}, starting as a fresh install would, against the stand-in's seed data.
 */
@RunWith(KcTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	protected AppDriver app;

	public static void startServer() {
		ApiServer.start();
	}

	@Before
	public void setUpApp() throws IOException {
		startServer();
		freshServerData();
		forgetApp();
		app = new AppDriver();
	}

	/** The stand-in's data as its seed files have it, whatever an earlier test changed. */
	private static void freshServerData() throws IOException {
		for (File file : Seed.dir().listFiles((dir, name) -> name.endsWith(".json"))) {
			Map<String, Object> live = Seed.part(file.getName().replace(".json", ""));
			Map<String, Object> fresh = Json.map(Json.parse(new String(Files.readAllBytes(file.toPath()),
					StandardCharsets.UTF_8)));
			synchronized (live) {
				live.clear();
				live.putAll(fresh);
			}
		}
	}

	/**
	 * The app keeps some state in statics (the preferences of the first application it saw, list adapters, saved
	 * positions, local broadcast receivers), which on a device lives as long as the process. Here each test has a new application, so that
	 * state is dropped; the database helper stays, as on a device.
	 */
	private static void forgetApp() {
		// made on the main thread, as ActivityEntry does at the app's start (its handler needs the looper)
		CacheManager.getInstance();
		// with the receivers of the last test's screens, which were never destroyed
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(LoginInfoUtils.class, "loginSp", null);
		ReflectionHelpers.setStaticField(IntroduceUtil.class, "mPreferences", null);
		ReflectionHelpers.setStaticField(LocalAccessTokenKeeper.class, "mPreferences", null);
		ReflectionHelpers.setField(ProductListTimeController.getInstance(null), "mPreferences", null);
		ReflectionHelpers.setStaticField(ProductListTimeController.class, "mContext", null);
		ReflectionHelpers.setField(ProductUpdateController.getInstance(), "mPreferences", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(PositionUtils.class, "mPosMap")).clear();
		((Bundle) ReflectionHelpers.getStaticField(ActivityProductDetail.class, "mRestoreBundle")).clear();
		FragmentProducts.mRestoreBundle.clear();
		ActivityMain.productAdapter = null;
		ActivityMain.dropDownAdapter = null;
		ActivityMain.args.clear();
		FavoriteHolder.getInstance().clear();
		LocationHolder.city = null;
	}

	/** The share the app handed to the WeChat client last, as the client reads it from the intent. */
	public static SendMessageToWX.Req weixinShare(AppDriver app) {
		Intent toWeixin = app.outside.get(app.outside.size() - 1);
		assertEquals("com.tencent.mm", toWeixin.getComponent().getPackageName());
		return new SendMessageToWX.Req(toWeixin.getExtras());
	}
}
