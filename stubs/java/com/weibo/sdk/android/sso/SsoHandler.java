// Plain stand-in for a microblog sign-in SDK's SsoHandler, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Stand-in for the microblog sign-in SDK's SsoHandler; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. authorize completes right away, on the main thread just
 * after the call (as the real one answers later, after its own screen), for a local stand-in
 * account: a Bundle with STANDIN_TOKEN, an expiry a month ahead and STANDIN_UID. No microblog
 * server is contacted.
 */
public class SsoHandler {

    /** The access token of the local stand-in account; no microblog server knows it. */
    private static final String STANDIN_TOKEN = "local-standin-token";
    /** The uid of the local stand-in account, as the stand-in AccountAPI gives it too. */
    private static final String STANDIN_UID = "1000000001";
    private static final String STANDIN_EXPIRES_IN = String.valueOf(30L * 24 * 3600);

    private final Activity mActivity;
    private final Weibo mWeibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    /**
     * @param packageName ignored here
     */
    public void authorize(final WeiboAuthListener listener, String packageName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("access_token", STANDIN_TOKEN);
                values.putString("expires_in", STANDIN_EXPIRES_IN);
                values.putString("uid", STANDIN_UID);
                listener.onComplete(values);
            }
        });
    }

    /**
     * Nothing to do: the stand-in authorization starts no screen, so no result comes back.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
