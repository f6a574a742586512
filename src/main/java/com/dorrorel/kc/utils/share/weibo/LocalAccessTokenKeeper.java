/*
 * Stores Weibo login state in SharedPreferences opened from the application context. A nickname, a
 * UID and a validity flag live in the SHAREDPF_WEIBO_SINA file, while the access token is written
 * and read through the SDK's AccessTokenKeeper. isValid needs three things at once: the stored
 * flag set to true, a token present, and that token's session unexpired. clear wipes both the
 * PREFERENCES_NAME file and the SHAREDPF_WEIBO_SINA file.
 */
package com.dorrorel.kc.utils.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.util.AccessTokenKeeper;
import com.dorrorel.kc.KCApplication;

/**
 * 该类定义了微博授权时所需要的参数。
 */
public class LocalAccessTokenKeeper {
    private static final String TAG = "LocalAccessTokenKeeper";
    /**
     * 微博Preferences
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * 微博有效性
     */
    private static final String KEY_VALID = "valid";

    private static SharedPreferences mPreferences;


    private static final String KEY_NICKNAME = "nickname";
    /**
     * Opens the file once and caches it statically; every accessor calls this first, so no setup
     * call is needed.
     */
    private static void createCache() {
        if (mPreferences == null) {
            mPreferences = KCApplication.getContext().getSharedPreferences
                            (SHAREDPF_WEIBO_SINA, Context.MODE_PRIVATE);
        }
    }
    public static String getName() {
        createCache();
        // Returns null when no nickname has been stored.
        return mPreferences.getString(KEY_NICKNAME, null);
    }

    public static void setName(String name) {
        createCache();
        mPreferences.edit().putString(KEY_NICKNAME, name).commit();
    }

    /**
     * 微博有效性
     */
    public static boolean isValid() {
        createCache();
        Oauth2AccessToken token = readAccessToken(KCApplication.getContext());
        // The flag defaults to false when it was never set, so a stored token alone does not count
        // as valid until setValid(true) runs.
        return mPreferences.getBoolean(KEY_VALID, false)
                && null != token
                && token.isSessionValid();
    }

    /**
     * 设置微博有效性
     */
    public static void setValid(boolean valid) {
        createCache();
        mPreferences.edit().putBoolean(KEY_VALID, valid).commit();
    }

    /**
     * 用户 UID
     */
    private static final String KEY_UID = "uid";

    /**
     * 获取用户自己的 UID
     */
    public static String getUID() {
        createCache();
        // Returns an empty string, not null, when no UID is stored.
        return mPreferences.getString(KEY_UID, "");
    }

    /**
     * 保存用户自己的 UID。
     */
    public static void setUID(String uid) {
        createCache();
        mPreferences
                .edit()
                .putString(KEY_UID, uid)
                .commit();
    }

    /**
     * Name of the file holding the nickname, UID and validity flag, used by createCache and clear.
     */
    public static String SHAREDPF_WEIBO_SINA = "sinaWeiboData";


    /**
     * 保存 Token 对象到 SharedPreferences。
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token is ignored, leaving any stored token unchanged.
        if (null == context || null == token) {
            return;
        }
        AccessTokenKeeper.keepAccessToken(context, token);
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     *
     * @param context 应用程序上下文环境。
     * @return Token 对象。
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // A null context yields null, which isValid treats as no token.
        if (null == context) {
            return null;
        }

        return AccessTokenKeeper.readAccessToken(context);
    }

    /**
     * 清空 SharedPreferences 中 Token信息。
     */
    public static void clear(Context context) {
        // Empties both files with synchronous commits; a null context does nothing.
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
            SharedPreferences weibopref = context.getSharedPreferences(SHAREDPF_WEIBO_SINA,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = weibopref.edit();
            editor2.clear();
            editor2.commit();
        }
    }
}
