/*
 * Runs the login screen. The account field is filled from the stored login info, and the submit
 * area is enabled only while both fields hold text. Password, Weibo and QQ logins all end in the
 * same steps: save the login info, broadcast ACTION_LOGIN_CHANGED, then either finish the activity
 * or open the mine page. Password and Weibo logins go through the LoginController singleton and
 * report to one shared CallBack, which switches progress views and clickability by task tag. QQ
 * login runs in a web view, and its JSON result is parsed in onActivityResult; mWeibo is created
 * in onActivityCreated, and both auth() and the Weibo result forwarding rely on it.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.LoginController;
import com.dorrorel.kc.task.GetMyFavoriteSetTask;
import com.dorrorel.kc.task.LoginByOtherTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.ActivityReqister;
import com.dorrorel.kc.ui.ActivityWebView;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.share.weibo.KcWeibo;
import com.dorrorel.kc.utils.share.weibo.LocalAccessTokenKeeper;
import com.dorrorel.kc.utils.share.weibo.WeiboAuthCallBack;
import com.dorrorel.kc.utils.share.weibo.WeiboUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示用户登录界面
 *
 */
public class FragmentLogin extends SimpleFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, WeiboAuthCallBack {
    public static final String TAG = FragmentLogin.class.getSimpleName();
    /**
     * 用户输入账户或手机号的输入框
     */
    private EditText mEdLoginPassport;
    /**
     * 输入密码的输入框
     */
    private EditText mEdLoginPassword;
    /**
     * 登录按钮
     */
    private TextView mTvLoginSubmit;

    /**
     * 用于获取登录回调
     */
    private CallBack mCallBack;
    /**
     * 忘记密码
     */
    private TextView mTvForgetPassword;
    /**
     * 注册用户
     */
    private TextView mTvRegister;
    /**
     * 登录提交按钮
     */
    private RelativeLayout mRlLoginSubmit;
    /**
     * 登录进度
     */
    private ProgressBar mPbLogin;
    /**
     * 清除账户输入
     */
    private ImageView mIvNameCancel;
    /**
     * 清除密码输入
     */
    private ImageView mIvPasswordCancel;
    /**
     * 新浪登录
     */
    private TextView mTvLoginBySina;
    /**
     * QQ登录
     */
    private TextView mTvLoginByQQ;
    /**
     * 新浪、QQ 登录进度
     */
    private RelativeLayout mPbLoginByOther;

    /**
     * ColorStateList
     */
    private ColorStateList color_a6;
    /**
     * White text colour for the enabled or busy submit label; color_a6 is the grey used while the
     * submit area is disabled.
     */
    private ColorStateList color_wihte;

    /**
     * 新浪微博授权
     */
    private KcWeibo mWeibo;

    /**
     * Set in onAttach; onTaskFailed checks it before touching views, and the shown code never
     * clears it.
     */
    private Context mActivity;

    /**
     * 判断是从哪里跳转到该界面，为2时登录成功后直接关闭界面
     */
    private int mLoginType;

    /**
     * Holds the favorites task started after a successful password or Weibo login; the shown code
     * only assigns and starts it.
     */
    private GetMyFavoriteSetTask myFavoriteSetTask;

