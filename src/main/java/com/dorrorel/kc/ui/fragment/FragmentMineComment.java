/*
 * Lists a user's comments in a grid, fetched from the shared UserInfoController in pages of
 * LOAD_DATA_LIMIT_30, with pull-to-refresh, paging when scrolling stops at the end, a tap-to-retry
 * view and a local broadcast that forces a reload. Three flags, isInit, isPullToRefresh and
 * isPullToMore, record why a request was made; the CallBack and loadDataSuccess read them to pick
 * the progress view and to decide between replacing the adapter and appending to it. Each
 * first-page load reports the total to the host through InterfaceMine for the tab title and asks
 * it to reload the profile. Tapping a comment opens that product's detail page.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.MyCommentSet;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoController;
import com.dorrorel.kc.interfaces.InterfaceMine;
import com.dorrorel.kc.task.GetMyCommentListTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.adapter.MineCommentAdapter;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * PC中心评论的列表页
 *
 */
public class FragmentMineComment extends SimpleFragment implements OnRefreshListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener {
    public static final String TAG = FragmentMineComment.class.getSimpleName();
    private PullToRefreshLayout mPullToRefreshLayout;
    private CallBack mCallBack;
    /**
     * Set by a pull gesture and cleared on result or failure; hides the centre spinner and makes
     * the result replace the list.
     */
    private boolean isPullToRefresh;
    private GridView mGridView;
    private MineCommentAdapter mCommentAdapter;
    private TextView mTvDataNone;
    /**
     * Set when a page holds fewer than the limit, which stops loadMore.
     */
    private boolean isLast;
    private ProgressBar mProgress;
    /**
     * 刷新图片
     */
    private View mRefreshView;

    private MyReceiver mReceiver;
    public static final String INTENT_FILTER = TAG;
    /**
     * 回调，执行fragment中tab页，更改内容的方法
     */
    private InterfaceMine mInterfaceMine;
    /**
     * Marks a fresh load, first show or broadcast, so the result rebuilds the adapter even if one
     * exists.
     */
    private boolean isInit;
    /**
     * Blocks a second page request while one is pending.
     */
    private boolean isPullToMore;
    private int mPageType;
    private String mUserId;
    private int mOffset;


