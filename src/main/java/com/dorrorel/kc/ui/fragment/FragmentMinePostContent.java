/*
 * Shows one user's posts as a paged list in two variants: a publish list when mPostType is 1 and a
 * reply list for any other value. Each variant keeps its own adapter, offset and state flags, but
 * both share one ListView, header, footer and pull-to-refresh layout. Every request goes through
 * the UserInfoController singleton with the one CallBack, and CallBack picks the publish or reply
 * success handler by the mPostType current when the result arrives. A first load, pull-to-refresh
 * or retry replaces the list; scrolling to the end appends the next page. setTab and
 * setInterfaceMine must be called before the view is built, because initView and the first load
 * both depend on them.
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
import com.dorrorel.kc.bean.MyPostSet;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoController;
import com.dorrorel.kc.interfaces.InterfaceMine;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.adapter.MinePostMyAdapter;
import com.dorrorel.kc.ui.holder.CommunitySearchableFooterHolder;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FragmentMinePostContent extends SimpleFragment implements OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String TAG = FragmentMinePostContent.class.getSimpleName();
    /**
     * Host hooks used to reload user info, show the empty-state text and switch tabs; the load
     * paths and setDataNone skip them when null.
     */
    private InterfaceMine interfaceMine;
    private int mPageType;//页面类型 自己的or他人的
    private ProgressBar mProgressBar;
    private View mRefreshView;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Publish-list state: mIsFirst makes the next result replace the list, mIsLoadMore blocks a
     * second page request while one is pending, mIsPullToRefresh marks a refresh in flight, and
     * mIsLast is set once a page came back short.
     */
    private boolean mIsFirst;
    private int mOffset;
    private boolean mIsLoadMore;
    private boolean mIsPullToRefresh;
    private boolean mIsLast;
    private View mFooterView;
    private MinePostMyAdapter mAdapter;
    private ListView mListView;
    private CallBack mCallBack;
    private String mUserId;
    private View mHeaderView;
    private RadioButton mRadioBtnCollect;
    private RadioButton mRadioBtnPublish;
    private RadioButton mRadioBtnReply;
    private int mPostType;//类型 我的回复或者发布 (1 发布, 2 回复)
    private View childAt;//ListView 第一个Item
    /**
     * The fields from here down repeat the publish-list state for the reply list.
     */
    private boolean mIsFirstReply;//发布和回复的对象
    private boolean mIsLastReply;
    private boolean mIsLoadMoreReply;
    private boolean mIsPullToRefreshReply;
    private int mOffsetReply;
    private MinePostMyAdapter mAdapterReply;
    public void setInterfaceMine(InterfaceMine interfaceMine)
    {
        this.interfaceMine = interfaceMine;
    }
    /**
     * A value of 1 selects the publish list and any other value the reply list; initView reads it
     * to check a radio button, and the first load reads it to pick the request.
     */
    public void setTab(int tab) {
        this.mPostType = tab;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.d(TAG,"onCreate");
        // getArguments must be non-null here, so the fragment has to be created with a Bundle that
        // holds the page type and user id.
        mPageType = getArguments().getInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY);
        mUserId = getArguments().getString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d(TAG,"onCreateView");
        View mView= setContentView(inflater.inflate(R.layout.fragment_mine_post_content,container,false));
        initView();
        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request waits until the activity exists, after initView has bound the progress
        // bar, retry view and list that CallBack touches.
        getData();
    }
    public void getData(){
        if(mPostType==1)
        {
            loadData();
        }else
        {
            loadDataReply();
        }
    }
    private void initView() {
        mListView=(ListView)findViewById(R.id.lv_mine_post_content);
        mPullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.ptr_post_content_layout);
        mProgressBar=(ProgressBar)findViewById(R.id.pb_mine_post_content);
        mRefreshView=findViewById(R.id.refresh_mine_post_content);
        // The tab header is inflated without a parent and only added to the list once a non-empty
        // result arrives.
        mHeaderView=getActivity().getLayoutInflater().inflate(R.layout.fragment_mine_post_tab,null);
        mRadioBtnCollect=(RadioButton)mHeaderView.findViewById(R.id.rb_mine_post_collect);
        mRadioBtnPublish = (RadioButton)mHeaderView.findViewById(R.id.rb_mine_post_publish);
        mRadioBtnReply = (RadioButton)mHeaderView.findViewById(R.id.rb_mine_post_reply);
        mFooterView=View.inflate(getActivity(),R.layout.layout_community_searchalbe_result_footer,null);
        // Only the values 1 and 2 check a button; any other value leaves both publish and reply
        // unchecked.
        mRadioBtnPublish.setChecked(mPostType==1);
        mRadioBtnReply.setChecked(mPostType==2);
        mListView.setOnScrollListener(this);//设置滚动事件
        mListView.setOnItemClickListener(this);//设置点击事件
        mRefreshView.setOnClickListener(this);//重新刷新
        mRadioBtnCollect.setOnClickListener(this);
        mRadioBtnPublish.setOnClickListener(this);
        mRadioBtnReply.setOnClickListener(this);

        mFooterView.setBackgroundResource(R.drawable.image_ececec);
        // On another user's page the texts switch to the third-person strings and the collect tab
        // is hidden.
        if(mPageType==Constants.MINE_KEY_TYPE.MINE_TYPE_SELF)
        {
            mRadioBtnCollect.setText(R.string.text_mine_post_collect);
            mRadioBtnPublish.setText(R.string.text_mine_post_publish);
            mRadioBtnReply.setText(R.string.text_mine_post_reply);
        }else
        {
            mRadioBtnCollect.setText(R.string.text_mine_post_collect_ta);
            mRadioBtnPublish.setText(R.string.text_mine_post_publish_ta);
            mRadioBtnReply.setText(R.string.text_mine_post_reply_ta);
            mRadioBtnCollect.setVisibility(View.GONE);
        }
        // A pull on any child of the layout calls onRefreshStarted; scrollDistance sets how far
        // the user must pull, here 0.35.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .scrollDistance(0.35f)
                        .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
    }
    /**
     * Resets the publish list to offset 0 and sets mIsFirst, so the result replaces the adapter
     * rather than appending to it.
     */
    private void loadData() {
        mIsFirst=true;
        mOffset=0;
        // setCallBack is called before each request so the shared controller reports back to this
        // fragment's listener.
        UserInfoController.getInstance().setCallBack(createCallBack()).getPost(mUserId,mOffset,Constants.LOAD_DATA_LIMIT_20,mPostType);
        if(interfaceMine!=null)
        {
            interfaceMine.loadUserInfo();
        }
    }
    private void loadDataReply() {
        mIsFirstReply=true;
        mOffsetReply=0;
        UserInfoController.getInstance().setCallBack(createCallBack()).getPost(mUserId,mOffsetReply,Constants.LOAD_DATA_LIMIT_20,mPostType);
        if(interfaceMine!=null)
        {
            interfaceMine.loadUserInfo();
        }
    }

    /**
     * Creates the listener lazily and then reuses it, so every request from this fragment reports
     * to the same instance.
     */
    private CallBack createCallBack() {
        if(mCallBack==null)
        {
            mCallBack=new CallBack();
        }
        return mCallBack;
    }

    /**
     * Builds a new adapter on a first load or refresh, otherwise appends the page, then sets the
     * end-of-list state from the page size.
     */
    private void loadDataSuccess(MyPostSet myPostSet) {
        if(mIsPullToRefresh)
        {
            mPullToRefreshLayout.setRefreshComplete();
        }
        // A missing adapter, a refresh or a first load all take the replace path, so a refresh
        // discards every page appended before it.
        if(mAdapter==null||mIsPullToRefresh||mIsFirst)
        {
            // The footer holder is re-initialised with this list and footer each time the list is
            // rebuilt.
            CommunitySearchableFooterHolder.getInstance().init(mListView, mFooterView);
            mIsPullToRefresh=false;
            mIsFirst=false;
            if(myPostSet.getInfoList()!=null&&myPostSet.getInfoList().size()>0)
            {
                mAdapter=new MinePostMyAdapter(getActivity(),myPostSet);
                // The header count check stops a second copy of the tab header being added on
                // later reloads.
                if(mListView.getHeaderViewsCount()==0)
                {
                    mListView.addHeaderView(mHeaderView);
                }
                // The header is added before setAdapter, because older Android versions throw when
                // a header is added after an adapter is set.
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mListView.setOnItemClickListener(this);//设置点击事件
                setDataNone(false);
            }else
            {
                // An empty result hides the list, turns off item clicks and asks the host to show
                // the empty-state text.
                mListView.setVisibility(View.INVISIBLE);
                mListView.setOnItemClickListener(null);
                setDataNone(true);
            }
        }else
        {
            // Append path: clearing mIsLoadMore lets the next scroll-to-end request another page.
            mIsLoadMore=false;
            mAdapter.add(myPostSet);
        }
        // A full page means more may follow. With a limit of 20, a page of 20 shows the progress
        // footer and keeps paging on; a page of 7 sets mIsLast and shows the final footer.
        if(myPostSet.getInfoList()!=null&&myPostSet.getInfoList().size()>=Constants.LOAD_DATA_LIMIT_20)
        {
            mIsLast=false;
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_PROGRESS);
        }else
        {
            mIsLast=true;
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_FINAL);
        }
    }

    /**
     * The parameter is true when the result was empty. It then makes the host
     * show the "none" text that fits this list and page owner.
     */
    private void setDataNone(boolean isEmpty) {
        // The last argument tells the host which tab the text is for (1 publish, 2 reply). isAdded
        // is checked because a result can arrive after the fragment has been detached.
        if(mPostType==1)
        {
            if(isEmpty)
            {
                if(mPageType==Constants.MINE_KEY_TYPE.MINE_TYPE_SELF)
                {
                    if(isAdded()&&interfaceMine!=null)
                        interfaceMine.setPostTabShow(true, R.string.text_mine_publish_none,1);
                }else
                {
                    if(isAdded()&&interfaceMine!=null)
                        interfaceMine.setPostTabShow(true, R.string.text_mine_publish_none_ta,1);
                }
            }else
            {

                if(isAdded()&&interfaceMine!=null)
                    interfaceMine.setPostTabShow(false, 0,1);
            }
        }else
        {
            if(isEmpty)
            {
                if(mPageType==Constants.MINE_KEY_TYPE.MINE_TYPE_SELF)
                {
                    if(isAdded()&&interfaceMine!=null)
                        interfaceMine.setPostTabShow(true, R.string.text_mine_reply_none,2);
                }else
                {
                    if(isAdded()&&interfaceMine!=null)
                        interfaceMine.setPostTabShow(true, R.string.text_mine_reply_none_ta,2);
                }
            }else
            {
                if(isAdded()&&interfaceMine!=null)
                interfaceMine.setPostTabShow(false, 0,2);
            }
        }
    }

    /**
     * Does the same as loadDataSuccess, but with the reply adapter and flags.
     */
    private void loadDataSuccessReply(MyPostSet data) {
        if(mIsPullToRefreshReply)
        {
            mPullToRefreshLayout.setRefreshComplete();
        }
        if(mAdapterReply==null||mIsPullToRefreshReply||mIsFirstReply)
        {
            CommunitySearchableFooterHolder.getInstance().init(mListView, mFooterView);
            mIsPullToRefreshReply=false;
            mIsFirstReply=false;
            if(data.getInfoList()!=null&&data.getInfoList().size()>0)
            {
                mAdapterReply=new MinePostMyAdapter(getActivity(),data);
                if(mListView.getHeaderViewsCount()==0)
                {
                    mListView.addHeaderView(mHeaderView);
                }
                mListView.setAdapter(mAdapterReply);
                mListView.setVisibility(View.VISIBLE);
                mListView.setOnItemClickListener(this);//设置点击事件
                setDataNone(false);
            }else
            {
                mListView.setVisibility(View.INVISIBLE);
                mListView.setOnItemClickListener(null);
                setDataNone(true);
            }
        }else
        {
            mIsLoadMoreReply=false;
            mAdapterReply.add(data);
        }
        if(data.getInfoList()!=null&&data.getInfoList().size()>=Constants.LOAD_DATA_LIMIT_20)
        {
            mIsLastReply=false;
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_PROGRESS);
        }else
        {
            mIsLastReply=true;
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_FINAL);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The refresh flag keeps the centre progress bar hidden and makes the result replace the
        // list.
        if(mPostType==1)
        {
            mIsPullToRefresh=true;
            loadData();
        }else
        {
            mIsPullToRefreshReply=true;
            loadDataReply();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is only considered once scrolling stops, not on every scroll frame.
        if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            if(mPostType==1)
            loadhMore();
                else
            loadhMoreReply();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Asks the shared controller to stop its post request when the view is torn down.
        UserInfoController.getInstance().stopMyPost();
    }

    private void loadhMore() {
        // The header shifts list positions by one. With the header and 20 rows, the data rows take
        // positions 1 to 20, so this fires once position 19 is visible.
        if (mAdapter!=null&&mListView.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
            // Nothing is requested after a short page or while a page request is still pending.
            if (!mIsLast && !mIsLoadMore) {
                mIsLoadMore = true;
                // The next page starts after the rows already held.
                mOffset=mAdapter.getCount();
                UserInfoController.getInstance().setCallBack(createCallBack()).getPost(mUserId,mOffset,Constants.LOAD_DATA_LIMIT_20,mPostType);
            }
        }
    }
    /**
     * Does the same as loadhMore for the reply list, using its own adapter, offset and flags.
     */
    private void loadhMoreReply() {
        if (mAdapterReply!=null&&mListView.getLastVisiblePosition() >= mAdapterReply.getCount() - 1) {
            if (!mIsLastReply && !mIsLoadMoreReply) {
                mIsLoadMoreReply = true;
                mOffsetReply=mAdapterReply.getCount();
                UserInfoController.getInstance().setCallBack(createCallBack()).getPost(mUserId,mOffsetReply,Constants.LOAD_DATA_LIMIT_20,mPostType);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItemAtPosition goes through the header-aware adapter, and the tab header row was
        // added without data, so tapping it gives null and is ignored.
        MyPostSet.MyPostInfo item = (MyPostSet.MyPostInfo)parent.getItemAtPosition(position);
        if(item!=null)
        {
             Intent intent=new Intent(getActivity(), ActivityPostDetail.class);
             intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_ID,item.getPostId());
             intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_LINK,item.getPostLink());
             // The detail screen always opens at the default page.
             intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE, Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE_DEFUALT);
             startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mRefreshView)
        {
           // Retry reloads the list of the tab that is showing.
           getData();
        }else
        if(v==mRadioBtnCollect)
        {
            // Tab indexes passed to the host: 0 collect, 1 publish, 2 reply.
            interfaceMine.TabChange(0);

        }else
        if(v==mRadioBtnPublish)
        {
            interfaceMine.TabChange(1);
        }else
        if(v==mRadioBtnReply)
        {
            interfaceMine.TabChange(2);
        }
    }
    /**
     * Scrolls the content down by the footer's height while keeping the reference row in place, so
     * the footer at the bottom moves out of view. For example, a row whose top is -30 with a
     * 60-pixel footer is placed at 30.
     */
    private void hidenFooterView() {
        int index = mListView.getFirstVisiblePosition();
        // With the tab header present, child 1 is used; it always sits one position after the
        // first visible one.
        if(mListView.getHeaderViewsCount()==1)
        {
            childAt = mListView.getChildAt(1);
            index = index + 1;
        }else
        {
            childAt = mListView.getChildAt(0);
        }

        if (childAt != null) {
            if(mFooterView!=null)
            {
                int top = childAt.getTop();
                // The footer may not have been laid out yet, so it is measured here before its
                // height is read.
                CommonUtils.measureView(mFooterView);
                int viewHeight = mFooterView.getMeasuredHeight();
                mListView.setSelectionFromTop(index, top + viewHeight);
            }
        }
    }
    /**
     * The single listener for every request. It reads the fragment's flags and views directly, so
     * it must only fire while those views exist.
     */
    class CallBack extends SimpleTaskListener<SimpleSubstance>
    {
        @Override
        public void onTaskStart(String tag)
        {
            super.onTaskStart(tag);
            // The centre spinner only shows for a first load or retry; page appends and
            // pull-to-refresh have their own indicators. The retry view is hidden on every start.
            if(!mIsLoadMoreReply&&!mIsLoadMore&&!mIsPullToRefresh&&!mIsPullToRefreshReply)
            mProgressBar.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
            Logger.d(TAG,"onTaskStart");
        }
        @Override
        public void onTaskCompleted(String tag,SimpleSubstance data)
        {
            super.onTaskCompleted(tag, data);
            Logger.d(TAG,"onTaskCompleted");
            mProgressBar.setVisibility(View.GONE);
            // Results are routed by the tab that is selected when the result arrives.
            if(mPostType==1)
            loadDataSuccess((MyPostSet) data);
            else
            loadDataSuccessReply((MyPostSet) data);
        }

        @Override
        public void onTaskFailed(String tag,Exception e)
        {
            super.onTaskFailed(tag, e);
            Logger.d(TAG,"onTaskFailed");
            mProgressBar.setVisibility(View.GONE);
            // The retry view only shows when the failed request was not a page append.
            if(!mIsLoadMore&&!mIsLoadMoreReply)
                mRefreshView.setVisibility(View.VISIBLE);
            // Both list variants' flags are cleared, because the callback cannot tell which
            // request failed.
            mIsLoadMore=false;
            mIsLoadMoreReply=false;
            if(mIsPullToRefresh)
            {
                mPullToRefreshLayout.setRefreshComplete();
                mIsPullToRefresh=false;
            }
            if(mIsPullToRefreshReply)
            {
                mPullToRefreshLayout.setRefreshComplete();
                mIsPullToRefreshReply=false;
            }
            // After any failure the list is shifted so the footer leaves the screen.
            hidenFooterView();
        }

    }

}