    /**
     * 绑定Activity,初始化全局Context
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created with an arguments bundle; if "login_type" is absent,
        // getInt returns 0, so any comparison with TYPE_LOGIN_TO_DETAIL depends on that constant's
        // value.
        mLoginType = getArguments().getInt("login_type");
        // Needed so onOptionsItemSelected receives the home/up item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = setContentView(inflater.inflate(R.layout.fragment_login, container, false));
        // The colour lists must be loaded before initView: the setText of the stored account name
        // there fires onTextChanged, which reads both of them.
        color_a6 = getResources().getColorStateList(R.color.color_a6a6a6);
        color_wihte = getResources().getColorStateList(R.color.color_white);
        initView();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.text_login_title);
        // mWeibo is created here and gets this fragment as its auth callback, so a successful
        // authorization comes back in onAuthSuccess.
        mWeibo = WeiboUtils.initWeibo(this);
        mWeibo.setAuthCallBack(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mEdLoginPassport = (EditText) findViewById(R.id.ed_login_passport);

        mEdLoginPassword = (EditText) findViewById(R.id.ed_login_password);

        mTvLoginSubmit = (TextView) findViewById(R.id.btn_login);

        mTvForgetPassword = (TextView) findViewById(R.id.tv_login_forget_password);

        mTvRegister = (TextView) findViewById(R.id.tv_login_register);

        mPbLogin = (ProgressBar) findViewById(R.id.pb_login_btn);

        mRlLoginSubmit = (RelativeLayout) findViewById(R.id.rl_login_submit);

        mIvNameCancel = (ImageView) findViewById(R.id.iv_login_name_cancel);

        mIvPasswordCancel = (ImageView) findViewById(R.id.iv_login_password_cancel);

        mTvLoginBySina = (TextView) findViewById(R.id.tv_login_sina);

        mTvLoginByQQ = (TextView) findViewById(R.id.tv_login_qq);

        // The submit area starts disabled; onTextChanged enables it only when both fields are
        // non-empty.
        mRlLoginSubmit.setClickable(false);

        mPbLoginByOther = (RelativeLayout) findViewById(R.id.pb_login);

        findViewById(R.id.tv_login_passport).setFocusable(true);
        findViewById(R.id.tv_login_passport).setFocusableInTouchMode(true);

        mEdLoginPassport.setFocusable(true);
        mEdLoginPassport.setFocusableInTouchMode(true);

        mTvForgetPassword.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        // On Android, setOnClickListener makes a view clickable again, so the setClickable(false)
        // after these registrations is what keeps the submit area disabled at start.
        mRlLoginSubmit.setOnClickListener(this);
        mIvNameCancel.setOnClickListener(this);
        mIvPasswordCancel.setOnClickListener(this);
        mTvLoginBySina.setOnClickListener(this);
        mTvLoginByQQ.setOnClickListener(this);
        // With a click listener the overlay becomes clickable, so while visible it takes taps
        // instead of passing them to views beneath it; its onClick branch does nothing.
        mPbLoginByOther.setOnClickListener(this);
        mEdLoginPassport.setOnFocusChangeListener(this);
        mEdLoginPassword.setOnFocusChangeListener(this);
        // Both fields share one watcher, and onTextChanged re-checks both fields whichever one
        // changed.
        mEdLoginPassport.addTextChangedListener(this);
        mEdLoginPassword.addTextChangedListener(this);

        // 登录按钮
        mRlLoginSubmit.setClickable(false);

        LoginInfoUtils loginInfoUtils = new LoginInfoUtils();
        LoginInfo userInfo = loginInfoUtils.getLoginInfo();
        // Because the watcher is already attached, this setText runs onTextChanged; the password
        // is still empty, so the submit area stays disabled.
        if (userInfo != null && userInfo.getUname() != null) {
            // A stored name containing "xuser" is replaced in the field by the old user name from
            // the same LoginInfo.
            if (userInfo.getUname().contains("xuser"))
                mEdLoginPassport.setText(userInfo.getOldUserName());
            else
                mEdLoginPassport.setText(userInfo.getUname());
        }

    }

    /**
     * 处理点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        // This branch is reached only while the submit area is clickable, that is, after
        // onTextChanged has seen both fields non-empty.
        if (v == mRlLoginSubmit) {
            String name = mEdLoginPassport.getText().toString();
            String password = mEdLoginPassword.getText().toString();
            // 显示进度条
            mPbLogin.setVisibility(View.VISIBLE);
            // The busy look is set here, before the request starts; CallBack.onTaskStart sets it
            // again for the "LoginTask" tag.
            mTvLoginSubmit.setText(getString(R.string.text_login_request));
            mTvLoginSubmit.setTextColor(color_wihte);
            mRlLoginSubmit.setBackgroundResource(R.drawable.drawable_btn_403631_sel);
            // createCallBack returns the same listener each time, so repeated logins do not pile
            // up listener instances on the controller.
            LoginController.getInstance()
                    .setCallBack(createCallBack())
                    .login(name, password);
        } else if (v == mTvForgetPassword) {
            MobclickAgent.onEvent(getActivity(), "wangjimima");
            // 忘记密码
            intent.setClass(getActivity(), ActivityWebView.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://a.portal.example/bbs/forgotPassWord.php?type=sms&isAppRequest=1");
            bundle.putString("title", getString(R.string.text_forget_password));
            // The type constant is passed with the page address and title in the extras bundle.
            bundle.putInt("type", Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_TYPE_FORGET_PASSWORD);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else if (v == mTvRegister) {
            // 用户注册
            MobclickAgent.onEvent(getActivity(), "zhucexinyonghu");
            intent.setClass(getActivity(), ActivityReqister.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Started from the activity rather than the fragment, so the result goes to the
            // activity's onActivityResult; this fragment's register branch runs only if the
            // activity passes the result on.
            getActivity().startActivityForResult(intent, Constants.CODE.REQUEST_CODE_FROM_LOGIN_TO_REGISTER);
        } else if (v == mIvNameCancel) {
            // Clearing a field fires onTextChanged, which disables the submit area again.
            mEdLoginPassport.setText("");
        } else if (v == mIvPasswordCancel) {
            mEdLoginPassword.setText("");
        } else if (v == mTvLoginBySina) {
            MobclickAgent.onEvent(getActivity(), "xinlangweibodenglu");
            auth();
        } else if (v == mTvLoginByQQ) {
            MobclickAgent.onEvent(getActivity(), "qqdenglu");

            Bundle bundle = new Bundle();
            Intent intent1 = new Intent();
            bundle.putString("url", "https://www.portal.example/register/weibo_api/qq/index.php?switch=app");
            bundle.putInt("type", Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_TYPE_LOGIN_BY_QQ);
            intent1.putExtras(bundle);
            intent1.setClass(getActivity(), ActivityWebView.class);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with the QQ request code.
            startActivityForResult(intent1, Constants.CODE.REQUEST_CODE_FROM_LOGIN_WEBVIEW_QQ);
        } else if (v == mPbLoginByOther) {

        }

    }

    /**
     * 处理EditText的输入焦点事件
     *
     * @param v
     * @param hasFocus
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing here; the icon of the field that lost focus is hidden because
        // showCancel re-checks both fields when the other field gains focus.
        if (hasFocus) {
            showCancel();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 重写该方法，判断是否显示结束输入及登录按钮是否可用
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: account "abc" with an empty password gives grey text, the plain background and
        // no clicks; typing one password character switches to white text and the selectable
        // background.
        showCancel();
        // 判断是否显示登录按钮
        if (!mEdLoginPassport.getText().toString().equals("") && mEdLoginPassport.getText().toString() != null
                && !mEdLoginPassword.getText().toString().equals("") && mEdLoginPassword.getText().toString() != null) {
            mRlLoginSubmit.setClickable(true);
            mTvLoginSubmit.setTextColor(color_wihte);
            mRlLoginSubmit.setBackgroundResource(R.drawable.drawable_btn_403631_sel);
        } else {
            mRlLoginSubmit.setClickable(false);
            mTvLoginSubmit.setTextColor(color_a6);
            mRlLoginSubmit.setBackgroundResource(R.drawable.image_dddddd);
        }
    }

    public void afterTextChanged(Editable s) {

    }

    /**
     * 判断是否显示结束编辑的按钮
     */
    private void showCancel() {
        // A clear icon shows only when its field is focused and non-empty; the else-if is the
        // exact opposite condition, so each call sets every icon to VISIBLE or INVISIBLE.
        if (mEdLoginPassport.isFocused() && !mEdLoginPassport.getText().toString().equals("") && mEdLoginPassport.getText().toString() != null) {
            mIvNameCancel.setVisibility(View.VISIBLE);
        } else if (!mEdLoginPassport.isFocused() || mEdLoginPassport.getText().toString().equals("") || mEdLoginPassport.getText().toString() == null) {
            mIvNameCancel.setVisibility(View.INVISIBLE);
        }

        if (mEdLoginPassword.isFocused() && !mEdLoginPassword.getText().toString().equals("") && mEdLoginPassword.getText().toString() != null) {
            mIvPasswordCancel.setVisibility(View.VISIBLE);
        } else if (!mEdLoginPassword.isFocused() || mEdLoginPassword.getText().toString().equals("") || mEdLoginPassword.getText().toString() == null) {
            mIvPasswordCancel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.e(TAG, "onDestroyView");
        // The controller is stopped when the view is destroyed, and again in onDestroy, so no
        // login callback keeps running against this fragment's views.
        LoginController.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "onDestroy");
        LoginController.getInstance().stop();
    }