    /**
     * Must be set before onActivityCreated for the first load to report its count; while null,
     * those calls are skipped.
     */
    public void setInterfaceMine(InterfaceMine mainInterface) {
        this.mInterfaceMine = mainInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "wodedianping");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_mine_comment, container, false));
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregisterReceiver in onDestroyView, so broadcasts reach the fragment only
        // while its views exist.
        registerReceiver();
        mUserId = getArguments().getString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY);
        mPageType = getArguments().getInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY);
        isInit = true;
        initData();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gv_mine_comment);
        mTvDataNone = (TextView) findViewById(R.id.tv_mine_comment_none);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_comment_layout);
        mProgress = (ProgressBar) findViewById(R.id.pb_mine_comment);
        mRefreshView = findViewById(R.id.refresh_mine_comment);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
        mRefreshView.setOnClickListener(this);
        // A pull over 35% of the scroll distance starts a refresh, and the pull can begin on any
        // child, including the empty-state text.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(.35f).build())
                .allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

    }

    private void initData() {
        // Every fresh load restarts at the first page with the shared lazily created CallBack.
        mOffset = 0;
        UserInfoController.getInstance().setCallBack(createCallBack()).getCommentSet(mUserId, mOffset, Constants.LOAD_DATA_LIMIT_30);
        /**
         * 为了实时更新用户信息，再次拉去用户信息
         */
        if (mInterfaceMine != null) {
            mInterfaceMine.loadUserInfo();
        }
    }

    private void loadMore() {
        // Asks only when the last cell is visible, the previous page was full and no page request
        // is pending.
        if (mCommentAdapter != null && mGridView.getLastVisiblePosition() >= mCommentAdapter.getCount() - 1
                && !isLast && !isPullToMore) {
            isPullToMore = true;
            // The count holds the three spacer cells of the top row, so the next offset is the
            // number of comments loaded: 30 after a full first page.
            mOffset=mCommentAdapter.getCount()-3;
            UserInfoController.getInstance().setCallBack(new CallBack()).getCommentSet(mUserId, mOffset, Constants.LOAD_DATA_LIMIT_30);
        }
    }

    private CallBack createCallBack() {
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Set before initData so the callback hides the centre spinner and the result replaces the
        // list.
        isPullToRefresh = true;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyCommentSet.MyCommentInfo itemAtPosition = (MyCommentSet.MyCommentInfo) parent.getItemAtPosition(position);
        // A cell whose item is null does nothing when tapped.
        if (itemAtPosition != null) {
            Intent intent = new Intent(getActivity(), ActivityProductDetail.class);
            Bundle bundle = new Bundle();
            bundle.putLong("pc_id", itemAtPosition.getpId());
            bundle.putInt("pc_type", itemAtPosition.getpType());
            intent.putExtras(bundle);
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_MINE_COMMENT_TO_PRODUCTDETAIL);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only once scrolling stops, not on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            //如果是下拉加载更多和下拉刷新 不显示
            if (!isPullToRefresh && !isPullToMore) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // The retry view is hidden at every start.
            mRefreshView.setVisibility(View.GONE);
        }


        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            // Tags other than GetMyCommentListTask.TAG are ignored, and the spinner is cleared
            // before the data is applied.
            if (tag.equalsIgnoreCase(GetMyCommentListTask.TAG)) {
                mProgress.setVisibility(View.GONE);
                loadDataSuccess((MyCommentSet) data);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            mProgress.setVisibility(View.GONE);
            // The retry view appears only for plain loads; a failed pull keeps the current list.
            if (!isPullToRefresh && !isPullToMore) {
                mRefreshView.setVisibility(View.VISIBLE);
            }
            isPullToMore = false;
            if (isPullToRefresh) {
                mPullToRefreshLayout.setRefreshComplete();
                isPullToRefresh = false;
            }
        }
    }

    private void loadDataSuccess(MyCommentSet commentSet) {
        if (isPullToRefresh) {
            // The refresh indicator is ended before the activity check, so it stops even when the
            // fragment is detached.
            mPullToRefreshLayout.setRefreshComplete();
        }
        int commentNumber = commentSet.getCommentInfoList().size();
        // A page of 30 leaves more to fetch; a page of 12 marks the last one.
        if (commentNumber < Constants.LOAD_DATA_LIMIT_30) {
            isLast = true;
        } else {
            isLast = false;
        }
        if (getActivity() == null) {
            return;
        }
        // A fresh load, a pull refresh or the first result rebuilds the adapter; any other result
        // is a page to append.
        if (mCommentAdapter == null || isInit || isPullToRefresh) {

            isPullToRefresh = false;
            isInit = false;
            /*
             * 通知tab数量改变
             * */
            String number = commentSet.getCommentTotal() > 999 ? "999+" : String.valueOf(commentSet.getCommentTotal());
            if (mInterfaceMine != null) {
                mInterfaceMine.setTabNumber(1, getActivity().getString(R.string.text_mine_tab_comment, commentNumber == 0 ? "" : number));
            }
            mCommentAdapter = new MineCommentAdapter(getActivity(), commentSet);
            mGridView.setAdapter(mCommentAdapter);
            if (commentNumber > 0) {
                setDataNone(false);
            } else {
                setDataNone(true);
            }
        } else {
            // Clearing the guard lets the next scroll stop request another page.
            isPullToMore = false;
            mCommentAdapter.add(commentSet);
        }
    }

    /**
     * 显示无数据效果
     *
     * @param isShow true 显示，false不显示
     */
    private void setDataNone(boolean isShow) {
        if (isShow) {
            mTvDataNone.setVisibility(View.VISIBLE);
            // Own-profile and other-user pages get different empty messages.
            if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
                mTvDataNone.setText(R.string.text_mine_comment_none);
            } else {
                mTvDataNone.setText(R.string.text_mine_comment_none_ta);
            }
        } else {
            mTvDataNone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops only the comment task on the shared controller, then drops the receiver with the
        // views.
        UserInfoController.getInstance().stopCommentTask();
        unregisterReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v == mRefreshView) {
            // Retry repeats a plain first-page load, so the centre spinner shows.
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(mReceiver, new IntentFilter(
                INTENT_FILTER));
    }

    /**
     * 取消广播注册
     */
    private void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    /*****************************************************
     * 发送本地广播
     *****************************************************/
    public static final int ACTION_DATA_CHANGED = 1;

    /**
     * Static so other screens can force a reload without a reference; uses the application
     * context, and MyReceiver reads the "action" extra.
     */
    public static void sendBroadcast(int action) {
        Intent intent = new Intent();
        intent.setAction(INTENT_FILTER);
        intent.putExtra("action", action);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(KCApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_DATA_CHANGED is acted on; a missing extra reads as -1 and is ignored.
            if (intent == null) {
                return;
            }
            // A data change reloads the list from the first page.
            if (intent.getIntExtra("action", -1) == ACTION_DATA_CHANGED) {
                isInit = true;
                initData();
            }
        }
    }
}
