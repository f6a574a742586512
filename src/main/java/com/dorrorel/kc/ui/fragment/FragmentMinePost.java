/*
 * Hosts the post tabs of the mine page: a radio row picks one of three child fragments, and
 * chooseTab swaps it into a single container. Tab 0 uses FragmentMinePostCollection, while tabs 1
 * and 2 share FragmentMinePostContent, told apart by a tag with the tab number appended so each
 * keeps its own instance in the child fragment manager. Each child gets a TabShowToggle, through
 * which it can switch tabs, show or hide the radio header and empty text, and ask the host
 * InterfaceMine to reload user info. On another user's page the first tab is hidden and tab 1 is
 * the default.
 */
package com.dorrorel.kc.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.interfaces.InterfaceMine;
import com.dorrorel.kc.interfaces.impl.SimpleMinePostTabChange;

/**
 * 我的-帖子
 */
public class FragmentMinePost extends SimpleFragment implements View.OnClickListener {
    private static final String TAG = FragmentMinePost.class.getSimpleName();
    /**
     * Host callback; TabShowToggle.loadUserInfo calls it without a null check, so it must be set
     * before any child asks for user info.
     */
    private InterfaceMine mInterfaceMine;

    private int mPageType;
    private String mUserId;
    /**
     * Selected tab: 0 collection, 1 published, 2 replies; read by chooseTab.
     */
    private int mCurrentTab;

    private RadioGroup mRadioGroup;

    private RadioButton mRadioBtnCollect, mRadioBtnPublish, mRadioBtnReply;
    private View mHeaderView;

    private TextView mTvDataNone;


    public void setmInterfaceMine(InterfaceMine mInterfaceMine) {
        this.mInterfaceMine = mInterfaceMine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same arguments are passed on unchanged to each new child fragment.
        mPageType = getArguments().getInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY);
        mUserId = getArguments().getString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY);
        MobclickAgent.onEvent(getActivity(), "wodehuati");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_mine_post, container, false));
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chooseTab();
    }


    /**
     * Must run before chooseTab uses the buttons; it also picks the default tab from the page
     * type.
     */
    private void initView() {
        mTvDataNone = (TextView) findViewById(R.id.tv_mine_post_collection_none);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_mine_post);
        mRadioBtnCollect = (RadioButton) findViewById(R.id.rb_mine_post_collect);
        mRadioBtnPublish = (RadioButton) findViewById(R.id.rb_mine_post_publish);
        mRadioBtnReply = (RadioButton) findViewById(R.id.rb_mine_post_reply);
        mHeaderView = findViewById(R.id.include_view);
        mRadioBtnCollect.setOnClickListener(this);
        mRadioBtnPublish.setOnClickListener(this);
        mRadioBtnReply.setOnClickListener(this);
        if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
            mRadioBtnCollect.setText(R.string.text_mine_post_collect);
            mRadioBtnPublish.setText(R.string.text_mine_post_publish);
            mRadioBtnReply.setText(R.string.text_mine_post_reply);
            mCurrentTab = 0;
        } else {
            mRadioBtnCollect.setText(R.string.text_mine_post_collect_ta);
            mRadioBtnPublish.setText(R.string.text_mine_post_publish_ta);
            mRadioBtnReply.setText(R.string.text_mine_post_reply_ta);
            mCurrentTab = 1;
            mRadioBtnCollect.setVisibility(View.GONE);

        }
    }


    /**
     * 切换
     */
    private void chooseTab() {
        // Each call builds a new TabShowToggle and commits a replace; a child already registered
        // under its tag is reused with its state, otherwise a new one is created.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        TabShowToggle tabShowToggle = new TabShowToggle();
        FragmentMinePostCollection fragmentPostCollection = (FragmentMinePostCollection) getChildFragmentManager().
                findFragmentByTag(FragmentMinePostCollection.TAG);
        // Checks the button that matches mCurrentTab, so switches made in code keep the radio row
        // in sync.
        mRadioBtnCollect.setChecked(mCurrentTab == 0);
        mRadioBtnPublish.setChecked(mCurrentTab == 1);
        mRadioBtnReply.setChecked(mCurrentTab == 2);
        if (mCurrentTab == 0) {
            if (fragmentPostCollection == null) {
                fragmentPostCollection = new FragmentMinePostCollection();
                fragmentPostCollection.setArguments(getArguments());
            }
            fragmentPostCollection.setInterfaceMine(tabShowToggle);
            transaction.replace(R.id.ll_post_content, fragmentPostCollection, FragmentMinePostCollection.TAG).commit();
        } else {
            //tag后加上标识tab的数字加以区分
            FragmentMinePostContent fragmentPost = (FragmentMinePostContent) getChildFragmentManager().
                    findFragmentByTag(FragmentMinePostContent.TAG + mCurrentTab);
            if (fragmentPost == null) {
                fragmentPost = new FragmentMinePostContent();
                fragmentPost.setArguments(getArguments());
            }
            fragmentPost.setInterfaceMine(tabShowToggle);
            // The tab is set on reused instances too, not only on new ones.
            fragmentPost.setTab(mCurrentTab);
            transaction.replace(R.id.ll_post_content, fragmentPost, FragmentMinePostContent.TAG + mCurrentTab).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.rb_mine_post_collect:
                mCurrentTab = 0;
                chooseTab();
                break;
            case R.id.rb_mine_post_publish:
                mCurrentTab = 1;
                chooseTab();
                break;
            case R.id.rb_mine_post_reply:
                mCurrentTab = 2;
                chooseTab();
                break;
        }
    }


    /**
     * Callback given to each child; it edits this fragment's header, radio row and empty text.
     */
    class TabShowToggle extends SimpleMinePostTabChange {
        @Override
        public void setPostTabShow(boolean isShow, int resId, int position) {
            super.setPostTabShow(isShow, resId, position);
            // Showing the header also checks the button for position; a resId of 0 means there is
            // no empty text to show.
            if (isShow) {
                mRadioBtnCollect.setChecked(position == 0);
                mRadioBtnPublish.setChecked(position == 1);
                mRadioBtnReply.setChecked(position == 2);
                mHeaderView.setVisibility(View.VISIBLE);
                if (resId == 0) {
                    mTvDataNone.setVisibility(View.GONE);
                } else {
                    mTvDataNone.setVisibility(View.VISIBLE);
                    mTvDataNone.setText(resId);
                }
            } else {
                mHeaderView.setVisibility(View.GONE);
                mTvDataNone.setVisibility(View.GONE);
            }
        }

        @Override
        public void loadUserInfo() {
            super.loadUserInfo();
            // Forwards to the host, so mInterfaceMine must have been set.
            mInterfaceMine.loadUserInfo();
        }

        @Override
        public void TabChange(int tabType) {
            super.TabChange(tabType);
            mCurrentTab = tabType;
            boolean isCollection, isPublish, isReply;
            isCollection = tabType == 0;
            isPublish = tabType == 1;
            isReply = tabType == 2;
            mHeaderView.setVisibility(View.VISIBLE);
            if (isCollection) {
                onClick(mRadioBtnCollect);
            } else if (isPublish) {
                onClick(mRadioBtnPublish);
            } else if (isReply) {
                onClick(mRadioBtnReply);
            }
        }
    }
}
