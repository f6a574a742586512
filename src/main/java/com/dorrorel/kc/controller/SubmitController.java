/*
 * Submits a free-submission form with the user's login cookie and hands the server's reply to the
 * callback. Callers set the callback and AjaxParams on the shared instance, then call start. Each
 * start stops a request still running and sends a new one with the params held at that time.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.SubmitBackSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.controller.basic.SimpleController;
import com.dorrorel.kc.task.SubmitTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

public class SubmitController extends SimpleController<SubmitBackSubstance> {
    public static final String TAG = SubmitController.class.getSimpleName();
    private BasicTaskInterface<String, Integer, Boolean, SubmitBackSubstance> mCallBack;
    private SubmitTask mTask;
    private AjaxParams mAjaxParams;

    private SubmitController() {
    }

    private static class Holder {
        public static final SubmitController INSTANCE = new SubmitController();
    }

    public static SubmitController getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public BasicController setCallBack(BasicTaskInterface<String, Integer, Boolean, SubmitBackSubstance> callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    public BasicTaskInterface<String, Integer, Boolean, SubmitBackSubstance> getCallBack() {
        return mCallBack;
    }

    /**
     * The params object is held by reference, so changes made to it before start are sent.
     */
    @Override
    public BasicController setAjaxParams(AjaxParams params) {
        mAjaxParams = params;
        return this;
    }

    @Override
    public AjaxParams getAjaxParams() {
        return mAjaxParams;
    }

    @Override
    public void start() {
        mTask = createTask();
        mTask.addCookie(LoginInfoUtils.getCookie());
        // The task is flagged so it does not answer this request from cache. The cookie must be
        // added before start.
        mTask.setCacheForbidden(true);
        mTask.start(mAjaxParams);
    }

    /**
     * Pause and resume do nothing; only stop cancels a running submission.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
    }

    private SubmitTask createTask() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
        // Every submission uses TAG as its task name.
        mTask = new SubmitTask(getUrl(), TAG, mCallBack);
        return mTask;
    }

    private String getUrl() {
        return "http://mi.carportal.example/interface/kc/SetFreeSubmit.php";
    }

    /**
     * Form field names: the address tags inherited from AddressController.AddressTags plus the
     * product id and place id keys.
     */
    abstract public static class SubmitTags extends AddressController.AddressTags {
        public static final String TAG_PID = "pId";
        public static final String TAG_PLACEID = "placeId";
    }
}
