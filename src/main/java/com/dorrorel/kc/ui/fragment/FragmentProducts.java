/*
 * Shows one product type's items in a pull-to-refresh ListView, loaded in pages of COUNT_PER_LOAD,
 * and lets the user favorite or unfavorite rows. At start it does one of three things: it reuses
 * the adapter kept in ActivityMain.productAdapter, or it rebuilds the saved scroll position by
 * fetching cached pages, or it loads the first page. GetProductSetTask and GetProductSetCacheTask
 * report back through the inner CallBack, which builds or extends the adapter and then clears the
 * load flags. The static mRestoreBundle carries state between instances: the pending load kind,
 * the offset to roll back to when a load fails, and the paid/free time strings sent with load-more
 * requests. A local broadcast receiver lives between onCreateView and onDestroyView and reacts to
 * time-change and login-change notices.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.ProductListTimeController;
import com.dorrorel.kc.controller.SetMyFavoriteController;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.interfaces.InterfaceProducts;
import com.dorrorel.kc.task.GetProductSetCacheTask;
import com.dorrorel.kc.task.GetProductSetTask;
import com.dorrorel.kc.task.SetMyFavoriteTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.ActivityProductDetail;
import com.dorrorel.kc.ui.adapter.CustomisedHeaderTransformer;
import com.dorrorel.kc.ui.adapter.ProductListAdapter;
import com.dorrorel.kc.ui.holder.FooterHolder;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.preferences.PositionUtils;
import com.dorrorel.kc.utils.preferences.PreferencesUtils;

import net.tsz.afinal.http.AjaxParams;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The fragment itself is the refresh, item-click, scroll, click and favorite listener, so every
 * callback below reads and writes the same shared fields and flags.
 */
public class FragmentProducts extends SimpleFragment implements OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, InterfaceProducts {
    public static final String TAG = FragmentProducts.class.getSimpleName();

    private Activity mActivity;

    private ListView mListView;
    private ProductListAdapter mAdapter;
    private View mFooterView;
    private FooterHolder mFooterHolder;
    private PullToRefreshLayout mPullToRefreshLayout;

    private CustomisedHeaderTransformer mTransformer;
    private View mLoadingView, mViewNotification, mLayoutRefresh, mImageRefres;
    private ProductSet mProductSet;
    /**
     * Offset of the first item asked for by the next network request; it moves in steps of
     * COUNT_PER_LOAD and is rolled back from ARGS_OLD_OFFSET when a load fails.
     */
    private int mOffset;
    /**
     * Set in CallBack.onTaskStart for a product-set task and cleared on success or failure; while
     * true, scroll-to-bottom and click-to-refresh loads are ignored.
     */
    private boolean isLoading;
    /**
     * Pull and click refresh both make load() skip the cache and make initAdapterNormal replace
     * the adapter instead of appending to it.
     */
    private boolean isPullToRefresh;
    /**
     * Marks a load-more request; loadSuccess and onTaskFailed use it to skip the full-screen
     * cross-fade and to adjust the list after a failure.
     */
    private boolean isMore;
    /**
     * Passed only through the three-argument constructor; when true, onActivityCreated ignores any
     * shared adapter and refreshes from the network.
     */
    private boolean isChanged;
    private boolean isClickToRefresh;
    private boolean isNormal;
    /**
     * Set by onActivityCreated so that the onResume right after it skips starting the list timer a
     * second time; that onResume clears it.
     */
    private boolean isTimeUpdated;

    private long mProductTypeId;
    private String mProductTypeName;
    private GetProductSetTask mProductSetTask;
    private int mFooterHeight;
    private GetProductSetCacheTask mCacheTask;
    /**
     * Page size for network requests; a page with fewer items than this marks the list as final.
     */
    public static final int COUNT_PER_LOAD = 20;
    /**
     * Page size handed to the cache task; loadCache splits the saved scroll depth into pages of
     * this size.
     */
    public static final int COUNT_LIMIT = 20;
    private PositionUtils mPositionUtils;
    private FavoriteDbController mDbController;

