// Plain stand-in for a microblog sign-in SDK's Oauth2AccessToken, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * Stand-in for the microblog sign-in SDK's Oauth2AccessToken; neither microblog SDK is served by
 * any registry, and sign-in is not rebuilt. It holds an access token and the time it expires at,
 * just enough for the project's own code to run its path.
 */
public class Oauth2AccessToken {

    private String mToken = "";
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    /**
     * @param expiresIn seconds from now until the token expires
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * @return the expiry as milliseconds since the epoch
     */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
