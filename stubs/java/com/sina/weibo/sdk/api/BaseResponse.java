// Plain stand-in for a microblog share SDK's BaseResponse, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the microblog share SDK's BaseResponse; neither microblog SDK is served by any
 * registry, and sharing is not rebuilt. errCode 0 is success, 1 cancelled, 2 failed (with errMsg).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
