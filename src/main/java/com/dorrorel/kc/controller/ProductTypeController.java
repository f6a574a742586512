/*
 * Loads the product type list either from the network or from cache through a GetProductTypeTask,
 * and lets the caller pause and resume that load. The callback is static and is replaced on each
 * getInstance call, and each start builds a new task with whatever callback is current at that
 * moment. pause records that a running task was interrupted, and resume replays start with the
 * mode last passed.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.ProductTypeSet;
import com.dorrorel.kc.task.GetProductTypeTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

public class ProductTypeController {
    private static final String TAG = ProductTypeController.class.getSimpleName();
    private static BasicTaskInterface<String, Integer, Boolean, ProductTypeSet> mCallBack;
    private GetProductTypeTask mTask;
    private boolean isPaused;
    private boolean mReadFromInterface;

    private ProductTypeController() {
    }

    private static class Holder {
        public static final ProductTypeController INSTANCE = new ProductTypeController();
    }

    public static ProductTypeController getInstance(BasicTaskInterface<String, Integer, Boolean, ProductTypeSet> callBack) {
        mCallBack = callBack;
        return Holder.INSTANCE;
    }

    /**
     * true reads from the network and false reads from cache; the choice is kept so that resume
     * can repeat it.
     */
    public void start(boolean readFromInterface) {
        mReadFromInterface = readFromInterface;
        createTask();
        if (readFromInterface) {
            Logger.i(TAG, "时间戳改变了,读取接口!");
            mTask.start();
        } else {
            Logger.i(TAG, "时间戳没有改变,读取缓存!");
            mTask.startFromCache();
        }
    }

    public void resume() {
        if (isPaused) {
            isPaused = false;
            start(mReadFromInterface);
        }
    }

    public void pause() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
            isPaused = true;
        }
    }

    /**
     * Unlike pause, this leaves isPaused unchanged, so a later resume restarts only if an earlier
     * pause had interrupted a task.
     */
    public void stop() {
        if (mTask != null) {
            mTask.stop();
        }
    }

    private String getTypeUrl() {
        return "http://mi.carportal.example/interface/kc/GetProductTypeList.php?ver=" + KCApplication.getVersionName();
    }

    private void createTask() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
        mTask = new GetProductTypeTask(getTypeUrl(), mCallBack);
    }
}
