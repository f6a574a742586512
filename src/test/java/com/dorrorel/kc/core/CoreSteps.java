package com.dorrorel.kc.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorrorel.kc.AppDriver;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Steps the core tests share.
 */
final class CoreSteps {

	private CoreSteps() {
	}

	/** A leftward swipe across the activity's window. */
	static void swipeLeft(Activity activity) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 300, 0));
	}

	/** Starts the main screen as the entry screen does, and opens the settings (drawer row 3). */
	static Activity openSettings(AppDriver app) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		app.start(ActivityMain.class, intent);
		app.settle(600);
		app.tap("left_list#3");
		return app.settle(1000);
	}

	/** Keeps only the stand-in's versions up to this version code (none: the version answer fails). */
	static void keepVersionsUpTo(int versionCode) {
		Map<String, Object> core = Seed.part("core");
		synchronized (core) {
			List<Object> kept = new ArrayList<Object>();
			for (Map<String, Object> version : Json.maps(core.get("versions"))) {
				if (Json.num(version.get("versionCode"), 0) <= versionCode) {
					kept.add(version);
				}
			}
			core.put("versions", kept);
		}
	}

	/**
	 * Mounts the external storage at a card path like a device's (Robolectric's own ends in "external-cache", which
	 * CacheManager.getCacheRoot's replace("cache/", "") would cut) and gives the app's folder on it.
	 */
	static File mountCard() {
		ShadowEnvironment.setExternalStorageDirectory(
				RuntimeEnvironment.getApplication().getDataDir().toPath().resolveSibling("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.dorrorel.kc");
	}

	/** A file of this many kilobytes, with its folders. */
	static File write(File file, int kilobytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[kilobytes * 1024]);
		}
		return file;
	}
}