    private CallBack createCallBack() {
        // Built lazily and then reused for both password and Weibo login calls.
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    /**
     * Shared task listener: it tells the login tasks apart by tag, updates the progress views and
     * clickability, and carries out the success or failure steps.
     */
    private class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // isAdded guards against touching views after the fragment has been detached.
            if (isAdded()) {
                // Tags are compared ignoring case: "LoginTask" selects the button progress,
                // LoginByOtherTask.TAG selects the full overlay.
                if (tag.equalsIgnoreCase("LoginTask")) {
                    mPbLogin.setVisibility(View.VISIBLE);
                    mTvLoginSubmit.setText("登录中");
                    mTvLoginSubmit.setTextColor(color_wihte);
                    mRlLoginSubmit.setBackgroundResource(R.drawable.drawable_btn_403631_sel);
                } else if (tag.equalsIgnoreCase(LoginByOtherTask.TAG)) {
                    mPbLoginByOther.setVisibility(View.VISIBLE);
                    mPbLoginByOther.requestFocus();
                }
                // Every started task disables submit, forgot-password and register until a
                // completion or failure turns them back on.
                mRlLoginSubmit.setClickable(false);
                mTvForgetPassword.setClickable(false);
                mTvRegister.setClickable(false);

            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance loginInfo) {
            Logger.d(FragmentLogin.TAG, "登录返回" + (loginInfo == null));
            // The favorites task is also given a CallBack, so its completion arrives here and must
            // return before the LoginInfo cast.
            if (GetMyFavoriteSetTask.TAG.equals(tag)) {
                return;
            }
            // Any other result is cast to LoginInfo, so the login tasks must report a LoginInfo or
            // null.
            LoginInfo info = (LoginInfo) loginInfo;
            // Status 1 means success; any other status, or a null result, takes the reset branch.
            if (loginInfo != null && loginInfo.getStatus() == 1) {
                LoginInfoUtils loginInfoUtils = new LoginInfoUtils();
                loginInfoUtils.saveLoginInfo(info);

                // Builds the favorites request from the saved uid with offset "0", limit "1" and
                // action "total" in positions 1 to 4; the uid is read after saveLoginInfo, so it
                // belongs to the account that just logged in.
                String favoriteUrl =
                        String.format("http://mi.portal.example/interface/kc/GetMyFavoriteList.php?uId=%1$s&offset=%2$s&limit=%3$s&action=%4$s",
                                LoginInfoUtils.getUid(),
                                "0",
                                "1",
                                "total");
                Logger.d(FragmentLogin.TAG, "喜爱列表url：" + favoriteUrl);
                // Gets its own new CallBack instead of the shared one; its completion returns
                // early at the tag check.
                myFavoriteSetTask = new GetMyFavoriteSetTask(favoriteUrl, GetMyFavoriteSetTask.TAG, new CallBack(), Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
                myFavoriteSetTask.start();

                hideInput();
                ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);

                // From the detail flow the activity finishes with RESULT_OK so the caller can go
                // on; otherwise a toast is shown and openMinePage replaces this screen.
                if (mLoginType == Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    Toast.makeText(KCApplication.getContext(), "登录成功！", Toast.LENGTH_SHORT).show();
                    openMinePage();
                }

            } else {
                // A null result shows no message, but the controls are still reset; both progress
                // views are hidden whichever login ran.
                if (loginInfo != null) {
                    Toast.makeText(KCApplication.getContext(), loginInfo.getMessage(), Toast.LENGTH_SHORT).show();
                }
                mRlLoginSubmit.setClickable(true);
                mTvLoginSubmit.setText(getString(R.string.text_login));
                mTvLoginSubmit.setTextColor(color_wihte);
                mRlLoginSubmit.setBackgroundResource(R.drawable.drawable_btn_403631_sel);
                mTvForgetPassword.setClickable(true);
                mTvRegister.setClickable(true);
                mPbLogin.setVisibility(View.GONE);
                mPbLoginByOther.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            super.onTaskFailed(tag, e);
            Logger.d(FragmentLogin.TAG, "TAG:" + tag);
            // This guard checks mActivity rather than isAdded; only the two known tags change the
            // UI.
            if (mActivity != null) {
                if (tag.equalsIgnoreCase("LoginTask")) {
                    mRlLoginSubmit.setClickable(true);
                    mTvLoginSubmit.setText("登录");
                    mTvLoginSubmit.setTextColor(color_wihte);
                    mRlLoginSubmit.setBackgroundResource(R.drawable.drawable_btn_403631_sel);
                    mTvForgetPassword.setClickable(true);
                    mTvRegister.setClickable(true);
                    mPbLogin.setVisibility(View.GONE);
                    mPbLoginByOther.setVisibility(View.GONE);
                } else if (tag.equalsIgnoreCase(LoginByOtherTask.TAG)) {
                    mPbLoginByOther.setVisibility(View.GONE);
                }
            }
        }

    }


    @Override
    public void onAuthSuccess() {
        Logger.d(TAG, "uid:" + LocalAccessTokenKeeper.getUID());

        // Uses the token and uid kept by LocalAccessTokenKeeper after authorization, and reports
        // to the same shared listener as the password login.
        LoginController.getInstance()
                .setCallBack(createCallBack())
                .loginByOther(LocalAccessTokenKeeper.readAccessToken(getActivity()).getToken(), LocalAccessTokenKeeper.getUID());
    }

    @Override
    public void onLogoutSuccess() {

    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed using the account field's window token before the screen is left.
        imm.hideSoftInputFromWindow(mEdLoginPassport.getWindowToken(), 0);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the host activity, and the item is still passed on to super.
            case android.R.id.home:
                getActivity().finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理注册、QQ登录及新浪微博授权的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when the register screen returned "succeed" true; here the detail flow
        // finishes without RESULT_OK, while the password path sets it.
        if (requestCode == Constants.CODE.REQUEST_CODE_FROM_LOGIN_TO_REGISTER) {
            Logger.i(TAG, "!从注册页返回");
            if (data != null) {
                boolean suc = data.getBooleanExtra("succeed", false);
                if (suc && getActivity() != null) {
                    if (mLoginType == Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL) {
                        getActivity().finish();
                    } else {
                        openMinePage();
                    }
                }
            }
        } else if (requestCode == Constants.CODE.REQUEST_CODE_FROM_LOGIN_WEBVIEW_QQ) {
            Logger.d(TAG, "qq登录返回");
            // The result code is not checked; any non-null data is parsed as a QQ result.
            if (data != null) {
                loginSuccessByQQ(data);
            } else {
                WidgetUtils.toast(getActivity(), "登录失败", Toast.LENGTH_SHORT);
            }
        } else if (mWeibo != null) {
            // Every other request code is handed to the Weibo object, which completes the
            // authorization and then calls onAuthSuccess.
            mWeibo.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * qq登录成功
     *
     * @param intent
     */
    private void loginSuccessByQQ(Intent intent) {
        String QQLoginInfo = intent.getStringExtra("qqLoginInfo");
        try {
            JSONObject jsObj = new JSONObject(QQLoginInfo);
            LoginInfo loginInfo = new LoginInfo();
            // Missing or null fields default to status 0 and empty strings, so a result without
            // "status" counts as a failure.
            loginInfo.setStatus(jsObj.isNull("status") ? 0 : jsObj.getInt("status"));
            loginInfo.setMessage(jsObj.isNull("msg") ? "" : jsObj.getString("msg"));
            loginInfo.setUname(jsObj.isNull("uname") ? "" : jsObj.getString("uname"));
            loginInfo.setUid(jsObj.isNull("uid") ? "" : jsObj.getString("uid"));
            loginInfo.setUicon(jsObj.isNull("icon") ? "" : jsObj.getString("icon"));
            // The cookie is wrapped as "iphonecookie=<id>;"; for example, CookieId "abc" gives
            // "iphonecookie=abc;".
            loginInfo.setCookieId(jsObj.isNull("CookieId") ? "" : "iphonecookie=" + jsObj.getString("CookieId") + ";");
            // Nothing is saved or broadcast when status is not 1.
            if (loginInfo.getStatus() != 1) {
                WidgetUtils.toast(getActivity(), "登录失败", Toast.LENGTH_SHORT);
                return;
            }

            LoginInfoUtils loginInfoUtils = new LoginInfoUtils();
            // Stored login info is cleared before saving the QQ login; the password path only
            // saves.
            loginInfoUtils.clearLoginInfo();
            loginInfoUtils.saveLoginInfo(loginInfo);
            ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);

            WidgetUtils.toast(getActivity(), "登录成功", Toast.LENGTH_SHORT);
            if (mLoginType == Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL) {
                getActivity().finish();
            } else {
                openMinePage();
            }
        } catch (JSONException e) {
            // Invalid JSON, or a field of the wrong type, ends in the same failure toast, and
            // nothing is saved.
            e.printStackTrace();
            WidgetUtils.toast(getActivity(), "登录失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the user's own page in a fragment container and finishes the login activity, so the
     * login screen is not left on the back stack.
     */
    private void openMinePage(){
        Intent intent = new Intent(getActivity(), ActivityFragmentContainerSimple.class);
        String fragmentClassName = FragmentMine.class.getName();
        intent.putExtra("class_name", fragmentClassName);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);

        // The uid is read from LoginInfoUtils at call time, so after a login it is the uid that
        // was just saved.
        bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, LoginInfoUtils.getUid());
        bundle.putBoolean("args_from", true);

        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * 新浪微博登录
     */
    private void auth() {
        LocalAccessTokenKeeper.readAccessToken(getActivity());
        // The result comes back through onActivityResult, where it is forwarded to mWeibo, and
        // success ends in onAuthSuccess.
        mWeibo.auth();
    }

}
