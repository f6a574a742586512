/*
 * Shows the app version name in the given TextView while the static isDebug flag is true, and
 * hides the view otherwise.
 */
package com.dorrorel.kc.utils;

import android.view.View;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;

public class IssueManager {

	public static boolean isDebug = true;

	public final static void manageVersionView(TextView textVersion) {

		if (isDebug) {
			textVersion.setVisibility(View.VISIBLE);
			textVersion.setText(KCApplication.getVersionName());
		} else {
			textVersion.setVisibility(View.GONE);
		}

	}

}
