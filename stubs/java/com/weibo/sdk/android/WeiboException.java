// Plain stand-in for a microblog sign-in SDK's WeiboException, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android;

/**
 * Stand-in for the microblog sign-in SDK's WeiboException; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. The stand-ins never raise it.
 */
public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
