/*
 * Shows a paged list of posts for one forum type within one club, using the "type" and "forum"
 * arguments read in onCreate. Every request goes through one lazily created
 * CommunityContentController and one CallBack, and sends the type id, the current offset and the
 * club id. The first load runs in onActivityCreated at offset 0. Pull-to-refresh, the refresh menu
 * item and scrolling to the bottom each set a flag and the offset before they start a request. The
 * callback uses those flags to choose between full-screen progress, rebuilding the adapter or
 * appending to it, and then clears them. Before each refresh or page request the previous offset
 * is saved in mRestoreBundle, so a failed request can put it back.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.ForumTypeSetSubstance;
import com.dorrorel.kc.bean.PostSetSubstance;
import com.dorrorel.kc.bean.PostSubstance;
import com.dorrorel.kc.controller.CommunityContentController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.adapter.CommunityContentAdapter;
import com.dorrorel.kc.ui.holder.FooterHolder;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 社区内容
 *
 */
public class FragmentCommunityContent extends SimpleFragment implements OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String TAG = FragmentCommunityContent.class.getSimpleName();
    //底栏状态的Key
    public static final String TAG_FOOTER_STATE = "footer_state";
    //偏移量的Key
    public static final String TAG_OFFSET = "offset";
    /**
     * Created lazily. It holds the offset from before the latest refresh or page request, and the
     * footer state saved when the view is destroyed.
     */
    private Bundle mRestoreBundle;

    //列表总布局
    private ListView mListView;
    //进度条
    private View mProgress;
    //刷新视图
    private View mViewRefresh;
    //空视图
    private View mViewEmpty;
    //ptr总布局
    private PullToRefreshLayout mPullToRefreshLayout;

//请求参数

    //传入的元数据
    private ForumTypeSetSubstance.ForumTypeSubstance mTypeSubstance;
    /**
     * Its getIdStr is sent as the third parameter of every request; along with mTypeSubstance it
     * must be present in the arguments.
     */
    private ClubSetSubstance.ClubSubstance mClubSubstance;
    //偏移量
    private int mOffset;

//信息处理
    //控制器
    private CommunityContentController mController;
    //回调
    private CallBack mCallBack;

//状态变量
    //下拉刷新 标记
    private boolean isPullToRefresh;
//上拉加载 标记
    private boolean isPullToMore;
//刷新 标记
    private boolean isActionRefresh;

//适配器
    private CommunityContentAdapter mAdapter;

//底栏布局
    private View mFooterView;
//底栏控制器
    private FooterHolder mFooterHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read here, before onActivityCreated starts the first request that uses
        // them.
        initReceive();
        // 友盟统计
        MobclickAgent.onEvent(getActivity(), "qiehuantiezifenlei");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = setContentView(inflater.inflate(R.layout.fragment_community_content, container, false));

        mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
        mViewRefresh = findViewById(R.id.layout_refresh);
        mListView = (ListView) findViewById(R.id.listview);
        mProgress = findViewById(R.id.progress);
        mViewEmpty = findViewById(R.id.text_empty);
        // The footer is attached before any adapter is set, which older ListView versions require
        // for addFooterView.
        initFooterView();
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mViewRefresh.setOnClickListener(this);
        // Every child of the layout can start a pull, and a finished pull calls onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(0.35F).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRestoreBundle == null) {
            mRestoreBundle = new Bundle();
        }
        if (mFooterHolder != null) {
            // The footer state is kept so it outlives the destroyed view; the controller is then
            // told to stop.
            mRestoreBundle.putInt(TAG_FOOTER_STATE, mFooterHolder.getState());
        }
        getController().stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewEmpty.setVisibility(View.GONE);
        // 第一次执行请求
        mOffset = 0;
        mAdapter = null;

        getController()
                .setCallBack(createCallBack())
                .setParams(mTypeSubstance.getIdStr()
                        , String.valueOf(mOffset)
                        , mClubSubstance.getIdStr())
                .start();
        // The progress view stays visible and the list hidden until the callback decides what to
        // show.
        mViewRefresh.setVisibility(View.GONE);
        // 进度条
        mProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                actionToRefresh();
                break;
            default:
                break;
        }

        // The refresh item is handled here, but the result still comes from super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_refresh:
                // 重新执行
                getController()
                        .setCallBack(createCallBack())
                        .setParams(mTypeSubstance.getIdStr()
                                , String.valueOf(mOffset)
                                , mClubSubstance.getIdStr())
                        .start();
                break;
            default:
                break;
        }
    }

