/*
 * Shows a car brand list in the behind panel of a SlidingMenu. Choosing a brand slides the above
 * panel in and rebuilds FragmentAbove with that brand; cancelling or pressing back slides it away
 * again. The activity listens both to the menu's open and close events and to the behind
 * fragment's selections, so the two panels stay in step. Fragments are looked up by tag first, so
 * existing instances are reused after recreation.
 */
package com.dorrorel.kc.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarBrandSubstance;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.callback.BehindSelectedListener;
import com.dorrorel.kc.ui.fragment.FragmentAbove;
import com.dorrorel.kc.ui.fragment.FragmentBehind;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.view.slidingmenu.SlidingMenu;

public class ActivityCarLibrary extends BasicSwipeBackActionBarActivity implements 
							SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener,
							BehindSelectedListener<CarBrandSubstance> {
	
	/**------------------------------------------------*/
	
	private static final String TAG	= ActivityCarLibrary.class.getSimpleName();

	/**------------------------------------------------*/

	private SlidingMenu 		mSlidingMenu;
	private FragmentBehind 		mFragmentBehind;
	private FragmentAbove 		mFragmentAbove;
	/**
	 * Pixel width the above panel leaves uncovered, computed once in initializeReceive.
	 */
	private int 				mLeftOffset;
	/**
	 * The brand chosen most recently, passed to FragmentAbove on each rebuild.
	 */
	private CarBrandSubstance 	mCarBrandSubstance;

	/**------------------------------------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carlibrary);

		// Must run before initView, which reads mLeftOffset.
		initializeReceive();
		initView();
		initDisplay();
	}

	/**------------------------------------------------*/
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**------------------------------------------------*/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
	        finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**------------------------------------------------*/

	private void initializeReceive() {
		Resources resource = getResources();
		// Adds one size_70 and two size_15 dimensions. If those were 140 px and 30 px, the offset
		// would be 140 + 2 × 30 = 200 px.
		mLeftOffset	= resource.getDimensionPixelOffset(R.dimen.size_70) + resource.getDimensionPixelOffset(R.dimen.size_15) * 2;
	}

	private void initView() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		mSlidingMenu.setAboveOffset(mLeftOffset);
		mSlidingMenu.setFadeEnabled(false);
		mSlidingMenu.setOnOpenedListener(this);
		mSlidingMenu.setOnClosedListener(this);
	}

	private void initDisplay() {
		setTitle(R.string.text_car);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Reuses a FragmentBehind restored by the fragment manager, so its state survives
		// recreation.
		Fragment fragment = fm.findFragmentByTag(FragmentBehind.TAG);
		if (fragment != null && fragment instanceof FragmentBehind) {
			mFragmentBehind = (FragmentBehind) fragment;
		} else {
			mFragmentBehind = new FragmentBehind();
		}
		
		// The behind list fills the screen minus the status bar and action bar; for example 1920 −
		// 75 − 168 = 1677 px.
		int height	= (int) (CommonUtils.getScreenHeight() 
				- CommonUtils.getStateBarHeight() 
				- CommonUtils.getActionBarHeight(this));
		mFragmentBehind.setHeight(height);
		mFragmentBehind.setOnItemSelectedListener(this);
		ft.replace(R.id.container_behind, mFragmentBehind, FragmentBehind.TAG);
		ft.commit();
	}

	/**------------------------------------------------*/

	@Override
	public void onOpened() {
		Logger.i(TAG, "onOpened");
		// Clears the behind list's selection whenever the menu reports it has opened.
		if (mFragmentBehind != null) {
			mFragmentBehind.unSelectedItem();
		}
	}

	@Override
	public void onClosed() {
		Logger.i(TAG, "onClosed");
	}
	
	/**------------------------------------------------*/
	
	@Override
	public void onItemSelected(int position, CarBrandSubstance brandSubstance) {
		Logger.i(TAG, "打开,data = " + brandSubstance.toString() + ",position = " + position);

		// Slides the above panel in only when the behind panel is currently showing.
		if(isMenuClosed()) {
            mSlidingMenu.showAbove();
        }

		mCarBrandSubstance	= brandSubstance;
		// Rebuilds the above fragment with the new brand every time, even if that panel was
		// already open.
		invalidate();
	}

	@Override
	public void onItemCanceled(int position) {
		Logger.i(TAG, "关闭,position = " + position);
		
		// Returns to the behind panel only if the above panel is open.
		if(isMenuOpened()) {
            mSlidingMenu.showBehind();
        }
	}
	
	/**------------------------------------------------*/
	
	@Override
	public void onBackPressed() {
		// With the above panel open, back only closes it; otherwise the activity handles back as
		// usual.
		if (isMenuOpened()) {
			mSlidingMenu.showBehind();
		} else {
			super.onBackPressed();
		}
	}
	
	/**------------------------------------------------*/
	
	private void invalidate() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(FragmentAbove.TAG);
		if (fragment != null && fragment instanceof FragmentAbove) {
			mFragmentAbove = (FragmentAbove) fragment;
		} else {
			mFragmentAbove = new FragmentAbove();
		}

		// The brand is set before the replace so the fragment shows the current selection.
		mFragmentAbove.setArgs(mCarBrandSubstance);;
		ft.replace(R.id.container_above, mFragmentAbove, FragmentAbove.TAG);
		ft.commit();
	}
	
	/**------------------------------------------------*/
	
	private boolean isMenuOpened() {
		// "Opened" here means the above panel is showing, that is, the behind panel is not. Both
		// helpers return false while the menu is null.
		return mSlidingMenu != null && !mSlidingMenu.isBehindShowing();
	}
	
	private boolean isMenuClosed() {
		return mSlidingMenu != null && mSlidingMenu.isBehindShowing();
	}
	
	/**------------------------------------------------*/
	
}
