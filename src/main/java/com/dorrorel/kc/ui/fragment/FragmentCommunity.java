/*
 * Drives the community screen by asking the CommunityController singleton for the user's clubs and
 * reacting in the shared CallBack. When the result comes back, the club set is stored and isExists
 * is derived from it. checkExists cross-fades between the empty layout and the content container,
 * and when clubs exist initDropDown installs them as action-bar list navigation. Picking a
 * dropdown entry swaps in a new FragmentCommunityFrame for that club, and the adapter's selected
 * item is then used by publishPost and onActivityResult. Adding a car (request 1019) re-runs the
 * club query. Returning from publishing (request 1026) re-selects the club the post went to and
 * forwards the result to the current frame.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.CommunityController;
import com.dorrorel.kc.task.QueryClubsTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityCarInfo;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.adapter.CommunityDropDownAdapter;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.Logger;

/**
 * 社区
 *
 */
public class FragmentCommunity extends SimpleFragment implements View.OnClickListener
        , ActionBar.OnNavigationListener {

    public static final String TAG = FragmentCommunity.class.getSimpleName();
    private Bundle mRestoreBundle = new Bundle();
    //空视图
    private View mViewEmpty;
    //正常视图
    private View mViewNormal;

    //圈子下拉列表adapter
    public CommunityDropDownAdapter mAdapter;
    //标记：是否有圈子
    private boolean isExists;
    //圈子列表数据实体
    private ClubSetSubstance mClubs;
    //回调
    private CallBack mCallBack;
    //当前展示的圈子内容碎片
    private FragmentCommunityFrame mFragmentCommunityFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, so the publish, search and refresh items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = setContentView(inflater.inflate(R.layout.fragment_community, container, false));
        mViewEmpty = findViewById(R.id.layout_empty);
        mViewNormal = findViewById(R.id.fragment_container);
        findViewById(R.id.btn_add_car).setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Both layouts start hidden, so neither the empty view nor the content shows before the
        // first club query answers; the answer arrives in CallBack.onTaskCompleted.
        initDisplay();
        CommunityController.getInstance()
                .setCallBack(createCallBack())
                .queryClubs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_community_content, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again each time checkExists invalidates the menu. Publish, search and refresh are
        // shown only while clubs exist, which also keeps publishPost from running without a
        // selected club. If any of the three items is missing from the menu, nothing is changed.
        super.onPrepareOptionsMenu(menu);
        MenuItem itemPublish = menu.findItem(R.id.action_new_post);
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        MenuItem itemRefresh = menu.findItem(R.id.action_refresh);
        if (itemPublish != null && itemSearch != null &&itemRefresh != null) {
            if (isExists) {
                itemPublish.setVisible(true);
                itemSearch.setVisible(true);
                itemRefresh.setVisible(true);
            } else {
                itemPublish.setVisible(false);
                itemSearch.setVisible(false);
                itemRefresh.setVisible(false);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer is open, any menu selection only closes the drawer and is consumed, so
        // a tap cannot publish through the drawer.
        if (isDrawerOpened()) {
            DrawerLayout drawerLayout = getDrawerLayout();
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
                return true;
            }
        }

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_new_post:
                publishPost();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1019 is the request code add() uses; the clubs are queried again only when the
            // result carries a true "carport_info_save" extra.
            case Constants.CODE.REQUEST_CODE_COMMUNICATION_TO_ADD_CAR:
                if (data != null) {
                    boolean carSaved = data.getBooleanExtra("carport_info_save", false);

                    if (carSaved) {
//                       例如，首次用户使用
                        addSuccess();
                    }
                }
                break;
            // 1026 is the request code publishPost uses; nothing happens unless the result is
            // RESULT_OK.
            case Constants.CODE.REQUEST_CODE_COMMUNITY_TO_PUBLISH:
                //从发帖页返回
                if (resultCode == getActivity().RESULT_OK) {
                    Logger.i(TAG, "从发帖返回!!!!");
                    if (data != null) {
                        long currentId = data.getLongExtra("forum_id", -1);
                        // 如果状态id改变了
                        if (currentId != -1 && mAdapter != null && mAdapter.getSelectedItem().getId() != currentId) {
                            for (int i = 0; i < mClubs.size(); i++) {
                                ClubSetSubstance.ClubSubstance clubSubstance = mClubs.get(i);
                                if (clubSubstance.getId() == currentId) {
                                    getSupportActionBar().setSelectedNavigationItem(i);
                                }
                            }
                        }
                    }
                    // The frame did not start the publishing activity itself, so it only learns of
                    // the result through this explicit forward.
                    if (mFragmentCommunityFrame != null) {
                        mFragmentCommunityFrame.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_car:
                add();
                break;
            default:
                break;
        }
    }

    @Override
    public void setDrawerOpened(boolean isDrawerOpened) {
        super.setDrawerOpened(isDrawerOpened);
        // Opening the drawer can change the action bar. On closing, list mode is restored and the
        // title hidden, but only once an adapter exists, that is after a query has found clubs.
        if (!isDrawerOpened) {
            //   关闭抽屉时重新设置为下拉列表模式
            if (mAdapter != null) {
                setDropDownList();
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * 初始化
     */
    private void initDisplay() {
        mViewEmpty.setVisibility(View.GONE);
        mViewNormal.setVisibility(View.GONE);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getParentActivity().setTitle(R.string.text_communication);
    }

    /**
     * 设置显示方式
     */
    private void checkExists() {
        // The title is hidden when clubs exist because the dropdown takes its place in the action
        // bar. With no clubs, the title is shown and the empty layout with its add-car button is
        // faded in.
        if (isExists) {
            AnimationUtils.crossFadeCompat(this.getActivity(), mViewEmpty, false);
            AnimationUtils.crossFadeCompat(this.getActivity(), mViewNormal, true);
            ActionBar actionBar = getSupportActionBar();
            //隐藏标题
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            AnimationUtils.crossFadeCompat(this.getActivity(), mViewEmpty, true);
            AnimationUtils.crossFadeCompat(this.getActivity(), mViewNormal, false);
            //显示标题
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // Forces onPrepareOptionsMenu to run again, so the menu items follow the new isExists
        // value.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * 添加车型
     */
    private void add() {
        Intent i = new Intent(getActivity(), ActivityCarInfo.class);
        Bundle b = new Bundle();
        b.putString("carport_action", "carport_add");
        i.putExtras(b);
        // The result comes back to onActivityResult under case 1019.
        startActivityForResult(i, Constants.CODE.REQUEST_CODE_COMMUNICATION_TO_ADD_CAR);
    }

    /**
     * 添加车型刷新
     */
    private void addSuccess() {
        // Reuses the same CallBack through createCallBack; a completed query rebuilds the dropdown
        // with a new adapter.
        CommunityController.getInstance()
                .setCallBack(createCallBack())
                .queryClubs();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        MobclickAgent.onEvent(getActivity(), "qihuanluntan");
        // The isAdded check keeps the child fragment manager from being used while the fragment is
        // detached. Each selection builds a fresh frame that receives the club as the "forum"
        // argument and replaces whatever is in the container.
        if (isAdded() && mAdapter != null) {
            ClubSetSubstance.ClubSubstance club = mAdapter.getItem(itemPosition);
            // 更新显示的内容
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mFragmentCommunityFrame = new FragmentCommunityFrame();
            Bundle args = new Bundle();
            args.putSerializable("forum", club);
            mFragmentCommunityFrame.setArguments(args);
            ft.replace(R.id.fragment_container, mFragmentCommunityFrame, FragmentCommunityFrame.TAG);
            ft.commit();
            // 操作adapter
            mAdapter.setSelected(itemPosition);
        }


        return false;
    }

    /**
     * 发帖
     */
    private void publishPost() {
        Intent i = new Intent(getActivity(), ActivityFragmentContainer.class);
        String className = FragmentPublishPost.class.getName();
        i.putExtra("class_name", className);
        Bundle args = new Bundle();
        args.putSerializable("forum_set", mClubs);
        // Needs mAdapter to be non-null; the publish item is visible only when clubs exist, and
        // initDropDown creates the adapter in that case.
        args.putLong("forum_id", mAdapter.getSelectedItem().getId());
        args.putInt("post_type", 1);

        i.putExtras(args);
        // The whole club set and the selected club's id are sent along with post type 1; the reply
        // is handled under case 1026.
        startActivityForResult(i, Constants.CODE.REQUEST_CODE_COMMUNITY_TO_PUBLISH);
    }

    /**
     * 初始化下拉列表数据
     */
    private void initDropDown() {
        // A new adapter is made on every successful query, so the dropdown always shows the latest
        // club set.
        setDropDownList();
        mAdapter = new CommunityDropDownAdapter(getActivity(), mClubs);
        getSupportActionBar().setListNavigationCallbacks(mAdapter, this);
    }

    /**
     * 设置圈子下拉按钮显示模式
     */
    private void setDropDownList() {
        ActionBar actionBar = getSupportActionBar();
        // Sets list mode only when it is not already on.
        if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }
    }

    /**
     * 实例化回调
     */
    private CallBack createCallBack() {
        // One CallBack is created lazily and shared by every club query.
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    /**
     * 查询圈子回调
     */
    public class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance simpleSubstance) {
            super.onTaskCompleted(tag, simpleSubstance);
            if (!isAdded()) {
                return;
            }
            // Only QueryClubsTask results are handled, and the cast assumes that task yields a
            // ClubSetSubstance. Example: 3 clubs give isExists true, the content fades in and the
            // dropdown is built; 0 clubs give the empty layout with the title shown.
            if (tag.equalsIgnoreCase(QueryClubsTask.TAG)) {
                mClubs = (ClubSetSubstance) simpleSubstance;
                isExists = mClubs.size() > 0;
                //设置 显示模式
                checkExists();
                //选择是否加载下拉列表
                if (isExists) {
                    initDropDown();
                } else {
                    mAdapter = null;
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        // Switching back to standard mode removes a dropdown left over from an
                        // earlier query that did find clubs.
                        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    }
                }
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            super.onTaskFailed(tag, e);
        }
    }
}
