// Plain stand-in for a microblog share SDK's SendMultiMessageToWeiboRequest, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the microblog share SDK's SendMultiMessageToWeiboRequest; the Weibo SDKs are not
 * served by any registry and sharing is not rebuilt. A share request: its id and message.
 */
public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