    /**
     * Load kinds stored under ARGS_LOAD_STATE. LOAD_IDEL is 0, which is also what Bundle.getInt
     * returns for a missing key, so an absent entry reads as idle.
     */
    public static final int LOAD_IDEL = 0;
    public static final int LOAD_REFRESH = 1;
    public static final int LOAD_MORE = 2;
    private CallBack mCallBack;
    /**
     * Keys into mRestoreBundle; the two time keys hold the paid/free times from the last response,
     * which are sent back with load-more requests.
     */
    public static final String ARGS_LOAD_STATE = "args_state";
    public static final String ARGS_OLD_OFFSET = "args_offset";
    public static final String ARGS_PAID_TIME = "paid_time";
    public static final String ARGS_FREE_TIME = "free_time";
    public static final String ARGS_FAVORITE_POSITION = "favorite_position";

    private MyReceiver mReceiver;


    private int mViewNotificationHeight;
    private DismissCallBack mDismissCallback;

    /**
     * Static, so it is shared by every instance and outlives a destroyed view or a recreated
     * fragment for as long as the process runs.
     */
    public static Bundle mRestoreBundle = new Bundle();


    public FragmentProducts() {
    }

    /**
     * These values are kept only in fields, not in the arguments bundle, so an instance built
     * through the empty constructor starts with type id 0, a null name and isChanged false.
     */
    public FragmentProducts(long mProductTypeId, String mProductTypeName) {
        this.mProductTypeId = mProductTypeId;
        this.mProductTypeName = mProductTypeName;
    }

    public FragmentProducts(long mProductTypeId, String mProductTypeName, boolean isChanged) {
        this.mProductTypeId = mProductTypeId;
        this.mProductTypeName = mProductTypeName;
        this.isChanged = isChanged;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One listener serves every product-set and cache task of this fragment; setFavorite
        // creates its own instance per request.
        mCallBack = new CallBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and the refresh panel stay hidden behind the loading view until the first load
        // finishes or fails.
        View view = setContentView(inflater.inflate(R.layout.fragment_products, container, false));

        mListView = (ListView) findViewById(R.id.listview);
        mLoadingView = findViewById(R.id.loading_view);
        mViewNotification = findViewById(R.id.view_nitification);

        mLayoutRefresh = findViewById(R.id.layout_refresh);
        mImageRefres = findViewById(R.id.iv_refresh);


        //Pull2Refresh
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        mTransformer = new CustomisedHeaderTransformer();
        // The fragment is the refresh listener, so a pull ends up in onRefreshStarted; without an
        // activity, pull-to-refresh is not wired up at all.
        if (getActivity() != null)
            ActionBarPullToRefresh.from(getActivity())
                    .options(Options.create()
                            .headerTransformer(mTransformer)
                            .scrollDistance(.35f)
                            .build()).allChildrenArePullable()
                    .listener(this)
                    .setup(mPullToRefreshLayout);

        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLayoutRefresh.setVisibility(View.GONE);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mViewNotification.setOnClickListener(this);
        mImageRefres.setOnClickListener(this);

        //footerView
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer, null);

        mListView.setFooterDividersEnabled(false);
        mListView.addFooterView(mFooterView);
        mFooterHolder = new FooterHolder().init(mFooterView, mListView);

        // Both views are measured before layout. The banner height is used to move the banner
        // fully above its slot, and the footer height is used to shift the list after a failed
        // load-more.
        CommonUtils.measureView(mFooterView);
        mFooterHeight = mFooterView.getMeasuredHeight();
        CommonUtils.measureView(mViewNotification);
        mViewNotificationHeight = mViewNotification.getMeasuredHeight();
        ViewHelper.setTranslationY(mViewNotification, -mViewNotificationHeight);

        // Paired with unregisterReceiver in onDestroyView, so broadcasts reach this fragment only
        // while its view exists.
        registerReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");

        unregisterReceiver();

