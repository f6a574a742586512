// Plain stand-in for a microblog sign-in SDK's RequestListener, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the microblog sign-in SDK's RequestListener; neither microblog SDK is served by any
 * registry, and are not rebuilt. Told the result of an SDK request (here only the stand-in logout).
 */
public interface RequestListener {

    void onComplete(String response);

    void onComplete4binary(ByteArrayOutputStream responseOS);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
