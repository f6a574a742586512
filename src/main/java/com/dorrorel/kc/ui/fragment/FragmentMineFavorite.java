/*
 * Shows a user's favorites in a grid, loaded from UserInfoController 30 at a time, with every
 * result going through a CallBack into loadDataSuccess, which either replaces the grid or appends
 * to it. A fresh load resets the offset to 0 and rebuilds the adapter; it is started by first
 * display, pull-to-refresh, a tap on the retry view, or a return from a detail screen on one's own
 * page. Scrolling to the end while idle asks for the next page instead, with the offset taken from
 * the current adapter count. The flags isInit, isPullToRefresh and isPullToMore are shared between
 * these triggers and the callback, and decide how progress, the retry view and results are
 * handled. A fresh result also pushes the favorite total to the host's tab label through
 * InterfaceMine.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoController;
import com.dorrorel.kc.interfaces.InterfaceMine;
import com.dorrorel.kc.task.GetMyFavoriteSetTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.adapter.MineFavoriteAdapter;
import com.dorrorel.kc.utils.Logger;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 我的收藏
 */
public class FragmentMineFavorite extends SimpleFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        OnRefreshListener, View.OnClickListener {
    private static final String TAG = FragmentMineFavorite.class.getSimpleName();

    /**
     * Shared listener for fresh loads, created on first use by createCallBack; paging requests use
     * a new instance of their own.
     */
    private CallBack mCallBack;
    private PullToRefreshLayout mPullToRefreshLayout;
    private MineFavoriteAdapter mFavoriteAdapter;


    private TextView mTvDataNone;
    private GridView mGridView;
    private View mRefreshView;
    /**
     * Page type from the arguments; MINE_TYPE_SELF selects own-page texts and enables the reload
     * after a detail screen reports a change.
     */
    private int mPageType;

    /**
     * Offset sent with each favorite request: 0 for a fresh load, and the number of favorites
     * already loaded for the next page.
     */
    private int mOffset;
    private String mUserId;

    private ProgressBar mProgressBar;

    /**
     * True while a next-page request is in flight; it blocks a second request and stops the
     * failure path from showing the retry view.
     */
    private boolean isPullToMore;
    /**
     * Set by the pull gesture; it suppresses the progress bar and tells loadDataSuccess to finish
     * the refresh and rebuild the list.
     */
    private boolean isPullToRefresh;
    /**
     * Forces the next result to replace the adapter rather than append to it.
     */
    private boolean isInit;
    /**
     * Set when a page returns fewer than 30 favorites or a null list, which stops further paging.
     */
    private boolean isLast;


    /**
     * Host callback; every use here is guarded against null, but it must be set before
     * onActivityCreated for the first load to reach it.
     */
    private InterfaceMine mInterfaceMine;

