/*
 * Parses an IllegalSetSubstance from the base task's JSON, stamps it with carPortNumber and caches
 * the text under the illegals directory, falling back to that cached copy when parsing fails.
 * While a network connection exists, start also runs a 15-second TimeCounter. If the counter
 * finishes before onPostExecute has run, the task reports failed("TIME_OUT") and stops itself.
 * onPostExecute clears mIsShowDefualt and cancels the counter, so the two paths do not both
 * report.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.IllegalSetSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.NetUtils;
import com.dorrorel.kc.utils.TimeCounter;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.json.JSONException;

public class GetIllegalInfoTask extends BasicGetTask<String, Integer, Boolean, IllegalSetSubstance> implements TimeCounter.TimeChangeListener {

    public static final String TAG = GetIllegalInfoTask.class.getSimpleName();

    private IllegalSetSubstance illegalSetSubstance;

    private TimeCounter mTimeCounter;
    /**
     * Stays true until onPostExecute runs, and onTimeFinished reports a timeout only while it is
     * true.
     */
    private boolean mIsShowDefualt = true;

    private String carPortNumber;

    public GetIllegalInfoTask(String url, String boundTag, BasicTaskInterface callBack, String carPortNumber) {
        super(url, boundTag, callBack);
        this.carPortNumber = carPortNumber;
    }

    @Override
    public void start(Header[] headers, AjaxParams ajaxParams, String... params) {
        super.start(headers, ajaxParams, params);
        if (NetUtils.checkConnection()) {
            // The counter runs 15 * 1000 = 15000 ms in total with a tick every 1000 ms. Without a
            // connection no counter is created, so no timeout can be reported.
            mTimeCounter = new TimeCounter(15 * 1000, 1000);
            mTimeCounter.setTimeChangeListener(this);
            mTimeCounter.start();
        }
        Logger.d(TAG, "开始-----");
    }

    @Override
    public void stop() {
        super.stop();
        if (mTimeCounter != null) {
            mTimeCounter.cancel();
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        Logger.d(TAG, "doInBackground");
        try {
            Logger.d(TAG, "JSON:" + getJson());
            illegalSetSubstance = new IllegalSetSubstance().analyse(getJson());
            illegalSetSubstance.setCarPortNumber(carPortNumber);
            // Cached under the illegals directory, the same one that readCache and the fallback
            // below use.
            CacheManager.getInstance().keepCache("illegals", getKey(), getJson());
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                // As a fallback, the cached copy for the same key is parsed, and true is returned
                // without the first exception being recorded.
                illegalSetSubstance = new IllegalSetSubstance().analyse(CacheManager.getInstance().readCache("illegals", getKey()));
                illegalSetSubstance.setCarPortNumber(carPortNumber);
                return true;
            } catch (JSONException e1) {
                e1.printStackTrace();

                setException(e1);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // isStoped comes from the base class. When it is set the result is dropped, but the
        // counter below is still cancelled.
        if (!isStoped) {
            if (aBoolean) {
                complete(TAG, illegalSetSubstance);
            } else {
                failed(TAG);
            }
        }
        Logger.d(TAG, "取消定时器----");
        if (mTimeCounter != null) {
            mIsShowDefualt = false;
            mTimeCounter.cancel();
        }
    }

    @Override
    public void onTimeChanged(long millisUntilFinished) {
        Logger.d(TAG, "millisUntilFinished：" + millisUntilFinished);
    }

    @Override
    public void onTimeFinished() {
        Logger.d(TAG, "定时器结束---");
        // False once onPostExecute has run, so a late finish does not report a timeout after a
        // result.
        if (mIsShowDefualt) {
            failed("TIME_OUT");
        }
        stop();
    }

    /**
     * Overrides the base lookup so the cached text is read from the illegals directory and handed
     * to mCacheCallBack.
     */
    @Override
    protected void readCache() {
        GetCacheTask cacheTask = new GetCacheTask(mCacheCallBack);
        cacheTask.execute("illegals", getKey());
    }

}
