/*
 * Base fragment that gives access to the host ActionBarActivity and its support action bar and
 * holds drawer state. The drawer layout and open flag are set from outside and read by subclasses
 * such as FragmentTypes.
 */
package com.dorrorel.kc.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.dorrorel.kc.ui.basic.BasicFragment;

public class SimpleFragment extends BasicFragment {
	private DrawerLayout mDrawerLayout;
	private boolean isDrawerOpened;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The cast requires the host to be an ActionBarActivity; getActivity returns null while the
	 * fragment is detached.
	 */
	public ActionBarActivity getParentActivity() {
		return (ActionBarActivity) getActivity();
	}

	public ActionBar getSupportActionBar() {
		return getParentActivity().getSupportActionBar();
	}

	public void setDrawerOpened(boolean isDrawerOpened) {
		this.isDrawerOpened = isDrawerOpened;
	}

	public boolean isDrawerOpened() {
		return isDrawerOpened;
	}

	public void setDrawerLayout(DrawerLayout layout) {
		this.mDrawerLayout = layout;
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	public void finish() {
	}

	/**
	 * Returns false by default; subclasses can override it.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
