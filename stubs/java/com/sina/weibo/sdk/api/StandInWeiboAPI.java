// Part of the plain stand-in for a microblog share SDK, which no registry serves: the IWeiboAPI its WeiboSDK gives.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The IWeiboAPI given by the stand-in WeiboSDK (neither microblog SDK is served by any registry,
 * and sharing is not rebuilt): the microblog app counts as installed and supporting the API, and a
 * share request is only logged, then answered as a success (errCode 0) to the response handler
 * given to responseListener, on the main thread right after.
 */
public class StandInWeiboAPI implements IWeiboAPI {

    private static final String TAG = "StandInWeiboAPI";

    private IWeiboHandler.Response mResponseHandler;

    public StandInWeiboAPI(Context context, String appKey) {
    }

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
        mResponseHandler = handler;
        return false;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        WeiboMultiMessage message = request.multiMessage;
        Log.i(TAG, "share (stand-in, not sent): transaction=" + request.transaction
                + ", text=" + (message != null && message.textObject != null ? message.textObject.text : null)
                + ", image=" + (message != null && message.imageObject != null));
        final IWeiboHandler.Response handler = mResponseHandler;
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BaseResponse response = new BaseResponse();
                    response.errCode = 0;
                    handler.onResponse(response);
                }
            });
        }
        return true;
    }
}
