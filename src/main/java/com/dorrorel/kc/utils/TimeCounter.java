/*
 * Extends CountDownTimer and passes each tick and the final expiry to one optional listener. The
 * listener can be set or replaced at any time. While it is null, callbacks are dropped.
 */
package com.dorrorel.kc.utils;

import android.os.CountDownTimer;

public class TimeCounter extends CountDownTimer {
    private static final String TAG = TimeCounter.class.getSimpleName();
    private TimeChangeListener mListener;


    public TimeCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Called every countDownInterval with the remaining milliseconds, for example 60000 total at a
     * 1000 interval gives about sixty calls.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (mListener != null) {
            mListener.onTimeChanged(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (mListener != null) {
            mListener.onTimeFinished();
        }
    }

    public void setTimeChangeListener(TimeChangeListener l) {
        mListener = l;
    }

    public interface TimeChangeListener {
        public void onTimeChanged(long millisUntilFinished);

        public void onTimeFinished();
    }
}