// 列表事件

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Footer rows and anything else that is not a PostSubstance are ignored.
        if (object != null && object instanceof PostSubstance) {
            toPostDetail((PostSubstance) object);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (SCROLL_STATE_IDLE == scrollState) {
            // Paging is checked only when scrolling comes to rest, not on every onScroll call.
            more();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefreshStarted(View view) {
        if (mRestoreBundle == null) {
            mRestoreBundle = new Bundle();
        }
        // The old offset is saved so it can be restored if the request fails. isPullToRefresh
        // makes the completion clear the adapter rather than show full-screen progress.
        mRestoreBundle.putInt(TAG_OFFSET, mOffset);
        mOffset = 0;
        getController()
                .setCallBack(createCallBack())
                .setParams(mTypeSubstance.getIdStr()
                        , String.valueOf(mOffset)
                        , mClubSubstance.getIdStr())
                .start();

        isPullToRefresh = true;
    }

//跳转操作

    /**
     * 去详情
     * @param substance
     */
    public void toPostDetail(PostSubstance substance) {
        Intent i = new Intent(getActivity(), ActivityPostDetail.class);
        i.putExtra(Constants.POST_KEY_TYPE.KEY_POST_ID, substance.getId());
        i.putExtra(Constants.POST_KEY_TYPE.KEY_POST_LINK, substance.getLink());
        // The post opens at the default page from Constants.
        i.putExtra(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE, Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE_DEFUALT);
        startActivity(i);
    }

//数据操作

    /**
     * 初始化传入的参数数据
     */
    private void initReceive() {
        Bundle b = getArguments();
        // With no arguments both fields stay null, and every request after that would fail on
        // getIdStr.
        if (b != null) {
            mTypeSubstance = (ForumTypeSetSubstance.ForumTypeSubstance) b.getSerializable("type");
            mClubSubstance = (ClubSetSubstance.ClubSubstance) b.getSerializable("forum");
        }
    }

    /**
     * 刷新 请求
     */
    private void actionToRefresh() {
        if (mRestoreBundle == null) {
            mRestoreBundle = new Bundle();
        }
        // Like a pull refresh, it saves the offset and starts again from 0. isActionRefresh makes
        // the completion throw away the old adapter.
        mRestoreBundle.putInt(TAG_OFFSET, mOffset);
        mOffset = 0;
        isActionRefresh = true;
        getController()
                .setCallBack(createCallBack())
                .setParams(mTypeSubstance.getIdStr()
                        , String.valueOf(mOffset)
                        , mClubSubstance.getIdStr())
                .start();

    }

    /**
     * 上拉加载
     */
    private void more() {
        // 判断到底了
        if (mAdapter != null && mListView.getLastVisiblePosition() >= (mAdapter.getCount()-1) && !mAdapter.isFinal() && !isPullToMore) {
            // Runs only when an adapter exists, the last visible row has reached the last adapter
            // item, the adapter is not final and no page request is pending. Example: with 20
            // posts, a last visible position of 19 or more starts the next page.
            if (mRestoreBundle == null) {
                mRestoreBundle = new Bundle();
            }
            mRestoreBundle.putInt(TAG_OFFSET, mOffset);
            // Example: an offset of 0 becomes LIMIT, and 0 is kept in mRestoreBundle in case the
            // request fails.
            mOffset += CommunityContentController.LIMIT;
            isPullToMore = true;

            getController()
                    .setCallBack(createCallBack())
                    .setParams(mTypeSubstance.getIdStr()
                            , String.valueOf(mOffset)
                            , mClubSubstance.getIdStr())
                    .start();
            // The footer is set to state 17 while the page request runs.
            mFooterHolder.setVisible(FooterHolder.PB_VISIBLE);
        }
    }

//ListView初始化操作

    /**
     * 初始化底部View
     */
    private void initFooterView() {
        // The footer view and its holder are built once and reused across view recreation. The
        // holder is rebound to the current ListView, and the footer is added only if the list has
        // none yet.
        if (mFooterView == null || mFooterHolder == null) {
            mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer, null);
            if (mFooterView != null) {
                mFooterView.setBackgroundResource(R.drawable.image_ececec);
                mFooterHolder = new FooterHolder().init(mFooterView, mListView);
            }
        }
        // 绑定列表
        mFooterHolder.setListView(mListView);

        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterHolder.getFooterView());
        }
    }

//初始化控件&控制器

    /**
     * 实例化控制器
     */
    private CommunityContentController getController() {
        // One controller serves every request, so the stop call in onDestroyView reaches the same
        // instance that started them.
        if (mController == null) {
            mController = new CommunityContentController();
        }
        return mController;
    }

    /**
     * 实例化回调
     */
    private CallBack createCallBack() {
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }

        return mCallBack;
    }

