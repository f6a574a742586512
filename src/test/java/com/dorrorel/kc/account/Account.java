package com.dorrorel.kc.account;

import android.widget.AbsListView;
import android.widget.EditText;

import com.dorrorel.kc.AppDriver;
import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.utils.LoginInfoUtils;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Steps the account tests share: the app's main screen, typing, the stand-in's stored users, and a
 * login stored the way a password login stores it.
 */
final class Account {

	private Account() {
	}

	/** Starts the main screen and lets its first loads finish. */
	static ActivityMain main(AppDriver app) {
		ActivityMain main = app.start(ActivityMain.class, null);
		app.settle(1000);
		return main;
	}

	static void type(AppDriver app, String idName, String text) {
		((EditText) app.view(idName)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's stored user with this uid (its live copy). */
	static Map<String, Object> user(String uid) {
		Map<String, Object> account = Seed.part("account");
		synchronized (account) {
			for (Map<String, Object> user : Json.maps(account.get("users"))) {
				if (uid.equals(Json.str(user.get("uid"), ""))) {
					return user;
				}
			}
		}
		throw new IllegalArgumentException("no user " + uid);
	}

	/** Stores the login of a seeded user as LoginInfoUtils does after a password login. */
	static void loggedIn(String uid) {
		Map<String, Object> user = user(uid);
		LoginInfo info = new LoginInfo();
		info.setUid(uid);
		info.setUname(Json.str(user.get("uname"), ""));
		info.setUicon(Json.str(user.get("icon"), ""));
		info.setCookieId("iphonecookie=" + Json.str(user.get("cookieId"), "") + ";");
		new LoginInfoUtils().saveLoginInfo(info);
	}

	/**
	 * What a web page's form does: posts the fields (name, value, ...) to the URL through the stand-in and
	 * returns the answered page.
	 */
	static String submit(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				page.write(buffer, 0, n);
			}
		}
		return new String(page.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The SMS code the stand-in sent to this phone. */
	static String smsCode(String phone) {
		Map<String, Object> account = Seed.part("account");
		synchronized (account) {
			return Json.str(Json.map(Json.map(account.get("smsCodes")).get(phone)).get("code"), null);
		}
	}

	/** The user scrolls the list to its end and lets go (its load-more runs on SCROLL_STATE_IDLE). */
	static void scrollToEnd(AppDriver app, String idName) throws Exception {
		AbsListView list = (AbsListView) app.view(idName);
		list.setSelection(list.getCount() - 1);
		app.settle(200);
		java.lang.reflect.Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** How many products this user likes on the stand-in (the products part's favourites). */
	static int favoriteCount(String uid) {
		Map<String, Object> products = Seed.part("products");
		synchronized (products) {
			int n = 0;
			for (Map<String, Object> favorite : Json.maps(products.get("favorites"))) {
				n += uid.equals(Json.str(favorite.get("uid"), "")) ? 1 : 0;
			}
			return n;
		}
	}
}
