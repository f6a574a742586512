// Plain stand-in for a microblog share SDK's IWeiboHandler, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the microblog share SDK's IWeiboHandler; neither microblog SDK is served by any
 * registry, and sharing is not rebuilt.
 */
public interface IWeiboHandler {

    /**
     * Told the result of a share request.
     */
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
