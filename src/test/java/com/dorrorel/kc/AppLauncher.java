package com.dorrorel.kc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.dorrorel.kc.ui.ActivityEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the app as Android would: the web API stand-in first, then the launcher activity ActivityEntry; runs the
 * main looper until the app settles, then prints the activity reached, its title and the texts shown, and writes a
 * picture of the screen to target/screen.png. The app's files (preferences, database) are kept in target/app-data
 * between runs, as a device keeps them, and its external storage is mounted at target/app-sdcard. -Dkc.taps=a,b,...
 * taps views by id name after start ("NAME", "NAME#row", "dialog#row", "home", "back"), each followed by a settle
 * and a new print and picture (target/screen-N.png).
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(KcTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	private static final File STATE = new File("target/app-data");
	private static final File CARD = new File("target/app-sdcard");

	@Test
	public void launch() throws Exception {
		File data = RuntimeEnvironment.getApplication().getDataDir();
		copy(STATE, data);
		// the device's external storage, where the app keeps its caches, kept under target/ as the app's data is
		ShadowEnvironment.setExternalStorageDirectory(CARD.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = new AppDriver();
		AppTestBase.startServer();
		app.start(ActivityEntry.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		app.settle(5000);
		show(app, new File("target/screen.png"));
		String taps = System.getProperty("kc.taps", "");
		int n = 0;
		for (String tap : taps.split(",")) {
			if (tap.trim().isEmpty()) {
				continue;
			}
			System.out.println("== tap " + tap.trim());
			app.tap(tap.trim());
			app.settle(3000);
			show(app, new File("target/screen-" + (++n) + ".png"));
		}
		copy(data, STATE);
	}

	private static void show(AppDriver app, File png) throws Exception {
		Activity a = app.top();
		System.out.println("== activity: " + (a == null ? "none" : a.getClass().getName()));
		if (a == null) {
			return;
		}
		System.out.println("== title: " + a.getTitle());
		for (String text : app.texts()) {
			System.out.println("   " + text.replace('\n', ' '));
		}
		for (String text : app.dialogTexts()) {
			System.out.println("   [dialog] " + text.replace('\n', ' '));
		}
		for (Intent outside : app.outside) {
			Bundle extras = outside.getExtras();
			System.out.println("== outside intent: " + outside + (extras == null || extras.isEmpty() ? "" : " " + extras));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		app.outside.clear();
		app.screenshot(png);
		System.out.println("== screen: " + png.getAbsolutePath());
	}

	private static void copy(File from, File to) throws Exception {
		if (!from.isDirectory()) {
			return;
		}
		Path src = from.toPath();
		try (Stream<Path> paths = Files.walk(src)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path dest = to.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(dest);
				} else if (!p.getFileName().toString().endsWith("-journal")) {
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
