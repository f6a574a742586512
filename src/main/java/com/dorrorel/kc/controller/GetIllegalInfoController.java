/*
 * A single shared instance looks up traffic violations for one vehicle. start and startFromCache
 * build the same URL and task, and differ only in whether the task runs through start or
 * startFromCache. Both stop any running task first and pass the plate value stored by
 * setCarPortNumber, so that setter and setCallBack must be called beforehand. stop cancels a
 * running lookup.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.GetIllegalInfoTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

public class GetIllegalInfoController {
	private String carPortNumber;
	private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
	private GetIllegalInfoTask mTask;

	private GetIllegalInfoController() {

	}

	public static GetIllegalInfoController getInstance() {

		return Holder.INSTANCE;
	}

	/**
	 * The value is read only when a task is created, so it must be set before start or
	 * startFromCache to reach that task.
	 */
	public GetIllegalInfoController setCarPortNumber(String carPortNumber) {

		this.carPortNumber = carPortNumber;

		return this;
	}

	public GetIllegalInfoController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
		mCallback = callBack;

		return this;
	}

	public void start(int provinceId, int cityId, String hphm, String enginnoNum, String chassisNum) {

		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}

		// Example: provinceId 1, cityId 2, hphm "X", engine "E", chassis "C" give
		// provinceid=1&cityid=2&hphm=X&engineno=E&classno=C; the ints are formatted as decimal
		// text.
		String url = String.format("http://mi.autoforum.example/interface/kc/GetBreakRules.php?provinceid=%1$s&cityid=%2$s&hphm=%3$s&engineno=%4$s&classno=%5$s",
				provinceId, cityId, hphm, enginnoNum, chassisNum);
		Logger.d("违章查询", "违章查询在线:" + url);
		mTask = new GetIllegalInfoTask(url, GetIllegalInfoTask.TAG, mCallback, carPortNumber);
		mTask.setCacheEnabled(true);
		mTask.start();
	}

	public void startFromCache(int provinceId, int cityId, String hphm, String enginnoNum,
			String chassisNum) {

		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}

		String url = String.format("http://mi.autoforum.example/interface/kc/GetBreakRules.php?provinceid=%1$s&cityid=%2$s&hphm=%3$s&engineno=%4$s&classno=%5$s",
				provinceId, cityId, hphm, enginnoNum, chassisNum);
		Logger.d("违章查询", "违章查询缓存:" + url);
		mTask = new GetIllegalInfoTask(url, GetIllegalInfoTask.TAG, mCallback, carPortNumber);
		mTask.setCacheEnabled(true);
		// Same URL and caching setting as start; only the way the task is started differs.
		mTask.startFromCache();
	}

	public void stop() {

		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
	}

	private static class Holder {
		public static final GetIllegalInfoController INSTANCE = new GetIllegalInfoController();
	}
}
