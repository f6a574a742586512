package com.dorrorel.kc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the launcher and the tests: starts activities the way Android would, follows the
 * activities they start (handing results back to the caller when one finishes), runs the main looper (and so the
 * app's timers and the results of its background work), and shows what is on screen.
 */
public class AppDriver {

	/** Activities started by the app, the newest last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();
	/** Intents the app started that no activity of its own answers (a browser, the dialer...). */
	public final List<Intent> outside = new ArrayList<>();
	private Bitmap frame;

	public AppDriver() {
		// The app leaves some cursors to the garbage collector; their warnings would bury what it shows.
		dalvik.system.CloseGuard.setEnabled(false);
		// The device has the WeChat client, whose entry activity takes the app's shares (as outside intents).
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		weixin.applicationInfo = new ApplicationInfo();
		weixin.applicationInfo.packageName = weixin.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
	}

	public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		stack.add(controller);
		started.add(null);
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about {@code millis} of app time, following started and finished activities. */
	public Activity settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
			drawFrame();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return top();
	}

	/** Draws the top activity's window, as the display would, which runs scroll animations (a drawer sliding). */
	private void drawFrame() {
		View decor = top() == null ? null : top().getWindow().getDecorView();
		if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
			frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		decor.draw(new Canvas(frame));
	}

	private void follow() {
		// A start from an activity is listed for that activity and for the application too: open it once.
		List<ShadowActivity.IntentForResult> next = new ArrayList<>();
		for (int i = stack.size() - 1; i >= 0; i--) {
			ShadowActivity.IntentForResult one;
			while ((one = shadowOf(stack.get(i).get()).getNextStartedActivityForResult()) != null) {
				next.add(one);
			}
		}
		List<Intent> fromActivities = new ArrayList<>();
		for (ShadowActivity.IntentForResult one : next) {
			fromActivities.add(one.intent);
			open(one);
		}
		Intent loose;
		while ((loose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (!removeSame(fromActivities, loose)) {
				open(new ShadowActivity.IntentForResult(loose, -1, null));
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) {
				continue;
			}
			ShadowActivity.IntentForResult how = started.get(i);
			stack.remove(i).pause().stop().destroy();
			started.remove(i);
			if (how != null && how.requestCode >= 0 && i > 0) {
				// By the request code the caller used (the app reuses some intents, which Robolectric's own look-up of
				// the code by intent confuses).
				shadowOf(stack.get(i - 1).get()).callOnActivityResult(how.requestCode, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
		}
	}

	private static boolean removeSame(List<Intent> intents, Intent intent) {
		for (int i = 0; i < intents.size(); i++) {
			if (intents.get(i) == intent || intents.get(i).filterEquals(intent)) {
				intents.remove(i);
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void open(ShadowActivity.IntentForResult how) {
		if (how.intent.getComponent() == null
				|| !how.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			outside.add(how.intent);
			return;
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(how.intent.getComponent().getClassName());
			if ((how.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == c) {
						while (stack.size() > i) {
							started.remove(stack.size() - 1);
							stack.remove(stack.size() - 1).pause().stop().destroy();
						}
						break;
					}
				}
			}
			stack.add(Robolectric.buildActivity(c, how.intent).setup());
			started.add(how);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The view of the top activity with this id name (R.id.NAME). */
	public View view(String idName) {
		Activity a = top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = id == 0 ? null : a.findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " in " + a.getClass().getSimpleName());
		}
		return v;
	}

	/**
	 * Taps "NAME" (a view by id name), "NAME#N" (row N of an AdapterView), "dialog#N" (row N of the list dialog
	 * shown), "home" (the action bar's home button) or "back".
	 */
	public void tap(String what) {
		if (what.equals("back")) {
			top().onBackPressed();
			return;
		}
		if (what.equals("home")) {
			ViewGroup bar = (ViewGroup) view("action_bar");
			for (int i = 0; i < bar.getChildCount(); i++) {
				if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
					bar.getChildAt(i).performClick();
					return;
				}
			}
			throw new IllegalArgumentException("no home button in " + top().getClass().getSimpleName());
		}
		int hash = what.indexOf('#');
		if (hash < 0) {
			view(what).performClick();
			return;
		}
		AdapterView<?> list = what.startsWith("dialog#")
				? ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
				: (AdapterView<?>) view(what.substring(0, hash));
		int position = Integer.parseInt(what.substring(hash + 1));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** The texts of the shown TextViews of the top activity's window, in layout order. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(top().getWindow().getDecorView(), out);
		return out;
	}

	/** The texts of the dialog shown last, or an empty list when none is showing. */
	public List<String> dialogTexts() {
		List<String> out = new ArrayList<>();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the top activity's window into a PNG file. */
	public void screenshot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
