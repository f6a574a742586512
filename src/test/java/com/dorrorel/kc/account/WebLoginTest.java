/*
 * Tests the two login flows that run in a WebView. The page's form is posted straight to the URL
 * the WebView loaded. For web login, the bridge object the app registered as kc is then called by
 * reflection, as the page's script would, and the test checks the stored uid, the cookie and the
 * name on the main screen. For the forgotten password, SMS code and reset requests are posted and
 * the server's stored password is checked.
 */
package com.dorrorel.kc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.ActivityWebView;
import com.dorrorel.kc.utils.LoginInfoUtils;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebLoginTest extends AppTestBase {

	/**
	 * Captures the single-quoted argument of the kc.qqLoginInfo call that a successful login page
	 * sends back.
	 */
	private static final Pattern HAND_BACK = Pattern.compile("kc\\.qqLoginInfo\\('(.*)'\\)");

	@Test
	public void qqLoginPageHandsTheLoginBackAndTheUserIsLoggedIn() throws Exception {
		ActivityMain main = Account.main(app);
		app.tap("item_mine");
		app.settle(300);
		app.tap("tv_login_qq");
		assertTrue(app.settle(300) instanceof ActivityWebView);
		WebView web = (WebView) app.view("webview");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://"));

		// A wrong password yields the error text in the page and no hand-back call.
		assertTrue(Account.submit(url, "qq", "88886666", "pwd", "bad").contains("QQ号码或密码不正确"));
		Matcher handBack = HAND_BACK.matcher(Account.submit(url, "qq", "88886666", "pwd", "qq123456"));
		assertTrue(handBack.find());
		// the page's script (no JavaScript runs under this host)
		Object kc = shadowOf(web).getJavascriptInterface("kc");
		// Passes the captured login data to the bridge's qqLoginInfo method.
		kc.getClass().getMethod("qqLoginInfo", String.class).invoke(kc, handBack.group(1));

		app.settle(1000);
		assertTrue(app.top() instanceof ActivityFragmentContainerSimple);
		assertEquals("10005", LoginInfoUtils.getUid());
		assertEquals("iphonecookie=kc10005e9b3c7;", LoginInfoUtils.getCookie());
		assertEquals("企鹅车主", ((TextView) main.findViewById(R.id.text_mine_mask)).getText().toString());
	}

	@Test
	public void forgotPasswordPageResetsThePasswordBySmsCode() throws Exception {
		Account.main(app);
		app.tap("item_mine");
		app.settle(300);
		app.tap("tv_login_forget_password");
		assertTrue(app.settle(300) instanceof ActivityWebView);
		// The web view's title shows which page it opened.
		assertEquals("忘记密码", app.top().getTitle().toString());
		String url = shadowOf((WebView) app.view("webview")).getLastLoadedUrl();

		assertTrue(Account.submit(url, "phone", "13700003333", "action", "sms").contains("验证码已发送"));
		// A code with a letter in it can never match the one that was sent.
		String form = Account.submit(url, "phone", "13700003333", "pincode", "000000x", "password", "newzhou66",
				"action", "reset");
		assertTrue(form.contains("验证码错误或已过期"));
		assertTrue(Account.submit(url, "phone", "13700003333", "pincode", Account.smsCode("13700003333"),
				"password", "newzhou66", "action", "reset").contains("密码已重设"));
		// The reset is checked in the server's record of user 10003.
		assertEquals("newzhou66", Json.str(Account.user("10003").get("password"), ""));
	}
}