        // Stops the network load that is still running so its callback does not touch the
        // destroyed views.
        if (mProductSetTask != null && mProductSetTask.isInProgress()) {
            mProductSetTask.stop();
            isLoading = false;
        }
        if (mCacheTask != null && !mCacheTask.isCancelled())
            mCacheTask.cancel(true);
        if (mPositionUtils != null) {
            // Writes the last kept scroll position to storage before the view goes away.
            mPositionUtils.flush("product_position");
        }
        // The flags are cleared when a load completes or fails, so a set flag means that load
        // never finished. A refresh wins over a load-more, and the next instance's
        // onActivityCreated replays the recorded kind.
        if (isClickToRefresh || isPullToRefresh)
            mRestoreBundle.putInt(ARGS_LOAD_STATE, LOAD_REFRESH);
        else if (isMore)
            mRestoreBundle.putInt(ARGS_LOAD_STATE, LOAD_MORE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The position store has to be open before loadCache or scrollToPosition reads it.
        createPositionUtils();

        // The load left pending by the previous instance is taken once, whichever way this
        // instance loads.
        int loadState = mRestoreBundle.getInt(ARGS_LOAD_STATE);
        mRestoreBundle.remove(ARGS_LOAD_STATE);
        // A forced change refreshes from the network with the cache bypassed. The list timer is
        // not started on this path, and isTimeUpdated also makes the next onResume skip starting
        // it.
        if (isChanged) {
            isTimeUpdated = true;
            isClickToRefresh = true;
            load(false);
        } else {
            // With no shared adapter, the list is rebuilt from cached pages; otherwise the shared
            // adapter is reattached at once and the saved scroll position is restored.
            if (ActivityMain.productAdapter == null) {
                loadCache();
            } else {
                AnimationUtils.crossFade(getActivity(), mListView, mLoadingView, true);
                mAdapter = ActivityMain.productAdapter;
                mListView.setAdapter(mAdapter);
                // Offset of the last page already held. With 45 items, 44 / 20 = 2 and 2 * 20 =
                // 40. With 20 items, 19 / 20 = 0, giving 0. With 0 items, -1 / 20 truncates to 0.
                mOffset = (mAdapter.getCount() - 1) / COUNT_PER_LOAD * COUNT_PER_LOAD;
                scrollToPosition();
                setFooterState();

                // Replays the load the previous instance left unfinished. A load-more saves the
                // current offset for rollback, moves forward one page and asks with the stored
                // times.
                if (loadState == LOAD_REFRESH) {
                    scrollTopToRefresh();
                } else if (loadState == LOAD_MORE) {
                    isMore = true;
                    mRestoreBundle.putInt(ARGS_OLD_OFFSET, mOffset);
                    mOffset += COUNT_PER_LOAD;
                    load(true);
                }
            }
            // Starts the list timer here and sets the flag, so the onResume that follows does not
            // start it again.
            ProductListTimeController.getInstance(getActivity()).start(mProductTypeId, mProductTypeName);
            isTimeUpdated = true;
        }

    }

