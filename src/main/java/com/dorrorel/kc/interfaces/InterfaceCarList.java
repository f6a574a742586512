package com.dorrorel.kc.interfaces;

import android.content.Intent;

/**
 * Receives parameter data through an Intent once it has been fetched.
 */
public interface InterfaceCarList {
	
	/**
	 * 获取参数数据成功的回调函数
	 * @param data intent对象
	 */
	void getParamerterSucceed(Intent data);

}
