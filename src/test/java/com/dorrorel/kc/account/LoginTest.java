package com.dorrorel.kc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.utils.LoginInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void passwordLoginRefusesAWrongPasswordThenLogsInAndShowsTheUser() {
		ActivityMain main = Account.main(app);
		app.tap("item_mine");
		// settle returns the top activity, so a logged-out tap on mine is expected to land on the
		// login form's container.
		assertTrue(app.settle(300) instanceof ActivityFragmentContainer);

		Account.type(app, "ed_login_passport", "车友阿杰");
		Account.type(app, "ed_login_password", "wrong-one");
		app.tap("rl_login_submit");
		app.settle(1000);
		// The refused attempt keeps the form open, so the retry below only replaces the password
		// and reuses the passport typed here.
		assertEquals("密码错误，请重新输入", Account.toast());
		assertFalse(LoginInfoUtils.isLoggedIn());

		Account.type(app, "ed_login_password", "kc123456");
		app.tap("rl_login_submit");
		// A successful login is seen as the top activity becoming ActivityFragmentContainerSimple.
		assertTrue(app.settle(2000) instanceof ActivityFragmentContainerSimple);
		assertEquals("10001", LoginInfoUtils.getUid());
		assertEquals("iphonecookie=kc10001a7c3e9;", LoginInfoUtils.getCookie());
		assertEquals("车友阿杰", ((TextView) main.findViewById(R.id.text_mine_mask)).getText().toString());
		assertEquals(Account.favoriteCount("10001"), new FavoriteDbController().queryMapByClause(null, null).size());
	}

	@Test
	public void weiboLoginSignsInTheBoundAccount() {
		ActivityMain main = Account.main(app);
		app.tap("item_mine");
		app.settle(300);
		app.tap("tv_login_sina");
		assertTrue(app.settle(2000) instanceof ActivityFragmentContainerSimple);
		assertEquals("10004", LoginInfoUtils.getUid());
		assertEquals("本地测试账号", ((TextView) main.findViewById(R.id.text_mine_mask)).getText().toString());
	}

	@Test
	public void logoutClearsTheLoginAndTheFavouritesAndTheDrawerShowsLoggedOut() {
		ActivityMain main = Account.main(app);
		app.tap("item_mine");
		app.settle(300);
		Account.type(app, "ed_login_passport", "13800001111");
		Account.type(app, "ed_login_password", "kc123456");
		app.tap("rl_login_submit");
		app.settle(2000);
		assertTrue(LoginInfoUtils.isLoggedIn());
		// This is checked before logout, so the zero asserted afterwards shows that rows were
		// cleared, not that none were ever loaded.
		assertTrue(new FavoriteDbController().queryMapByClause(null, null).size() > 0);

		// the menu item shows the dialog
		shadowOf(app.top()).clickMenuItem(R.id.action_logout);
		assertTrue(app.dialogTexts().contains("车友阿杰"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button ends with ActivityMain on top once AppDriver follows the
		// finished screens.
		assertTrue(app.settle(500) instanceof ActivityMain);
		assertFalse(LoginInfoUtils.isLoggedIn());
		assertEquals(0, new FavoriteDbController().queryMapByClause(null, null).size());
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.text_mine_mask)).getText().toString());
	}
}