    /**
     * Opens the position store once; onActivityCreated and scrollTopToRefresh both call this, so
     * the order between them does not matter.
     */
    private void createPositionUtils() {
        if (mPositionUtils == null) {
            mPositionUtils = PreferencesUtils.POSITION();
            mPositionUtils.open(getActivity(), "position_store");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes after the first one start the timer; the first resume just consumes the
        // flag set in onActivityCreated.
        if (!isTimeUpdated)
            ProductListTimeController.getInstance(getActivity()).start(mProductTypeId, mProductTypeName);
        else
            isTimeUpdated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getActivity(), "chanpinxinxi");

        Object item = parent.getItemAtPosition(position);
        // getItemAtPosition runs on the list, which includes the footer row, so anything that is
        // not a Product is ignored.
        if (item instanceof ProductSet.Product) {
            ProductSet.Product product = (ProductSet.Product) item;
            Intent intent = new Intent(getActivity(), ActivityProductDetail.class);
            Bundle bundle = new Bundle();
            Logger.i("ActivityProductDetail", "PID = " + product.getId());
            bundle.putLong("pc_id", product.getId());
            bundle.putInt("pc_type", product.getType());
            intent.putExtras(bundle);
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_PRODUCTLIST_TO_PRODUCTDETAIL);

            FragmentActivity activity = getActivity();
            Logger.i(TAG, "Activity Class = " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        if (mCacheTask != null && !mCacheTask.isCancelled())
            mCacheTask.cancel(true);

        isPullToRefresh = true;
        mRestoreBundle.putInt(ARGS_OLD_OFFSET, mOffset);
        mOffset = 0;

        Logger.i(TAG, "Refresh Load Url = " + getRequestUrl(false));

        // Puts the footer back when there is no adapter yet or the footer has been removed, so the
        // progress row is present after the refresh.
        if ((mAdapter == null || mListView.getFooterViewsCount() == 0) && (mFooterHolder != null && mFooterHolder.getFooterView() != null))
            mListView.addFooterView(mFooterHolder.getFooterView());
        load(false);
    }

    /**
     * Reached from the banner click, the refresh icon and a replayed refresh. It does nothing
     * before the list view exists or while a load is running.
     */
    public void scrollTopToRefresh() {
        if (mListView != null && !isLoading) {
            isClickToRefresh = true;
            createPositionUtils();
            mRestoreBundle.putInt(ARGS_OLD_OFFSET, mOffset);
            mOffset = 0;
            load(false);
        }
    }

    /**
     * Builds the list request from the type id, the offset and a limit of COUNT_PER_LOAD. Only
     * load-more requests send the stored paid/free times; a missing value or the literal text
     * "null" becomes an empty parameter. A fresh load always sends both times empty.
     */
    private String getRequestUrl(boolean lastTime) {
        String url;
        if (lastTime) {
            String paidTime = mRestoreBundle.getString(ARGS_PAID_TIME);
            String freeTime = mRestoreBundle.getString(ARGS_FREE_TIME);

            paidTime = TextUtils.isEmpty(paidTime) || "null".equalsIgnoreCase(paidTime) ? "" : paidTime;
            freeTime = TextUtils.isEmpty(freeTime) || "null".equalsIgnoreCase(freeTime) ? "" : freeTime;

            url = String.format("http://api.example/interface/kc/GetProductListByType.php?type=%1$s&offset=%2$s&limit=%3$s&pPaidTime=%4$s&pFreeTime=%5$s",
                    mProductTypeId, mOffset, COUNT_PER_LOAD, paidTime, freeTime);
        } else
            url = String.format("http://api.example/interface/kc/GetProductListByType.php?type=%1$s&offset=%2$s&limit=%3$s&pPaidTime=%4$s&pFreeTime=%5$s",
                    mProductTypeId, mOffset, COUNT_PER_LOAD, "", "");

        return url;
    }

    private void loadCache() {
        // The saved position belongs to a type; a position saved for another type is of no use
        // here, so the first page is loaded normally instead.
        PositionUtils.Position position = mPositionUtils.getPosition("product_position");
        long type = position.getType();

        if (type != mProductTypeId)
            load(false);
        else {
            if (mCacheTask != null && !mCacheTask.isCancelled())
                mCacheTask.cancel(true);

            mCacheTask = new GetProductSetCacheTask(mCallBack);
            mCacheTask.setProductTypeId(mProductTypeId);
            mCacheTask.setLimit(COUNT_LIMIT);

            // For example, a last visible index of 44 becomes 45: 45 / 20 = 2 full pages with 5
            // left over, so 3 offsets are requested ("0", "20", "40") and mOffset ends at 40. An
            // index of 39 gives exactly 2 pages, ending at 20.
            int offset = position.getLastVisible();

            // number of pages needed to cover the last visible item
            offset++;
            int roundLength = offset / COUNT_LIMIT;
            int leftLength = offset % COUNT_LIMIT;

            int length = roundLength;
            if (leftLength > 0)
                length++;

            // mOffset is left at the last requested page offset, so the next load-more continues
            // after it.
            String[] offsetArray = new String[length];
            for (int i = 0; i < length; i++) {
                mOffset = i * COUNT_LIMIT;
                offsetArray[i] = String.valueOf(mOffset);
            }
            mCacheTask.execute(offsetArray);
        }
    }

    private void load(boolean lastTime) {
        // Only one product-set task runs at a time; an older one is stopped before its callback
        // can mix with the new result.
        if (mProductSetTask != null && mProductSetTask.isInProgress())
            mProductSetTask.stop();
        mProductSetTask = new GetProductSetTask(getRequestUrl(lastTime), mCallBack);
        // Refreshes skip the cache and start a network request; any other load goes through
        // startFromCache.
        mProductSetTask.setCacheForbidden(isPullToRefresh || isClickToRefresh);
        //如果用最后一次数据加载更多, 不清除adapter
        mProductSetTask.setClear(!lastTime);

        if (isPullToRefresh || isClickToRefresh) {
            mProductSetTask.start();
        } else {
            mProductSetTask.startFromCache();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        keepPosition(scrollState, mAdapter.isFinal());
        scrollBottomToLoad(scrollState);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_nitification:
                AnimationUtils.fadeFromTop(getActivity(), mViewNotification, mViewNotificationHeight);
                if (mDismissCallback != null) {
                    mViewNotification.removeCallbacks(mDismissCallback);
                    mDismissCallback = null;
                }
                scrollTopToRefresh();
                break;
            case R.id.iv_refresh:
                scrollTopToRefresh();
                break;
        }
    }

    private void scrollBottomToLoad(int scrollState) {
        // getLastVisiblePosition counts the footer row. With 40 items, the footer sits at index
        // 40, so seeing index 39 or 40 meets the ">= count - 1" test.
        if (scrollState == 0 && !isLoading && mAdapter != null && mListView.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
            // A final adapter has no further pages, so reaching the bottom then just leaves the
            // end-of-list footer as it is.
            if (!mAdapter.isFinal()) {
                mFooterHolder.setVisible(FooterHolder.PB_VISIBLE);
                // The current offset is saved so onTaskFailed can undo the step forward.
                mRestoreBundle.putInt(ARGS_OLD_OFFSET, mOffset);
                mOffset += COUNT_PER_LOAD;

                Logger.i(TAG, "More Load Url = " + getRequestUrl(true));
                isMore = true;
                load(true);
            }
        }
    }

    /**
     * Stores the first visible index, its pixel offset from the top, the last visible index (0 for
     * an empty list, where the list returns -1) and the final flag. During a pull-to-refresh only
     * the type is set, so the other fields keep their default values.
     */
    private void keepPosition(int scrollState, boolean isFinal) {
        if (scrollState == 0 && mPositionUtils != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            View view = mListView.getChildAt(0);
            int top = view == null ? 0 : view.getTop();

            PositionUtils.Position position = new PositionUtils.Position();
            position.setType(mProductTypeId);

            if (!isPullToRefresh) {
                int lastVisiblePosition = mListView.getLastVisiblePosition();
                lastVisiblePosition = lastVisiblePosition == -1 ? 0 : lastVisiblePosition;
                position.setLastVisible(lastVisiblePosition);
                position.setIndex(firstVisiblePosition);
                position.setPositionY(top);

                if (isFinal) {
                    position.setFinal(true);
                }
            }

            mPositionUtils.keepPosition("product_position", position);
            if (mPositionUtils != null)
                mPositionUtils.flush("product_position");
        }
    }

    /**
     * Restores the scroll position only when the saved position belongs to this type. A saved
     * final flag also puts the footer into its end-of-list text.
     */
    private void scrollToPosition() {
        if (mPositionUtils != null) {
            PositionUtils.Position position = mPositionUtils.getPosition("product_position");
            Logger.i(TAG, position.toString());
            if (position.getType() == mProductTypeId) {
                mListView.setSelectionFromTop(position.getIndex(), position.getPositionY());

                boolean isFinal = position.isFinal();
                if (isFinal) {
                    mFooterHolder.setVisible(FooterHolder.TEXT_VISIBLE);
                    if (mAdapter != null)
                        mAdapter.setFinal(isFinal);
                }
            }
        }
    }

    /**
     * The cached set may hold several pages. It counts as final only when it is null or holds
     * fewer than one page of COUNT_PER_LOAD items.
     */
    private void initAdapterFromCache(ProductSet productSet) {
        mAdapter = new ProductListAdapter(getActivity(), productSet, this);
        mListView.setAdapter(mAdapter);
        if (productSet == null || productSet.getCount() < COUNT_PER_LOAD) {
            mAdapter.setFinal(true);
        }
        scrollToPosition();
        ActivityMain.productAdapter = mAdapter;
    }

    private void initAdapterNormal(ProductSet productSet) {
        // A pull or click refresh throws away the old adapter so the new first page replaces the
        // list; a load-more keeps it and appends.
        if (isPullToRefresh) {
            mPullToRefreshLayout.setRefreshComplete();
            mTransformer.autoLoadEnd();
            mPositionUtils.flush("product_position");
            mAdapter = null;
        } else if (isClickToRefresh) {
            mAdapter = null;
        }

        if (mAdapter == null) {
            mAdapter = new ProductListAdapter(getActivity(), productSet, this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(productSet);
        }
        ActivityMain.productAdapter = mAdapter;
        // A page of 13 items is final. A full page of 20 is not, so the next load-more may come
        // back with 0 items and only then mark the end.
        boolean isFinal = productSet == null ? false : productSet.getCount() < COUNT_PER_LOAD;
        // Passes idle state so the position is saved right after the data changes, without waiting
        // for the user to scroll.
        keepPosition(0, isFinal);

        if (productSet == null || productSet.getCount() < COUNT_PER_LOAD) {
            mAdapter.setFinal(true);
        }
    }

    /**
     * The direction is read from the row's favorite state before the update. A row that was not a
     * favorite becomes one and is inserted into the favorites table; otherwise it is unmarked and
     * deleted. isRepeat is passed on to the adapter.
     */
    private void favoriteOrCancelSuccess(int position, boolean isRepeat) {
        if (mAdapter != null) {
            ProductSet.Product product = mAdapter.getItem(position);
            FavoriteSetSubstance.FavoriteSubstance favoriteSubstance = new FavoriteSetSubstance.FavoriteSubstance();
            favoriteSubstance.setId(product.getId());
            favoriteSubstance.setpType(product.getType());
            favoriteSubstance.setImageUrl(product.getImageUrl());

            if (!mAdapter.getData().get(position).isFavorite()) {
                Logger.d(TAG, "喜爱成功--isRepeat：" + isRepeat);
                mAdapter.setFavoriteStatus(position, true, isRepeat);
                if (mDbController == null)
                    mDbController = new FavoriteDbController();
                Logger.d(TAG, "插入数据库");
                mDbController.insert(favoriteSubstance);

            } else {
                Logger.d(TAG, "取消喜爱成功--isRepeat：");
                mAdapter.setFavoriteStatus(position, false, isRepeat);
                if (mDbController == null)
                    mDbController = new FavoriteDbController();
                Logger.d(TAG, "从数据库删除");
                mDbController.delete(favoriteSubstance);
            }
        }
    }

    /**
     * Only non-empty times overwrite the stored ones, so a response without times keeps the
     * earlier values for the next load-more. It returns the same set so calls can be chained.
     */
    private ProductSet keepTime(ProductSet productSet) {
        String paidTime = productSet.getPaidTime();
        String freeTime = productSet.getFreeTime();

        if (!TextUtils.isEmpty(paidTime))
            mRestoreBundle.putString(ARGS_PAID_TIME, paidTime);
        if (!TextUtils.isEmpty(freeTime))
            mRestoreBundle.putString(ARGS_FREE_TIME, freeTime);
        return productSet;
    }

    /**
     * A load-more leaves the visible list alone. Other loads fade the list in after a click
     * refresh, or when the list is still hidden after the first load.
     */
    private void loadSuccess() {
        if (isMore) {
            isMore = false;
        } else {
            if (isClickToRefresh) {
                AnimationUtils.crossFade(getActivity(), mListView, mLoadingView, true);
            } else if (mListView.getVisibility() == View.GONE) {
                AnimationUtils.crossFade(getActivity(), mListView, mLoadingView, true);
            }
        }
        setFooterState();

        // Clears the load flags so the next scroll or click can start a new load.
        isLoading = false;
        isClickToRefresh = false;
        isPullToRefresh = false;
    }

    private void setFooterState() {
        // The footer shows the end-of-list text once the adapter is final and a progress bar
        // otherwise.
        if (mAdapter.isFinal()) {
            mFooterHolder.setVisible(FooterHolder.TEXT_VISIBLE);
        } else {
            mFooterHolder.setVisible(FooterHolder.PB_VISIBLE);
        }
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        // Uses the application context's broadcast manager; unregisterReceiver must use the same
        // manager to remove this receiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(KCApplication.getContext());
        IntentFilter intentFilter = new IntentFilter(INTENT_FILTER);
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(KCApplication.getContext());
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Static, so other screens can notify every registered instance; the extras in args travel
     * next to the "action" code.
     */
    public static void sendBroadcast(int action, Bundle args) {
        Intent intent = new Intent();
        intent.setAction(INTENT_FILTER);
        intent.putExtra("action", action);
        intent.putExtras(args);
        LocalBroadcastManager.getInstance(KCApplication.getContext()).sendBroadcast(intent);
    }

    public static final int ACTION_TIME_CHANGED = 1;
    public static final int ACTION_LOGIN_CHANGED = 2;
    /**
     * The intent action string is the class's simple name, matched by the filter in
     * registerReceiver.
     */
    public static final String INTENT_FILTER = FragmentProducts.class.getSimpleName();

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int action = intent.getIntExtra("action", -1);
                switch (action) {
                    case ACTION_TIME_CHANGED:
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            long productTypeId = bundle.getLong("type_id");
                            if (productTypeId == mProductTypeId) {
                                ActivityMain.sendBroadcast(ActivityMain.ACTION_TIME_CHANGED);
                                AnimationUtils.fadeFromTop(getActivity(), mViewNotification, mViewNotificationHeight);
                                mDismissCallback = new DismissCallBack();
                                mViewNotification.postDelayed(mDismissCallback, 2000);
                            }
                        }
                        break;
                    case ACTION_LOGIN_CHANGED:
                        if (mAdapter != null) {
                            mAdapter.getData().checkFavorite();
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Routes results by task key. Keys that start with the favorite task's TAG plus a suffix carry
     * a row position: with a suffix of "7", substring gives "7" and the position is 7.
     */
    private class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskStart(String key) {
            super.onTaskStart(key);
            if (key.equals(GetProductSetTask.TAG)) {
                // Setting the flag here, not in load(), means it turns on only once the task
                // actually starts.
                isLoading = true;

                //pull to refresh时不会显示 page to refresh by manual
                if (isClickToRefresh) {
                    AnimationUtils.crossFade(getActivity(), mListView, mLoadingView, false);
                    AnimationUtils.crossFade(getActivity(), mLayoutRefresh, null, false);
                }
            } else if (key.contains(SetMyFavoriteTask.TAG) && !key.equalsIgnoreCase(SetMyFavoriteTask.TAG)) {
                String p = key.substring(SetMyFavoriteTask.TAG.length(), key.length());
                int pos = Integer.valueOf(p);
                if (mAdapter != null) {
                    mAdapter.setPbShow(pos, ProductSet.TYPE_PROGRESS_BAR_SHOW);
                }
            }
        }

        @Override
        public void onTaskCompleted(String key, SimpleSubstance substance) {
            super.onTaskCompleted(key, substance);
            if (key.equalsIgnoreCase(GetProductSetCacheTask.TAG)) {
                //local first
                mProductSet = keepTime((ProductSet) substance);
                initAdapterFromCache(mProductSet);
                ProductListTimeController.getInstance(getActivity()).keep(mProductTypeName, mProductSet.getTime());

                loadSuccess();
            } else if (key.equalsIgnoreCase(GetProductSetTask.TAG)) {
                mProductSet = keepTime((ProductSet) substance);
                initAdapterNormal(mProductSet);
                ProductListTimeController.getInstance(getActivity()).keep(mProductTypeName, mProductSet.getTime());
                ActivityMain.sendBroadcast(ActivityMain.ACTION_TIME_REFRESHED);
                loadSuccess();
            } else if (key.contains(SetMyFavoriteTask.TAG) && !key.equalsIgnoreCase(SetMyFavoriteTask.TAG)) {
                Logger.d(TAG, "状态：" + substance.getStatus());
                String p = key.substring(SetMyFavoriteTask.TAG.length(), key.length());
                int pos = Integer.valueOf(p);
                // Status 1 and status 2 both apply the toggle, with 2 passing isRepeat as true.
                // Any other status changes nothing but still hides the row's progress bar.
                if (substance.getStatus() == 1) {
                    favoriteOrCancelSuccess(pos, false);
                } else if (substance.getStatus() == 2) {
                    favoriteOrCancelSuccess(pos, true);
                }

                if (mAdapter != null) {
                    mAdapter.setPbShow(pos, ProductSet.TYPE_PROGRESS_BAR_HIDEN);
                }
                return;
            }
            // The flags are cleared after every completed product-set or cache task; favorite
            // requests leave them untouched.
            isNormal = false;
            isClickToRefresh = false;
            isPullToRefresh = false;
            isMore = false;
        }

        @Override
        public void onTaskFailed(String key, Exception exception) {
            // A failed list load rolls mOffset back to the value saved before the request, so the
            // next attempt asks for the same page again.
            if (key.equals(GetProductSetTask.TAG)) {
                super.onTaskFailed(key, exception);

                isLoading = false;
                mOffset = mRestoreBundle.getInt(ARGS_OLD_OFFSET);

                if (isPullToRefresh) {
                    mPullToRefreshLayout.setRefreshComplete();
                    mTransformer.autoLoadEnd();
                }

                // After a failed load-more, the visible rows are pushed down by the footer height.
                // The saved position is updated 500 ms later, once the list has settled.
                if (isMore) {
                    int firstVisiblePosition = mListView.getFirstVisiblePosition();
                    View view = mListView.getChildAt(0);
                    if (view != null) {
                        int top = view.getTop();
                        mListView.setSelectionFromTop(firstVisiblePosition, top + mFooterHeight);
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keepPosition(0, !(mAdapter == null || !mAdapter.isFinal()));
                            }
                        }, 500);
                    }
                }

                if (mAdapter != null && mAdapter.isFinal()) {
                    mFooterHolder.setVisible(FooterHolder.TEXT_VISIBLE);
                } else {
                    mFooterHolder.setVisible(FooterHolder.PB_VISIBLE);
                }

                // With no adapter at all, the refresh panel replaces the loading view. When a
                // refresh fails but old rows exist, the list is shown again.
                if (mAdapter == null) {
                    AnimationUtils.crossFade(getActivity(), mLayoutRefresh, mLoadingView, true);
                } else {
                    if (isClickToRefresh || isPullToRefresh)
                        AnimationUtils.crossFade(getActivity(), mListView, mLoadingView, true);
                }
            } else if (key.equals(GetProductSetCacheTask.TAG)) {
                // A failed cache replay resets the saved position to defaults and falls back to a
                // normal first-page load from offset 0.
                super.onTaskFailed(key, exception);

                mPositionUtils.keepPosition("product_position", new PositionUtils.Position());
                mPositionUtils.flush("product_position");
                mOffset = 0;
                load(false);
            } else if (key.contains(SetMyFavoriteTask.TAG) && !key.equalsIgnoreCase(SetMyFavoriteTask.TAG)) {
                String p = key.substring(SetMyFavoriteTask.TAG.length(), key.length());
                int pos = Integer.valueOf(p);
                if (mAdapter != null) {
                    ProductSet.Product product = mAdapter.getItem(pos);
                    // The row's favorite state has not changed yet, so a favorite row means the
                    // cancel failed and a non-favorite row means the favorite failed.
                    if (product.isFavorite()) {
                        WidgetUtils.toast(FragmentProducts.this.getActivity(), R.string.text_cancel_favorite_failed);
                    } else {
                        WidgetUtils.toast(FragmentProducts.this.getActivity(), R.string.text_favorite_failed);
                    }
                    mAdapter.setPbShow(pos, ProductSet.TYPE_PROGRESS_BAR_HIDEN);
                }
                return;
            } else if (key.equalsIgnoreCase(SetMyFavoriteTask.TAG)) {
                // A key equal to the plain TAG has no row position, so -1 is stored under the
                // favorite-position key instead.
                mRestoreBundle.putInt(ARGS_FAVORITE_POSITION, -1);
                return;
            }
            isNormal = false;
            isClickToRefresh = false;
            isPullToRefresh = false;
            isMore = false;
        }
    }

