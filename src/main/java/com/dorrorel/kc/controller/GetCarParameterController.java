/*
 * A single shared instance fetches the details of one car by id, using a cache-enabled task that
 * reports to the stored callback. Each start stops a running fetch before building a new task, so
 * only the latest request stays active.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.GetCarParameterTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

public class GetCarParameterController {

	private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
	private GetCarParameterTask mTask;

	private GetCarParameterController() {

	}

	public static GetCarParameterController getInstance() {

		return Holder.INSTANCE;
	}

	public GetCarParameterController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {

		mCallback = callBack;

		return this;
	}

	public void start(String mId) {
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}

		// The id is appended as given; for example, mId "123" gives
		// ...GetCarDetailById.php?carId=123.
		String url = "http://mi.autoforum.example/interface/kc/GetCarDetailById.php?carId=" + mId;

		mTask = new GetCarParameterTask(url, GetCarParameterTask.TAG, mCallback);
		mTask.setCacheEnabled(true);
		mTask.start();
	}

	public void stop() {

		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
	}

	private static class Holder {
		public static final GetCarParameterController INSTANCE = new GetCarParameterController();
	}

}
