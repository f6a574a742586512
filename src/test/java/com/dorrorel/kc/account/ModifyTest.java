/*
 * Tests the edit-profile screen against the stub server. Each test logs in a user, opens the
 * screen from the mine tab through openEdit, and drives a dialog, a sub-screen or a menu item. It
 * then checks three things: the label shown, the user record the server keeps (Account.user) and
 * the local login info. The last test swaps the server's SetUserInfo handler for a non-JSON answer
 * and puts the normal handlers back in a finally block, so later tests see the usual API.
 */
package com.dorrorel.kc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dorrorel.kc.AlbumProvider;
import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.stubserver.AccountApi;
import com.dorrorel.kc.stubserver.ApiResponse;
import com.dorrorel.kc.stubserver.ApiServer;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.ui.ActivityChooseCity;
import com.dorrorel.kc.ui.ActivityImageCrop;
import com.dorrorel.kc.ui.ActivityModifyUserInfo;
import com.dorrorel.kc.ui.ActivityModifyUserName;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class ModifyTest extends AppTestBase {

	/**
	 * Logs in as uid, goes from the main screen's mine tab to the edit screen, and casts what
	 * settle returns; the cast fails if another screen ended up on top.
	 */
	private ActivityModifyUserInfo openEdit(String uid) {
		Account.loggedIn(uid);
		Account.main(app);
		app.tap("item_mine");
		app.settle(1000);
		app.tap("tv_mine_edit");
		return (ActivityModifyUserInfo) app.settle(500);
	}

	private String text(String idName) {
		return ((TextView) app.view(idName)).getText().toString();
	}

	@Test
	public void genderAreaAndNameAreSavedOnTheServer() {
		openEdit("10001");
		Map<String, Object> user = Account.user("10001");

		app.tap("rl_modify_gender");
		// Item 1 is the second choice of the gender dialog; the test expects it to show 女 and to
		// reach the server as gender 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		app.settle(700);
		assertEquals("女", text("tv_modify_gender"));
		assertEquals(2L, Json.num(user.get("gender"), 0));

		app.tap("rl_modify_area");
		assertTrue(app.settle(700) instanceof ActivityChooseCity);
		app.tap("tv_city_sh");
		assertTrue(app.settle(700) instanceof ActivityModifyUserInfo);
		assertEquals("上海", text("tv_modify_area"));
		assertEquals(507L, Json.num(user.get("city_cid"), 0));
		assertEquals("the gender stays", 2L, Json.num(user.get("gender"), 0));

		app.tap("rl_modify_name");
		assertTrue(app.settle(500) instanceof ActivityModifyUserName);
		Account.type(app, "et_modify_name", "阿杰爱自驾");
		// The save action is chosen through the shadow's menu click, not through a view tap.
		shadowOf(app.top()).clickMenuItem(R.id.car_info_save);
		assertTrue(app.settle(700) instanceof ActivityModifyUserInfo);
		assertEquals("阿杰爱自驾", text("tv_modify_name"));
		assertEquals("阿杰爱自驾", Json.str(user.get("uname"), ""));
		assertEquals(5800L, Json.num(user.get("credits"), 0));
		// The new name is checked in three places: on the screen, in the server's record and in
		// the locally cached login info.
		assertEquals("阿杰爱自驾", LoginInfoUtils.getUname());
	}

	@Test
	public void portraitFromTheAlbumIsCroppedUploadedAndServedBack() throws Exception {
		// Marks external storage as mounted before the picture flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_20261218_120000.jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers the album provider under the authority album.example, so a content URI with a
		// cache file path after images/ can be resolved to that file.
		Robolectric.setupContentProvider(AlbumProvider.class, "album.example");
		ActivityModifyUserInfo edit = openEdit("10002");

		app.tap("rl_modify_icon");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		app.settle(200);
		// app.outside holds the intents sent outside the app; the last one is the album pick
		// request, which is answered next.
		Intent pick = app.outside.get(app.outside.size() - 1);
		// Hands the edit screen a RESULT_OK for that request, with the content URI of the JPEG
		// written above.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://album.example/images/" + picture.getPath())));
		assertTrue(app.settle(500) instanceof ActivityImageCrop);
		app.tap("btn_confirm");
		assertTrue(app.settle(2000) instanceof ActivityModifyUserInfo);

		assertEquals("修改成功", Account.toast());
		String url = LoginInfoUtils.getUIcon();
		assertTrue(url, url.startsWith("http://my.carclub.example/upload/avatar/10002_"));
		assertEquals(url, Account.user("10002").get("icon"));
		// 0xff 0xd8 is the JPEG start-of-image marker, so the URL serves the compressed picture
		// and not an error page.
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(0xff, in.read());
			assertEquals(0xd8, in.read());
		}
	}

	@Test
	public void renameNeedsThePermissionAndAFreeName() {
		openEdit("10003");
		app.tap("rl_modify_name");
		// User 10003 lacks the credits to rename: a toast is shown and the name screen does not
		// open.
		assertEquals("积分超过20000才能修改用户名", Account.toast());
		assertTrue(app.settle(300) instanceof ActivityModifyUserInfo);

		// Finishes the edit screen and then the screen under it before logging in again as 10002.
		app.top().finish();
		app.settle(300);
		app.top().finish();
		app.settle(300);
		openEdit("10002");
		app.tap("rl_modify_name");
		assertTrue(app.settle(500) instanceof ActivityModifyUserName);
		Account.type(app, "et_modify_name", "老周修车");
		shadowOf(app.top()).clickMenuItem(R.id.car_info_save);
		app.settle(700);
		assertEquals("用户名已被占用", Account.toast());
		// When the name is taken, the screen stays open and the server keeps the old name.
		assertTrue(app.top() instanceof ActivityModifyUserName);
		assertEquals("小雨开车", Json.str(Account.user("10002").get("uname"), ""));

		// the free rename of permission 1 costs no credits
		Account.type(app, "et_modify_name", "小雨爱开车");
		shadowOf(app.top()).clickMenuItem(R.id.car_info_save);
		assertTrue(app.settle(700) instanceof ActivityModifyUserInfo);
		assertEquals("小雨爱开车", text("tv_modify_name"));
		assertEquals(320, new UserInfoUtils().getUserInfo().getCredits());
	}

	@Test
	public void aChangeTheServerAnswersWithNoJsonIsRolledBack() {
		ApiServer server = ApiServer.instance();
		openEdit("10001");
		// Replaces only the SetUserInfo handler, after the screen has opened, so opening it still
		// uses the normal API.
		server.post("/app/kc/SetUserInfo.php", request -> ApiResponse.text("<html>busy</html>"));
		try {
			app.tap("rl_modify_gender");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			app.settle(700);
			assertEquals("修改失败，请稍后重试", Account.toast());
			// The gender label goes back to its earlier value when the reply cannot be read as
			// JSON.
			assertEquals("男", text("tv_modify_gender"));
		} finally {
			// Registers the normal account handlers again even if an assertion failed.
			new AccountApi().register(server);
		}
	}
}
