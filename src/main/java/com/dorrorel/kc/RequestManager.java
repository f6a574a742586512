package com.dorrorel.kc;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the single Volley request queue of the app. The queue is created on first use with the
 * application context.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    private RequestManager() {
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(KCApplication.getContext());
        }
        return sRequestQueue;
    }

    /**
     * Tags the request, so that cancelAll(tag) can cancel it later, and queues it.
     */
    public static void addRequest(Request<?> request, Object tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
