/*
 * Lets the user apply for an event by choosing a count from a drop-down menu, optionally entering
 * a phone number, adding free text, and submitting through the `EventApplyController` singleton.
 * `onCreate` reads `tid`, `fid` and `isNeedPhone` from the intent extras and opens the login
 * preferences, which prefill the phone field. `initView` then wires the widgets and builds the
 * menu. On submit, the phone is checked only when `isNeedPhone` is "1". `CallBack` shows progress
 * while the request runs. On success it stores the phone and returns the launching intent, marked
 * with `submit`, as `RESULT_OK`.
 */
package com.dorrorel.kc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.EventApplyController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.text.SimpleTextWatcherAdapter;
import com.dorrorel.kc.view.DropMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityEventApply extends BasicSwipeBackActionBarActivity implements View.OnClickListener, View.OnFocusChangeListener{

	public static final String TAG = ActivityEventApply.class.getSimpleName();

	private TextView mTvApllyNum;
	private ImageView mIvCover;
	private ImageView mIvPhoneCancel;
	private LinearLayout mLlInputLayout;
	private EditText mEdPhone;
	private EditText mEdContent;
	private Button mBtnSubmit;
	/**
	 * Created lazily by `createCallBack`, so repeated submits reuse one listener instance.
	 */
	private CallBack mCallBack;
	/** 下拉菜单组件 */
	private DropMenu mDropMenu;
	private String mTid;
	private String mFid;
	private String mIsNeedPhone;
	private ProgressBar mProgressBar;
	/** 数据存储 **/
	public SharedPreferences xcarLoginData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_apply);
		setTitle(R.string.text_event_apply_title);

		Bundle mBundle = getIntent().getExtras();
		mTid = mBundle.getString("tid");
		mFid = mBundle.getString("fid");
		mIsNeedPhone = mBundle.getString("isNeedPhone");
		xcarLoginData = getSharedPreferences(Constants.SHAREDPF_NAME.SHAREDPF_LOGIN_DATA, Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		mTvApllyNum = (TextView)findViewById(R.id.tv_event_apply);
		mIvCover = (ImageView)findViewById(R.id.iv_event_apply_cover);
		mEdPhone = (EditText)findViewById(R.id.ed_event_apply_phone);
		mIvPhoneCancel = (ImageView)findViewById(R.id.iv_event_apply_phone_cancel);
		mEdContent = (EditText)findViewById(R.id.ed_event_apply_content);
		mBtnSubmit = (Button)findViewById(R.id.btn_event_apply_submit);
		mLlInputLayout = (LinearLayout)findViewById(R.id.ll_event_input_layout);
		mProgressBar = (ProgressBar)findViewById(R.id.pb_event_apply);

		mTvApllyNum.setOnClickListener(this);
		mIvCover.setOnClickListener(this);
		mIvPhoneCancel.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mEdPhone.addTextChangedListener(new TextWatch());
		mEdPhone.setOnFocusChangeListener(this);
		// Making the count label focusable in touch mode lets a tap on it take focus from the
		// phone field, which triggers `onFocusChange` and hides the clear icon.
		mTvApllyNum.setFocusable(true);
		mTvApllyNum.setFocusableInTouchMode(true);
		// The text watcher is attached first, so this prefill also runs `showCancel`.
		mEdPhone.setText(xcarLoginData.getString("phone", ""));
		initMenu(getResources().getStringArray(R.array.texts_event_apply_num));
		// Only the exact value "1", in any case, shows the phone input; any other value hides it
		// and skips phone validation on submit.
		if(mIsNeedPhone.equalsIgnoreCase("1")){
			mLlInputLayout.setVisibility(View.VISIBLE);
		}else{
			mLlInputLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Any click first closes an open menu and its cover, so tapping outside the menu dismisses
		// it.
		if (null != mDropMenu && mDropMenu.isShow()){
			mDropMenu.dismiss();
			mIvCover.setVisibility(View.GONE);
		}
		if(view == mTvApllyNum){
			if(mDropMenu != null){
				if(mDropMenu.isShow()) {
					mDropMenu.dismiss();
					mIvCover.setVisibility(View.GONE);
				}
				else {
					mDropMenu.show(view, 0, 0);
					mIvCover.setVisibility(View.VISIBLE);
					// The keyboard is hidden so it does not cover the menu that has just opened.
					hideInput();
				}
			}
		}else if(view == mIvPhoneCancel){
			mEdPhone.setText("");
		}else if(view == mBtnSubmit){
			if(mIsNeedPhone.equalsIgnoreCase("1")){
				String phoneStr = mEdPhone.getText().toString();
				// An empty phone is rejected before the `CommonUtils.regPhoneStr` pattern check; a
				// failure shows a toast and nothing is sent.
				if((!phoneStr.equalsIgnoreCase("")) &&(CommonUtils.regPhoneStr(phoneStr))){
					eventApplySubmit();
				}else{
					WidgetUtils.toast(this, getString(R
							.string.text_event_apply_phone_is_wrong), Toast.LENGTH_SHORT);
				}
			}else{
				eventApplySubmit();
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdContent.getWindowToken(), 0);
	}

	private void eventApplySubmit(){
		// drop the last character of the selected count text
		String applyNum = mTvApllyNum.getText().toString().substring(0,
				(mTvApllyNum.getText().toString().length() - 1));
		String applyPhone = mEdPhone.getText().toString();
		String applyContent = mEdContent.getText().toString();
		String encodedContent = "";
		try {
			// The content is URL-encoded as UTF-8 before it is handed to the controller; if
			// encoding throws, the empty string is sent instead.
			encodedContent = URLEncoder.encode(applyContent, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The callback is registered on the shared controller before each request, so this
		// activity's `CallBack` receives the result.
		EventApplyController.getInstance().setCallBack(createCallBack())
				.eventApply(applyNum, mTid, mFid, encodedContent, applyPhone);
	}

	private CallBack createCallBack(){
		if(mCallBack == null){
			mCallBack = new CallBack();
		}
		return mCallBack;
	}


	private void initMenu(final String[] strs) {
		// The menu is two thirds of the screen width wide, for example 720 px on a 1080 px screen.
		// Its item height is 0.9 of the `size_50` dimension, and its text size is `size_15`.
		mDropMenu = new DropMenu(this, CommonUtils.getScreenWidth() * 2 / 3,
				(int)(getResources().getDimensionPixelOffset(R.dimen.size_50)
						* 0.9), getResources()
				.getDimensionPixelSize(R.dimen.size_15));
		mDropMenu.setItemBackground(R.drawable.item_drop_menu_selector);
		mDropMenu.setTextColor(getResources().getColor(R.color.color_454545));
		mDropMenu.setDivider(getResources().getDrawable(
				R.drawable.image_dddddd));
		mDropMenu.setTextColorSelected(getResources().getColor(
				R.color.color_3ba1d9));
		// Item 0 starts selected; the label's initial text comes from the layout, not from this
		// array.
		mDropMenu.setItemSeclect(0);
		mDropMenu.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mDropMenu.setHeaderDividersEnabled(false);
		mDropMenu.setDuplicatedEnable(true);
		// Three quarters of the screen height is passed together with the items.
		mDropMenu.setMenu(strs, CommonUtils.getScreenHeight(this) * 3 / 4);
		mDropMenu.setDismissAfterClick(true);
		mDropMenu.setIMenuListener(new DropMenu.IMenuSelectedListener() {
			@Override
			public void onMenuSelected(int pos, TextView itemTv) {
				mIvCover.setVisibility(View.GONE);
				// The label shows the chosen item unchanged; `eventApplySubmit` later strips its
				// last character to get the number sent.
				mTvApllyNum.setText(strs[pos]);
				mDropMenu.setItemSeclect(pos);
				mDropMenu.setNotifyDataChange();

			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		showCancel();
	}

	/**
	 * Shows the clear icon only while the phone field has focus and is non-empty. Otherwise the
	 * icon becomes `INVISIBLE`, so it keeps its space in the layout.
	 */
	private void showCancel() {
		if (mEdPhone.isFocused()
				&& !mEdPhone.getText().toString().equals("")
				&& mEdPhone.getText().toString() != null) {
			mIvPhoneCancel.setVisibility(View.VISIBLE);
		} else if (!mEdPhone.isFocused()
				|| mEdPhone.getText().toString().equals("")
				|| mEdPhone.getText().toString() == null) {
			mIvPhoneCancel.setVisibility(View.INVISIBLE);
		}
	}

	class TextWatch extends SimpleTextWatcherAdapter {
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			showCancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is a singleton that outlives the activity, so its pending request is
		// stopped here.
		EventApplyController.getInstance().stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	class CallBack extends SimpleTaskListener<SimpleSubstance>{
		@Override
		public void onTaskStart(String key) {
			super.onTaskStart(key);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onTaskCompleted(String key, SimpleSubstance result) {
			super.onTaskCompleted(key, result);
			mProgressBar.setVisibility(View.GONE);
			// A null result only hides the progress bar; no message is shown.
			if(result != null){
				if (result.getStatus() == 1) {
					if(mIsNeedPhone.equalsIgnoreCase("1")){
						SharedPreferences.Editor editor = xcarLoginData.edit();
						editor.putString("phone", mEdPhone.getText().toString());
						// The number is saved only when the phone was required, so the next visit
						// prefills it.
						editor.commit();
					}
					WidgetUtils.toast(ActivityEventApply.this, getString(R
							.string.text_submit_success), Toast.LENGTH_SHORT);
					// The launching intent is reused as the result data, so its original extras go
					// back along with `submit`.
					Intent data = getIntent();
					data.putExtra("submit", true);
					setResult(RESULT_OK, data);
					finish();
				}else{
					// A status other than 1 shows the server's message and leaves the screen open
					// for another try.
					WidgetUtils.toast(ActivityEventApply.this,
							result.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		}
		@Override
		public void onTaskFailed(String key, Exception e) {
			super.onTaskFailed(key, e);
			mProgressBar.setVisibility(View.GONE);
		}
	}


}
