/*
 * Runs a post search limited to one forum, with the query typed into the action bar's SearchView
 * and a list of past queries shown while the box is empty. Submitting a query first records it in
 * the history. It then resets to page 1 and starts CommunitySearchController with fid, content and
 * page parameters. Scrolling to the bottom or tapping the footer requests the next page through
 * the same controller and CallBack. The flags isInit and isPullToMore decide whether a result
 * rebuilds the adapter or appends to it, and which views cross-fade. mRestoreBundle remembers the
 * page to fall back to when a next-page request fails. History is read and written through
 * CommunitySearchHistoryController, with HistoryCallBack registered on every call.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.SearchablePostSetSubstance;
import com.dorrorel.kc.bean.SearchablePostSubstance;
import com.dorrorel.kc.controller.CommunitySearchController;
import com.dorrorel.kc.controller.CommunitySearchHistoryController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.adapter.CommunitySearchableAdapter;
import com.dorrorel.kc.ui.holder.CommunitySearchableFooterHolder;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class FragmentCommunitySearchable extends SimpleFragment implements SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    //==================================================================================================================
    //                        Constant
    //==================================================================================================================
    public static final String TAG = FragmentCommunitySearchable.class.getSimpleName();

    /**
     * Request parameter names that buildParams fills.
     */
    private static final String TAG_CONTENT = "content";
    private static final String TAG_FID = "fid";
    private static final String TAG_PAGE = "page";

    /**
     * Key in mRestoreBundle for the page number held before a load-more request.
     */
    private static final String ARGS_PAGE = "args_page";

    /**
     * Cap on stored queries; once 20 distinct queries are kept, a new one pushes out the last
     * entry instead of growing the list.
     */
    private static final int NUM_LIMIT_HISTORY = 20;

    //==================================================================================================================
    //                        Attribute
    //==================================================================================================================
    private Bundle mRestoreBundle;

    /**
     * The submitted query, passed through CommonUtils.validStr when non-empty; it is sent as the
     * content parameter.
     */
    private String mStrContent;
    /**
     * Forum id from the "forum" argument; Bundle.getLong yields 0 when the key is missing.
     */
    private long mClubId;

    /**
     * isInit is true from submit until the first response arrives, and it forces that response to
     * rebuild the adapter. isPullToMore is true while a next-page request is in flight: it blocks
     * further load-more calls and limits UI changes to the footer.
     */
    private boolean isInit, isPullToMore;
    /**
     * Page number to request next; it starts at 1 and is reset to 1 on every submit.
     */
    private int mPageNum;

    //==================================================================================================================
    //                        UI
    //==================================================================================================================
    private MenuItem mItemSearch;
    private SearchView mSearchView;
    private ListView mListViewHistory, mListViewResult;
    /**
     * Result-list footer whose state is driven through CommunitySearchableFooterHolder; it holds
     * the text_search_more button.
     */
    private View mFooterResult;

    /**
     * "Clear history" row built from the history item layout so it looks like the other rows;
     * onClick clears the history on a click from R.id.text.
     */
    private TextView mHistoryFooter;

    private View mProgress;
    private TextView mTextNoResult;

    //==================================================================================================================
    //                        Class
    //==================================================================================================================
    private ArrayAdapter<String> mHistoryAdapter;
    private CommunitySearchableAdapter mAdapter;
    /**
     * Newest-first list of past queries; it backs the history ArrayAdapter and is replaced
     * wholesale by HistoryCallBack results.
     */
    private ArrayList<String> mHistory;
    private CallBack mCallBack;
    private HistoryCallBack mHistoryCallBack;

    //==================================================================================================================
    //                        Android
    //==================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPageNum = 1;

        // Created up front so onTaskFailed can always read ARGS_PAGE from it.
        mRestoreBundle = new Bundle();

        initReceive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_community_searchable, container, false));
        mListViewHistory = (ListView) findViewById(R.id.listview_history);
        mListViewResult = (ListView) findViewById(R.id.listview_result);
        mProgress = findViewById(R.id.progress);
        mTextNoResult = (TextView) findViewById(R.id.text_no_result);

        // Both footers are inflated without a parent because ListView attaches them itself.
        mFooterResult = View.inflate(getActivity(), R.layout.layout_community_searchalbe_result_footer, null);
        mHistoryFooter = (TextView) View.inflate(getActivity(), R.layout.item_community_search_history, null);
        mHistoryFooter.setGravity(Gravity.CENTER);
        mHistoryFooter.setTextColor(getResources().getColor(R.color.color_3ba1d9));
        mHistoryFooter.setText(R.string.text_clear_search_history);

        // Scroll events feed searchMore, which is the automatic load-more trigger.
        mListViewResult.setOnScrollListener(this);

        mListViewHistory.setOnItemClickListener(this);
        mListViewResult.setOnItemClickListener(this);
        mHistoryFooter.setOnClickListener(this);
        mFooterResult.findViewById(R.id.text_search_more).setOnClickListener(this);
        // A tap on the background layout finishes the hosting activity.
        view.findViewById(R.id.layout_searchable).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything starts hidden; HistoryCallBack or the first search reveals the right view.
        mListViewHistory.setVisibility(View.GONE);
        mListViewResult.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mTextNoResult.setVisibility(View.GONE);

        // Loads saved queries; HistoryCallBack shows the list only if it is non-empty.
        CommunitySearchHistoryController.getInstance().setCallBack(createHistoryCallBack()).query();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared search controller when the views go away, since CallBack writes to
        // these views.
        CommunitySearchController.getInstance().stop();
    }

    //==================================================================================================================
    //                        Listener
    //==================================================================================================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_searchable, menu);
        // Used below to attach the hosting activity's searchable configuration to the SearchView.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Get the SearchView and set the searchable configuration
        if (null != menu) {
            // Get the MenuItem for the action item
            mItemSearch = menu.findItem(R.id.action_search);

            if (null != mItemSearch) {
                mSearchView = (SearchView) MenuItemCompat.getActionView(mItemSearch);

                if (null != mSearchView) {
                    mSearchView.setSearchableInfo(searchManager
                            .getSearchableInfo(getActivity().getComponentName()));
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mItemSearch = menu.findItem(R.id.action_search);

        if (null != mItemSearch) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(mItemSearch);

            if (null != mSearchView) {
                // The SearchView is opened already expanded each time the menu is prepared, and
                // the query listener is attached here rather than in onCreateOptionsMenu.
                mSearchView.onActionViewExpanded();
                mSearchView.setOnQueryTextListener(this);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mStrContent = query;
        mPageNum = 1;
        // Marks a new query, so the response replaces the adapter instead of appending to an older
        // result.
        isInit = true;
        if (!TextUtils.isEmpty(mStrContent)) {
            mStrContent = CommonUtils.validStr(mStrContent);
        }

        // The query is recorded in history before the request goes out, whether or not the search
        // later succeeds.
        keepHistory();

        CommunitySearchController.getInstance()
                .setCallBack(createCallBack())
                .setAjaxParams(buildParams())
                .start();

        // 隐藏软键盘
        CommonUtils.hideSoftKeyboard(getActivity(), mSearchView);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the box does anything here, and only when history exists: history is
        // shown, results and the no-result text are hidden. Other typing waits for submit.
        if (TextUtils.isEmpty(newText)) {
            if (null != mHistory && mHistory.size() != 0) {
                AnimationUtils.crossFadeCompat(getActivity(), mListViewHistory, true);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewResult, false);
                AnimationUtils.crossFadeCompat(getActivity(), mTextNoResult, false);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (parent == mListViewResult) {
            // instanceof already rejects null, so the item is known to be a post row and not a
            // footer.
            if (null != item && item instanceof SearchablePostSubstance) {
                SearchablePostSubstance post = (SearchablePostSubstance) item;
                Intent intent = new Intent(getActivity(), ActivityPostDetail.class);
                // Opens the post detail screen at its default page, with the post's id and link.
                intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_ID, post.getId());
                intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_LINK, post.getLink());
                intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE,
                        Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE_DEFUALT);
                startActivity(intent);
            }

        } else if (parent == mListViewHistory) {
            if (null != item && item instanceof String) {
                String strLastSearch = (String) item;
                if (null != mSearchView) {
                    // Passing true submits at once, which re-runs onQueryTextSubmit and moves that
                    // query to the top of the history.
                    mSearchView.setQuery(strLastSearch, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text:
                // HistoryCallBack receives the result of the clear; an empty list clears the
                // adapter and fades the history out.
                CommunitySearchHistoryController.getInstance().setCallBack(createHistoryCallBack()).clear();
                break;

            case R.id.text_search_more: {
                searchMore();
                break;
            }

            // 返回
            case R.id.layout_searchable: {
                getActivity().finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollstate) {
        // Fires whenever scrolling stops; searchMore itself checks that the last row is visible.
        if (scrollstate == SCROLL_STATE_IDLE) {
            searchMore();
        }

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    //==================================================================================================================
    //                        Callback
    //==================================================================================================================
    private class HistoryCallBack extends SimpleTaskListener<ArrayList<String>> {

        @Override
        public void onTaskCompleted(String tag, ArrayList<String> data) {
            super.onTaskCompleted(tag, data);
            // Whatever list the controller returns becomes mHistory, so keepHistory works on it
            // next time.
            mHistory = data;
            if (null != data && data.size() != 0) {
                initHistoryView(data);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewHistory, true);
            } else {
                // Empty history only hides the list if an adapter was ever built; otherwise the
                // list was never shown.
                if (null != mHistoryAdapter) {
                    mHistoryAdapter.clear();
                    AnimationUtils.crossFadeCompat(getActivity(), mListViewHistory, false);
                }
            }
        }
    }

    private class CallBack extends SimpleTaskListener<SearchablePostSetSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // During load-more only the footer changes state and the results stay visible; a first
            // page shows progress and hides both lists.
            if (isPullToMore) {
                CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_PROGRESS);
            } else {
                AnimationUtils.crossFadeCompat(getActivity(), mProgress, true);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewHistory, false);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewResult, false);
            }
            AnimationUtils.crossFadeCompat(getActivity(), mTextNoResult, false); // 每次设置mTextNoResult消失
        }

        @Override
        public void onTaskCompleted(String tag, SearchablePostSetSubstance data) {
            super.onTaskCompleted(tag, data);
            if (!isPullToMore) {
                AnimationUtils.crossFadeCompat(getActivity(), mProgress, false);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewHistory, false);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewResult, true);
            }

            // add picks rebuild or append from isInit, so both flags are cleared only after it
            // runs.
            add(data);
            isInit = false;
            isPullToMore = false;
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            // A failed first page goes back to the history list.
            if (!isPullToMore) {
                AnimationUtils.crossFadeCompat(getActivity(), mProgress, false);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewHistory, true);
                AnimationUtils.crossFadeCompat(getActivity(), mListViewResult, false);
            } else {
                // A failed next page keeps the same first row but moves it down by the footer's
                // measured height; for example, a top of -10 with a 60 px footer gives 50.
                int index = mListViewResult.getFirstVisiblePosition();
                View itemView = mListViewResult.getChildAt(0);
                if (null != itemView) {
                    int top = itemView.getTop();
                    CommonUtils.measureView(mFooterResult);
                    int offset = mFooterResult.getMeasuredHeight();
                    mListViewResult.setSelectionFromTop(index, top + offset);
                }
            }
            // Rolls back to the page saved in searchMore; for example, a failed request for page 3
            // restores 2, so the next attempt asks for 3 again.
            mPageNum = mRestoreBundle.getInt(ARGS_PAGE);
            isInit = false;
            isPullToMore = false;
        }
    }


    //==================================================================================================================
    //                        Method
    //==================================================================================================================
    private void initReceive() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mClubId = bundle.getLong("forum");
        }
    }

    /**
     * One CallBack for every search request, so start and load-more share it.
     */
    private CallBack createCallBack() {
        if (null == mCallBack) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    private HistoryCallBack createHistoryCallBack() {
        if (null == mHistoryCallBack) {
            mHistoryCallBack = new HistoryCallBack();
        }
        return mHistoryCallBack;
    }

    /**
     * All values are sent as strings; for example, forum 12, query "abc" and page 2 give fid=12,
     * content=abc, page=2.
     */
    private AjaxParams buildParams() {
        AjaxParams params = new AjaxParams();
        params.put(TAG_FID, String.valueOf(mClubId));
        params.put(TAG_CONTENT, mStrContent);
        params.put(TAG_PAGE, String.valueOf(mPageNum));
        return params;
    }

    /**
     * Builds a fresh adapter and resets the footer holder for a new query. A final page marks the
     * adapter final and sets footer state 2; otherwise state 5. An empty result also shows the
     * no-result text.
     */
    private void init(SearchablePostSetSubstance post) {
        CommunitySearchableFooterHolder.getInstance().init(mListViewResult, mFooterResult);
        mAdapter = new CommunitySearchableAdapter(getActivity(), post);
        mListViewResult.setAdapter(mAdapter);

        if (post.isFinal()) {
            mAdapter.setFinal();
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.GONE);
        } else {
            CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_PROGRESS);
        }

        if (post.size() == 0) {
            mTextNoResult.setText(getString(R.string.text_no_result));
            AnimationUtils.crossFadeCompat(getActivity(), mTextNoResult, true);
        }
    }

    /**
     * Appends only when an adapter exists and the data is not the first page of a new query; any
     * other case rebuilds through init. A final page here sets footer state 4 rather than the 2
     * that init uses.
     */
    private void add(SearchablePostSetSubstance news) {
        if (null != mAdapter && !isInit) {
            mAdapter.add(news);

            if (news.isFinal()) {
                mAdapter.setFinal();
                CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_FINAL);
            } else {
                CommunitySearchableFooterHolder.getInstance().set(CommunitySearchableFooterHolder.VISIBLE_PROGRESS);
            }

        } else {
            init(news);
        }
    }

    private void searchMore() {
        if (null != mAdapter && mListViewResult.getLastVisiblePosition() >= mAdapter.getCount() - 1) { //当停止滚动时，且是最后一行，则接着搜索
            // The isPullToMore check keeps repeated idle scrolls or footer taps from sending the
            // same page twice.
            if (!mAdapter.isFinal() && !isPullToMore) { //当没有加载到底且没有拉动情况下，接着加载
                // The current page is saved before the increment so onTaskFailed can restore it;
                // for example, 1 is saved and page 2 is requested.
                mRestoreBundle.putInt(ARGS_PAGE, mPageNum);
                mPageNum++;
                isPullToMore = true;
                CommunitySearchController.getInstance()
                        .setCallBack(createCallBack())
                        .setAjaxParams(buildParams())
                        .start();
            }
        }
    }

    /**
     * Keeps mHistory newest-first and mirrors each change to the controller. A new query under the
     * cap goes to the front through add. A query already present moves to the front through
     * update. A new query at 20 entries drops the last one and goes through replace(old, new). The
     * history view is rebuilt afterwards in every case.
     */
    private void keepHistory() {
        String oldStr = null;
        if (null == mHistory) {
            mHistory = new ArrayList<String>();
        }

        if (!mHistory.contains(mStrContent) && mHistory.size() < NUM_LIMIT_HISTORY) {
            mHistory.add(0, mStrContent);
            CommunitySearchHistoryController.getInstance().setCallBack(createHistoryCallBack()).add(mStrContent);
        } else {
            if (mHistory.contains(mStrContent)) {
                mHistory.remove(mStrContent);
            } else {
                oldStr = mHistory.remove(mHistory.size() - 1);
            }
            mHistory.add(0, mStrContent);
            if (oldStr == null) {
                CommunitySearchHistoryController.getInstance().setCallBack(createHistoryCallBack()).update(mStrContent);
            } else {
                CommunitySearchHistoryController.getInstance().setCallBack(createHistoryCallBack()).replace(oldStr, mStrContent);
            }
        }
        initHistoryView(mHistory);
    }

    private void initHistoryView(ArrayList<String> history) {
        // A new adapter over the same list each time, so it reflects the list's current order.
        mHistoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_community_search_history, history);
        // The footer count check adds the clear row only once; it is added before setAdapter,
        // which older platform versions require for footers.
        if (mListViewHistory.getFooterViewsCount() == 0) {
            mListViewHistory.addFooterView(mHistoryFooter);
        }
        mListViewHistory.setAdapter(mHistoryAdapter);
    }
}
