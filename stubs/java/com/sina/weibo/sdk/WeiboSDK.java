// Plain stand-in for a microblog share SDK's WeiboSDK, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.StandInWeiboAPI;

/**
 * Stand-in for the microblog share SDK's WeiboSDK; neither microblog SDK is served by any registry,
 * and sharing is not rebuilt. Gives the stand-in IWeiboAPI.
 */
public class WeiboSDK {

    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new StandInWeiboAPI(context, appKey);
    }
}
