/*
 * Shows or hides a view depending on the compile-time DEBUG flag.
 */
package com.dorrorel.kc.utils;

import android.view.View;

public class ReleaseManager {
	// 调试模式
	public static final boolean DEBUG = false;
	// 小版本是否第一次发布
	public static boolean isFirstIssue = false;

	public static void manageVersion(View v) {
		if (DEBUG) {
			v.setVisibility(View.VISIBLE);
		} else {
			// With DEBUG false this branch always runs; GONE also frees the view's layout space.
			v.setVisibility(View.GONE);
		}
	}
}
