/*
 * Runs a single request for the list of recommended apps at ApiBean.GET_MORE_APP_URL and delivers
 * its result to the callback set through setCallBack. start stops any running request before
 * building a fresh task, and stop cancels one that is in progress.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.GetRecommendAppSetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import net.tsz.afinal.http.AjaxParams;

public class RecommendAppController implements BasicController<SimpleSubstance> {
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;
    private GetRecommendAppSetTask mTask;

    private RecommendAppController() {
    }

    private static class Holder {
        public static final RecommendAppController INSTANCE = new RecommendAppController();
    }

    public static RecommendAppController getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public RecommendAppController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    public BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack() {
        return mCallBack;
    }

    /**
     * Parameters are ignored because the task is started without any, so getAjaxParams always
     * returns null.
     */
    @Override
    public RecommendAppController setAjaxParams(AjaxParams params) {
        return this;
    }

    @Override
    public AjaxParams getAjaxParams() {
        return null;
    }

    @Override
    public void start() {
        mTask = createTask();
        mTask.start();
    }

    /**
     * Nothing is paused or resumed; a load runs until it finishes or stop is called.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        stopTask();
    }

    private void stopTask() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
    }

    /**
     * Set the callback first. The task receives the callback current at this point, so a later
     * setCallBack does not reach a task already built.
     */
    private GetRecommendAppSetTask createTask() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
        mTask = new GetRecommendAppSetTask(ApiBean.GET_MORE_APP_URL, mCallBack);
        // Cache use is switched off for this task.
        mTask.setCacheEnabled(false);
        return mTask;
    }
}
