/*
 * Tests the register screen reached from the mine tab. The first test requests an SMS code and
 * checks the countdown on its button. It then registers once with a code that cannot match and
 * once with the stored one, and confirms that login and the user record follow only the second
 * try. The second test sends inputs the server rejects and checks that each field's warning view
 * shows the text sent back for it.
 */
package com.dorrorel.kc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityReqister;
import com.dorrorel.kc.utils.LoginInfoUtils;

import org.junit.Test;

public class RegisterTest extends AppTestBase {

	/**
	 * Opens the register screen from the login view of the mine tab and casts the top activity
	 * that settle returns.
	 */
	private ActivityReqister openRegister() {
		Account.main(app);
		app.tap("item_mine");
		app.settle(300);
		app.tap("tv_login_register");
		return (ActivityReqister) app.settle(300);
	}

	private String text(String idName) {
		return ((TextView) app.view(idName)).getText().toString();
	}

	@Test
	public void registerWithAnSmsCodeLogsTheNewUserIn() {
		openRegister();
		Account.type(app, "et_user_name_register", "新来的车友");
		Account.type(app, "et_pwd_register", "road2026");
		Account.type(app, "et_cell_phone_register", "13611112222");
		app.tap("btn_get_verification_code_register");
		app.settle(2300);
		// Some two seconds after the request, the button shows a countdown in the fifties and
		// stays disabled until it ends.
		assertTrue(text("btn_get_verification_code_register"), text("btn_get_verification_code_register").matches("5\\d秒后重新获取"));
		assertFalse(app.view("btn_get_verification_code_register").isEnabled());
		// Reads the code the stub server keeps for this phone.
		String code = Account.smsCode("13611112222");

		// Chooses a six-digit code that is sure to differ from the real one.
		Account.type(app, "et_verification_code_register", code.equals("000000") ? "000001" : "000000");
		app.tap("btn_register");
		app.settle(700);
		assertEquals("验证码错误", text("tv_invalid_code_register"));
		assertFalse(LoginInfoUtils.isLoggedIn());

		Account.type(app, "et_verification_code_register", code);
		app.tap("btn_register");
		assertTrue(app.settle(1000) instanceof ActivityFragmentContainerSimple);
		assertEquals("新来的车友", LoginInfoUtils.getUname());
		assertEquals(Account.user(LoginInfoUtils.getUid()).get("phone"), "13611112222");
		// The server drops the code once it has been used, so the lookup returns null.
		assertNull("the code is used up", Account.smsCode("13611112222"));
	}

	@Test
	public void eachFieldShowsTheWarningTheServerSends() {
		openRegister();
		Account.type(app, "et_cell_phone_register", "12345678901");
		app.tap("btn_get_verification_code_register");
		app.settle(300);
		assertEquals("请输入正确的11位手机号码", text("tv_support_chars_cell_phone_register"));

		Account.type(app, "et_cell_phone_register", "13800001111");
		app.tap("btn_get_verification_code_register");
		app.settle(700);
		// A well-formed number that is already registered gets a different warning in the same
		// view.
		assertEquals("该手机号已被注册", text("tv_support_chars_cell_phone_register"));

		Account.type(app, "et_user_name_register", "老周修车");
		Account.type(app, "et_pwd_register", "aaaaaa");
		Account.type(app, "et_cell_phone_register", "13655556666");
		Account.type(app, "et_verification_code_register", "123456");
		app.tap("btn_register");
		app.settle(700);
		assertEquals("用户名已被注册", text("tv_support_chars_user_name_register"));
		assertEquals("密码过于简单", text("tv_support_chars_pwd_register"));
		// The phone field's valid tag shows while the name, password and code fields carry
		// warnings, and nobody is logged in.
		assertTrue(app.view("tag_valid_cell_phone_register").isShown());
		assertEquals("验证码错误", text("tv_invalid_code_register"));
		assertFalse(LoginInfoUtils.isLoggedIn());
	}
}
