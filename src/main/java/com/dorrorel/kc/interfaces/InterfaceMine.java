package com.dorrorel.kc.interfaces;

public interface InterfaceMine {
	
	/**
	 * 切换tab
	 * @param index tab序号
	 */
	void TabChange(int index);
	
	/**
	 * 设置tab显示数字
	 * @param index tab序号
	 * @param value 数字
	 */
	void setTabNumber(int index, String value);
	
	/**
	 * 设置发帖圈子是否显示回调标志
	 * @param show 是否显示
	 */
	void setPostTabShow(boolean show, int resId, int position);
	
	/**
	 * 加载头像昵称数据
	 */
	void loadUserInfo();
	
}
