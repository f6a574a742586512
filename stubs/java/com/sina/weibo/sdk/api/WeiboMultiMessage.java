// Plain stand-in for a microblog share SDK's WeiboMultiMessage, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the microblog share SDK's WeiboMultiMessage; the Weibo SDKs are not served by any
 * registry and sharing is not rebuilt. The text and optional image of a share.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