//初始化数据

    /**
     * 初始化
     * @param postSetSubstance
     */
    private void init(PostSetSubstance postSetSubstance) {
            // A new adapter replaces any earlier one. An empty result sets the footer to state 18,
            // shows the empty text and hides the list.
            mAdapter = new CommunityContentAdapter(getActivity(), postSetSubstance);
            mListView.setAdapter(mAdapter);

            if (mAdapter.getCount() == 0) {
                mFooterHolder.setVisible(FooterHolder.REMOVE);
                mViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
    }

    /**
     * 添加
     * @param postSetSubstance
     */
    private void add(PostSetSubstance postSetSubstance) {
        // Appends to the current adapter, or builds the list with init when there is none.
        if (mAdapter == null) {
            init(postSetSubstance);
        } else {
            mAdapter.addAll(postSetSubstance);
        }
    }

//清空操作

    /**
     * 数据置空
     *
     * @param setSubstance 网络返回数据
     */
    private void clearAdapter(PostSetSubstance setSubstance) {
        // Dropping the adapter makes the completion call init, so the list is replaced by the
        // fresh first page instead of being appended to. It also ends the pull-to-refresh
        // indicator, and re-attaches the footer when the result is not empty.
        mAdapter = null;
        mPullToRefreshLayout.setRefreshComplete();
        if (setSubstance.size() != 0) {
            initFooterView();
        }
    }

//内部类 回调

    /**
     * 回调
     */
    private class CallBack extends SimpleTaskListener<PostSetSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            //判定是否是第一次加载
            if (!isPullToRefresh && !isPullToMore) {
                // 进度条
                AnimationUtils.crossFadeCompat(getActivity(), mViewRefresh, false);
                // Full-screen progress is shown for the first load, a retry and a menu refresh,
                // since isActionRefresh is not checked. A pull refresh or a page load keeps the
                // list in place.
                AnimationUtils.crossFadeCompat(getActivity(), mProgress, true);
                AnimationUtils.crossFadeCompat(getActivity(), mListView, false);
            }
        }

        @Override
        public void onTaskCompleted(String tag, PostSetSubstance postSetSubstance) {
            super.onTaskCompleted(tag, postSetSubstance);
            //判定是否是第一次加载
            if (!isPullToRefresh && !isPullToMore) {
                // 进度条
                AnimationUtils.crossFadeCompat(getActivity(), mViewRefresh, false);
                // On the first load or a retry the list is faded in; a pull refresh clears the
                // adapter instead.
                AnimationUtils.crossFadeCompat(getActivity(), mProgress, false);
                AnimationUtils.crossFadeCompat(getActivity(), mListView, true);
            } else if (isPullToRefresh) {
                clearAdapter(postSetSubstance);
            }
            //刷新
            if (isActionRefresh) {
                // A menu refresh clears the adapter as well, so its result replaces the list.
                clearAdapter(postSetSubstance);
            }
            // 判断是否到底了
            if (postSetSubstance != null && postSetSubstance.isFinal()) {
                postSetSubstance.setFinal(true);
                // A final result sets the footer to state 16, and the adapter's final flag then
                // stops more() from asking again.
                mFooterHolder.setVisible(FooterHolder.TEXT_VISIBLE);
            }
            // After a clear, mAdapter is null and the result builds a new list; otherwise the page
            // is appended.
            if (mAdapter == null) {
                init(postSetSubstance);
            } else {
                add(postSetSubstance);
            }


            // The flags are cleared so the next scroll can start another page and the next request
            // is treated as a first load.
            isPullToRefresh = false;
            isPullToMore = false;
            isActionRefresh = false;
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            super.onTaskFailed(tag, e);

            if (isPullToMore) {
                // After a failed page load, the list is moved down by the footer's measured height
                // from where its first row sits. Example: a first row at top -30 with a 60-pixel
                // footer is placed at 30.
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                View firstView = mListView.getChildAt(0);

                if (null != firstView) {
                    int top = firstView.getTop();

                    CommonUtils.measureView(mFooterView);
                    int footerHeight = mFooterView.getMeasuredHeight();

                    mListView.setSelectionFromTop(firstVisiblePosition, top + footerHeight);
                }
            } else if (!isPullToRefresh) {
                // A failed first load or retry shows the refresh view, which the user taps to call
                // onClick and retry.
                AnimationUtils.crossFadeCompat(getActivity(), mViewRefresh, true);
                AnimationUtils.crossFadeCompat(getActivity(), mProgress, false);
                AnimationUtils.crossFadeCompat(getActivity(), mListView, false);
            } else {
                // A failed pull ends the refreshing header, so the list can be pulled again.
                mPullToRefreshLayout.setRefreshComplete();
            }

            // 恢复offset
            if (mRestoreBundle != null) {
                // Puts back the offset saved before the request. Example: a page load that moved
                // 20 to 40 and failed returns to 20. A failed first load, before anything was
                // saved, leaves mOffset unchanged.
                mOffset = mRestoreBundle.getInt(TAG_OFFSET);
            }

            isPullToRefresh = false;
            isPullToMore = false;
            isActionRefresh = false;
        }
    }
}
