// Plain stand-in for a microblog sign-in SDK's AccountAPI, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the microblog sign-in SDK's AccountAPI; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. getUid answers, on the main thread right after the call,
 * with the uid of the local stand-in account that the stand-in SsoHandler signs in (1000000001);
 * no microblog server is contacted.
 */
public class AccountAPI {

    /** The uid of the local stand-in account, as the stand-in SsoHandler gives it. */
    private static final long STANDIN_UID = 1000000001L;

    public AccountAPI(Oauth2AccessToken accessToken) {
    }

    public void getUid(final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete("{\"uid\":" + STANDIN_UID + "}");
            }
        });
    }
}
