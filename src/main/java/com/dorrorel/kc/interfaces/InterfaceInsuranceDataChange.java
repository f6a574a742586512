/*
 * Declares one callback, onDataChanged, telling a listener that data has changed.
 */
package com.dorrorel.kc.interfaces;

public interface InterfaceInsuranceDataChange {
	
	/**
	 * 用户信息变化回调函数
	 */
	void onDataChanged();

}
