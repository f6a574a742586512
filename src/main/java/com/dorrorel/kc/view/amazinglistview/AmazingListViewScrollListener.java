/*
 * Declares a callback with one no-argument method, isScrolling, that returns nothing.
 */
package com.dorrorel.kc.view.amazinglistview;

public interface AmazingListViewScrollListener {
	public void isScrolling();
}
