package com.dorrorel.kc.products;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.kc.AppDriver;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityEntry;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.fragment.FragmentProducts;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the products tests share: a clean start (the app's static caches and the stand-in's product data
 * as they are at first start), a stored login, the way to the product list, and looks at what is shown
 * and what the stand-in holds.
 */
final class Shop {

	private Shop() {
	}

	/**
	 * Logs user uid of seed/account.json in the way the app keeps a login (LoginInfoUtils), and fills the
	 * favourite table from the stand-in as FragmentLogin does after a login.
	 */
	static void login(String uid) throws Exception {
		Map<String, Object> user = null;
		for (Map<String, Object> u : Json.maps(Seed.part("account").get("users"))) {
			if (uid.equals(u.get("uid"))) {
				user = u;
			}
		}
		LoginInfo info = new LoginInfo();
		info.setUid(uid);
		info.setCookieId("iphonecookie=" + user.get("cookieId") + ";");
		info.setUname((String) user.get("uname"));
		info.setUicon((String) user.get("icon"));
		new LoginInfoUtils().saveLoginInfo(info);
		try (InputStream in = new URL("http://mi.portal.example/interface/kc/GetMyFavoriteList.php?uId=" + uid
				+ "&offset=0&limit=1&action=total").openStream()) {
			new FavoriteSetSubstance(Constants.MINE_KEY_TYPE.MINE_TYPE_SELF)
					.analyse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Starts the app as the launcher does (introduction already seen) and waits for the main screen. */
	static ActivityMain start(AppDriver app) {
		IntroduceUtil.setIntroduceState(RuntimeEnvironment.getApplication());
		app.start(ActivityEntry.class, null);
		return (ActivityMain) until(app, ActivityMain.class, 8000);
	}

	/** From the start: drawer → 用品, until the product list shows. */
	static ActivityMain openProducts(AppDriver app) {
		ActivityMain main = start(app);
		app.tap("left_list#1");
		for (int i = 0; i < 40 && rows(app) == 0; i++) {
			app.settle(200);
		}
		app.settle(200);
		return main;
	}

	private static int rows(AppDriver app) {
		try {
			return list(app).getCount() - list(app).getFooterViewsCount();
		} catch (IllegalArgumentException notYet) {
			return 0;
		}
	}

	/** Runs the app until an activity of this class is on top. */
	static Activity until(AppDriver app, Class<? extends Activity> c, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!c.isInstance(app.top()) && System.currentTimeMillis() < end) {
			app.settle(200);
		}
		if (!c.isInstance(app.top())) {
			throw new AssertionError("not reached: " + c.getSimpleName() + ", top is " + app.top());
		}
		return app.top();
	}

	/** The list of the product list fragment shown. */
	static ListView list(AppDriver app) {
		FragmentProducts products = fragment(app.top(), FragmentProducts.class);
		View list = products == null || products.getView() == null ? null
				: products.getView().findViewById(com.dorrorel.kc.R.id.listview);
		if (list == null) {
			throw new IllegalArgumentException("no product list");
		}
		return (ListView) list;
	}

	/** The product names the list holds (its data, not only the rows on screen). */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.dorrorel.kc.bean.ProductSet.Product) {
				out.add(((com.dorrorel.kc.bean.ProductSet.Product) item).getName());
			}
		}
		return out;
	}

	/** The row of the list that shows product name, laid out on screen. */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(com.dorrorel.kc.R.id.text_name);
			if (text != null && name.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String text(AppDriver app, String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger pulling the view down from its top, as far as the pull-to-refresh needs. */
	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 40; y <= view.getHeight(); y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, view.getHeight(), 0));
	}

	/** The fragment of this class the activity shows, searched through child fragment managers too. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(Activity activity, Class<T> c) {
		return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), c);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> c) {
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (c.isInstance(f)) {
					return (T) f;
				}
				T inner = f == null ? null : find(f.getChildFragmentManager().getFragments(), c);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** The live product data of the stand-in. */
	static Map<String, Object> data() {
		return Seed.part("products");
	}

	static Map<String, Object> product(long id) {
		for (Map<String, Object> p : Json.maps(data().get("products"))) {
			if (Json.num(p.get("id"), -1) == id) {
				return p;
			}
		}
		return null;
	}

	static boolean likes(String uid, long pId) {
		for (Map<String, Object> f : Json.maps(data().get("favorites"))) {
			if (uid.equals(f.get("uid")) && Json.num(f.get("pId"), -1) == pId) {
				return true;
			}
		}
		return false;
	}

	static void clickMenu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
	}
}
