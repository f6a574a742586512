/*
 * Fragment that signs a user in to Weibo, shares text and an optional image through the Weibo app,
 * and signs out. share sends at once when LocalAccessTokenKeeper reports a valid token. Otherwise
 * it starts SSO authorization and parks the text and bitmap in mRestoreBundle until a local
 * ACTION_AUTH_SUCCESS broadcast lets the receiver call share again. Authorization results come
 * back through onActivityResult into the stored SsoHandler, and failures become local broadcasts.
 * Logout results arrive on LogOutRequestListener and are posted to AuthHandler, which shows toasts
 * and notifies the WeiboAuthCallBack.
 */
package com.dorrorel.kc.utils.share.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;
import com.weibo.sdk.view.LoginButton;
import com.weibo.sdk.view.LogoutButton;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.fragment.SimpleFragment;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.WidgetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KcWeibo extends SimpleFragment implements IWeiboHandler.Response {
    public static final String TAG = "KcWeibo";
    /**
     * Marker stored under ARGS_ACTION in mRestoreBundle; it only has to differ from 0, which
     * getInt returns when nothing is stored.
     */
    private static final int ACTION_SHARE = 5;
    private static final String ARGS_IMAGE = "weibo_image";
    private static final String ARGS_TEXT = "weibo_text";
    private IWeiboAPI mWeiboApi;
    private SsoHandler mSsoHandler;
    private Weibo mWeibo;
    private AuthHandler mAuthHandler;
    private LogoutButton mBtnLogout;
    private LocalBroadcastReceiver mReceiver;
    private WeiboAuthCallBack mAuthCallBack;
    /**
     * Holds a share that is waiting for authorization, keyed by ARGS_ACTION, ARGS_TEXT and
     * ARGS_IMAGE.
     */
    private Bundle mRestoreBundle = new Bundle();
    public static final String ARGS_ACTION = "action";
    public static final String INTENT_FILTER = "KcWeibo";
    /**
     * Action codes carried in the ARGS_ACTION extra of the local broadcast; 0, the missing-extra
     * default, matches neither.
     */
    public static final int ACTION_AUTH_SUCCESS = 1;
    public static final int ACTION_AUTH_FAILED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        mReceiver = new LocalBroadcastReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver listens only between onStart and onStop, so an auth result broadcast while
        // the fragment is stopped is lost, along with the replay of any parked share.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new
                IntentFilter(INTENT_FILTER));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    public void auth() {
        // The button is never added to a layout; it only carries the listener, and performClick
        // below runs the overridden click at once.
        LoginButton btnSSO = new LoginButton(getActivity());
        btnSSO.setCurrentActivity(getActivity());
        btnSSO.setAuthListener(new AuthDialogListener());
        btnSSO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in a field because onActivityResult must hand the SSO result back to this
                // same handler.
                mSsoHandler = new SsoHandler(getActivity(), mWeibo);
                mSsoHandler.authorize(new AuthDialogListener(), null);
            }
        });
        btnSSO.performClick();
    }

    public void authLogout() {
        // Uses the button built in initialize; its LogOutRequestListener handles the server's
        // answer.
        mBtnLogout.performClick();
    }

    public void setAuthCallBack(WeiboAuthCallBack callBack) {
        mAuthCallBack = callBack;
    }

    public void share(String text, Bitmap bitmap) {
        // Checks run in order: token valid, Weibo app installed, app API supported; the request is
        // sent only when all three pass.
        if (LocalAccessTokenKeeper.isValid()) {
            if (mWeiboApi.isWeiboAppInstalled()) {
                if (mWeiboApi.isWeiboAppSupportAPI()) {
                    sendRequest(text, bitmap);
                } else {
                    WidgetUtils.toast(getActivity(), R.string.weibosdk_not_support_api_hint);
                }
            } else {
                WidgetUtils.toast(getActivity(), R.string.text_weibo_not_installed);
                // The bitmap is recycled here and again after sending, so callers must not use it
                // once share has been called.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else {
            // The text and bitmap are parked so the receiver can call share again after
            // ACTION_AUTH_SUCCESS; a second unauthorized share overwrites the earlier parked one.
            auth();
            mRestoreBundle.putInt(ARGS_ACTION, ACTION_SHARE);
            mRestoreBundle.putString(ARGS_TEXT, text);
            mRestoreBundle.putParcelable(ARGS_IMAGE, bitmap);
        }
    }

    private void sendRequest(String text, Bitmap bitmap) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObj = createTextObj(text);
        message.textObject = textObj;
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null or recycled bitmap yields a text-only message.
            message.imageObject = createImageObj(bitmap);
        }
        SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.multiMessage = message;
        mWeiboApi.sendRequest(getActivity(), req);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private TextObject createTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private ImageObject createImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private void initialize() {
        mAuthHandler = new AuthHandler();
        mWeiboApi = WeiboSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        mWeiboApi.registerApp();
        // Registers this fragment to receive share responses, through onResponse, for the intent
        // returned by getIntent.
        mWeiboApi.responseListener(getIntent(), KcWeibo.this);
        // Configures the Weibo client that SsoHandler uses, with the key, an address and the
        // comma-separated permission scopes requested at login.
        mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.company.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mBtnLogout = new LogoutButton(getActivity());
        mBtnLogout.setRequestListener(new LogOutRequestListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "Auth onActivityResult");
        // Stays null until auth has run its click handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Codes 0, 1 and 2 are logged as success, cancel and failure; any other code is ignored.
        switch (baseResponse.errCode) {
            case 0:
                // 分享成功
                Logger.i(TAG, "succeed!");
                break;
            case 1:
                Logger.i(TAG, "user cancelled");
                break;
            case 2:
                Logger.d(TAG, "failed. error message = " + baseResponse.errMsg);
                break;
        }
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which matches no case and is ignored.
            int action = intent.getIntExtra(ARGS_ACTION, 0);
            switch (action) {
                case ACTION_AUTH_SUCCESS:
                    WidgetUtils.toast(getActivity(), R.string.text_auth_succeed);
                    if (mAuthCallBack != null) {
                        mAuthCallBack.onAuthSuccess();
                    }
                    // getInt returns 0 when nothing is parked, so only a share stored by share is
                    // replayed.
                    if (mRestoreBundle.getInt(ARGS_ACTION) == ACTION_SHARE) {
                        Logger.i(TAG, "获取用户信息成功,继续分享行为");
                        String text = mRestoreBundle.getString(ARGS_TEXT);
                        Bitmap bitmap = mRestoreBundle.getParcelable(ARGS_IMAGE);
                        // Cleared before calling share, so a replay that still finds no valid
                        // token parks the share afresh and never repeats stale data.
                        mRestoreBundle.clear();
                        share(text, bitmap);
                    }
                    break;
                case ACTION_AUTH_FAILED:
                    WidgetUtils.toast(getActivity(), R.string.text_auth_failed);
                    break;
            }
        }
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so it handles messages on that
     * thread's looper, and the listener callbacks show their toasts there.
     */
    private class AuthHandler extends Handler {
        public static final int AUTH_LOGOUT_SUCCESS = 1;
        public static final int AUTH_LOGOUT_FAILED = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTH_LOGOUT_SUCCESS:
                    WidgetUtils.toast(getActivity(), R.string.text_weibo_logout_success, Toast
                            .LENGTH_SHORT);
                    if (mAuthCallBack != null) {
                        mAuthCallBack.onLogoutSuccess();
                    }
                    break;
                case AUTH_LOGOUT_FAILED:
                    // The exception text picks the toast: a host lookup failure and a certificate
                    // failure each get their own message and break out, while any other error, or
                    // no exception, falls through to the generic failure toast.
                    if (msg.obj != null) {
                        Exception exception = (Exception) msg.obj;
                        String message = exception.getMessage();
                        if (message != null && message.contains("UnknownHostException")) {
                            WidgetUtils.toast(getActivity(),R
                                    .string.text_logout_time_out);
                            break;
                        } else if (message != null && message.contains
                                ("SSLPeerUnverifiedException")) {
                            WidgetUtils.toast(getActivity(),R
                                    .string.text_logout_failed_caused_by_sys_time);
                            break;
                        } else {
                            Logger.w(TAG, "登出失败 error = " + msg.obj);
                        }
                    }
                    WidgetUtils.toast(getActivity(),R.string.text_auth_logout_failed);
                    break;
            }
        }
    }

    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Both values are read as strings from the result bundle; the expiry logged below
            // comes from getExpiresTime.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(accessToken.getExpiresTime()));
                Logger.d(TAG, "认证成功: \r\n" + "expires_in: "
                        + expires_in + "\r\n有效期：" + date);
                // The token is written through the SDK keeper directly and again through
                // LocalAccessTokenKeeper, which calls that same keeper.
                AccessTokenKeeper.keepAccessToken(getActivity(), accessToken);
                LocalAccessTokenKeeper.writeAccessToken(getActivity(), accessToken);
                WeiboManager weiboManager = new WeiboManager();
                weiboManager.start();
            } else {
                // No valid session: the code, empty if absent, is logged, and a failure is
                // broadcast so the receiver shows the failure toast.
                String code = values.getString("code", "");
                Logger.w(TAG, "授权失败,错误码:" + code);
                sendBroadcast(ACTION_AUTH_FAILED);
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Logger.e(TAG, "Auth error : " + e.getMessage());
            sendBroadcast(ACTION_AUTH_FAILED);
        }

        @Override
        public void onCancel() {
            // Cancel only logs and broadcasts nothing, so a parked share stays in mRestoreBundle
            // until a later authorization succeeds.
            Logger.e(TAG, "Auth cancel");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Shows the failure toast directly instead of broadcasting, so the receiver is not
            // involved.
            WidgetUtils.toast(getActivity(),R.string.text_auth_failed, Toast.LENGTH_LONG);
            Logger.e(TAG, "Auth exception : " + e.getMessage());
        }
    }

    private void sendBroadcast(int action) {
        Intent intent = new Intent(INTENT_FILTER);
        intent.putExtra(ARGS_ACTION, action);
        // Sent through the application context with sendBroadcastSync, so registered receivers run
        // before this method returns.
        LocalBroadcastManager.getInstance(KCApplication.getContext()).sendBroadcastSync(intent);
    }

    private class LogOutRequestListener implements RequestListener {
        @Override
        public void onIOException(IOException e) {
            // Both failure paths put the exception in msg.obj so AuthHandler can choose the toast
            // from its message.
            Message message = new Message();
            message.what = AuthHandler.AUTH_LOGOUT_FAILED;
            message.obj = e;
            mAuthHandler.sendMessage(message);
        }

        @Override
        public void onError(WeiboException e) {
            Message message = new Message();
            message.what = AuthHandler.AUTH_LOGOUT_FAILED;
            message.obj = e;
            mAuthHandler.sendMessage(message);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            // Do nothing
        }

        @Override
        public void onComplete(String response) {
            Log.d(TAG, "response = " + response);
            // An empty or null response does nothing: no toast and no callback.
            if (!TextUtils.isEmpty(response)) {
                try {
                    Logger.i(TAG, "response = " + response);
                    JSONObject obj = new JSONObject(response);
                    String value;
                    // A missing or null result counts as false.
                    if (obj.isNull("result")) {
                        value = "false";
                    } else {
                        value = obj.getString("result");
                    }
                    // Results that are neither true nor false, ignoring case, are ignored.
                    if ("true".equalsIgnoreCase(value)) {
                        LocalAccessTokenKeeper.clear(getActivity());
                        AccessTokenKeeper.clear(getActivity());
                        Message msg = new Message();
                        msg.what = AuthHandler.AUTH_LOGOUT_SUCCESS;
                        msg.obj = response;
                        mAuthHandler.sendMessage(msg);
                    } else if ("false".equalsIgnoreCase(value)) {
                        int errorCode;
                        if (obj.isNull("error_code")) {
                            errorCode = -1;
                        } else {
                            errorCode = obj.getInt("error_code");
                        }
                        // A false result with no error_code becomes a JSONException, which the
                        // catch below turns into a logout failure.
                        if (errorCode == -1) {
                            throw new JSONException("未知异常:result = " + response);
                        }
                        // A false result with any error_code still clears both token stores and
                        // reports logout success; for example {"result":"false","error_code":5}
                        // unbinds the account.
                        LocalAccessTokenKeeper.clear(getActivity());
                        AccessTokenKeeper.clear(getActivity());
                        Message msg = new Message();
                        msg.what = AuthHandler.AUTH_LOGOUT_SUCCESS;
                        msg.obj = response;
                        mAuthHandler.sendMessage(msg);
                        Logger.w(TAG, "权限被拒绝,此时也解绑!error_code = " + errorCode);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, a non-integer error_code and the missing-code case all end
                    // here as AUTH_LOGOUT_FAILED.
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = e;
                    message.what = AuthHandler.AUTH_LOGOUT_FAILED;
                    mAuthHandler.sendMessage(message);
                }
            }

        }
    }
}
