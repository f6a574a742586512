// Stand-in for afinal's AjaxCallBack, which no registry serves (it does the real work).
package net.tsz.afinal.http;

/**
 * Stand-in for afinal's AjaxCallBack, which no registry serves: the listener FinalHttp reports a
 * request to, always on the main thread. Every method does nothing here, so subclasses override
 * only what they need.
 */
public class AjaxCallBack<T> {

    /**
     * Called before the request goes out.
     */
    public void onStart() {
    }

    /**
     * Called with the response body on a 2xx answer.
     */
    public void onSuccess(T t) {
    }

    /**
     * Called when the request fails: errorNo is the HTTP status code for a non-2xx answer, or 0
     * when no answer came (connection or I/O error).
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
