/*
 * Shows a user's collected posts in a paged ListView, with a header of three tab buttons,
 * pull-to-refresh and loading of further pages when scrolling stops. onActivityCreated calls
 * loadData, which asks UserInfoController for the first block of 20 at offset 0. The result
 * arrives through the shared CallBack in onTaskCompleted, and loadDataSuccess then either builds a
 * new adapter or appends a page. The flags mIsPullToRefresh, mIsPullToMore and mIsLast are shared
 * by the refresh, scroll and callback paths; they decide which indicators show and whether another
 * page may be requested.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.MyCollectionSet;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoController;
import com.dorrorel.kc.interfaces.InterfaceMine;
import com.dorrorel.kc.task.GetMyCollectionPostTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.adapter.MinePostCollectionAdapter;
import com.dorrorel.kc.ui.holder.CommunitySearchableFooterHolder;
import com.dorrorel.kc.utils.CommonUtils;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 我的帖子-收藏帖子
 */
public class FragmentMinePostCollection extends SimpleFragment implements OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = FragmentMinePostCollection.class.getSimpleName();

    // 页面类型
    private int mPageType;
    // 用户ID
    private String mUserId;

    // CallBack
    private CallBack mCallBack;
    // ListView
    private ListView mListView;
    // 刷新控件
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Stays null until a first page with rows arrives, and while it is null loadhMore never pages;
     * a refresh or retry that returns rows replaces it with a new instance.
     */
    private MinePostCollectionAdapter mAdapter;

    // 进度条
    private ProgressBar mProgress;
    // 刷新按钮
    private View mRefreshView;
    // 收藏
    private RadioButton mRadioBtnCollect;
    // 发表
    private RadioButton mRadioBtnPublish;
    // 回复
    private RadioButton mRadioBtnReply;
    // ListView的脚
    private View mFooterView;

    // 偏移量
    private int mOffset;
    // 标记正在下拉刷新
    private boolean mIsPullToRefresh;
    // 标记正在加载更多
    private boolean mIsPullToMore;
    // 标记最后一页
    private boolean mIsLast;

    /**
     * loadData and loadDataSuccess call this without a null check, so it has to be set through
     * setInterfaceMine before onActivityCreated runs.
     */
    private InterfaceMine interfaceMine;

    public void setInterfaceMine(InterfaceMine interfaceMine) {
        this.interfaceMine = interfaceMine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the fragment arguments, so the fragment must be created with a
        // Bundle holding the page type and the user id; getArguments() returns null when none was
        // set.
        mPageType = getArguments().getInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY);
        mUserId = getArguments().getString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_post_collection, container, false);
        v = setContentView(v);
        initView();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the views exist, because the callback writes to mProgress,
        // mRefreshView and mListView.
        loadData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_mine_post_collection);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_post_collect_layout);


        // The tab row is inflated without a parent and added as a list header, so it scrolls with
        // the rows and takes list position 0.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_mine_post_tab, null);


        mProgress = (ProgressBar) findViewById(R.id.pb_mine_post_collection);
        mRefreshView = findViewById(R.id.refresh_mine_post_collection);
        mRadioBtnCollect = (RadioButton) headerView.findViewById(R.id.rb_mine_post_collect);
        mRadioBtnPublish = (RadioButton) headerView.findViewById(R.id.rb_mine_post_publish);
        mRadioBtnReply = (RadioButton) headerView.findViewById(R.id.rb_mine_post_reply);
        mFooterView = View.inflate(getActivity(), R.layout.layout_community_searchalbe_result_footer, null);

        mRadioBtnCollect.setOnClickListener(this);
        mRadioBtnPublish.setOnClickListener(this);
        mRadioBtnReply.setOnClickListener(this);

        // The header is added here, before loadDataSuccess calls setAdapter, which older Android
        // versions require.
        mListView.addHeaderView(headerView);

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshView.setOnClickListener(this);

        mFooterView.setBackgroundResource(R.drawable.image_ececec);

        // On the user's own page all three tabs show and collect is checked; for another user the
        // collect tab is hidden and the other two use the third-person strings.
        if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
            mRadioBtnCollect.setText(R.string.text_mine_post_collect);
            mRadioBtnPublish.setText(R.string.text_mine_post_publish);
            mRadioBtnReply.setText(R.string.text_mine_post_reply);
            mRadioBtnCollect.setChecked(true);
        } else {
            mRadioBtnCollect.setText(R.string.text_mine_post_collect_ta);
            mRadioBtnPublish.setText(R.string.text_mine_post_publish_ta);
            mRadioBtnReply.setText(R.string.text_mine_post_reply_ta);
            mRadioBtnCollect.setVisibility(View.GONE);
        }

        // Every child of the layout can start a pull, and a finished pull calls onRefreshStarted
        // on this fragment.
        ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(0.35f).build())
                // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set the OnRefreshListener
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // An offset of 0 makes loadDataSuccess take its replace branch instead of appending.
        mOffset = 0;// 偏移量 初始化为0
        UserInfoController.getInstance().setCallBack(createCallBack()).getCollectionPost(mUserId, mOffset, Constants.LOAD_DATA_LIMIT_20);
        interfaceMine.loadUserInfo();
    }

    /**
     * 创建CallBack
     *
     * @return CallBack
     */
    private CallBack createCallBack() {
        // One CallBack instance is created lazily and reused, so each request registers the same
        // listener with the controller.
        if (null == mCallBack) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    /**
     * 加载数据成功
     *
     * @param substance 数据
     */
    private void loadDataSuccess(SimpleSubstance substance) {
        // The cast assumes the collection task always delivers a MyCollectionSet.
        final MyCollectionSet collectionSet = (MyCollectionSet) substance;
        if (mIsPullToRefresh) {
            mPullToRefreshLayout.setRefreshComplete();
        }
        // Rows are appended only for a loadhMore page: an adapter exists, no refresh is running,
        // and the offset is positive. For example, with 20 rows held and mOffset at 20 the new
        // rows are added; a refresh or retry at offset 0 rebuilds the list instead.
        if (null != mAdapter && !mIsPullToRefresh && mOffset > 0) {
            mIsPullToMore = false;
            mAdapter.add(collectionSet);
        } else {
            CommunitySearchableFooterHolder.getInstance().init(mListView, mFooterView);
            mIsPullToRefresh = false;
            // On an empty first page the adapter is left as it was, and the host shows an empty
            // message whose text depends on the page type.
            if (null != collectionSet.getCollectionInfoList() && collectionSet.getCollectionInfoList().size() > 0) {
                mAdapter = new MinePostCollectionAdapter(getActivity(), collectionSet);
                mListView.setAdapter(mAdapter);
                if (isAdded() && null != interfaceMine) {
                    interfaceMine.setPostTabShow(false, 0, 0);
                }
            } else {
                if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
                    interfaceMine.setPostTabShow(true, R.string.text_mine_collect_none, 0);
                } else {
                    interfaceMine.setPostTabShow(true, R.string.text_mine_collect_none_ta, 0);
                }
            }
        }

        // 判断是否是最后一页
        if (null != collectionSet.getCollectionInfoList() && collectionSet.getCollectionInfoList().size() >= Constants.LOAD_DATA_LIMIT_20) {
            mIsLast = false;
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_PROGRESS);
        } else {
            mIsLast = true;
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_FINAL);
        }
    }

    /**
     * 加载更多
     */
    private void loadhMore() {
        if (null != mAdapter) {
            // 判断是否滚动到底部、不是最后一页、没有处于加载状态
            if (mListView.getLastVisiblePosition() >= mAdapter.getCount() - 1 && !mIsLast && !mIsPullToMore) {
                mIsPullToMore = true;
                // The offset is the number of rows already held, e.g. 20 rows then 40, so each
                // request asks for the next block after what the adapter shows.
                mOffset = mAdapter.getCount();
                UserInfoController.getInstance().setCallBack(createCallBack()).getCollectionPost(mUserId, mOffset, Constants.LOAD_DATA_LIMIT_20);
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The flag is set before loadData so that onTaskStart skips the centre progress bar and
        // loadDataSuccess ends the refresh and rebuilds the list.
        mIsPullToRefresh = true;
        loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when the list comes to rest, not on each onScroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadhMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending collection request so the callback does not run against views that are
        // gone.
        UserInfoController.getInstance().stopCollectionTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header was added without data, so its position yields a null item, and the null
        // check ignores taps on the tab row.
        MyCollectionSet.MyCollectionInfo collectionInfo = (MyCollectionSet.MyCollectionInfo) parent.getItemAtPosition(position);
        if (collectionInfo != null) {
            Intent intent = new Intent(getActivity(), ActivityPostDetail.class);
            intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_ID, collectionInfo.getPostId());
            intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_LINK, collectionInfo.getWapLink());
            intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE, Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE_DEFUALT);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        // The retry button reloads from offset 0, like the initial load.
        if (v == mRefreshView) { // 重新加载
            loadData();
        } else if (v == mRadioBtnCollect) {
            // 当前已是收藏页
        } else if (v == mRadioBtnPublish) {
            // 1 and 2 are the indices passed to the host to switch to the publish and reply tabs.
            interfaceMine.TabChange(1);
        } else if (v == mRadioBtnReply) {
            interfaceMine.TabChange(2);
        }
    }

    class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // 非下拉刷新、非加载更多时显示进度条
            if (!mIsPullToRefresh && !mIsPullToMore) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // Any retry button left by an earlier failure is hidden when a new request starts.
            mRefreshView.setVisibility(View.GONE);
        }

        @Override

        public void onTaskCompleted(String tag, SimpleSubstance substance) {
            super.onTaskCompleted(tag, substance);
            // The controller is shared, so only results tagged as the collection task are handled
            // here.
            if (tag.equalsIgnoreCase(GetMyCollectionPostTask.TAG)) { // 获取收藏帖子列表
                // 进度条
                mProgress.setVisibility(View.GONE);
                loadDataSuccess(substance);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            super.onTaskFailed(tag, e);
            mProgress.setVisibility(View.GONE);
            // The retry button appears only when a first-page or refresh load failed. A failed
            // page load keeps the list and clears mIsPullToMore, so the next idle scroll tries
            // again.
            if (!mIsPullToMore) {
                mRefreshView.setVisibility(View.VISIBLE);
            }
            mIsPullToMore = false;
            if (mIsPullToRefresh) {
                mPullToRefreshLayout.setRefreshComplete();
                mIsPullToRefresh = false;
            }

            // After a failed load the list is shifted down by the footer height, keeping the first
            // visible position and using the first visible child as the reference offset.
            int firstPoi = mListView.getFirstVisiblePosition();
            View firstView = mListView.getChildAt(0);
            if (null != firstView) {
                int top = firstView.getTop();
                CommonUtils.measureView(mFooterView);
                int measuredHeight = mFooterView.getMeasuredHeight();
                // For example, if the first child's top is -5 and the footer measures 60, the
                // first visible row is placed 55 pixels from the top.
                mListView.setSelectionFromTop(firstPoi, top + measuredHeight);
            }
        }
    }
}
