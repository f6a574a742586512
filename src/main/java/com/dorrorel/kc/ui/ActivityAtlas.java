/*
 * Hosts a single fragment whose class name comes from the "class_name" extra, and passes all
 * intent extras to it as its arguments. When that fragment is a SimpleFragment, it is offered back
 * presses first, is told before the activity finishes, and gets the results of the launches made
 * through the activity.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.FragmentAtlas;
import com.dorrorel.kc.ui.fragment.SimpleFragment;

public class ActivityAtlas extends BasicSwipeBackActionBarActivity {

	/**------------------------------------------------*/
	
	public static final String ARGS_CLASS_NAME = "class_name";

	/**------------------------------------------------*/
	
	private SimpleFragment	mVisibleFragment;
	
	/**------------------------------------------------*/

	@SuppressWarnings("ConstantConditions")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		
		Intent intent	= getIntent();
		if (intent == null) {
			return;
		}
		
		Bundle		args		= intent.getExtras();
		String		className	= intent.getStringExtra(ARGS_CLASS_NAME);
		FragmentManager 		fm	= getSupportFragmentManager();
		FragmentTransaction 	ft	= fm.beginTransaction();
		// The fragment is created only on first launch. After recreation the fragment manager
		// restores the existing one instead of adding a duplicate, and mVisibleFragment is found
		// again by its tag.
		if (savedInstanceState == null) {
			Fragment fragment	= Fragment.instantiate(this, className, args);
			if (fragment != null && fragment instanceof SimpleFragment) {
				mVisibleFragment	= (SimpleFragment) fragment;
			}
			// Every hosted fragment gets the FragmentAtlas.TAG tag, whatever its class.
			ft.replace(R.id.fragment_container, fragment, FragmentAtlas.TAG);
			ft.commit();
		} else {
			Fragment fragment	= fm.findFragmentByTag(FragmentAtlas.TAG);
			if (fragment instanceof SimpleFragment) {
				mVisibleFragment	= (SimpleFragment) fragment;
			}
		}
	}

	/**------------------------------------------------*/
	
	@Override
	public void onBackPressed() {
		if (mVisibleFragment != null) {
			// A true result means the fragment consumed the press, so the activity stays open.
			boolean interrupt	= mVisibleFragment.onBackPressed();
			if (interrupt) {
				return;
			}
		}
		
		super.onBackPressed();
	}
	
	/**------------------------------------------------*/
	
	@Override
	public void finish() {
		if (mVisibleFragment != null) {
			// Lets the fragment react before the activity closes.
			mVisibleFragment.finish();
		}
		super.finish();
	}

	/**------------------------------------------------*/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of launches the fragment made itself carry its index in the upper 16 bits and
		// reach it through super; the rest (started through the activity) are handed on here.
		if (mVisibleFragment != null && (requestCode & 0xffff0000) == 0) {
			mVisibleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**------------------------------------------------*/

}
