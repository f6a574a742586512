/*
 * Registration screen that collects a user name, password, phone number and SMS verification code,
 * and sends either a code request or a registration request through one shared RegisterTask. Text
 * watchers copy each field into the m*Str strings and refresh the clear icons, the hint texts and
 * whether the two buttons are enabled. Tapping the code button starts a one-second Timer whose
 * ClockTask counts mCountDownSeconds down on the UI thread; isCounting and isPaused let onResume
 * and the watchers redraw that button consistently. CallBack checks the task's type to pick the
 * result handling, and a successful registration saves the login info and returns RESULT_OK.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.bean.RegisterSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.RegisterTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

/**
 * Serves as click listener for the three clear icons and both buttons, and as focus listener for
 * the user name, password and phone inputs.
 */
public class ActivityReqister extends BasicSwipeBackActionBarActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Log tag used by Logger in the request and result paths.
	 */
	public static final String TAG = ActivityReqister.class.getSimpleName();
	/** 验证码读秒的间隔 */
	private static final int COUNT_DOWN_DELAY = 1000;
	/**
	 * A new Timer is created for every code request; it is cancelled by ClockTask when the count
	 * reaches zero, or by finish() and onDestroy().
	 */
	private Timer mTimer;
	/** 倒计时 */
	private boolean isCounting;
	/** 是否暂停（APP是否可见性） */
	private boolean isPaused;
	/** 获取验证码的倒计时所需时间（单位为<b> 秒</b>） */
	private int mCountDownSeconds = COUNT_DOWN_SECONDS;
	/**
	 * Value the countdown is reset to after it reaches zero. The first tick runs at delay 0, so
	 * the button reads 59 at once and 0 after 59 s, and the 61st tick, about 60 s after the tap,
	 * resets the count and re-enables the button.
	 */
	private static final int COUNT_DOWN_SECONDS = 60;
	/** 输入用户名的EditText */
	private EditText mEtUserName;
	/** 输入密码的EditText */
	private EditText mEtPwd;
	/** 输入手机号的EditText */
	private EditText mEtCellPhone;
	/** 输入验证码的EditText */
	private EditText mEtVerification;

	/** 显示用户名注册信息的TextView */
	private TextView mTvSpUserName;
	/** 显示密码注册信息的TextView */
	private TextView mTvSpPwd;
	/** 显示手机号注册信息的TextView */
	private TextView mTvSpCellPhone;
	/** 显示验证码注册信息的TextView */
	private TextView mTvVerification;
	/** 清除用户名里面内容的View */
	private View mIvClearUserName;
	/** 清除密码里面内容的View */
	private View mIvClearPwd;
	/** 清除手机号里面内容的View */
	private View mIvClearCellPhone;
	/** 用户名输入正确的对号 */
	private View mValidUserName;
	/** 密码输入正确的对号 */
	private View mValidPwd;
	/** 手机号输入正确的对号 */
	private View mValidCellPhone;
	/** 获取验证码的Button */
	private Button mBtnGetVerification;
	/** 注册的Button */
	private Button mBtnRegister;
	/** 正在发送注册信息的View */
	private View mViewCommitting;
	/** 用户名 */
	private String mUserNameStr;
	/** 密码 */
	private String mPwdStr;
	/** 手机号 */
	private String mCellPhoneStr;
	/** 验证码 */
	private String mVerificationStr;


	/** 注册 */
	private RegisterTask mRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because every findViewById there looks up a view in this
		// layout.
		setContentView(R.layout.activity_register);
		//初始化View
		initView();
	}

	@Override
	protected void onResume() {
		// Ticks skip button updates while the screen is paused, so the button is redrawn here from
		// the current countdown state.
		super.onResume();
		isPaused = false;
		// With no countdown running, the default label is shown and the button is enabled only if
		// the phone field holds 11 characters; otherwise the remaining seconds are shown and the
		// button stays disabled.
		if(!isCounting && mBtnGetVerification != null) {
			mBtnGetVerification.setText(getString(R.string.text_get_verification_code_register));
			if(isCellPhoneBtnEnable()){
				mBtnGetVerification.setEnabled(true);
			}
		} else if(mBtnGetVerification != null) {
			mBtnGetVerification.setText(getString(R.string.text_count_down_register, String.valueOf(mCountDownSeconds)));
			mBtnGetVerification.setEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by ClockTask, which keeps counting but stops writing to the button until onResume.
		isPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops a request still running when the screen is destroyed, and the countdown timer.
		if (mRegisterTask != null && mRegisterTask.isInProgress()) {
			mRegisterTask.stop();
		}
		if(mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Cancelling here stops the countdown ticks whether the screen is left through the home
		// button or after a successful registration.
		if(mTimer != null) {
			mTimer.cancel();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		this.setTitle(R.string.text_register_common);
		getSupportActionBar().setTitle(R.string.text_register_common);

		mEtUserName = (EditText) findViewById(R.id.et_user_name_register);
		mEtPwd = (EditText) findViewById(R.id.et_pwd_register);
		mEtCellPhone = (EditText) findViewById(R.id.et_cell_phone_register);
		mEtVerification = (EditText) findViewById(R.id.et_verification_code_register);

		mTvSpUserName = (TextView) findViewById(R.id.tv_support_chars_user_name_register);
		mTvSpPwd = (TextView) findViewById(R.id.tv_support_chars_pwd_register);
		mTvSpCellPhone = (TextView) findViewById(R.id.tv_support_chars_cell_phone_register);
		mTvVerification = (TextView) findViewById(R.id.tv_invalid_code_register);

		mIvClearUserName = findViewById(R.id.iv_clear_user_name_register);
		mIvClearPwd = findViewById(R.id.iv_clear_pwd_register);
		mIvClearCellPhone = findViewById(R.id.iv_clear_cell_phone_register);

		mValidUserName = findViewById(R.id.tag_valid_use_name_register);
		mValidPwd = findViewById(R.id.tag_valid_pwd_register);
		mValidCellPhone = findViewById(R.id.tag_valid_cell_phone_register);

		mBtnGetVerification = (Button) findViewById(R.id.btn_get_verification_code_register);
		mBtnRegister = (Button) findViewById(R.id.btn_register);

		mViewCommitting = findViewById(R.id.ll_loading_register);

		// Initial state: error text gone, clear icons INVISIBLE so they keep their space,
		// checkmarks and loading view gone.
		mTvVerification.setVisibility(View.GONE);
		mIvClearUserName.setVisibility(View.INVISIBLE);
		mIvClearPwd.setVisibility(View.INVISIBLE);
		mIvClearCellPhone.setVisibility(View.INVISIBLE);

		mValidUserName.setVisibility(View.GONE);
		mValidPwd.setVisibility(View.GONE);
		mValidCellPhone.setVisibility(View.GONE);

		mViewCommitting.setVisibility(View.GONE);

		mIvClearUserName.setOnClickListener(this);
		mIvClearPwd.setOnClickListener(this);
		mIvClearCellPhone.setOnClickListener(this);
		mBtnGetVerification.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);

		// Each watcher's clear icon is also the key afterTextChanged uses to decide which stored
		// string to update; the verification watcher has no icon and is recognized by null.
		mEtUserName.addTextChangedListener(new RegisterTextWatcher(mIvClearUserName));
		mEtPwd.addTextChangedListener(new RegisterTextWatcher(mIvClearPwd));
		mEtCellPhone.addTextChangedListener(new RegisterTextWatcher(mIvClearCellPhone));
		mEtVerification.addTextChangedListener(new RegisterTextWatcher());

		mEtUserName.setOnFocusChangeListener(this);
		mEtPwd.setOnFocusChangeListener(this);
		mEtCellPhone.setOnFocusChangeListener(this);

		// Lets the divider above the user name field take focus.
		findViewById(R.id.divider_user_name_top).setFocusable(true);
		findViewById(R.id.divider_user_name_top).setFocusableInTouchMode(true);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// 清除用户名中的文字
			case R.id.iv_clear_user_name_register:
				// Emptying a field fires its watcher, which hides the clear icon and stores the
				// empty string.
				clearEditText(mEtUserName);
				break;
			// 清除密码中的文字
			case R.id.iv_clear_pwd_register:
				clearEditText(mEtPwd);
				break;
			// 清除手机号中的文字
			case R.id.iv_clear_cell_phone_register:
				clearEditText(mEtCellPhone);
				break;
			// 获取验证码
			case R.id.btn_get_verification_code_register:
				// A request goes out only if the phone passes the format check; otherwise that
				// check writes the warning into the phone hint. The timer starts and the button is
				// disabled before the request, so the countdown runs whatever the server replies.
				if(isCellPhoneNumberLegal()) {
					mTimer = new Timer();
					mTimer.schedule(new ClockTask(), 0, COUNT_DOWN_DELAY);
					v.setEnabled(false);
					sendVeriRequest();
				}
				break;
			// 注册
			case R.id.btn_register:
				// Needs all four strings non-empty and a valid phone; a failing check leaves the
				// button as it is.
				if(isRegisterLegal()) {
					sendRegisterRequest();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows the clear icon if the field has text, which also hides its
		// checkmark; losing focus hides the icon.
		if(v == mEtUserName) {
			// 要填用户名了
			if(hasFocus) {
				String userName = getTextFromEditText(mEtUserName);
				if(!TextUtils.isEmpty(userName)) {
					showClearBtn(mIvClearUserName);
				}
			}
			// 用户名填写完毕
			else {
				hideClearBtn(mIvClearUserName);
			}
		} else if(v == mEtPwd) {
			// 要填写密码了
			if(hasFocus) {
				String pwd = getTextFromEditText(mEtPwd);
				if(!TextUtils.isEmpty(pwd)) {
					showClearBtn(mIvClearPwd);
				}
			} else {
				hideClearBtn(mIvClearPwd);
			}
		} else if(v == mEtCellPhone) {
			// 开始填写手机号了
			if(hasFocus) {
				String cellPhone = getTextFromEditText(mEtCellPhone);
				if(!TextUtils.isEmpty(cellPhone)) {
					showClearBtn(mIvClearCellPhone);
				}
			} else {
				// Checks the stored mCellPhoneStr rather than the EditText. A valid number shows
				// the checkmark; an invalid one gets the blue warning written by the check.
				boolean isLegal = isCellPhoneNumberLegal();
				if(isLegal) {
					mValidCellPhone.setVisibility(View.VISIBLE);
				}
				//手机号填写完毕
				hideClearBtn(mIvClearCellPhone);
			}
		}
	}

	/**
	 * Description:输入的文字
	 * @param et EditText
	 * @return 输入的文字
	 */
	private String getTextFromEditText(EditText et) {
		// Returns null if the EditText or its Editable is null; the callers use TextUtils.isEmpty,
		// which treats null as empty.
		if(et != null) {
			Editable editable = et.getText();
			if(editable != null) {
				return editable.toString();
			}
		}
		return null;
	}

	/**
	 * Description:清空输入的文字
	 * @param et EditText
	 */
	private void clearEditText(EditText et) {
		if(et != null) {
			// Passing null empties the field, which triggers afterTextChanged with an empty
			// string.
			et.setText(null);
		}
	}

	/**
	 * Description:显示清除按钮
	 * @param v clear按钮
	 */
	private void showClearBtn(View v) {
		// Acts only when the icon changes from hidden to visible. For example, after the server
		// accepted a name (icon INVISIBLE, checkmark VISIBLE), typing one character shows the icon
		// and removes the checkmark.
		if(v != null && v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			View validTag = null;
			if(v == mIvClearUserName) {
				validTag = mValidUserName;
			} else if(v == mIvClearPwd) {
				validTag = mValidPwd;
			} else if(v == mIvClearCellPhone) {
				validTag = mValidCellPhone;
			}
			hideValidTag(validTag);
		}
	}

	/**
	 * Description:隐藏对号提醒
	 * @param v 对号
	 */
	private void hideValidTag(View v) {
		// Accepts null, which showClearBtn passes when the view is not one of the three clear
		// icons.
		if(v != null && v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Description:隐藏清除按钮
	 * @param v clear按钮
	 */
	private void hideClearBtn(View v) {
		if(v != null && v.getVisibility() == View.VISIBLE) {
			// INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when it
			// toggles.
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Description:注册按钮是否可用
	 * @return true则可用，否则不可用
	 */
	private boolean isRegisterBtnEnabled() {
		// Checks only that the strings are non-empty; the phone format is checked separately, on
		// click, in isRegisterLegal.
		return !TextUtils.isEmpty(mUserNameStr) && !TextUtils.isEmpty(mPwdStr) && !TextUtils.isEmpty(mCellPhoneStr) && !TextUtils.isEmpty(mVerificationStr);
	}

	/**
	 * Description:注册信息是否合法（即各是否各输入框内容均不为空或重新输入后内容还不为空时才可以注册）
	 * @return true则合法，否则不合法
	 */
	private boolean isRegisterLegal() {
		// The && short-circuits, so the phone warning appears only when all four fields are
		// filled.
		return isRegisterBtnEnabled() && isCellPhoneNumberLegal();
	}

	/**
	 * Description:手机号码是否合法
	 * @return true则合法，否则不合法
	 */
	private boolean isCellPhoneNumberLegal() {
		// Has a side effect: a non-empty number that fails CommonUtils.regPhoneStr writes the blue
		// warning into the phone hint. An empty number returns false without touching the UI.
		if(!TextUtils.isEmpty(mCellPhoneStr)) {
			if(!CommonUtils.regPhoneStr(mCellPhoneStr)) {
				mTvSpCellPhone.setText(Html.fromHtml(CommonUtils.getColoredString(this, getString(R.string.text_illegal_cell_phone_number_register), R.color.color_blue_71C9F9)));
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Description:将文字变成蓝色
	 * @param str 文字
	 * @return 蓝色的文字
	 */
	private Spanned getTextBlue(final String str) {
		// Same colouring as in isCellPhoneNumberLegal: CommonUtils builds the coloured markup and
		// Html.fromHtml turns it into a Spanned.
		return Html.fromHtml(CommonUtils.getColoredString(this, str, R.color.color_blue_71C9F9));
	}

	/**
	 * Description:手机号输入是否合法（即「获取验证码」按钮是否可用）
	 * @return true则合法，否则不合法
	 */
	private boolean isCellPhoneBtnEnable() {
		// Checks only the length. Ten characters keep the code button disabled and 11 enable it;
		// the format is checked when the button is tapped.
		return !TextUtils.isEmpty(mCellPhoneStr) && mCellPhoneStr.length() == 11;
	}

	/**
	 * Description:当输入框为空或之前显示的蓝色提示文字信息更改后重新设置回默认文案
	 * @param tv TextView
	 */
	private void setTextViewDefault(TextView tv) {
		String str = null;
		// A null TextView or null text leaves str null, and the method then does nothing.
		if(tv != null && tv.getText() != null) {
			str = tv.getText().toString();
		}
		if(str != null) {
			if(tv == mTvSpUserName) {
				final String defaultStr = getString(R.string.text_support_chars_user_name_register);
				// Compares first so a hint that already shows the default is not set again; a blue
				// server warning is replaced as soon as the field is edited.
				if(!defaultStr.equals(str)) {
					tv.setText(defaultStr);
				}
			} else if(tv == mTvSpPwd) {
				final String defaultStr = getString(R.string.text_support_chars_pwd_register);
				if(!defaultStr.equals(str)) {
					tv.setText(defaultStr);
				}
			} else if(tv == mTvSpCellPhone) {
				final String defaultStr = getString(R.string.text_support_cell_phone_number_register);
				if(!defaultStr.equals(str)) {
					tv.setText(defaultStr);
				}
			} else if(tv == mTvVerification) {
				// The verification error has no default text, so it is hidden instead.
				mTvVerification.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Description:发送获取验证码请求
	 */
	private void sendVeriRequest() {
		// mRegisterTask is a single slot and CallBack reads its type, so any request still running
		// is stopped before it is replaced.
		if (mRegisterTask != null && mRegisterTask.isInProgress()) {
			mRegisterTask.stop();
		}

		Logger.i(TAG, "!获取验证码");
		// Sends the whole form with type "verify"; fields never edited are still null at this
		// point.
		mRegisterTask = new RegisterTask("https://www.register-app.example/bbs/kc/registerFromApp.php", setParams("verify"), "RegisterTask", new CallBack());
		mRegisterTask.setType("verify");
		mRegisterTask.start();
	}

	/**
	 * Description:发送注册请求
	 */
	private void sendRegisterRequest() {
		if (mRegisterTask != null && mRegisterTask.isInProgress()) {
			mRegisterTask.stop();
		}

		Logger.i(TAG, "!发送注册请求");
		// The loading view and the disabled register button stay that way until CallBack or
		// onTaskFailed reverts them.
		mViewCommitting.setVisibility(View.VISIBLE);
		mBtnRegister.setEnabled(false);
		mRegisterTask = new RegisterTask("https://www.register-app.example/bbs/kc/registerFromApp.php", setParams("reg"), "RegisterTask", new CallBack());
		mRegisterTask.setType("reg");
		mRegisterTask.start();
	}

	/**
	 * Description:设置参数
	 * @param type 获取验证码或者注册请求的标志
	 * @return 参数
	 */
	private AjaxParams setParams(final String type) {
		// Both requests send the same five keys; the values are the last strings the watchers
		// stored.
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		params.put("uname", mUserNameStr);
		params.put("pwd", mPwdStr);
		params.put("telephone", mCellPhoneStr);
		params.put("pincode", mVerificationStr);
		return params;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// finish() here also cancels the countdown timer.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Routes results by tag and by mRegisterTask's type. Each new request replaces mRegisterTask,
	 * so the type is always that of the most recent request.
	 */
	private class CallBack extends SimpleTaskListener<SimpleSubstance> {

		@Override
		public void onTaskStart(String tag) {
			super.onTaskStart(tag);
		}

		@Override
		public void onTaskCompleted(String tag, SimpleSubstance result) {
			if(tag.equals("RegisterTask")) {
				if(mRegisterTask.getType().equals("verify")) {
					if(result == null) {
						mTvVerification.setText(getTextBlue(getString(R.string.text_get_verification_code_failed)));
						mTvVerification.setVisibility(View.VISIBLE);
					} else {
						// The result is cast without a type check; the code assumes RegisterTask
						// always delivers a RegisterSetSubstance.
						RegisterSetSubstance registerBean = (RegisterSetSubstance) result;
						// Per-field feedback for a code request is applied only when the status is
						// not 1; otherwise the UI is left unchanged.
						if(result.getStatus() != 1) {
							if(registerBean.getCellPhoneState() != RegisterSetSubstance.REGISTER_STATE_OK) {
								String str = registerBean.getCellPhoneWarning(ActivityReqister.this);
								if(!TextUtils.isEmpty(str)) {
									mTvSpCellPhone.setText(getTextBlue(str));
								}
							} else {
								mIvClearCellPhone.setVisibility(View.INVISIBLE);
								mValidCellPhone.setVisibility(View.VISIBLE);
							}
							// A verification state of REGISTER_STATE_OK, 6 or 7 hides the error
							// text; any other state shows the server's warning if it is non-empty.
							if(registerBean.getVerificationState() == RegisterSetSubstance.REGISTER_STATE_OK || registerBean.getVerificationState() == 6 || registerBean.getVerificationState() == 7) {
								mTvVerification.setVisibility(View.GONE);
							} else {
								String str = registerBean.getVerificationWarning(ActivityReqister.this);
								if(!TextUtils.isEmpty(str)) {
									mTvVerification.setText(getTextBlue(str));
									mTvVerification.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else if(mRegisterTask.getType().equals("reg")) {
					// Hidden for every registration reply. The register button is re-enabled at
					// the end even after a success that already called finish().
					mViewCommitting.setVisibility(View.GONE);
					if(result == null) {
						Logger.i(TAG, "发送注册请求失败!");
						WidgetUtils.toast(ActivityReqister.this, getString(R.string.text_register_failed), Toast.LENGTH_LONG);
					} else {
						RegisterSetSubstance registerBean = (RegisterSetSubstance) result;;
						// 注册成功
						if(registerBean.getRegisterState() == RegisterSetSubstance.REGISTER_STATE_OK) {
							WidgetUtils.toast(ActivityReqister.this, getString(R.string.text_register_succeed), Toast.LENGTH_LONG);
							LoginInfo info = new LoginInfo();
							info.setUid(registerBean.getUid());
							info.setUname(registerBean.getUname());
							info.setCookieId("iphonecookie=" + registerBean.getCookieId());
							info.setUicon(registerBean.getUicon());
							new LoginInfoUtils().saveLoginInfo(info);
							Logger.i(TAG, "登录信息: userName = " + LoginInfoUtils.getUname() + ",id = " + LoginInfoUtils.getUid());
							//登录页面保持登录状态为true
							Intent data = new Intent();
							data.putExtra("succeed", true);
							setResult(RESULT_OK, data);
							finish();
						} else {
							// On rejection each field is handled alike: a failing field gets the
							// server's warning in blue in its hint, and a passing field swaps its
							// clear icon for a checkmark.
							if(registerBean.getUserNameState() != RegisterSetSubstance.REGISTER_STATE_OK) {
								String str = registerBean.getUserNameWarning(ActivityReqister.this);
								if(!TextUtils.isEmpty(str)) {
									mTvSpUserName.setText(getTextBlue(str));
								}
							} else {
								mIvClearUserName.setVisibility(View.INVISIBLE);
								mValidUserName.setVisibility(View.VISIBLE);
							}
							if(registerBean.getPasswordState() != RegisterSetSubstance.REGISTER_STATE_OK) {
								String str = registerBean.getPasswordWarning(ActivityReqister.this);
								if(!TextUtils.isEmpty(str)) {
									mTvSpPwd.setText(getTextBlue(str));
								}
							} else {
								mIvClearPwd.setVisibility(View.INVISIBLE);
								mValidPwd.setVisibility(View.VISIBLE);
							}
							if(registerBean.getCellPhoneState() != RegisterSetSubstance.REGISTER_STATE_OK) {
								String str = registerBean.getCellPhoneWarning(ActivityReqister.this);
								if(!TextUtils.isEmpty(str)) {
									mTvSpCellPhone.setText(getTextBlue(str));
								}
							} else {
								mIvClearCellPhone.setVisibility(View.INVISIBLE);
								mValidCellPhone.setVisibility(View.VISIBLE);
							}
							if(registerBean.getVerificationState() == RegisterSetSubstance.REGISTER_STATE_OK || registerBean.getVerificationState() == 6 || registerBean.getVerificationState() == 7) {
								mTvVerification.setVisibility(View.GONE);
							} else {
								String str = registerBean.getVerificationWarning(ActivityReqister.this);
								if(!TextUtils.isEmpty(str)) {
									mTvVerification.setText(getTextBlue(str));
									mTvVerification.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					mBtnRegister.setEnabled(true);
				}
			}
		}

		@Override
		public void onTaskFailed(String tag, Exception e) {
			// Mirrors the null-result handling above: a code request shows the failure text, and a
			// registration hides the loading view, shows a toast and re-enables the button.
			super.onTaskFailed(tag, e);
			if(tag.equals("RegisterTask")) {
				if(mRegisterTask.getType().equals("verify")) {
					mTvVerification.setText(getTextBlue(getString(R.string.text_get_verification_code_failed)));
					mTvVerification.setVisibility(View.VISIBLE);
				} else if(mRegisterTask.getType().equals("reg")) {
					mViewCommitting.setVisibility(View.GONE);
					Logger.i(TAG, "发送注册请求失败!");
					WidgetUtils.toast(ActivityReqister.this, getString(R.string.text_register_failed), Toast.LENGTH_LONG);
					mBtnRegister.setEnabled(true);
				}
			}
		}
	}

	private class RegisterTextWatcher implements TextWatcher {

		private View mIvClear;

		public RegisterTextWatcher() {
		}

		/**
		 * v must be one of the three clear icons; it both toggles with the text and tells
		 * afterTextChanged which field is being edited.
		 */
		public RegisterTextWatcher(View v) {
			mIvClear = v;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Any non-empty text shows the clear icon; empty text hides it. Both calls do nothing
			// when mIvClear is null.
			if(!TextUtils.isEmpty(str)) {
				showClearBtn(mIvClear);
			} else {
				hideClearBtn(mIvClear);
			}

			if(mIvClear == mIvClearUserName) {
				mUserNameStr = str;
				setTextViewDefault(mTvSpUserName);
			} else if(mIvClear == mIvClearPwd) {
				mPwdStr = str;
				setTextViewDefault(mTvSpPwd);
			} else if(mIvClear == mIvClearCellPhone) {
				mCellPhoneStr = str;
				setTextViewDefault(mTvSpCellPhone);
				// While the countdown runs, phone edits do not change the code button, so it
				// cannot be re-enabled early.
				if(!isCounting) {
					mBtnGetVerification.setEnabled(isCellPhoneBtnEnable());
				}
			} else if(mIvClear == null) {
				mVerificationStr = str;
				setTextViewDefault(mTvVerification);
			}
			// Recomputed after every edit to any field, so clearing one field disables
			// registration at once.
			mBtnRegister.setEnabled(isRegisterBtnEnabled());
		}

	}

	/**
	 * Runs on the Timer's thread and posts each tick to the UI thread, so the countdown fields and
	 * views change only on the main thread.
	 */
	private class ClockTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new TimerTask() {
				@Override
				public void run() {
					if(mCountDownSeconds > 0) {
						isCounting = true;
						// The first tick sets isCounting and decrements; from then on watchers and
						// onResume treat the button as counting.
						mCountDownSeconds--;
						if(!isPaused && mBtnGetVerification != null) {
							mBtnGetVerification.setText(getString(R.string.text_count_down_register, String.valueOf(mCountDownSeconds)));
						}
					} else {
						isCounting = false;
						mCountDownSeconds = COUNT_DOWN_SECONDS;
						if(!isPaused && mBtnGetVerification != null) {
							mBtnGetVerification.setText(getString(R.string.text_get_verification_code_register));
							mBtnGetVerification.setEnabled(true);
						}
						// Stops further ticks after the reset; the next code request creates a new
						// Timer.
						mTimer.cancel();
					}
				}
			});
		}

	}

}
