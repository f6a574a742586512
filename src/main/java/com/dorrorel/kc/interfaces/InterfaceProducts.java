package com.dorrorel.kc.interfaces;

import com.dorrorel.kc.bean.ProductSet;

public interface InterfaceProducts{
	
	/**
	 * 收藏成功回调函数
	 * @param position 位置
	 * @param item 收藏项
	 */
	void setMyFavoriteFromItem(int position, ProductSet.Product item);
	
}
