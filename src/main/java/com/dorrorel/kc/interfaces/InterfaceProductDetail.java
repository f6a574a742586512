/*
 * Declares callbacks for a product detail screen: a value passed back, a refresh, and a posted
 * comment.
 */
package com.dorrorel.kc.interfaces;

import com.dorrorel.kc.bean.CommentSet;

public interface InterfaceProductDetail {
	
	void onPassBack(String value);
	
	/**
	 * 刷新回调
	 */
	void onRefresh();
	
	/**
	 * 评论成功回调
	 */
	void commentSucceed(CommentSet.CommentInfo commentInfo);
	
}
