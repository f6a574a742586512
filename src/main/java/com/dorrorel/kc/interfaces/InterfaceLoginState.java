/*
 * Declares callbacks a listener receives after login succeeds and after logout.
 */
package com.dorrorel.kc.interfaces;

public interface InterfaceLoginState {
	
	/**
	 * 登录成功回调函数
	 */
	void LoginSucceed();
	
	/**
	 * 注销成功回调函数
	 */
	void LogOut();
	
}
