// Plain stand-in for a microblog sign-in SDK's UsersAPI, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the microblog sign-in SDK's UsersAPI; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. show answers, on the main thread right after the call,
 * with a profile of the local stand-in account: the uid asked for and the screen name
 * "本地测试账号"; no microblog server is contacted.
 */
public class UsersAPI {

    private static final String STANDIN_SCREEN_NAME = "本地测试账号";

    public UsersAPI(Oauth2AccessToken accessToken) {
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete("{\"id\":" + uid + ",\"idstr\":\"" + uid + "\",\"screen_name\":\""
                        + STANDIN_SCREEN_NAME + "\",\"name\":\"" + STANDIN_SCREEN_NAME + "\"}");
            }
        });
    }
}
