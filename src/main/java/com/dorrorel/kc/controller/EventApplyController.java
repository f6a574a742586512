/*
 * A single shared instance submits an event application: it formats the request URL from the
 * caller's values, attaches the current login cookie and starts the task. Each new application
 * stops any one still running, and stop cancels a running one. The callback is stored without type
 * arguments and passed to each task built here.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.EventApplyTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.LoginInfoUtils;

public class EventApplyController {

	private BasicTaskInterface mCallback;
	private EventApplyTask mEventApplyTask;

	private EventApplyController() {
	}

	public static EventApplyController getInstance() {

		return Holder.INSTANCE;
	}
	public EventApplyController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
		mCallback = callBack;
		return this;
	}
	public void eventApply(String pepleNum,String tid,String fid,String msg,String phoneNum) {
		if (mEventApplyTask != null && mEventApplyTask.isInProgress()) {
			mEventApplyTask.stop();
		}
		// String.format puts the values into the URL exactly as given, in this order: people
		// count, tid, fid, message, phone number.
		String url = String.format(ApiBean.EVENT_APPLY_URL,pepleNum,tid,fid,msg,phoneNum);

		mEventApplyTask = new EventApplyTask(url, EventApplyTask.TAG, mCallback);
		// The cookie is read again on each call, so the request uses whichever login is current,
		// and it is attached before start.
		String cookie = LoginInfoUtils.getCookie();

		mEventApplyTask.addCookie(cookie);
		mEventApplyTask.start();
	}
	public void stop() {
		
		if (mEventApplyTask != null && mEventApplyTask.isInProgress()) {
			mEventApplyTask.stop();
		}
	}
		

	private static class Holder {
		public static final EventApplyController INSTANCE = new EventApplyController();
		}
	}
