/*
 * Drives the settings screen: Weibo account binding, cache size display and clearing, version
 * check, rating, feedback, sharing, an about page and a grid of recommended apps. onCreateView
 * wires every row to onClick and starts the version check. The version result, via the shared
 * CallBack, may in turn start the recommended-app request, whose result fills the grid. The cache
 * label is computed on the UI queue and recomputed when a local broadcast reports that clearing
 * finished. Weibo calls go through the hosting ActivityMain, so every such call first checks the
 * activity type.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.RecommendApp;
import com.dorrorel.kc.bean.RecommendAppSetSubstance;
import com.dorrorel.kc.bean.VersionSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.RecommendAppController;
import com.dorrorel.kc.controller.VersionController;
import com.dorrorel.kc.task.basic.GetVersionInfoTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityConfigAbout;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.adapter.RecommendAppAdapter;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.MD5Utils;
import com.dorrorel.kc.utils.ReleaseManager;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.share.weibo.KcWeibo;
import com.dorrorel.kc.utils.share.weibo.LocalAccessTokenKeeper;
import com.dorrorel.kc.utils.share.weibo.ShareCallBack;
import com.dorrorel.kc.utils.share.weibo.WeiboAuthCallBack;
import com.dorrorel.kc.utils.share.weibo.WeiboUtils;
import com.dorrorel.kc.utils.share.weixin.KcWeixin;
import com.dorrorel.kc.view.MoreAppGridView;

public class FragmentConfig extends SimpleFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		WeiboAuthCallBack, ShareCallBack {

	/**
	 * Also the action string of the IntentFilter the local receiver listens on, so senders must
	 * broadcast with exactly this action.
	 */
	public final static String TAG = "FragmentConfig";

	/**
	 * Cache sizes from CacheManager.getCacheSize below this threshold are displayed as 0 and leave
	 * clearing disabled.
	 */
	private final static float CACHE_SIZE_MIN = 0.4f;

	private TextView mTextName;
	private TextView mTextLog;
	private TextView mTextCache;
	private TextView mTextVer;
	private TextView mTextVerHint;
	private MoreAppGridView mGridRecommendApp;

	private AlertDialog mLogoutDialog;
	private AlertDialog mShareDialog;

	private CallBack mCallBack;

	private View mViewVer, mViewMoreApps;

	private LocalBroadcastReceiver mReceiver;

	private KcWeixin mWeixin;

	/**
	 * Written only by CacheSizeRunnable; clearCache does nothing until a measurement has found at
	 * least CACHE_SIZE_MIN.
	 */
	private boolean isClearCacheEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once here but registered only while resumed, so broadcasts sent while paused are
		// not received.
		mReceiver = new LocalBroadcastReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(TAG));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_config, container, false);
		// The view returned by setContentView is what findViewById searches and what this method
		// returns, so lookups must come after this call.
		contentView = setContentView(contentView);
		View viewWeibo = findViewById(R.id.view_weibo);
		View viewCache = findViewById(R.id.view_clear_cache);
		mViewVer = findViewById(R.id.view_version);
		View viewRate = findViewById(R.id.view_rate);
		View viewFeedBack = findViewById(R.id.view_feedback);
		View viewRecommend = findViewById(R.id.view_recommend);
		View viewAbout = findViewById(R.id.view_about);
		mViewMoreApps = findViewById(R.id.view_more_apps);
		mGridRecommendApp = (MoreAppGridView) findViewById(R.id.grid_recommend_app);
		mTextName = (TextView) findViewById(R.id.text_weibo);
		mTextLog = (TextView) findViewById(R.id.text_weibo_log);
		mTextCache = (TextView) findViewById(R.id.text_cache_size);
		mTextVer = (TextView) findViewById(R.id.text_version_code);
		mTextVerHint = (TextView) findViewById(R.id.text_version_hint);

		viewWeibo.setOnClickListener(this);
		viewCache.setOnClickListener(this);
		mViewVer.setOnClickListener(this);
		viewRate.setOnClickListener(this);
		viewFeedBack.setOnClickListener(this);
		viewRecommend.setOnClickListener(this);
		viewAbout.setOnClickListener(this);
		mGridRecommendApp.setOnItemClickListener(this);

		// The more-apps section stays hidden until the recommended-app request succeeds.
		mViewMoreApps.setVisibility(View.GONE);
		// The version result arrives in CallBack.onTaskCompleted, which sets the version hint and
		// decides whether to request recommended apps.
		VersionController.getInstance().setCallBack(createCallBack()).start();

		return contentView;
	}

	@Override
	public void onDestroyView() {
		Logger.i(TAG, "onDestroyView");
		super.onDestroyView();
		// Both controllers get the same lazily created CallBack before stopping; the
		// recommended-app controller is stopped even if it was never started.
		VersionController.getInstance().setCallBack(createCallBack()).stop();
		RecommendAppController.getInstance().setCallBack(createCallBack()).stop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		calculateCacheSize();
		mTextVer.setText(KCApplication.getVersionName());
		// The Weibo helper belongs to ActivityMain, so auth results reach this fragment's
		// onAuthSuccess only when hosted there.
		if (ActivityMain.class.isInstance(getActivity())) {
			KcWeibo weibo = getWeibo();
			if (weibo != null) {
				weibo.setAuthCallBack(this);
			}
		}
		// Restores the bound state from a stored token; otherwise the layout's default labels stay
		// in place.
		if (LocalAccessTokenKeeper.isValid()) {
			mTextName.setText(LocalAccessTokenKeeper.getName());
			mTextLog.setText(R.string.text_alertdialog_to_unbind);
		}
		mWeixin = new KcWeixin();
		mWeixin.register(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ActivityMain.class.isInstance(getActivity())) {
			KcWeibo weibo = getWeibo();
			if (weibo != null) {
				// Forwards results so the Weibo helper can finish an authorization it started from
				// this screen.
				weibo.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.view_weibo:
			auth();
			break;
		case R.id.view_clear_cache:
			clearCache();
			break;
		case R.id.view_version:
			update(v);
			break;
		case R.id.view_rate:
			rate();
			break;
		case R.id.view_feedback:
			feedback();
			break;
		case R.id.view_recommend:
			share();
			break;

		case R.id.view_about:
			about();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Ignores empty slots or items that are not RecommendApp, so a stray adapter object cannot
		// cause a cast failure.
		if (obj == null || !RecommendApp.class.isInstance(obj)) {
			return;
		}
		RecommendApp app = (RecommendApp) obj;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(app.getAppUrl());
		intent.setData(content_url);
		startActivity(intent);
	}

	private void calculateCacheSize() {
		// Posting queues the measurement on the UI thread's message queue rather than running it
		// during onActivityCreated.
		mTextCache.post(new CacheSizeRunnable());
	}

	private void clearCache() {
		// With a measured size below CACHE_SIZE_MIN the tap is silently ignored.
		if (!isClearCacheEnabled) {
			return;
		}
		CacheManager cacheManager = CacheManager.getInstance();
		String carBrandKey = MD5Utils.MD5("http://mi.autoforum.example/interface/kc/GetBrands.php");
		// Clears the image path under the cache root; the MD5 of the brand-list URL is passed as a
		// key, keeping that cached entry apart from the clearing.
		cacheManager.clearCache(cacheManager.getCacheRoot(), CacheManager.getImagePath(), carBrandKey);
	}

	@Override
	public void share2Weibo() {
		Logger.v(TAG, "分享到微博");
		if (ActivityMain.class.isInstance(getActivity())) {
			KcWeibo weibo = getWeibo();
			if (weibo != null) {
				String text = getString(R.string.text_config_share_to_weibo_contentandurl) + " ";//空格占位
				Drawable drawable = getResources().getDrawable(R.drawable.image_wb_share);
				Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
				// Shares the text with a bitmap rendered from the drawable, and only when
				// ActivityMain hosts this fragment.
				weibo.share(text, bitmap);
			} else {
				Logger.w(TAG, "mWeibo为空,微博未注册!");
			}
		}
	}

	@Override
	public void share2Weixin() {
		if (mWeixin != null) {
			String text = getString(R.string.text_weixin_recommend);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_wx_share);
			// Same message as both title and description, with a web-page link; the final false is
			// the only difference from share2WeixinTimeLine.
			mWeixin.share(text, text, bitmap, getString(R.string.text_config_share_to_weixin_linkurl), "webpage", false);
		} else {
			Logger.w(TAG, "mWeixin为空,微信未注册!");
		}
	}

	@Override
	public void share2WeixinTimeLine() {
		if (mWeixin != null) {
			String text = getString(R.string.text_weixin_recommend);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_wx_share);
			// Identical to share2Weixin except the final flag is true.
			mWeixin.share(text, text, bitmap, getString(R.string.text_config_share_to_weixin_linkurl), "webpage", true);
		} else {
			Logger.w(TAG, "mWeixin为空,微信未注册!");
		}
	}

	private void auth() {
		// A valid stored token means the row acts as "unbind" and opens the confirmation dialog;
		// otherwise it starts authorization.
		if (LocalAccessTokenKeeper.isValid()) {
			logout();
		} else {
			if (ActivityMain.class.isInstance(getActivity())) {
				KcWeibo weibo = ((ActivityMain) getActivity()).getWeibo();
				if (weibo != null) {
					weibo.auth();
				}
			}
		}
	}

	private void update(View view) {
		Object obj = view.getTag();
		// The tag is set only by CallBack when the server reports a newer version, so tapping
		// without it does nothing.
		if (obj != null && VersionSubstance.class.isInstance(obj)) {
			VersionSubstance versionSubstance = (VersionSubstance) obj;
			VersionController.update(getActivity(), versionSubstance.getUrl());
		}
	}

	private void rate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Formats the market URI from the package name, e.g. a mask with one placeholder filled
		// with the app's package.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String marketStr = getString(R.string.text_market_mask, getActivity().getApplication().getPackageName());
		intent.setData(Uri.parse(marketStr));
		startActivity(intent);
	}

	private void about() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivityConfigAbout.class);
		startActivity(intent);
	}

	private void feedback() {
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		agent.startFeedbackActivity();
	}

	private void share() {
		// Dismisses any dialog still showing before replacing the field, so at most one share
		// dialog stays referenced.
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
		String message = getString(R.string.text_config_share_to_weixin_linkurl);
		// The dialog calls back into share2Weibo, share2Weixin or share2WeixinTimeLine on this
		// fragment.
		mShareDialog = WeiboUtils.getShareTable(getActivity(), message, FragmentConfig.this);
		mShareDialog.show();
	}

	/**
	 * Lazily creates one listener shared by both controllers; it tells their results apart by task
	 * tag.
	 */
	private CallBack createCallBack() {
		if (mCallBack == null) {
			mCallBack = new CallBack();
		}
		return mCallBack;
	}

	@Override
	public void onAuthSuccess() {
		// Called by the Weibo helper after authorization; mirrors the bound-state labels set in
		// onActivityCreated.
		mTextName.setText(LocalAccessTokenKeeper.getName());
		mTextLog.setText(R.string.text_alertdialog_to_unbind);
	}

	@Override
	public void onLogoutSuccess() {
		// Restores the unbound labels after the helper reports logout.
		mTextName.setText(R.string.text_sina_weibo);
		mTextLog.setText(R.string.text_ready_to_bind);
	}

	private void logout() {
		// Prevents stacking a second confirmation dialog on a still-visible one.
		if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
			mLogoutDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TextView message = new TextView(getActivity());
		
		LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		message.setLayoutParams(params);
		message.setGravity(Gravity.CENTER);

		// The title and the account name, coloured through CommonUtils, are joined with an HTML
		// line break and rendered via Html.fromHtml.
		String putStr = getString(R.string.text_logout_title) + "<br>" + CommonUtils.getColoredString(getActivity(), LocalAccessTokenKeeper.getName(), R.color.color_3ba1d9);
		message.setText(Html.fromHtml(putStr));

		int padding = getResources().getDimensionPixelSize(R.dimen.size_15);
		message.setPadding(0, padding, 0, padding);
		builder.setView(message);
		builder.setPositiveButton(R.string.text_ready_to_unbind, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only logout is triggered here; the labels change later in onLogoutSuccess.
				if (ActivityMain.class.isInstance(getActivity())) {
					KcWeibo weibo = getWeibo();
					if (weibo != null) {
						weibo.authLogout();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.text_cancel, null);
		mLogoutDialog = builder.create();
		mLogoutDialog.show();
	}

	private KcWeibo getWeibo() {
		// Casts unconditionally; every caller checks that the activity is ActivityMain first.
		return ((ActivityMain) getActivity()).getWeibo();
	}

	private class CallBack extends SimpleTaskListener<SimpleSubstance> {

		@Override
		public void onTaskCompleted(String tag, SimpleSubstance data) {
			super.onTaskCompleted(tag, data);
			// Tags are compared case-insensitively; the version task uses its constant, the
			// recommended-app task a literal name.
			if (tag.equalsIgnoreCase(GetVersionInfoTask.TAG)) {
				VersionSubstance versionSubstance = (VersionSubstance) data;
				boolean umEnabled = versionSubstance.isUmEnabled();
				int newVersionCode = versionSubstance.getVersionCode();
				// E.g. server code 12 against installed 11 marks the row clickable and stores the
				// data for update(); equal or lower codes disable it.
				if (newVersionCode > KCApplication.getVersionCode()) {
					mTextVerHint.setText(R.string.text_config_please_update);
					mViewVer.setTag(versionSubstance);
					mViewVer.setClickable(true);
				} else {
					mTextVerHint.setText(R.string.text_config_aleady_latese_version);
					mViewVer.setClickable(false);
				}
				// Recommended apps are requested only after a successful version check with the
				// flag enabled and outside a first release.
				if (umEnabled && !ReleaseManager.isFirstIssue) {
					RecommendAppController.getInstance().setCallBack(createCallBack()).start();
				}
			} else if (tag.equalsIgnoreCase("GetRecommendAppSetTask")) {
				// Shown before the adapter is set, so the grid appears with whatever the substance
				// contains.
				mViewMoreApps.setVisibility(View.VISIBLE);
				RecommendAppSetSubstance apps = (RecommendAppSetSubstance) data;
				RecommendAppAdapter adapter = new RecommendAppAdapter(getActivity(), apps);
				mGridRecommendApp.setAdapter(adapter);
			}
		}

		@Override
		public void onTaskFailed(String tag, Exception exception) {
			super.onTaskFailed(tag, exception);
			if (tag.equalsIgnoreCase(GetVersionInfoTask.TAG)) {
				// A failed version check shows a dedicated hint and disables the row, so no stale
				// update data can be used.
				mTextVerHint.setText(R.string.text_config_version_is_null);
				mViewVer.setClickable(false);
			} else if (tag.equalsIgnoreCase("GetRecommendAppSetTask")) {
				mViewMoreApps.setVisibility(View.GONE);
			}
		}
	}

	public class LocalBroadcastReceiver extends BroadcastReceiver {

		public static final int ACTION_CLEAR_DONE = 1;

		public static final String ARGS_ACTION = "action";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, which matches no case and is ignored.
			int action = intent.getIntExtra(ARGS_ACTION, 0);
			switch (action) {
			case ACTION_CLEAR_DONE:
				WidgetUtils.toast(getActivity(), R.string.text_clear_cache_success);
				// Recomputing refreshes the label and may disable clearing again.
				calculateCacheSize();
				break;
			}
		}
	}

	private class CacheSizeRunnable implements Runnable {

		@Override
		public void run() {
			float cacheSize = CacheManager.getCacheSize(CacheManager.getImagePath());
			// E.g. 0.3 shows "0" and disables clearing; 1.2 shows "1.2" and enables it.
			if (cacheSize < CACHE_SIZE_MIN) {
				mTextCache.setText(getString(R.string.text_cache_size_mask, String.valueOf(0)));
				isClearCacheEnabled = false;
			} else {
				mTextCache.setText(getString(R.string.text_cache_size_mask, String.valueOf(cacheSize)));
				isClearCacheEnabled = true;
			}
		}
	}
}
