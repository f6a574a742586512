// Plain stand-in for a feedback SDK's FeedbackAgent, which no registry serves; feedback is not rebuilt.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics vendor's feedback SDK, which no registry serves; the feedback
 * service is not rebuilt. startFeedbackActivity only logs.
 */
public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "feedback screen not available (stand-in)");
    }
}
