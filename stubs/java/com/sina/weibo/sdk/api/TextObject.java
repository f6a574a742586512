// Plain stand-in for a microblog share SDK's TextObject, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the microblog share SDK's TextObject; neither microblog SDK is served by any
 * registry, and sharing is not rebuilt. The text of a share.
 */
public class TextObject {
    public String text;
}
