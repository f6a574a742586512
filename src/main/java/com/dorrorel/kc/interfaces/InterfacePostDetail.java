/*
 * Declares callbacks for confirming a chosen page number or cancelling the choice.
 */
package com.dorrorel.kc.interfaces;

public interface InterfacePostDetail {
	
	/**
	 * 选择确定的回调函数
	 */
	void onSelectPageConfirm(int number);
	
	void onSelectPageCancel();
	
}
