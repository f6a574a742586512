/*
 * Checks what the main screen drops from the caches at start. The product cache folder and the
 * stored product times go when the stored product stamp differs from the server's stamp. The
 * cached brand list goes when the stored brand time is older than the server's. A long cached
 * answer must read back intact. Each start is finished and settled, so the next start runs the
 * checks again.
 */
package com.dorrorel.kc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.controller.ProductUpdateController;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.MD5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * At start the product update stamp and the car brand cache time drop the caches they guard when the server's
 * value moved on; a cached answer reads back whole.
 */
public class StartupCacheTest extends AppTestBase {

	/**
	 * Its MD5 names the brand list's cache file.
	 */
	private static final String BRANDS_URL = "http://mi.autoforum.example/interface/kc/GetBrands.php";

	@Test
	public void aNewProductStampDropsTheProductCacheAndTheProductTimes() throws IOException {
		File list = CoreSteps.write(new File(CoreSteps.mountCard(),
				"cache/" + MD5Utils.MD5("products") + "/" + MD5Utils.MD5("list")), 1);
		String stamp = String.valueOf(Seed.stamp("products", "products"));
		SharedPreferences update = prefs("ProductUpdateController");
		SharedPreferences times = prefs("product_time_of_new");
		// A stored product time gives the stamp check something to remove.
		times.edit().putLong("product_time_of_坐垫", 100).commit();

		// With the server's own stamp stored, the start must keep both the list and the time.
		update.edit().putString("product_update", stamp).commit();
		startMain();
		assertTrue(list.exists());
		assertTrue(times.contains("product_time_of_坐垫"));

		// "1" differs from the server's stamp, so the start drops the cache and the times and
		// stores the new stamp.
		update.edit().putString("product_update", "1").commit();
		startMain();
		assertFalse(list.exists());
		assertFalse(times.contains("product_time_of_坐垫"));
		assertEquals(stamp, update.getString("product_update", null));
	}

	@Test
	public void aNewerBrandTimeDropsTheCachedBrands() throws IOException {
		File brands = CoreSteps.write(new File(CoreSteps.mountCard(), "cache/" + MD5Utils.MD5(BRANDS_URL)), 1);
		long time = Seed.stamp("carport", "brands");
		SharedPreferences cacheTime = prefs("CarBrandCacheController");

		// With no brand time stored, the first start saves the server's time and keeps the cached
		// file.
		startMain();
		assertEquals(time, cacheTime.getLong("time", 0));
		assertTrue(brands.exists());

		// Storing a time one lower makes the server's time newer, so the next start deletes the
		// cached brands and saves the server's time again.
		cacheTime.edit().putLong("time", time - 1).commit();
		startMain();
		assertFalse(brands.exists());
		assertEquals(time, cacheTime.getLong("time", 0));
	}

	@Test
	public void aCachedAnswerIsReadBackWhole() {
		CoreSteps.mountCard();
		StringBuilder answer = new StringBuilder();
		// "车友会" is three characters, so the loop stops at 1002 characters (334 repeats), long
		// enough to need more than a single small read.
		while (answer.length() < 1000) {
			answer.append("车友会");
		}
		CacheManager.getInstance().keepCache(BRANDS_URL, answer.toString());
		assertEquals(answer.toString(), CacheManager.getInstance().readCache(BRANDS_URL));
	}

	/**
	 * Finishing the main screen means each call starts it afresh and runs the start-up checks
	 * again.
	 */
	private void startMain() {
		app.start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
		app.settle(600);
		app.top().finish();
		app.settle(0);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
