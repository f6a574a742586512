/*
 * Posts a new thread or reply and parses the server reply into PublishResultSubstance. A
 * TimeCounter started in start() limits the wait to COUNT_TIME. If the counter finishes first,
 * onTimeFinished stores an IOException, calls failed(mBoundTag) and calls stop(). If the request
 * finishes first, onPostExecute delivers the result only while isInProgress() holds, and in either
 * case it then cancels the counter. The timer and the background work therefore race, and the
 * result decides which path the caller sees.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.bean.PublishResultSubstance;
import com.dorrorel.kc.task.basic.BasicPostTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.TimeCounter;

import java.io.IOException;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Des 发帖/回帖
 */
public class PostPublishTask extends
        BasicPostTask<String, Integer, Boolean, PublishResultSubstance> implements TimeCounter.TimeChangeListener {

    /**
     * 倒计时的总时间
     */
    private static final int COUNT_TIME = 15000;
    /**
     * 每次减小的毫秒数
     */
    private static final int COUNT_SECOND = 1000;

    /**
     * Filled only when a non-empty response parses.
     */
    private PublishResultSubstance mPublishResult;
    // 超时计时器
    private TimeCounter mCounter;

    public PostPublishTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    public PostPublishTask(String url, BasicTaskInterface callBack) {
        super(url, callBack);
    }

    public PostPublishTask(String url, AjaxParams ajaxParams, BasicTaskInterface callBack) {
        super(url, ajaxParams, callBack);
    }

    public PostPublishTask(String url, AjaxParams ajaxParams, String boundTag, BasicTaskInterface callBack) {
        super(url, ajaxParams, boundTag, callBack);
    }

    @Override
    public void start(Header[] headers, AjaxParams ajaxParams, String... params) {
        super.start(headers, ajaxParams, params);
        // Created once and reused, so a repeated start calls start on the same counter instance.
        if (mCounter == null) {
            mCounter = new TimeCounter(COUNT_TIME, COUNT_SECOND);
        }
        // Set up after super.start, so the request is issued before the countdown begins; 15000 ms
        // counted in 1000 ms steps gives 15 ticks.
        mCounter.setTimeChangeListener(this);
        mCounter.start();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String result;
        if (TextUtils.isEmpty((result = getJson()))) {
            return false;
        } else {
            try {
                mPublishResult = new PublishResultSubstance().analyse(result);
            } catch (JSONException e) {
                e.printStackTrace();
                setException(e);
                // 解析数据错误
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(isInProgress()) {
            Logger.w("DEBUG", "onPostExecute,任务没有被正确停止, 结果:" + aBoolean);
            if (aBoolean) {
                // Unlike the other tasks, this passes mBoundTag explicitly along with the result.
                complete(mBoundTag, mPublishResult);
            } else {
                failed();
            }
        } else {
            Logger.w("DEBUG", "onPostExecute,任务已经被停止,不执行回调");
        }
        // The counter is cancelled whether or not a callback ran above.
        if (mCounter != null) {
            mCounter.cancel();
        }
    }

    /**
     * Ticks are ignored; only the end of the countdown matters.
     */
    @Override
    public void onTimeChanged(long millisUntilFinished) {

    }

    @Override
    public void onTimeFinished() {
        // Stored before failed(mBoundTag), so the timeout cause is already set when the failure is
        // reported.
        setException(new IOException("计时超时!"));
        failed(mBoundTag);
        stop();
    }

    @Override
    public void stop() {
        super.stop();
        Logger.i("DEBUG", "发帖/回帖倒计时结束,关闭任务!");
    }
}
