/*
 * A single shared instance loads the violation list through a task that is given only the
 * callback, with no URL or parameters supplied here. Each start stops a running task and executes
 * a new one, and stop cancels a running one.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.GetIllegalListTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

public class GetIllegalListController {

	private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
	private GetIllegalListTask mTask;

	private GetIllegalListController() {

	}

	public static GetIllegalListController getInstance() {

		return Holder.INSTANCE;
	}

	public GetIllegalListController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {

		mCallback = callBack;

		return this;
	}

	public void start() {

		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}

		// The callback is read here, so setCallBack must come before start for the result to be
		// delivered.
		mTask = new GetIllegalListTask(mCallback);
		mTask.execute();

	}

	public void stop() {

		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
	}

	private static class Holder {
		public static final GetIllegalListController INSTANCE = new GetIllegalListController();
	}
}
