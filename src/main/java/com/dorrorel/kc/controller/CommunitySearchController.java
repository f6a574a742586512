/*
 * A single shared instance sends the stored AjaxParams to a fixed search endpoint through a task
 * that has caching turned off. Callers set the callback and the params, then call start. Each
 * start stops any running search and creates a new task. pause stops a running search and
 * remembers it, and resume runs start again with whatever params are stored at that moment.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.SearchablePostSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.GetCommunitySearchResultTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

import net.tsz.afinal.http.AjaxParams;

/**
 * 超大杯社区搜索Controller 主要负责执行社区搜索任务
 */
public class CommunitySearchController implements BasicController<SearchablePostSetSubstance> {

	public static final String TAG = CommunitySearchController.class.getSimpleName();

	private GetCommunitySearchResultTask mTask;
	private BasicTaskInterface<String, Integer, Boolean, SearchablePostSetSubstance> mCallBack;
	private boolean isPaused;
	private AjaxParams mAjaxParams;

	private CommunitySearchController() {

	}

	public static CommunitySearchController getInstance() {

		return Holder.INSTANCE;
	}

	@Override
	public BasicController setCallBack(BasicTaskInterface<String, Integer, Boolean, SearchablePostSetSubstance> callBack) {

		mCallBack = callBack;
		return this;
	}

	@Override
	public BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack() {

		return mCallBack;
	}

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
		// The callback and params are read at this point, so setCallBack and setAjaxParams must
		// come first. Params may be null: they are passed to the task as they are, and only the
		// log is skipped.
		mTask = createTask();
		// Caching is forbidden, so every search goes to the server.
		mTask.setCacheForbidden(true);
		mTask.start(mAjaxParams);
		
		if (mAjaxParams != null) {
			Logger.i(TAG, "搜索URL:http://mi.autoforum.example/interface/kc/postSearch_api.php,参数:" + mAjaxParams.toString());
		}
	}

	@Override
	public void resume() {
		if (isPaused) {
			// The search restarts from the beginning with the current mAjaxParams, not the ones in
			// use when pause was called.
			start();
			isPaused = false;
		}
	}

	@Override
	public void pause() {
		// The !isPaused check makes a second pause do nothing until resume clears the flag.
		if (!isPaused && mTask != null && mTask.isInProgress()) {
			mTask.stop();
			isPaused = true;
		}
	}

	@Override
	public void stop() {
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
	}

	private GetCommunitySearchResultTask createTask() {
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}

		mTask = new GetCommunitySearchResultTask("http://mi.autoforum.example/interface/kc/postSearch_api.php", mCallBack);

		return mTask;
	}

	private static class Holder {
		public static final CommunitySearchController INSTANCE = new CommunitySearchController();
	}
}
