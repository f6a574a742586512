/*
 * Lets a listener be notified, with no data passed, once the favorites query finishes.
 */
package com.dorrorel.kc.interfaces;

/**
 * 查询数据库成功的回调函数
 */
public interface InterfaceQueryFavoriteDb{
	
	void queryFavoriteSucceed();
	
}
