/*
 * Stores and reads the logged-in user's uid, cookie, display name, icon and a limit time in one
 * private SharedPreferences file. Instance methods write through a single Editor created in the
 * constructor and commit after each change. Static getters share a lazily opened handle to the
 * same file, so they work without an instance. A user counts as logged in when the "uid" key is
 * present.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.LoginInfo;

public class LoginInfoUtils {
	public static final String DEFAULT_STR = "xuser";
	// 记录open方式打开sharedpreferences的相关信息
	private SharedPreferences loginInfoSharedPrefrences;
	private SharedPreferences.Editor loginEditor;
	/**
	 * Static handle for the static getters, opened on first use by createCache; it refers to the
	 * same file as the instance field.
	 */
	private static SharedPreferences loginSp;

	public LoginInfoUtils() {
		loginInfoSharedPrefrences = KCApplication.getContext()
				.getSharedPreferences(Constants.SHAREDPF_NAME.SHAREDPF_LOGIN_DATA,
                        Context.MODE_PRIVATE);
		loginEditor = loginInfoSharedPrefrences.edit();
	}

	/** 保存用户信息 */
	public void saveLoginInfo(LoginInfo loginInfo) {
		loginEditor.putString("uid", loginInfo.getUid());
		loginEditor.putString("cookie", loginInfo.getCookieId());
		// The name is read before "displayName" is overwritten, so "displayName_old" keeps the
		// previous user's name.
		String oldName = getUname();
		// A default-style name containing "xuser" is not kept as the old name. An empty stored
		// name does not contain it, so "" is written as the old name.
		if (!oldName.contains(DEFAULT_STR))
			loginEditor.putString("displayName_old", oldName);
		loginEditor.putString("displayName", loginInfo.getUname());
		loginEditor.putString("displayIcon", loginInfo.getUicon());
		loginEditor.commit();
	}

	public LoginInfo getLoginInfo() {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setUid(loginInfoSharedPrefrences.getString("uid", ""));
		loginInfo.setCookieId((loginInfoSharedPrefrences.getString("cookie", "")));
		loginInfo.setUname(loginInfoSharedPrefrences.getString("displayName", ""));
		loginInfo.setUicon(loginInfoSharedPrefrences.getString("displayIcon", ""));
		loginInfo.setOldUserName(loginInfoSharedPrefrences.getString("displayName_old", ""));
		return loginInfo;
	}

	public boolean isLogined() {
		// Presence test only; an empty uid still counts as logged in.
		return loginInfoSharedPrefrences.getString("uid", null) != null;
	}

	public void clearLoginInfo() {
		// Putting null removes the key, so isLogined and isLoggedIn return false afterwards.
		// "displayName" and "displayName_old" are kept.
		loginEditor.putString("uid", null);
		loginEditor.putString("cookie", null);
		loginEditor.putString("displayIcon", null);
		loginEditor.putString("limitTime", null);
		loginEditor.commit();
	}

	public void setIcon(String iconUrl) {
		loginEditor.putString("displayIcon", iconUrl);
		loginEditor.commit();
	}

	public static String getUid() {
		createCache();
		return loginSp.getString("uid", "");
	}

	public static String getUname() {
		createCache();
		return loginSp.getString("displayName", "");
	}

	public void setUserName (String userName) {
		loginEditor.putString("displayName", userName);
		loginEditor.commit();
	}

	public static String getUIcon() {
		createCache();
		return loginSp.getString("displayIcon", "");
	}

	public static String getCookie() {
		createCache();
		return loginSp.getString("cookie", "");
	}

	public static boolean isLoggedIn() {
		createCache();
		return loginSp.getString("uid", null) != null;
	}

	/**
	 * Uses a fresh editor from the static handle, so it needs no instance; the value is erased by
	 * clearLoginInfo.
	 */
	public static void setLimitTime(String limitTime) {
		createCache();
		loginSp.edit()
				.putString("limitTime", limitTime)
				.commit();
	}

	public static String getLimitTime() {
		createCache();
		return loginSp.getString("limitTime", "");
	}

	/**
	 * Opens the preferences file the first time any static accessor runs and reuses that handle
	 * after that.
	 */
	private static void createCache() {
		if (loginSp == null)
			loginSp = KCApplication.getContext().getSharedPreferences(
					Constants.SHAREDPF_NAME.SHAREDPF_LOGIN_DATA, Context.MODE_PRIVATE);
	}
}
