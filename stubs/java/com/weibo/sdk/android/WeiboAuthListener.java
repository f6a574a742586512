// Plain stand-in for a microblog sign-in SDK's WeiboAuthListener, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the microblog sign-in SDK's WeiboAuthListener; neither microblog SDK is served by
 * any registry, and sign-in is not rebuilt. Told the result of an authorization.
 */
public interface WeiboAuthListener {

    /**
     * @param values holds "access_token", "expires_in" (seconds) and "uid"
     */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
