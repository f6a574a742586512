/*
 * Hosts a FragmentPostDetail in R.id.rl_post_detail_content and passes activity results on to it.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.FragmentPostDetail;

/**
 * 帖子详细的activity
 */
public class ActivityPostDetail extends BasicSwipeBackActionBarActivity {
	/**
	 * Holds the restored or newly added fragment; it is used only to forward activity results.
	 */
	private FragmentPostDetail mVisableFragment;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        
        FragmentManager fm = getSupportFragmentManager();
        
        // A new fragment is added only when none was restored after recreation, and it gets the
        // launching intent's extras as its arguments.
        mVisableFragment = (FragmentPostDetail) fm.findFragmentByTag(FragmentPostDetail.TAG);
        if (mVisableFragment == null) {
            mVisableFragment = new FragmentPostDetail();
            
            Bundle bundle = getIntent().getExtras();
            mVisableFragment.setArguments(bundle);

            fm.beginTransaction().add(R.id.rl_post_detail_content, mVisableFragment, FragmentPostDetail.TAG).commit();
        }
    }

    /*
	 从activity到fragment的事件传递
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mVisableFragment != null){
			// Results from activities started through this activity go to the fragment's
			// onWeiboResult with the same request code, result code and data.
			mVisableFragment.onWeiboResult(requestCode, resultCode, data);
		}
	}
}