    @Override
    public void setMyFavoriteFromItem(int position, ProductSet.Product product) {
        Logger.d(TAG, "喜爱或取消喜爱操作----");
        //统计喜爱
        MobclickAgent.onEvent(getActivity(), "shouyexihuan");

        if (!LoginInfoUtils.isLoggedIn()) {
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, ActivityFragmentContainer.class);
                String fragmentLoginName = FragmentLogin.class.getName();
                intent.putExtra("class_name", fragmentLoginName);
                Bundle bundle = new Bundle();
                bundle.putInt("login_type", Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL);
                intent.putExtras(bundle);

                mActivity.startActivityForResult(intent, Constants.CODE.REQUEST_CODE_PRODUCTS_TO_LOGIN_BY_FAVORITE);
            }
        } else {
            setFavorite(product, position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Values sent as the "action" parameter: "1" adds a favorite and "0" removes it.
     */
    public static String ACTION_COLLECT = "1";
    public static String ACTION_COLLECT_CANCEL = "0";

    /**
     * The action is picked from the row's current state. The row position is the tag, so the
     * callbacks can tell which row to update. Each request gets a new CallBack, but it is an inner
     * class, so it updates this fragment's adapter.
     */
    private void setFavorite(ProductSet.Product product, int position) {
        AjaxParams params = new AjaxParams();
        params.put("pId", String.valueOf(product.getId()));
        params.put("pType", String.valueOf(product.getType()));
        String action = product.isFavorite() ? ACTION_COLLECT_CANCEL : ACTION_COLLECT;
        params.put("action", action);

        SetMyFavoriteController.getInstance().setCallBack(new CallBack())
                .setTag(String.valueOf(position))
                .setAjaxParams(params).start();
    }

    /**
     * Runs fadeFromTop on the banner again once MyReceiver's 2000 ms delay has passed; a click on
     * the banner removes this callback first, so it does not run a second time.
     */
    private class DismissCallBack implements Runnable {
        @Override
        public void run() {
            AnimationUtils.fadeFromTop(getActivity(), mViewNotification, mViewNotificationHeight);
        }
    }
}
