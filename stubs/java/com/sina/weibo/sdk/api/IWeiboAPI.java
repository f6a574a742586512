// Plain stand-in for a microblog share SDK's IWeiboAPI, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the microblog share SDK's IWeiboAPI; neither microblog SDK is served by any
 * registry, and sharing is not rebuilt. See StandInWeiboAPI for what the stand-in does.
 */
public interface IWeiboAPI {

    boolean registerApp();

    /**
     * Handles a response carried by the intent, and keeps the handler for later responses.
     */
    boolean responseListener(Intent intent, IWeiboHandler.Response handler);

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
