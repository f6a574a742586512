// Plain stand-in for a microblog sign-in SDK's WeiboDialogError, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android;

/**
 * Stand-in for the microblog sign-in SDK's WeiboDialogError; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. The stand-in authorization never raises it.
 */
public class WeiboDialogError extends Throwable {

    public WeiboDialogError(String message) {
        super(message);
    }
}
