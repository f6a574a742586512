/*
 * Checks the settings screen, opened from a fresh main screen through the drawer. Clearing the
 * cache must keep the brand list and the images, remove the product cache and show the new size.
 * Weibo is bound and then unbound after a confirm dialog. The recommend dialog sends the app to
 * Weibo and to Weixin, and reports when the Weixin package is missing. The rate row and the
 * more-apps grid start outside intents, which are read from app.outside. The grid is hidden once
 * every seeded version has showumeng set to 0.
 */
package com.dorrorel.kc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.utils.MD5Utils;
import com.dorrorel.kc.utils.share.weibo.LocalAccessTokenKeeper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The settings screen: cache size and clearing, Weibo bind and unbind, recommending the app and rating it,
 * and the more-apps grid.
 */
public class SettingsTest extends AppTestBase {

	/**
	 * Its MD5 names the brand list's cache file under "cache/".
	 */
	private static final String BRANDS_URL = "http://mi.autoforum.example/interface/kc/GetBrands.php";

	@Test
	public void clearingTheCacheKeepsTheBrandListAndTheImagesAndShowsTheNewSize() throws IOException {
		File root = CoreSteps.mountCard();
		// The files have different sizes (700, 200 and 900 KB), so the size shown before and after
		// clearing tells which files the settings screen counts.
		File products = CoreSteps.write(new File(root, "cache/" + MD5Utils.MD5("products") + "/" + MD5Utils.MD5("list")), 700);
		File brands = CoreSteps.write(new File(root, "cache/" + MD5Utils.MD5(BRANDS_URL)), 200);
		File image = CoreSteps.write(new File(root, "images/photo.jpg"), 900);
		// the products were listed before with the stand-in's stamp, so the start-up check keeps their cache
		RuntimeEnvironment.getApplication().getSharedPreferences("ProductUpdateController", Context.MODE_PRIVATE).edit()
				.putString("product_update", String.valueOf(Seed.stamp("products", "products"))).commit();

		CoreSteps.openSettings(app);
		// Size shown before clearing.
		assertTrue(app.texts().contains("0.9M"));
		app.tap("view_clear_cache");
		app.settle(300);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("0M"));
		assertFalse(products.exists());
		assertTrue(brands.exists());
		assertTrue(image.exists());
	}

	@Test
	public void weiboIsBoundThenUnboundAfterConfirming() {
		CoreSteps.openSettings(app);
		app.tap("view_weibo");
		app.settle(300);
		assertEquals("微博授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("本地测试账号"));
		assertTrue(LocalAccessTokenKeeper.isValid());

		app.tap("view_weibo");
		app.settle(100);
		assertEquals("确定要解除与以下微博账号的绑定吗？\n本地测试账号", app.dialogTexts().get(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle(300);
		assertEquals("已解除微博绑定", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("新浪微博"));
		assertTrue(app.texts().contains("绑定"));
		assertFalse(LocalAccessTokenKeeper.isValid());
	}

	@Test
	public void theAppIsRecommendedToWeiboAndWeixinAndRated() {
		CoreSteps.openSettings(app);
		chooseShare(0);
		app.settle(300);
		assertEquals("微博授权成功", ShadowToast.getTextOfLatestToast());
		boolean shared = false;
		// Any single log line with both the text and "image=true" is enough; |= keeps a match once
		// one is found.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandInWeiboAPI")) {
			shared |= item.msg.contains("text=我在用KC管理爱车") && item.msg.contains("image=true");
		}
		assertTrue(shared);

		chooseShare(2);
		assertEquals("已发送到微信", ShadowToast.getTextOfLatestToast());
		// Share choice 2 sends a web page to the Weixin timeline with a title, the download link
		// and a thumbnail.
		SendMessageToWX.Req req = AppTestBase.weixinShare(app);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("推荐一款好用的爱车应用：车库、用品、交流，一应俱全", req.message.title);
		assertEquals("http://www.kc.example/download", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		// Removing the Weixin package makes choice 1 report that the client is missing, so this
		// step must come after the successful share.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
		chooseShare(1);
		assertEquals("未安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());

		app.tap("view_rate");
		app.settle(100);
		// Intents started outside the app are collected in app.outside; the last one is the market
		// page.
		Intent rate = app.outside.get(app.outside.size() - 1);
		assertEquals("market://details?id=com.dorrorel.kc", rate.getDataString());
	}

	@Test
	public void theMoreAppsGridOpensAnAppOnlyWhenTheServerSaysSo() {
		CoreSteps.openSettings(app);
		GridView grid = (GridView) app.view("grid_recommend_app");
		assertTrue(grid.isShown());
		// The grid holds four apps; item 1 opens its web address outside the app.
		assertEquals(4, grid.getCount());
		assertTrue(app.texts().contains("停车小帮手"));
		app.tap("grid_recommend_app#1");
		app.settle(100);
		assertEquals("http://apps.kc.example/tingche/", app.outside.get(app.outside.size() - 1).getDataString());

		app.top().finish();
		app.settle(100);
		// Setting showumeng to 0 on every seeded version hides the more-apps row the next time
		// settings are opened.
		for (Map<String, Object> version : Json.maps(Seed.part("core").get("versions"))) {
			version.put("showumeng", 0);
		}
		CoreSteps.openSettings(app);
		assertEquals(View.GONE, app.view("view_more_apps").getVisibility());
	}

	/**
	 * Opens the recommend dialog and taps its row at index which.
	 */
	private void chooseShare(int which) {
		app.tap("view_recommend");
		app.settle(100);
		app.tap("dialog#" + which);
		app.settle(100);
	}
}
