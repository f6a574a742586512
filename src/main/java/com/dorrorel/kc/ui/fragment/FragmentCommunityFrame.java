/*
 * Shows a forum's posts as swipeable pages under a tab strip, one page per forum type loaded in
 * the background. onCreate reads the forum passed in the arguments. onCreateView binds the pager
 * and indicator to an empty adapter. onActivityCreated then asks CommunityController for the
 * types, using one reused CallBack. When the "tag_types" task completes, the progress bar is
 * hidden and an adapter built from the types and the forum replaces the empty one. The search menu
 * action and the post id returned for request code 1026 both work on that forum and adapter.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.ForumTypeSetSubstance;
import com.dorrorel.kc.bean.PostSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.CommunityController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivitySearchable;
import com.dorrorel.kc.ui.adapter.PostPagerAdapter;

public class FragmentCommunityFrame extends SimpleFragment {
    //==================================================================================================================
    //                        Constant
    //==================================================================================================================
    public static final String TAG = FragmentCommunityFrame.class.getSimpleName();

    //==================================================================================================================
    //                        UI
    //==================================================================================================================
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private ProgressBar mProgress;

    //==================================================================================================================
    //                        Data
    //==================================================================================================================
    private PostPagerAdapter mAdapter;
    /**
     * Forum read from the "forum" argument; it stays null when the fragment has no arguments. It
     * is handed to the adapter and its id to the search screen.
     */
    private ClubSetSubstance.ClubSubstance mClub;

    //==================================================================================================================
    //                        Class
    //==================================================================================================================
    private CallBack mCallBack;

    //==================================================================================================================
    //                        Android
    //==================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected for the search action.
        setHasOptionsMenu(true);
        initReveice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_community_frame, container, false));
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // An adapter built without types, so the indicator below has an adapter to attach to;
        // onLoadTypeSuccess replaces it once types arrive.
        mViewPager.setAdapter(new PostPagerAdapter(getChildFragmentManager()));
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // TabPageIndicator.setViewPager throws if the pager has no adapter yet, so this must stay
        // after setAdapter.
        mIndicator.setViewPager(mViewPager);

        mProgress = (ProgressBar) findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView so the pager, indicator and progress views
        // already exist when the callback fires.
        CommunityController.getInstance().setCallBack(createCallBack()).queryTypes();
    }

    //==================================================================================================================
    //                        Callback
    //==================================================================================================================
    private class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            // Only the "tag_types" result is acted on, matched case-insensitively; any other
            // completed tag leaves the progress bar showing.
            if(tag.equalsIgnoreCase("tag_types")) {
                mProgress.setVisibility(View.GONE);
                // The cast relies on that tag always delivering a ForumTypeSetSubstance.
                onLoadTypeSuccess((ForumTypeSetSubstance) data);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            // Any failure just hides the progress bar, leaving the empty adapter and no tabs.
            mProgress.setVisibility(View.GONE);
        }
    }

    //==================================================================================================================
    //                        Method
    //==================================================================================================================
    private void initReveice() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mClub = (ClubSetSubstance.ClubSubstance) bundle.getSerializable("forum");
        }
    }

    private void onLoadTypeSuccess(ForumTypeSetSubstance typeSetSubstance) {
        // A fresh adapter on every success; the previous one is dropped along with its pages.
        mAdapter = new PostPagerAdapter(getChildFragmentManager(), typeSetSubstance, mClub);
        mViewPager.setAdapter(mAdapter);
        // The indicator does not watch the pager's adapter, so its tabs are rebuilt explicitly
        // after the swap.
        mIndicator.notifyDataSetChanged();
    }

    private CallBack createCallBack() {
        // Created once and reused, so every registration with the controller hands over the same
        // listener.
        if (null == mCallBack) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search: {
                // Records an analytics event before opening search.
                MobclickAgent.onEvent(getActivity(), "luntansousuo");
                Intent intent = new Intent(getActivity(), ActivitySearchable.class);
                Bundle bundle = new Bundle();
                // Search type 1 plus the forum id under "forum", the same key
                // FragmentCommunitySearchable reads back as a long.
                bundle.putInt("search_type", 1);
                bundle.putLong("forum", mClub.getId());
                intent.putExtras(bundle);
                // With CLEAR_TOP, an ActivitySearchable already in the task is brought forward and
                // the activities above it are finished, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
        // The superclass result is returned even for the handled search item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.CODE.REQUEST_CODE_COMMUNITY_TO_PUBLISH: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // -1 is the default when no id came back, and it is treated as "nothing to
                    // open".
                    long id = data.getLongExtra("post_id", -1);
                    if (id == -1) {
                        return;
                    }

                    // The post opens in whichever content page is showing at that moment.
                    FragmentCommunityContent fragmentContent = mAdapter.getItem(mViewPager.getCurrentItem());
                    PostSubstance post = new PostSubstance();
                    post.setId(id);
                    // The link is the id formatted into POST_DETAIL_URL_MASK, so a result with
                    // post_id 42 opens the mask filled with 42.
                    post.setLink(String.format(ApiBean.POST_DETAIL_URL_MASK, id));
                    fragmentContent.toPostDetail(post);
                }
                break;
            }

            default:
                break;
        }
    }
}
