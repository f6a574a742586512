/*
 * A single shared instance handles two kinds of login, each with its own task field: account login
 * with a user name and password, and third-party login with an access token and uid. Both post
 * their parameters to fixed HTTPS endpoints and report to the same callback. Starting one kind
 * stops only an earlier task of that same kind, while stop halts whichever tasks of either kind
 * are running.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.LoginByOtherTask;
import com.dorrorel.kc.task.LoginTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;

import net.tsz.afinal.http.AjaxParams;

public class LoginController {
	private LoginTask mLoginTask;
	private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
	private static final String TAG_PARAMS_TYPE = "type";
	private static final String TAG_PARAMS_ACCESS_TOKEN = "accessToken";
	private static final String TAG_PARAMS_UID = "uid";
	private LoginByOtherTask loginByOtherTask;

	private LoginController() {
	}

	public static LoginController getInstance() {

		return Holder.INSTANCE;
	}

	public LoginController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {

		mCallback = callBack;
		return this;
	}

	public void login(String userName, String pwd) {

		AjaxParams param = new AjaxParams();
		param.put("uname", userName);
		param.put("password", pwd);
		// When CommonUtils.regPhoneStr accepts the user name, the request also sends
		// login_type=mobile, marking the name as a phone number.
		if (CommonUtils.regPhoneStr(userName)) {
			param.put("login_type", "mobile");
		}
		// As in loginByOther, a running login task is stopped first, so only one login is in
		// flight.
		if (mLoginTask != null && mLoginTask.isInProgress()) {
			mLoginTask.stop();
		}
		mLoginTask = new LoginTask("https://www.autoforum.example/bbs/kc/login_api.php", "LoginTask", mCallback);
		mLoginTask.start(param);

	}
	public void loginByOther(String accessToken,String uid) {
		if (loginByOtherTask != null && loginByOtherTask.isInProgress()) {
			loginByOtherTask.stop();
		}
		AjaxParams param = new AjaxParams();
		// The type is always sent as "1", together with the token and uid the caller supplied.
		param.put(TAG_PARAMS_TYPE, "1");
		param.put(TAG_PARAMS_ACCESS_TOKEN, accessToken);
		param.put(TAG_PARAMS_UID, uid);
		loginByOtherTask = new LoginByOtherTask("https://www.autoforum.example/bbs/kc/thirdPartyLogin_api.php", LoginByOtherTask.TAG, mCallback);
		loginByOtherTask.start(param);
	}
	public void stop() {
		// Logged at error level on every call, even when no task is running.
		Logger.e("FragmentLogin", "stop");
		if (mLoginTask != null && mLoginTask.isInProgress()) {
			mLoginTask.stop();
		}
		if (loginByOtherTask != null && loginByOtherTask.isInProgress()) {
			loginByOtherTask.stop();
		}
	}

	private static class Holder {
		public static final LoginController INSTANCE = new LoginController();
	}

}
