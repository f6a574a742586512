/*
 * A single shared instance fetches the car brand list from a fixed URL and lets the caller pause,
 * resume or stop that fetch. getInstance stores the given callback in a static field, and the most
 * recent value is handed to each task that start builds. start always replaces the current task
 * and runs it through the task's cache path. pause records a pause only when a task was actually
 * running, so resume restarts only after a pause that took effect.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.CarLetterSubstance;
import com.dorrorel.kc.task.GetCarBrandTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

public class CarBrandController {

    private static BasicTaskInterface<String, Integer, Boolean, CarLetterSubstance> mCallBack;

    private GetCarBrandTask mGetCarBrandTask;

    private boolean isPaused;


    private CarBrandController() {
    }

    public static CarBrandController getInstance(BasicTaskInterface<String, Integer, Boolean, CarLetterSubstance> callBack) {

        // Overwritten on every getInstance call, so the callback passed last reaches the next task
        // that start creates.
        mCallBack = callBack;
        return Holder.INSTANCE;
    }

    public void start() {
        createTask();
        mGetCarBrandTask.startFromCache();

    }

    public void pause() {
        if (mGetCarBrandTask != null && mGetCarBrandTask.isInProgress()) {
            isPaused = true;
            mGetCarBrandTask.stop();
        }
    }

    public void resume() {
        // Resume does not continue the stopped task; start builds a fresh task, and that task
        // begins from the cache path again.
        if (isPaused) {
            isPaused = false;
            start();
        }
    }


    public void stop() {
        if (mGetCarBrandTask != null && mGetCarBrandTask.isInProgress()) {
            mGetCarBrandTask.stop();
        }
    }

    private void createTask() {
        // A running task is stopped before its reference is replaced, so two brand fetches are not
        // left running side by side.
        if (mGetCarBrandTask != null && mGetCarBrandTask.isInProgress()) {
            mGetCarBrandTask.stop();
        }
        mGetCarBrandTask = new GetCarBrandTask(getRequestUrl(), mCallBack);

    }

    private String getRequestUrl() {

        return "http://mi.autoforum.example/interface/kc/GetBrands.php";
    }


    private static class Holder {
        public static CarBrandController INSTANCE = new CarBrandController();
    }
}
