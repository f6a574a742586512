/*
 * Checks the server for the latest app version and opens a download link. One shared instance,
 * built lazily through the holder class, keeps one callback and one task. start stops any running
 * task before launching a new uncached one, and stop ends it. setAjaxParams discards its argument,
 * and resume and pause do nothing.
 */
package com.dorrorel.kc.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.task.basic.GetVersionInfoTask;

import net.tsz.afinal.http.AjaxParams;

/**
 * 版本更新
 *
 */
public class VersionController implements BasicController<SimpleSubstance> {

    /**
     * 保存单例对象
     */
    private static class Holder {
        public static final VersionController INSTANCE = new VersionController();
    }

    //core
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;
    private GetVersionInfoTask mTask;

    private VersionController() {

    }

    public static VersionController getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public VersionController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        this.mCallBack = callBack;
        return this;
    }

    @Override
    public BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack() {
        return mCallBack;
    }

    @Override
    public VersionController setAjaxParams(AjaxParams ajaxParams) {
        // The argument is dropped and getAjaxParams returns null, so callers cannot pass request
        // params through this controller.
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

    /**
     * 创建Task，返回的Task均要求时没有缓存、已经设置好回调
     */
    private GetVersionInfoTask createTask() {
        // Stopping first keeps an older request from running alongside the new one, whose
        // reference then overwrites it.
        stopTask();
        mTask = new GetVersionInfoTask("https://mi.carclub.example/version/android_kc.php", mCallBack);
        mTask.setCacheEnabled(false);
        return mTask;
    }

    /**
     * 停止task
     */
    private void stopTask() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
    }

    /**
     * 跳转到网页地址更新版本
     */
    public static void update(Context context, String downloadUrl) {
        // Hands the URL to the system as an ACTION_VIEW intent, so whichever installed app handles
        // that URI, such as a browser for an http link, performs the download.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri data = Uri.parse(downloadUrl);
        intent.setData(data);
        context.startActivity(intent);
    }
}
