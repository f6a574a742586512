/*
 * Shows one forum post inside a WebView, with native paging, favouriting, replying, sharing and a
 * page picker wrapped around the page. A post-detail request through the shared
 * PostDetailController singleton returns the post's author, forum id, page count and favourite
 * state, and only that result triggers loading the page URL in the WebView. Links tapped in the
 * page are intercepted by MyWebViewClient and turned into native screens: profile, image atlas,
 * another post, reply, event sign-up, voting, or a generic web screen. mRestoreBundle carries the
 * reply arguments and the "scroll to bottom after reload" flag. That flag is set by
 * onActivityResult, read when detail data arrives, and cleared in onPageFinished.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.AtlasSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.PostDetailInfoSubstance;
import com.dorrorel.kc.bean.PostDetailInfoType;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.PostDetailController;
import com.dorrorel.kc.interfaces.InterfacePostDetail;
import com.dorrorel.kc.task.GetPostDetailForCollectionTask;
import com.dorrorel.kc.task.GetPostDetailTask;
import com.dorrorel.kc.task.SetCollectTask;
import com.dorrorel.kc.task.TouPiaoTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityAtlas;
import com.dorrorel.kc.ui.ActivityEventApply;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.ActivityWebView;
import com.dorrorel.kc.ui.adapter.PostDetailDropDownAdapter;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.HttpRequestParser;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.NetUtils;
import com.dorrorel.kc.utils.anim.SimpleAnimationAdapter;
import com.dorrorel.kc.utils.share.weibo.KcWeibo;
import com.dorrorel.kc.utils.share.weibo.ShareCallBack;
import com.dorrorel.kc.utils.share.weibo.WeiboUtils;
import com.dorrorel.kc.utils.share.weixin.KcWeixin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 贴子详情界面
 */
