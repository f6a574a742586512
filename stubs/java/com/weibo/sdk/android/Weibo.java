// Plain stand-in for a microblog sign-in SDK's Weibo, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android;

/**
 * Stand-in for the microblog sign-in SDK's Weibo entry object; neither microblog SDK is served by
 * any registry, and sign-in is not rebuilt. It only keeps the app key, redirect URL and scope it
 * was asked for.
 */
public class Weibo {

    private static Weibo sInstance;

    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    private Weibo(String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
        if (sInstance == null) {
            sInstance = new Weibo(appKey, redirectUrl, scope);
        }
        return sInstance;
    }
}
