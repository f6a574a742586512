/*
 * Defines the one callback a carport screen uses to report a user action, together with the action
 * codes passed to carportOperate.
 */
package com.dorrorel.kc.interfaces;

import android.content.Intent;

public interface InterfaceCarPort {
	
	/**
	 * Each code is one more than the previous, running from 0 to 6, so adding a new action at the
	 * end keeps the existing values.
	 */
	public static final int ACTION_ADD_CAR_INFO = 0;
	public static final int ACTION_TAKE_CAR_PICTURE = ACTION_ADD_CAR_INFO + 1;
	public static final int ACTION_BREAK_RULES_CHECK = ACTION_TAKE_CAR_PICTURE + 1;
	public static final int ACTION_INSURANCE = ACTION_BREAK_RULES_CHECK + 1;
	public static final int ACTION_DIAL_PHONE = ACTION_INSURANCE + 1;
	public static final int ACTION_COMPLETE_CAR_INFO = ACTION_DIAL_PHONE + 1;
	public static final int ACTION_RESERVE = ACTION_COMPLETE_CAR_INFO + 1;
	
	/**
	 * 车库界面操作入口
	 * @param action 操作序列
	 * @param data 数据对象
	 */
	void carportOperate(int action, Intent data);
}
