package com.dorrorel.kc.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;

import com.dorrorel.kc.AppDriver;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.preferences.IntroduceUtil;

import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared steps of the community tests: the user's cars (their clubs), a login stored the way the app stores it,
 * the way to the 交流 screen, menu items and the WebView's link handling.
 */
final class Community {

	/** A user of the stand-in (seed/account.json). */
	static final String UID = "10001", COOKIE_ID = "kc10001a7c3e9", UNAME = "车友阿杰";
	/** Clubs of the seeded car series (seed/carport.json clubId/clubName, seed/community.json forums). */
	static final long CLUB_A = 5011, CLUB_B = 5021;
	static final String CLUB_A_NAME = "安驰云逸车友会", CLUB_B_NAME = "柏川领程车友会";
	/** The long post of club A (25 floors, 3 pages of all floors), a vote post and an event post. */
	static final long LONG_POST = 700001, VOTE_POST = 700101, EVENT_POST = 700102;

	private Community() {
	}

	/** A car of the user's carport, as the carport screen stores it, in the given club. */
	static void addCar(long seriesId, String seriesName, long clubId, String clubName) {
		CarPortSet.CarPortInfo car = new CarPortSet().new CarPortInfo();
		car.setSeriesId(seriesId);
		car.setSeriesName(seriesName);
		car.setCarName(seriesName);
		car.setSeriesClubId(String.valueOf(clubId));
		car.setSeriesClubName(clubName);
		new CarPortDbController().insert(car);
	}

	/** The login as the app keeps it after a login answer (LoginInfo: uid, "iphonecookie=...;" cookie). */
	static void login() {
		login(COOKIE_ID);
	}

	/** A login with this session id (one the stand-in no longer knows: an expired session). */
	static void login(String cookieId) {
		LoginInfo info = new LoginInfo();
		info.setUid(UID);
		info.setUname(UNAME);
		info.setUicon("http://img.carclub.example/kc/avatar/10001.jpg");
		info.setCookieId("iphonecookie=" + cookieId + ";");
		new LoginInfoUtils().saveLoginInfo(info);
	}

	/** ActivityMain as ActivityEntry starts it after the introduction was seen, then drawer row 2 (交流). */
	static ActivityMain openCommunity(AppDriver app) {
		IntroduceUtil.setIntroduceState(KCApplication.getContext());
		Intent intent = new Intent(KCApplication.getContext(), ActivityMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		app.start(ActivityMain.class, intent);
		app.settle(300);
		app.tap("left_list#2");
		return (ActivityMain) app.settle(1500);
	}

	/** Finishes the top activity while it is of this class (as Back does). */
	static void close(AppDriver app, Class<? extends Activity> type) {
		while (type.isInstance(app.top())) {
			app.top().finish();
			app.settle(200);
		}
	}

	/** A tap on cell N of the first page of the smiley panel under the view. */
	static void tapSmiley(View root, int position) {
		GridView grid = grid(root);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	/** The shown smiley grid with the most cells: the first page. */
	private static GridView grid(View v) {
		GridView best = null;
		if (v instanceof GridView && v.isShown()) {
			best = (GridView) v;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i));
				if (g != null && (best == null || g.getCount() > best.getCount())) {
					best = g;
				}
			}
		}
		return best;
	}

	/** A small picture file, as the crop screen leaves it, and the crop screen's answer handed to the fragment. */
	static File picture(Fragment fragment) throws IOException {
		File file = new File(KCApplication.getContext().getCacheDir(), "image_" + System.nanoTime() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3ba1d9);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent data = new Intent();
		data.putExtra("image_uri", file.getAbsolutePath());
		fragment.onActivityResult(1023, Activity.RESULT_OK, data);
		return file;
	}

	/** A post of the stand-in. */
	static Map<String, Object> post(long tid) {
		for (Map<String, Object> post : Json.maps(
				Seed.part("community").get("posts"))) {
			if (Json.num(post.get("tid"), -1) == tid) {
				return post;
			}
		}
		throw new AssertionError("no post " + tid);
	}

	/** The last floor of a post of the stand-in. */
	static Map<String, Object> lastFloor(long tid) {
		List<Map<String, Object>> floors = Json.maps(post(tid).get("floors"));
		return floors.get(floors.size() - 1);
	}


	/** Settles until the condition holds (background work of the app shares one serial executor), at most max ms. */
	static void until(AppDriver app, BooleanSupplier condition, long max) {
		long end = System.currentTimeMillis() + max;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			app.settle(100);
		}
	}

	/** Chooses an item of the top activity's options menu, as a tap on it does. */
	static boolean menu(AppDriver app, String idName) {
		Activity a = app.top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		if (id == 0) {
			id = android.R.id.home;
		}
		MenuItem item = new RoboMenuItem(id);
		return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Chooses an entry of the action bar's drop-down list (clubs, post view types). */
	static void chooseNavigationItem(AppDriver app, int position) {
		((ActionBarActivity) app.top()).getSupportActionBar().setSelectedNavigationItem(position);
	}

	/** The fragment of a class in the top activity (searching child fragment managers too). */
	static <T extends Fragment> T fragment(AppDriver app, Class<T> type) {
		return find(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
		if (fragments == null) {
			return null;
		}
		for (Fragment f : fragments) {
			if (f == null) {
				continue;
			}
			if (type.isInstance(f) && f.isAdded()) {
				return (T) f;
			}
			T child = find(f.getChildFragmentManager().getFragments(), type);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** Whether the stand-in holds the post among the user's collections. */
	static boolean collected(String uid, long tid) {
		for (Map<String, Object> one : Json.maps(
				Seed.part("community").get("collections"))) {
			if (uid.equals(one.get("uid")) && tid == Json.num(one.get("tid"), -1)) {
				return true;
			}
		}
		return false;
	}

	/** The URL the top activity's post WebView was told to load last. */
	static String loadedUrl(AppDriver app) {
		return shadowOf((WebView) app.view("webview_post_detail")).getLastLoadedUrl();
	}

	/** The post screen as the post list opens it (FragmentCommunityContent.toPostDetail). */
	static void openPost(AppDriver app, long tid) {
		Intent intent = new Intent(KCApplication.getContext(), ActivityPostDetail.class);
		intent.putExtra("postId", tid);
		intent.putExtra("postLink", "http://wap.forum.example/bbs/viewthread.php?tid=" + tid);
		intent.putExtra("postPage", "1");
		app.start(ActivityPostDetail.class, intent);
		app.settle(1500);
	}

	/**
	 * The links of the post page the WebView was told to load, as the stand-in serves it to the logged-in user (the
	 * WebView itself loads nothing under the host).
	 */
	static List<String> pageLinks(AppDriver app) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(loadedUrl(app)).openConnection();
		c.setRequestProperty("Cookie", LoginInfoUtils.getCookie());
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		List<String> links = new ArrayList<>();
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			links.add(Html.fromHtml(m.group(1)).toString());
		}
		return links;
	}

	/** The first page link holding the text. */
	static String link(List<String> links, String part) {
		for (String link : links) {
			if (link.contains(part)) {
				return link;
			}
		}
		throw new AssertionError("no link with " + part + " in " + links);
	}

	/** A tap on a link in the post page: the WebViewClient the post screen set decides. */
	static boolean tapLink(AppDriver app, String url) {
		WebView web = (WebView) app.view("webview_post_detail");
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}
}
