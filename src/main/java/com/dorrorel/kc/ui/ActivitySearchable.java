/*
 * Screen that hosts a search fragment chosen by the integer extra under ARGS_SEARCH_TYPE, passing
 * the intent's extras on as the fragment's arguments. With no extras it uses community search; the
 * home button closes the screen.
 */
package com.dorrorel.kc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.FragmentCommunitySearchable;

public class ActivitySearchable extends BasicSwipeBackActionBarActivity {

    public static final int SEARCH_COMMUNITY = 1;// 论坛话题搜索
    public static final String ARGS_SEARCH_TYPE = "search_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        // Default used when the intent has no extras or the extras lack the search type key.
        int type = SEARCH_COMMUNITY;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt(ARGS_SEARCH_TYPE, SEARCH_COMMUNITY);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment f = null;

        switch (type) {
            case SEARCH_COMMUNITY:
                f = new FragmentCommunitySearchable();
                f.setArguments(bundle);
                break;
        }

        // The fragment is always tagged with FragmentCommunitySearchable.TAG.
        ft.replace(R.id.fragment_container, f, FragmentCommunitySearchable.TAG);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
