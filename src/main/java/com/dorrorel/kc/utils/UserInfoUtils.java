/*
 * Saves and loads the user's profile, including name, icon, gender, location, credits, birthday,
 * level, permission and city and province ids. It keeps them in a private SharedPreferences file
 * separate from the login data. One Editor, created in the constructor, serves every write. Each
 * setter commits synchronously right after its puts.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.UserInfoSubstance;

public class UserInfoUtils {
	//  记录open方式打开sharedpreferences的相关信息
	private SharedPreferences userInfoSharedPrefrences;
	/**
	 * Shared by every setter; each commit flushes only that setter's pending puts.
	 */
	private SharedPreferences.Editor userInfoEditor;

	public UserInfoUtils() {
		userInfoSharedPrefrences = KCApplication.getContext().getSharedPreferences(
				Constants.SHAREDPF_NAME.SHAREDPF_USER_DATA, Context.MODE_PRIVATE);
		userInfoEditor = userInfoSharedPrefrences.edit();
	}
	
	/** 保存用户信息  */
	public void saveUserInfo(UserInfoSubstance userInfo) {
		userInfoEditor.putString("userName", userInfo.getUserName());
		userInfoEditor.putString("userIcon", userInfo.getUserIcon());
		userInfoEditor.putInt("gender", userInfo.getGender());
		userInfoEditor.putString("location", userInfo.getLocation());
		userInfoEditor.putString("provinceName", userInfo.getProvinceName());
		userInfoEditor.putString("cityName", userInfo.getCityName());
		userInfoEditor.putInt("credits", userInfo.getCredits());
		userInfoEditor.putString("birthday", userInfo.getBirthday());
		userInfoEditor.putString("markLevel", userInfo.getMarkLevel());
		userInfoEditor.putInt("userPermission", userInfo.getUserPermission());
		userInfoEditor.putInt("cityId", userInfo.getCityId());
		userInfoEditor.putInt("proId", userInfo.getProId());
		userInfoEditor.commit();
	}
	
	public UserInfoSubstance getUserInfo() {
		// Missing keys come back as "" for strings and 0 for ints, so an unsaved profile has
		// gender 0, credits 0 and city id 0.
		UserInfoSubstance userInfo = new UserInfoSubstance();
		userInfo.setUserName(userInfoSharedPrefrences.getString("userName", ""));
		userInfo.setUserIcon(userInfoSharedPrefrences.getString("userIcon", ""));
		userInfo.setGender(userInfoSharedPrefrences.getInt("gender", 0));
		userInfo.setLocation(userInfoSharedPrefrences.getString("location", ""));
		userInfo.setProvinceName(userInfoSharedPrefrences.getString("provinceName", ""));
		userInfo.setCityName(userInfoSharedPrefrences.getString("cityName", ""));
		userInfo.setCredits(userInfoSharedPrefrences.getInt("credits", 0));
		userInfo.setBirthday(userInfoSharedPrefrences.getString("birthday", ""));
		userInfo.setMarkLevel(userInfoSharedPrefrences.getString("markLevel", ""));
		userInfo.setUserPermission(userInfoSharedPrefrences.getInt("userPermission", 0));
		userInfo.setCityId(userInfoSharedPrefrences.getInt("cityId", 0));
		userInfo.setProId(userInfoSharedPrefrences.getInt("proId", 0));
		return userInfo;
	}

	public void setPermission(int permission) {
		userInfoEditor.putInt("userPermission", permission);
		userInfoEditor.commit();
	}

	public void setCredits(int credits) {
		userInfoEditor.putInt("credits", credits);
		userInfoEditor.commit();
	}

	public void setIcon(String iconUrl) {
		userInfoEditor.putString("userIcon", iconUrl);
		userInfoEditor.commit();
	}

	public void setName(String userName) {
		userInfoEditor.putString("userName", userName);
		userInfoEditor.commit();
	}

	/**
	 * Writes the same "gender" key that saveUserInfo and getUserInfo use.
	 */
	public void setGrender(int grender) {
		userInfoEditor.putInt("gender", grender);
		userInfoEditor.commit();
	}

	/**
	 * The city and province names and ids are written in one commit, so they change together.
	 */
	public void setCity(String cityName,int CityId,String ProName,int ProId) {
		userInfoEditor.putString("provinceName", ProName);
		userInfoEditor.putString("cityName", cityName);
		userInfoEditor.putInt("cityId", CityId);
		userInfoEditor.putInt("proId", ProId);
		userInfoEditor.commit();
	}
	/** 清除登录信息 */
	public void clearLoginInfo() {
		// Removes every key in the user-data file, not only login fields. The file is empty
		// afterwards, so getUserInfo returns all defaults.
		userInfoEditor.clear();
		userInfoEditor.commit();
	}
}