    public void setmInterfaceMine(InterfaceMine mInterfaceMine) {
        this.mInterfaceMine = mInterfaceMine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "wodexihuan");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_mine_favorite, container, false));
        mGridView = (GridView) findViewById(R.id.gv_mine_favorite);
        mTvDataNone = (TextView) findViewById(R.id.tv_mine_favorite_none);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_favorite_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_mine_favorite);
        mRefreshView = findViewById(R.id.refresh_mine_favorite);

        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
        mRefreshView.setOnClickListener(this);

        // A pull must travel 35% of the view's height, every child of the layout may start it, and
        // onRefreshStarted receives it.
        ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(.35f).build()).allChildrenArePullable().
                listener(this).setup(mPullToRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must not be null here, since both the page type and the user id come from
        // it.
        mPageType = getArguments().getInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY);
        mUserId = getArguments().getString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY);
        isInit = true;
        initData();
    }

    /**
     * Starts a fresh load from offset 0 with the shared callback and asks the host to reload user
     * info; isInit makes the result replace any list already shown.
     */
    private void initData() {
        mOffset = 0;
        isInit = true;
        UserInfoController.getInstance().setCallBack(createCallBack())
                .getFavoriteSet(mUserId, mOffset, Constants.LOAD_DATA_LIMIT_30);
        if (mInterfaceMine != null) {
           mInterfaceMine.loadUserInfo();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item opens nothing.
        FavoriteSetSubstance.FavoriteSubstance substance = (FavoriteSetSubstance.FavoriteSubstance) parent.getItemAtPosition(position);
        if (substance != null) {
            Intent intent = new Intent(getActivity(), ActivityProductDetail.class);
            Bundle bundle = new Bundle();
            bundle.putLong("pc_id", substance.getId());
            bundle.putInt("pc_type", substance.getpType());
            intent.putExtras(bundle);
            // The request code lets onActivityResult reload the list when the detail screen
            // reports a favorite change.
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_MINE_FAVORITE_TO_PRODUCTDETAIL);
        }
    }

    /**
     * Requests the next page only when the last adapter cell is visible, more pages remain and no
     * page request is pending.
     */
    private void loadhMore() {
        Logger.d(TAG, "loadhMore--" + isLast);
        if (mFavoriteAdapter != null && mGridView.getLastVisiblePosition() >= (mFavoriteAdapter.getCount() - 1)
                && !isLast && !isPullToMore) {
            isPullToMore = true;
            // The count holds one spacer cell per column (3), so the next offset is the number
            // of favorites loaded: 30 after a full first page.
            mOffset = mFavoriteAdapter.getCount() - 3;
            // Its result still goes through loadDataSuccess, which appends it when no fresh load
            // or pull is pending.
            UserInfoController.getInstance().setCallBack(new CallBack())
                    .getFavoriteSet(mUserId, mOffset, Constants.LOAD_DATA_LIMIT_30);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when scrolling stops, not on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadhMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefreshStarted(View view) {
        // Set before initData so that onTaskStart skips the progress bar during a pull.
        isPullToRefresh = true;
        initData();
    }

    @Override
    public void onClick(View v) {
        // The retry view only becomes visible after a failed load that was not a page request.
        if (v == mRefreshView) {
            initData();
        }
    }

    /**
     * Turns the task lifecycle into UI changes: progress bar, retry view and, for the favorites
     * task, the result itself.
     */
    class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            Logger.d(TAG, "onTaskStart====");
            // The progress bar shows only for plain loads; a pull has its own indicator and paging
            // shows none.
            if (!isPullToRefresh && !isPullToMore) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mRefreshView.setVisibility(View.GONE);
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);

            // Results with any other task tag are not treated as favorites.
            if (tag.equalsIgnoreCase(GetMyFavoriteSetTask.TAG)) {
                Logger.d(TAG, "onTaskCompleted====");
                mProgressBar.setVisibility(View.GONE);
                loadDataSuccess((FavoriteSetSubstance) data);
            }

        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);

            Logger.d(TAG, "onTaskFailed====");
            mProgressBar.setVisibility(View.GONE);
            // A failed page request leaves the current grid as it is; any other failure offers the
            // retry view.
            if (!isPullToMore) {
                mRefreshView.setVisibility(View.VISIBLE);
            }
            // Cleared so that scrolling to the end can try the next page again.
            isPullToMore = false;
            if (isPullToRefresh) {
                mPullToRefreshLayout.setRefreshComplete();
                isPullToRefresh = false;
            }
        }
    }


    /**
     * 加载成功
     */
    private void loadDataSuccess(FavoriteSetSubstance mSetSubstance) {
        // isPullToRefresh stays set until the branch below, so a pulled result still replaces the
        // list.
        if (isPullToRefresh) {
            mPullToRefreshLayout.setRefreshComplete();
        }
        Logger.d(TAG, "HERE---");
        // Example: a page of 30 keeps isLast false, while 12 items or a null list mark it last; a
        // final page of exactly 30 needs one more, shorter request to set it.
        if (mSetSubstance.getFavoriteSubstanceList() != null &&
                mSetSubstance.getFavoriteSubstanceList().size() >= Constants.LOAD_DATA_LIMIT_30) {
            isLast = false;
        } else {
            isLast = true;
        }
        // Results that arrive after the fragment is detached are dropped.
        if (getActivity() != null) {
            // A fresh result (no adapter yet, an initial or triggered load, or a pull) rebuilds
            // the adapter; anything else is a next page.
            if (mFavoriteAdapter == null || isInit || isPullToRefresh) {
                isInit = false;
                isPullToRefresh = false;
                //更新标签
                if (mInterfaceMine != null && getActivity() != null) {
                    int favoriteNumber = mSetSubstance.getFavoriteTotal();
                    // Example: a total of 1500 shows "999+", 42 shows "42", and 0 passes an empty
                    // string into the tab text.
                    String favoriteText = favoriteNumber > 999 ? "999+" : String.valueOf(favoriteNumber);
                    String tabText = getActivity().getString(R.string.text_mine_tab_favorite, favoriteNumber == 0 ? "" : favoriteText);
                    mInterfaceMine.setTabNumber(0, tabText);
                }
                mFavoriteAdapter = new MineFavoriteAdapter(getActivity(), mSetSubstance);
                mGridView.setAdapter(mFavoriteAdapter);
                if (mSetSubstance.getFavoriteSubstanceList() != null
                        && mSetSubstance.getFavoriteSubstanceList().size() > 0) {
                    setDataNone(false);
                } else {
                    setDataNone(true);
                }
            } else {
                //加载更多
                isPullToMore = false;
                // Appends the page; the adapter's new count then sets the next offset in
                // loadhMore.
                mFavoriteAdapter.add(mSetSubstance);
            }
        }

    }

    /**
     * The empty text differs between one's own page and another user's page.
     */
    private void setDataNone(boolean isShow) {
        if (isShow) {
            mTvDataNone.setVisibility(View.VISIBLE);
            if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
                mTvDataNone.setText(R.string.text_mine_favorite_none);
            } else {
                mTvDataNone.setText(R.string.text_mine_favorite_none_ta);
            }
        } else {
            mTvDataNone.setVisibility(View.GONE);
        }
    }


    /**
     * 返回callBack
     */
    private CallBack createCallBack() {
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result intent without the extra counts as changed because the default is true; a null
        // intent does not.
        if (requestCode == Constants.CODE.REQUEST_CODE_MINE_FAVORITE_TO_PRODUCTDETAIL && data != null && data.getBooleanExtra("pc_favorited_change", true)) {
            // Only one's own list reloads, and FragmentMineComment's data-changed action is
            // broadcast as well.
            if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
                initData();
                FragmentMineComment.sendBroadcast(FragmentMineComment.ACTION_DATA_CHANGED);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消之前的相关任务
        UserInfoController.getInstance().stopFavoriteTask();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