public class FragmentPostDetail extends SimpleFragment implements View.OnClickListener, InterfacePostDetail,
		ActionBar.OnNavigationListener,ShareCallBack {
	public static final String TAG = FragmentPostDetail.class.getSimpleName();// TAG
	
	/**
	 * Key in mRestoreBundle for what to do after the next reload. Bundle.getInt returns 0 when the
	 * key was never set, and 0 is neither ACTION_DEFAULT nor ACTION_BOTTOM, so that case also
	 * means "no scroll".
	 */
	public static final String ARGS_ACTION = "action";//跳转时页面行为
	public static final int ACTION_DEFAULT = -1;
	public static final int ACTION_BOTTOM = 1;

	private WebView mWebView;
	private ProgressBar mProgressBar;// 刷新的进度
	private View mRefresh;// 刷新框
	private ImageView mIvReply,mIvCollection;// 底栏回复、收藏图标
	private ImageView mIvLast,mIvNext;// 翻页左右图标
	private TextView mTvPage;// 当前页显示
	private LinearLayout mLlBottom;// 底栏
	private LinearLayout mLlSelectPageContent;//选择页浮层内容区
	private ImageView mIvMark;//选择页背景

	private String mPostLink;// 帖子地址
	private long mPostId;// 贴子ID
	private int mPostType;// 贴子类型

	private KcWeibo mWeibo;// 微博
	private KcWeixin mWeixin;// 微信
	private AlertDialog mShareDialog;

	/**
	 * Starts at 1 so the paging buttons report a single page until the detail response sets the
	 * real count from getPage().
	 */
	private int mTotalPageNum = 1;
	private int mCurrentPage;
	/**
	 * Shared argument bundle. It starts with post_id and later gains post_author, forum_id,
	 * post_type and reply_url; replyPost sends it as the reply screen's extras. It also holds the
	 * ARGS_ACTION flag, which the detail callback and onPageFinished both read.
	 */
	private Bundle mRestoreBundle = new Bundle();

	/**
	 * 从帖子详情数据类中获得
	 */
	private PostDetailInfoSubstance mPostDetail;
	// 是否收藏了
	private boolean mIsCollected;

	/**
	 * Sign-up parameters taken from the last tapped sign-up link and sent to the apply screen.
	 */
	private String applyTid;
	private String applyFid;
	private String applyIsNeedPhone;

	/**
	 * Stays null until onActivityCreated runs initDropDown; onNavigationItemSelected checks for
	 * null and ignores events fired before then.
	 */
	private PostDetailDropDownAdapter dropDownAdapter;
	// 首次选中由安装下拉列表触发，保留传入的页码和类型
	private boolean mNavigationStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		mPostId = bundle.getLong(Constants.POST_KEY_TYPE.KEY_POST_ID);
		mPostLink = bundle.getString(Constants.POST_KEY_TYPE.KEY_POST_LINK);
		mPostType = bundle.getInt(Constants.POST_KEY_TYPE.KEY_POST_TYPE);
		
		// The page arrives as a string. Null, empty and the literal text "null" all fall back to
		// page 1; any other value is parsed as the starting page.
		String pageString = bundle.getString(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE);
		if(pageString != null && !"".equals(pageString) && !"null".equals(pageString)){
			mCurrentPage = Integer.parseInt(pageString);
		} else {
			mCurrentPage = 1;
		}
		
		// Seeds the reply arguments with the post id so a reply can be opened before any detail
		// data has arrived.
		mRestoreBundle.putLong("post_id", mPostId);

		MobclickAgent.onEvent(getActivity(), "chakantiezi");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");

		View v = setContentView(inflater.inflate(R.layout.fragment_post_detail, container, false));
		initView();

		return v;
	}

	/**
	 * Runs after the view exists. The drop-down needs the host activity's support ActionBar, and
	 * the share helpers need the activity to register with.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDropDown();

		mWeibo = WeiboUtils.initWeibo(this);// 分享到微博

		mWeixin = new KcWeixin();
		mWeixin.register(getActivity());
	}

	/**
	 * Binds the layout's views and routes every clickable one to onClick, which tells them apart
	 * by identity. It then sets up the WebView so its link handling goes through MyWebViewClient.
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview_post_detail);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_post_detail);
		mRefresh = findViewById(R.id.refresh_post_detail);
		mIvReply = (ImageView) findViewById(R.id.iv_reply_post_detail);
		mIvCollection = (ImageView) findViewById(R.id.iv_collect_post_detail);
		mIvLast = (ImageView) findViewById(R.id.iv_left_post_detail);
		mIvNext = (ImageView) findViewById(R.id.iv_right_post_detail);
		mTvPage = (TextView) findViewById(R.id.tv_page_num_post_detail);
		
		mLlSelectPageContent = (LinearLayout) findViewById(R.id.ll_select_page_content);
		mIvMark = (ImageView) findViewById(R.id.iv_select_page_mark);
		mLlBottom = (LinearLayout) findViewById(R.id.bottom_post_detail);
		
		mIvReply.setOnClickListener(this);
		mIvCollection.setOnClickListener(this);
		mIvLast.setOnClickListener(this);
		mIvNext.setOnClickListener(this);
		mTvPage.setOnClickListener(this);
		mIvMark.setOnClickListener(this);
		mRefresh.setOnClickListener(this);

		WebSettings mWebSettings = mWebView.getSettings();
		// JavaScript has to be on for the post page's own scripts. Wide viewport plus overview
		// mode makes the page fit the screen width on first load.
		mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);  
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        /**
         * 针对当前页面内容，适当放大。
         */
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * 获取贴子内容
	 */
	private void getData() {
		// Each request installs a fresh CallBack on the singleton controller. Responses come back
		// through CallBack, and a completed detail request is what finally calls load().
		PostDetailController.getInstance().setCallBack(new CallBack()).getPostDetailInfo(mPostId, mPostType);
	}

	/**
	 * Rebuilds the URL on every call, so it always uses the current page, type, login cookie and
	 * network kind.
	 */
	private void load() {
		if (mWebView != null) {
			Logger.d(TAG, "帖子链接：" + getWebUrl());
			mWebView.loadUrl(getWebUrl());
		}
	}
	/**
	 * 跳到具体楼层
	 * @param floor
	 */
	private void loadWithAnchor(String floor) {
		if (mWebView != null) {
			// Adds a random number between 0 and 9999 to the query before the anchor fragment, so
			// the URL differs from the previous one even when the page and floor are the same.
			mWebView.loadUrl(getWebUrl() + "&" + new Random().nextInt(10000) + "#anchor" + floor);
		}
	}

	/**
	 * 获取网页地址
	 * 
	 * @return
	 */
	private String getWebUrl() {
		// Runs before every page URL is built. When logged in, it writes the login cookie for the
		// post link into the WebView cookie store. Otherwise it clears all WebView cookies, so a
		// logged-out user never sees the page as a past session.
		if (LoginInfoUtils.getCookie() != null && !"".equals(LoginInfoUtils.getCookie())) {
			// 同步cookies
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(mPostLink, LoginInfoUtils.getCookie());
			CookieSyncManager.getInstance().sync();
		} else {
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}

		// Example: with page 2, type 1 on Wi-Fi, the post link gets
		// "&p=2&type=1&network=wifi&deviceType=android&themeType=white&from=kc" appended. Any
		// non-Wi-Fi connection is reported as "3g".
		String network = NetUtils.isWifi() ? "wifi" : "3g";
		return String.format(mPostLink + "&p=%1$s&type=%2$s&network=%3$s&deviceType=android&themeType=white&from=kc",
				mCurrentPage, mPostType, network);
	}

	@Override
	public void onClick(View v) {
		// The generic post-author label replaces any floor author left from an earlier quote
		// reply, so this reply targets the post itself.
		if (v == mIvReply) {// 回复
			MobclickAgent.onEvent(getActivity(), "huifuzhuti");
			mRestoreBundle.putString("post_author", getString(R.string.text_post_author));
			replyPost();
		} else if (v == mIvCollection) {// 收藏
			MobclickAgent.onEvent(getActivity(), "shoucangtiezi");
			if (LoginInfoUtils.isLoggedIn()) {
				// The request action comes from the cached mIsCollected state. The SetCollectTask
				// response flips that state only when its status is 1.
				String action = mIsCollected ? "delete" : "add";
				PostDetailController.getInstance().setCallBack(new CallBack()).setCollect(mPostId, action);
			} else {
				// Request code 1020 makes onActivityResult re-fetch only the favourite state after
				// login. The user must tap again to actually favourite the post.
				login(Constants.CODE.REQUEST_CODE_POST_DETAIL_TO_LOGIN_BY_COLLECT);
			}
		} else if (v == mIvLast) {// 上一页
			MobclickAgent.onEvent(getActivity(), "tiezifanye");
			// Checks run in order: a single page, then already on the first page, then the network
			// check; a page change happens only when all three pass. For example, with 3 pages on
			// page 1 the "already first page" toast is shown.
			if (mTotalPageNum == 1) {
				Toast.makeText(getActivity(), R.string.text_only_one_page_post_main, Toast.LENGTH_LONG).show();
			} else if (mCurrentPage == 1) {
				Toast.makeText(getActivity(), R.string.text_already_first_page_post_main, Toast.LENGTH_LONG).show();
			} else {
				if(NetUtils.checkConnection()){
					toLastPage();
				}
			}
		} else if (v == mIvNext) {// 下一页
			MobclickAgent.onEvent(getActivity(), "tiezifanye");
			if (mTotalPageNum == 1) {
				Toast.makeText(getActivity(), R.string.text_only_one_page_post_main, Toast.LENGTH_LONG).show();
			} else if (mCurrentPage == mTotalPageNum) {
				Toast.makeText(getActivity(), R.string.text_already_last_page_post_main, Toast.LENGTH_LONG).show();
			} else {
				if(NetUtils.checkConnection()){
					toNextPage();
				}
			}
		} else if(v == mTvPage){//显示选择页
			// This is false only when current and total pages are both 1. In that case the page
			// counter does nothing.
			if(mCurrentPage != mTotalPageNum || mCurrentPage != 1){//只有一页不给点
				if(NetUtils.checkConnection()){
					showSelectPage();
				}
			}
		} else if (v == mIvMark) {// 点击遮罩层
			if(mIvMark.getVisibility() == View.VISIBLE){
				hideFragment(FragmentPostDetailSelectPage.TAG);
			}
		}else if(v == mRefresh) {
			getData();
		}
	}
	/**
	 * 显示／隐藏选择页
	 */
	private void showSelectPage(){
		// Works as a toggle keyed by the child fragment's tag: if the picker exists it animates
		// out, otherwise it slides in with the current and total page. Exceptions from the
		// fragment transaction are only printed.
		try {
			FragmentManager fragmentManager = getChildFragmentManager();
			Fragment frg = fragmentManager.findFragmentByTag(FragmentPostDetailSelectPage.TAG);
			if(frg != null){
				Logger.d(TAG, "隐藏浮层-");
				hideFragment(FragmentPostDetailSelectPage.TAG);
				hideInput();
			} else {
				Logger.d(TAG, "显示浮层-");
				Animation animIn = AnimationUtils.loadAnimation(getActivity(),
						R.anim.translation_fragment_comment_in);
				
				mLlSelectPageContent.startAnimation(animIn);
				
				Bundle bundle = new Bundle();
				bundle.putInt("currPage", mCurrentPage);
				bundle.putInt("totalPage", mTotalPageNum);
				
				// The picker reports back through onSelectPageConfirm and onSelectPageCancel on
				// this fragment.
				FragmentPostDetailSelectPage fg = FragmentPostDetailSelectPage.newInstance(bundle, this);
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.ll_select_page_content, fg, FragmentPostDetailSelectPage.TAG);
				fragmentTransaction.commit();
				showLostResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 隐藏浮层
	 * @param fragmentTag Fragment标识
	 */
	public void hideFragment(final String fragmentTag){
		// Animates the picker area out and removes the tagged child fragment only once the
		// animation ends, then fades out the dimming mask.
		Animation animOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translation_fragment_comment_out);
		animOut.setAnimationListener(new SimpleAnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// Locks the layout height to the height measured at the end of the animation
				// before the fragment is removed.
				int currentHeight = mLlSelectPageContent.getHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlSelectPageContent.getLayoutParams();
				params.height = currentHeight;// 记录动画结束时内容栏高度
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment frg =  fragmentManager.findFragmentByTag(fragmentTag);
				fragmentTransaction.remove(frg);
				fragmentTransaction.commit();
				hideLostResume();
			}
		});
		mLlSelectPageContent.startAnimation(animOut);
	}
	/**
	 * 展示失去焦点布局
	 */
	private void showLostResume(){
		Animation animIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.android_fade_in);
		// The mask becomes visible but stays unclickable while fading in. A tap during the
		// animation therefore cannot start hideFragment while the picker is still being added.
		animIn.setAnimationListener(new SimpleAnimationAdapter(){
			@Override
			public void onAnimationStart(Animation animation) {
				if(mIvMark.getVisibility() == View.GONE){
					mIvMark.setVisibility(View.VISIBLE);
				}
				mIvMark.setClickable(false);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				mIvMark.setClickable(true);
			}
		});
		mIvMark.startAnimation(animIn);
	}
	/**
	 * 隐藏失去焦点布局
	 */
	private void hideLostResume(){
		// The mask is made unclickable for the fade-out and set to GONE at the end. Its
		// clickability comes back only after it has gone, so it cannot be tapped again
		// mid-animation.
		Animation animOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.android_fade_out);
		animOut.setAnimationListener(new SimpleAnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
				mIvMark.setClickable(false);
			};
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mIvMark.getVisibility() == View.VISIBLE){
					mIvMark.setVisibility(View.GONE);
				}
				mIvMark.setClickable(true);
			}
		});
		mIvMark.startAnimation(animOut);
	}
	/**
	 * 上一页
	 */
	private void toLastPage() {
		// Clamped at page 1. onClick has already ruled out the first page, so this is a second
		// guard; the label and reload happen either way.
		if (mCurrentPage > 1)
			mCurrentPage--;

		mTvPage.setText(mCurrentPage + "/" + mTotalPageNum);
		load();
	}

	/**
	 * 下一页
	 */
	private void toNextPage() {
		if (mCurrentPage < mTotalPageNum)
			mCurrentPage++;

		mTvPage.setText(mCurrentPage + "/" + mTotalPageNum);
		load();
	}

	/**
	 * 销毁视图
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The controller is a shared singleton. Stopping it here stops work whose callbacks would
		// otherwise touch this fragment's views after they are destroyed.
		PostDetailController.getInstance().stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1020 means login for favourite, 1021 login for vote, 1025 login for
		// sign-up, 1024 sign-up finished and 1026 reply finished. Login results are checked
		// against the actual login state, not the result code.
		if (requestCode == Constants.CODE.REQUEST_CODE_POST_DETAIL_TO_LOGIN_BY_COLLECT) {// 登录之后收藏
			if (LoginInfoUtils.isLoggedIn()) {
				PostDetailController.getInstance().setCallBack(new CallBack()).getPostDetailInfoForCollection(mPostId, mPostType);
			}
		} else if (requestCode == Constants.CODE.REQUEST_CODE_POST_DETAIL_TO_LOGIN_BY_TOUPIAO) {// 登录之后投票
			if (LoginInfoUtils.isLoggedIn()) {
				// After logging in to vote, the page reloads from page 1 so the poll shows up with
				// the new login cookie.
				mCurrentPage = 1;
				load();
			}
		} else if (requestCode == Constants.CODE.REQUEST_CODE_FROM_POST_DETAIL_TO_LOGIN_EVENT_APPLY) {// 登录之后报名
			if (LoginInfoUtils.isLoggedIn()) {
				getData();
			}
		} else if (requestCode == Constants.CODE.REQUEST_CODE_FROM_POST_DETAIL_TO_EVENT_APPLY) {// 报名完成
			// A sign-up counts as done only when the returned intent has the "submit" extra set to
			// true. A null intent counts as no sign-up.
			boolean applySuccess = data != null && data.getBooleanExtra("submit", false);
			if (applySuccess) {
				load();
			}
		} else if (requestCode == 1026) {// 回复完成
			if (resultCode == Activity.RESULT_OK) {
				// A successful reply sets the bottom flag before re-fetching. The detail callback
				// then jumps to the new last page, and onPageFinished scrolls down to the new
				// reply.
				mRestoreBundle.putInt(ARGS_ACTION, ACTION_BOTTOM);
				getData();
			}
		} 
	}

	/**
	 * 跳到页数
	 * @param index 要跳到的页数
	 */
	@Override
	public void onSelectPageConfirm(int index) {
		// The picker is showing at this point, so showSelectPage closes it. The chosen page is
		// then applied and loaded without another detail request.
		showSelectPage();
		mCurrentPage = index;
		mTvPage.setText(mCurrentPage+"/"+mTotalPageNum);
		load();
		hideInput();
	}
	/**
	 * 隐藏键盘
	 */
	private void hideInput(){
		Logger.d("键盘", "隐藏键盘");
		// Uses the page counter's window token only to reach the window; this closes any keyboard
		// the picker opened.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTvPage.getWindowToken(), 0);
	}
	@Override
	public void onSelectPageCancel() {
		showSelectPage();
	}

	/**
	 * 跳转到个人中心
	 * @param url 网页链接地址
	 */
	private void goToPersonalCenter(String url) {
		Intent intent = new Intent(getActivity(), ActivityFragmentContainerSimple.class);
		String className = FragmentMine.class.getName();
		intent.putExtra("class_name", className);
		Bundle bundle = new Bundle();
		// The uid is everything after the last '='. For example "...&uid=123" gives "123"; a URL
		// with no '=' gives the whole URL, since lastIndexOf returns -1.
		String uid = url.substring(url.lastIndexOf("=") + 1, url.length());
		// A case-insensitive match with the logged-in uid opens the user's own profile mode; any
		// other uid opens the other-user mode.
		if (LoginInfoUtils.getUid().equalsIgnoreCase(uid)) {
			bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
		} else {
			bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_OTHER);
		}
		bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, uid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	private void login(int loginTypeRequestCode) {
		Intent intent = new Intent(getActivity(), ActivityFragmentContainer.class);
		String className = FragmentLogin.class.getName();
		intent.putExtra("class_name", className);
		Bundle bundle = new Bundle();
		// The login screen is told login_type 2. The caller's request code decides what
		// onActivityResult does after it returns.
		bundle.putInt("login_type", Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, loginTypeRequestCode);
	}

	/**
	 * 设置收藏状态
	 */
	private void setCollectionStatus() {
		// Needs mPostDetail to be set. This re-enables the favourite icon that onTaskStart turned
		// off, and syncs mIsCollected with the server's state.
		mIvCollection.setClickable(true);// 设置收藏后可点击
		if (mPostDetail.isCollectted()) {
			mIsCollected = true;
			mIvCollection.setImageResource(R.drawable.image_collected_selector);
		} else {
			mIsCollected = false;
			mIvCollection.setImageResource(R.drawable.image_uncollected_selector);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Logger.i(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.fragment_post_detail, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Logger.i(TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the host activity and consumes the event. Share opens the dialog and then
		// still passes the item to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		case R.id.action_share:
			share();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化下拉列表
	 */
	private void initDropDown() {
		String[] typeStrings = getResources().getStringArray(R.array.post_type_list);
		List<PostDetailInfoType> typeList = new ArrayList<PostDetailInfoType>();
		// Each entry's type id is its index in the string array, so the array order must match the
		// type values the server expects.
		for (int i = 0; i < typeStrings.length; i++) {
			PostDetailInfoType type = new PostDetailInfoType();
			type.setTypeName(typeStrings[i]);
			type.setTypeId(i);
			typeList.add(type);
		}
		setDropDownList();
		dropDownAdapter = new PostDetailDropDownAdapter(getActivity(), typeList);
		getSupportActionBar().setListNavigationCallbacks(dropDownAdapter, this);
	}

	/**
	 * 设置下拉列表
	 */
	private void setDropDownList() {
		ActionBar actionBar = getSupportActionBar();
		// The ActionBar is switched to list navigation only once. This keeps repeat calls from
		// resetting the title and logo settings.
		if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}

	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		if(dropDownAdapter!=null){
			PostDetailInfoType item = dropDownAdapter.getItem(position);
			// Type 0 and every other type log different analytics events. A type change always
			// restarts from page 1 and fetches the post again for the new type.
			if (mNavigationStarted) {
				mPostType = item.getTypeId();
			}
			if (mPostType == 0) {
				MobclickAgent.onEvent(getActivity(), "zhikanlouzhu");
			} else {
				MobclickAgent.onEvent(getActivity(), "quanbuneirong");
			}
			if (mNavigationStarted) {
				mCurrentPage = 1;
			}
			mNavigationStarted = true;
			getData();
			
			dropDownAdapter.setSelected(position);
		}
		// Returning false reports the selection as not handled to the ActionBar; the adapter's own
		// selected state is set just above.
		return false;
	}

	/**
	 * 回复帖子
	 */
	private void replyPost() {
		Intent intent = new Intent(getActivity(), ActivityFragmentContainer.class);
		String className = FragmentReplyPost.class.getName();
		intent.putExtra("class_name", className);
		// post_type 2 is sent to the reply screen for both whole-post and floor replies.
		// Intent.putExtras copies the bundle's current entries at this point.
		mRestoreBundle.putInt("post_type", 2);
		intent.putExtras(mRestoreBundle);
		startActivityForResult(intent, 1026);

		// Clears the quote URL after starting the reply screen, so a later reply to the whole post
		// doesn't carry an old floor quote.
		mRestoreBundle.putString("reply_url", null);
	}

	/**
	 * 添加参数，包括作者、版块id
	 */
	private void initArguments() {
		// Refreshed from every detail response, so the reply screen gets the current author and
		// forum id.
		mRestoreBundle.putString("post_author", mPostDetail.getAuthor());
		mRestoreBundle.putLong("forum_id", mPostDetail.getForumId());
	}

	/**
	 * 滚动到底部
	 */
	private void scrollToBottom() {
		// Measures the WebView to get the full content height. It then scrolls so the last screen
		// is showing: with 3000 measured and an 800-pixel view, it scrolls to y = 2200.
		CommonUtils.measureView(mWebView);
        int totalHeight = mWebView.getMeasuredHeight();
	    mWebView.scrollTo(0, totalHeight - mWebView.getHeight());
	}
	
	//回调接口
	class CallBack extends SimpleTaskListener<SimpleSubstance>{
		/**
		 * Dispatches on the task tag, because one listener type handles detail, favourite-only
		 * detail, favourite toggle and vote tasks.
		 */
		@Override
		public void onTaskStart(String taskTag) {
			super.onTaskStart(taskTag);
			
			if (GetPostDetailTask.TAG.equalsIgnoreCase(taskTag)) {// 帖子详情
				mProgressBar.setVisibility(View.VISIBLE);
				mRefresh.setVisibility(View.GONE);
				// The favourite icon stays disabled until detail data arrives, since mIsCollected
				// is unknown until then. The bottom bar stays hidden until onPageFinished.
				mIvCollection.setClickable(false);// 请求数据前不可点击，请求到才可以点击
				mLlBottom.setVisibility(View.GONE);
			}
			if (GetPostDetailForCollectionTask.TAG.equalsIgnoreCase(taskTag)) {// 帖子详情----收藏的快速请求
				mIvCollection.setClickable(false);// 请求数据前不可点击，请求到才可以点击
			}
			if (SetCollectTask.TAG.equalsIgnoreCase(taskTag)) {// 收藏
				mProgressBar.setVisibility(View.VISIBLE);
			}
			if(TouPiaoTask.TAG.equalsIgnoreCase(taskTag)){//投票
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
		}
		
		@Override
		public void onTaskCompleted(String taskTag, SimpleSubstance data) {
			super.onTaskCompleted(taskTag, data);
			
			if (GetPostDetailTask.TAG.equalsIgnoreCase(taskTag)) {// 获取帖子详情完成
				mProgressBar.setVisibility(View.GONE);
				mPostDetail = (PostDetailInfoSubstance) data;
				initArguments();// 更新参数，包括作者、版块id

				mTotalPageNum = mPostDetail.getPage();// 设置总页数
				// Total pages come from getPage(). When the bottom flag is set, the current page
				// also becomes that last page; for example, after a reply in a 5-page post the
				// page loads as 5/5.
				int action = mRestoreBundle.getInt(ARGS_ACTION);
				//控制跳到底部
				if (action == ACTION_BOTTOM) {
					mCurrentPage = mPostDetail.getPage();
				}
				mTvPage.setText(mCurrentPage + "/" + mTotalPageNum);
				setCollectionStatus();// 设置收藏状态
				load();// 加载网页
			} else if (GetPostDetailForCollectionTask.TAG.equalsIgnoreCase(taskTag)) {// 帖子详情-----收藏的快速请求完成
				mPostDetail = (PostDetailInfoSubstance) data;
				initArguments();// 更新参数，包括作者、版块id
				setCollectionStatus();// 设置收藏状态
			} else if (SetCollectTask.TAG.equalsIgnoreCase(taskTag)) {// 加入／取消收藏的响应，更新ui状态
				mProgressBar.setVisibility(View.GONE);
				int status = data.getStatus();
				// Only status 1 flips the icon and mIsCollected. The server message is shown as a
				// toast whether it worked or not.
				if (status == 1) {// 成功
					if (mIsCollected) {// 已收藏，取消收藏
						mIsCollected = false;
						mIvCollection.setImageResource(R.drawable.image_uncollected_selector);
					} else {// 未收藏，去收藏
						mIsCollected = true;
						mIvCollection.setImageResource(R.drawable.image_collected_selector);
					}
				}
				ComponentUtils.showToast(getActivity(), data.getMessage(),Toast.LENGTH_SHORT);
			} else if(TouPiaoTask.TAG.equalsIgnoreCase(taskTag)){//投票的响应
				mProgressBar.setVisibility(View.GONE);
				// A successful vote reloads page 1 but leaves the total page count unchanged; a
				// failed vote only shows the server message.
				if(data.getStatus() == 1){
					mCurrentPage = 1;//投完票跳到首页
					load();
				} else {
					ComponentUtils.showToast(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		}
		
		@Override
		public void onTaskFailed(String taskTag, Exception data) {
			super.onTaskFailed(taskTag, data);
			
			// Only a failed main detail request swaps the WebView for the refresh box. Tapping the
			// refresh box calls getData again.
			if (GetPostDetailTask.TAG.equalsIgnoreCase(taskTag)) {// 获取帖子详情失败，显示刷新按钮
				mProgressBar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
			if (SetCollectTask.TAG.equalsIgnoreCase(taskTag)) {// 收藏的响应
				mProgressBar.setVisibility(View.GONE);
			}
			if(TouPiaoTask.TAG.equalsIgnoreCase(taskTag)){//投票的响应
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}
	//查看图片
	private void toAtlas(AtlasSubstance substance) {
		// The AtlasSubstance goes to the atlas screen as a Serializable extra, together with the
		// fragment class name it should host.
		Intent intent = new Intent(getActivity(), ActivityAtlas.class);

		Bundle args = new Bundle();
		// 在activity中设置参数，并启动fragment
		String clazzName = FragmentAtlas.class.getName();
		args.putString("class_name", clazzName);
		args.putSerializable("args_atlas", substance);

		intent.putExtras(args);

		getActivity().startActivity(intent);
	}

	private void share() {
		MobclickAgent.onEvent(getActivity(), "tiezifenxiang");
		// Nothing happens before detail data arrives, because the share link comes from
		// mPostDetail. Any dialog already open is dismissed before a new one is built.
		if (mPostDetail != null) {
			// 一个分享页面
			if (mShareDialog != null && mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
			mShareDialog = WeiboUtils.getShareTable(getActivity(),
					mPostDetail.getWebLink(), this);
			mShareDialog.show();
		}
	}

	@Override
	public void share2Weibo() {
		if (mPostDetail != null) {
			Logger.i(TAG, "分享到微博:" + mPostDetail.getWebLink());
			// The Weibo text is formatted from the post title and web link, with a trailing space
			// appended.
			String msgMask = getString(R.string.text_post_weibo_share_mask, 
					mPostDetail.getPostTitle(), mPostDetail.getWebLink()) +" ";
			
			mWeibo.share(msgMask, null);
		}
	}

	@Override
	public void share2Weixin() {
		if (mWeixin != null && mPostDetail != null) {
			String title = mPostDetail.getPostTitle();
			String description = getString(R.string.text_weixin_share_description_post);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_wx_share);
			String webLink = mPostDetail.getWebLink();

			// Same content as the timeline share. The final flag picks the target: false here,
			// true in share2WeixinTimeLine.
			mWeixin.share(title, description, thumb, webLink, "webpage", false);
		}
	}

	@Override
	public void share2WeixinTimeLine() {
		if (mWeixin != null && mPostDetail != null) {
			String title = mPostDetail.getPostTitle();
			String description = getString(R.string.text_weixin_share_description_post);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.image_wx_share);
			String webLink = mPostDetail.getWebLink();

			mWeixin.share(title, description, thumb, webLink, "webpage", true);
		}
	}

	/**
	 * 分享到微博的回调
	 */
	public void onWeiboResult(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to the Weibo helper, as long as onActivityCreated has
		// already created it.
		if (mWeibo != null) {
			mWeibo.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 处理网页中的链接点击
	 */
	class MyWebViewClient extends WebViewClient {
		/**
		 * Prefix removed from decoded URLs before parseDetails splits them into query pairs.
		 */
		private static final String URL_MASK = "http://wap.forum.example/bbs/";
		
		private static final String TYPE_VIEW_DETAIL_MASK = "sendMsg";
		
		private static final String TYPE_IMAGE_MASK = "authorPic";
		private static final String TYPE_IMAGE_MASK_OTHER = "otherPic";
		
		private static final String TYPE_POST_MASK = "post";
		
		private static final String TYPE_RATE_MASK = "rate_api";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch ends by returning true, so the WebView never follows a link itself.
			// Each tap becomes a native action or opens a separate web screen, and the branch
			// order decides which.
			Map<String, String> params = parseDetails(url);
			System.out.println(params.get("type") + "----" + url);
			Logger.d(TAG, "type:" + params.get("type") + "\n" + "url:" + url);
			if(params.get("type") != null && TYPE_VIEW_DETAIL_MASK.equals(params.get("type"))){
				MobclickAgent.onEvent(getActivity(), "chakanyonghuxinxi");
				goToPersonalCenter(url);
			} else if (url.contains(TYPE_IMAGE_MASK)) {
				// The author-image branch is checked before the other-image branch, so a URL
				// containing both markers is treated as an author image.
				MobclickAgent.onEvent(getActivity(), "chakantupian");
				// 点击头像
				String[] split = url.split("\\?");
				// Only the part before '?' is used as the image URL. split always returns at least
				// one element, so this always takes the first part.
				String imageUrl = url;
				if (split.length > 0) {
					imageUrl = split[0];
				}

				// Opens the post's own image set at the tapped image's index, with the author flag
				// set. Nothing opens if there is no set or it is empty.
				AtlasSubstance atlasSubstance = mPostDetail.getAtlasSubstance();
				if (atlasSubstance != null) {
					atlasSubstance.setIndex(atlasSubstance.getIndexOf(imageUrl));
					atlasSubstance.setAuthor(true);

					if (atlasSubstance.size() != 0) {
						toAtlas(atlasSubstance);
					}
				}
			} else if (url.contains(TYPE_IMAGE_MASK_OTHER)) {
				MobclickAgent.onEvent(getActivity(), "chakantupian");
				// 点击图片
				String[] split = url.split("\\?");
				String imageUrl = url;
				if (split.length > 0) {
					imageUrl = split[0];
				}

				// An image that isn't the author's opens alone, as a one-image atlas.
				AtlasSubstance atlasSubstance = new AtlasSubstance();
				atlasSubstance.add(imageUrl);

				if (atlasSubstance.size() == 0) {
					return true;
				}

				toAtlas(atlasSubstance);
			} else if(params.get("urlType") != null && TYPE_POST_MASK.equals(params.get("urlType"))){//帖子
				HttpRequestParser.Request request = HttpRequestParser
						.parse(url);
				
				// An empty tid opens nothing. Otherwise the new post screen gets the numeric tid,
				// a link built from the post URL mask, and the raw page string.
				String tid = request.getParameter("tid");
				if(!tid.equalsIgnoreCase("")){
					Intent intent = new Intent(getActivity(), ActivityPostDetail.class);
					Bundle bundle = new Bundle();
					String pageParam = request.getParameter("p");
					bundle.putLong(Constants.POST_KEY_TYPE.KEY_POST_ID, Long.valueOf(request.getParameter("tid")));
					bundle.putString(Constants.POST_KEY_TYPE.KEY_POST_LINK, String.format(ApiBean.POST_DETAIL_URL_MASK, request.getParameter("tid")));
					bundle.putString(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE, pageParam);
					intent.putExtras(bundle);
					//页码不是数字时不跳转
					if (!TextUtils.isEmpty(pageParam)) {
						// A page value that isn't a number cancels the jump without notice. An
						// empty or missing page is allowed and later defaults to page 1 in
						// onCreate.
						try {
							Integer.parseInt(pageParam);
						} catch (NumberFormatException e) {
							return true;
						}
					}
					
					startActivity(intent);
				}
			} else if (params.get("quote_id") != null){//回复楼层
				MobclickAgent.onEvent(getActivity(), "huifulouceng");
				try {
					// The whole URL is decoded, and the uname parameter is then decoded a second
					// time. The floor author becomes the reply target, and the raw, undecoded URL
					// is kept as reply_url.
					String url_utf = URLDecoder.decode(url, "utf-8");
					Uri uri = Uri.parse(url_utf);
					String uname = uri.getQueryParameter("uname");
					String uname_utf = URLDecoder.decode(uname, "utf-8");
					
					mRestoreBundle.putString("post_author", uname_utf);
					mRestoreBundle.putString("reply_url", url);
					replyPost();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (url.contains("signup")) {
				// 报名页面跳转
				HttpRequestParser.Request request = HttpRequestParser
						.parse(url);
				// The sign-up parameters are read and stored whether or not the user is logged in.
				// After a login triggered here (code 1025), onActivityResult re-fetches the post
				// instead of reopening sign-up.
				applyTid = request.getParameter("tid");
				applyFid = request.getParameter("fid");
				applyIsNeedPhone = request.getParameter("needPhone");

				if (LoginInfoUtils.isLoggedIn()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("tid", applyTid);
					bundle.putString("fid", applyFid);
					bundle.putString("isNeedPhone", applyIsNeedPhone);
					intent.putExtras(bundle);
					intent.setClass(getActivity(),
							ActivityEventApply.class);
					startActivityForResult(intent, Constants.CODE.REQUEST_CODE_FROM_POST_DETAIL_TO_EVENT_APPLY);
				} else {
					login(Constants.CODE.REQUEST_CODE_FROM_POST_DETAIL_TO_LOGIN_EVENT_APPLY);
				}
			} else if (url.contains("poll_api")) {
				//投票的链接
				if (LoginInfoUtils.isLoggedIn()) {
					String errorMsg = "";
					try {
						// The message is the decoded text between the first and second '='. It is
						// shown only when the URL contains "error"; otherwise the whole URL goes
						// to the vote task.
						String[] urlParts = url.split("=");
						errorMsg = URLDecoder.decode(urlParts[1], "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					if(url.contains("error")){
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					} else{
						PostDetailController.getInstance().setCallBack(new CallBack()).touPiao(url);
					}
				} else {
					login(Constants.CODE.REQUEST_CODE_POST_DETAIL_TO_LOGIN_BY_TOUPIAO);
				}
			} else {
				// Any other link opens in the app's separate web screen with type 1.
				Intent intent = new Intent(getActivity(), ActivityWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putInt("type", Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_TYPE_POST_DETAIL_LINK);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			return true;
		}

		/**
		 * 获取网页上的参数
		 * @param url
		 * @return
		 */
		private Map<String, String> parseDetails(String url) {
			Logger.d(TAG, "url = " + url);
			// Decodes the URL, strips the forum prefix, then splits on '&' and '='. For example
			// "type=sendMsg&uid=5" gives {type=sendMsg, uid=5}. Pairs with no value are skipped,
			// and anything after a second '=' in a pair is dropped.
			Map<String, String> params = new HashMap<String, String>();
			try {
				String d_url = URLDecoder.decode(url, "utf-8");
				String replace = d_url.replace(URL_MASK, "");
				String[] split = replace.split("&");
				for(String str : split){
					String[] keyValue = str.split("=");
					if(keyValue.length < 2){
						Logger.d(TAG, keyValue[0] + "没有value");
						continue;
					}
					// These four keys get a second UTF-8 decode on top of the decode applied to
					// the whole URL.
					if( (keyValue[0] != null && "headIcon".equals(keyValue[0])) ||
					    (keyValue[0] != null && "area".equals(keyValue[0])) ||
					    (keyValue[0] != null && "userName".equals(keyValue[0])) ||
					    (keyValue[0] != null && "level".equals(keyValue[0]))){//针对webServer的UTF-8操作
						if(keyValue[1] != null){
							keyValue[1] = URLDecoder.decode(keyValue[1], "utf-8");
						}
					} else if (keyValue[0] != null && "regDate".equalsIgnoreCase(keyValue[0])){
						if(keyValue[1] != null && !"".equals(keyValue[1])){
						}
					}
					// A key that appears more than once keeps its last value. An encoding error
					// returns whatever pairs were collected up to that point.
					params.put(keyValue[0], keyValue[1]);
				}
				Logger.d(TAG, params.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return params;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows progress for every page load, including page changes and the error page.
			mProgressBar.setVisibility(View.VISIBLE);// 加载时显示加载框
			Logger.d(TAG, "onPageStarted url = " + url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d(TAG, "onPageFinished url = " + url);
			mProgressBar.setVisibility(View.GONE);// 加载完成时关闭加载框
			mLlBottom.setVisibility(View.VISIBLE);// 加载完成即显示底部栏
			// Matches the "error" URL that onReceivedError loads. Any other finished load hides
			// the refresh box and shows the WebView again.
			if ("error".equals(url)) {
				mRefresh.setVisibility(View.VISIBLE);// 显示刷新按钮，点击的时候重新获取数据
				mWebView.setVisibility(View.GONE);
			} else {
				mRefresh.setVisibility(View.GONE);// 关闭刷新按钮
				mWebView.setVisibility(View.VISIBLE);
			}
			// Scrolls once after a reply's reload, then resets the flag to ACTION_DEFAULT so later
			// page loads stay where they are.
			int action = mRestoreBundle.getInt(ARGS_ACTION);
			if (action == ACTION_BOTTOM) {
				mRestoreBundle.putInt(ARGS_ACTION, ACTION_DEFAULT);
				scrollToBottom();// 滚动到底部
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loads the literal "error" URL, so onPageFinished shows the refresh box instead of a
			// broken page.
			mWebView.loadUrl("error");
		}
	}
}
