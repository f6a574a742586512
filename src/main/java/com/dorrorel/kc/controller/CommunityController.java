/*
 * A single shared instance offers two lookups that both report through one callback. queryClubs
 * runs a club-list task that is given the callback, and queryTypes builds the list of information
 * types from app resources on the calling thread. The lifecycle methods start, resume, pause and
 * stop do nothing here. Set the callback before either query, because queryClubs hands it to the
 * task when the task is created.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ForumTypeSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.QueryClubsTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import net.tsz.afinal.http.AjaxParams;

public class CommunityController implements BasicController<SimpleSubstance> {
	/**
	 * TAG_TYPE is the tag sent with the type list, which lets a shared callback tell that result
	 * apart from the club results.
	 */
	public static final String TAG = CommunityController.class.getSimpleName(), TAG_TYPE = "tag_types";
	private QueryClubsTask mQueryTask;
	private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;
	private AjaxParams mAjaxParams;

	private CommunityController() {

	}

	public static CommunityController getInstance() {

		return Holder.INSTANCE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CommunityController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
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
	}

	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void stop() {
	}

	/**
	 * 查询论坛列表
	 */
	public void queryClubs() {
		mQueryTask = createQueryTask();
		mQueryTask.execute();
	}

	/**
	 * 查询信息分类列表
	 */
	public void queryTypes() {
		ForumTypeSetSubstance setSubstance = new ForumTypeSetSubstance();
		// The ids and names are paired by index. The names array must be at least as long as the
		// ids array, or the loop throws ArrayIndexOutOfBoundsException. For example, ids {1, 2}
		// with names {"A", "B"} give two entries: (1, "A") and (2, "B").
		int[] typeIds = KCApplication.getContext().getResources().getIntArray(R.array.community_type_ids);
		String[] typeNames = KCApplication.getContext().getResources().getStringArray(R.array.community_type_names);
		for (int i = 0; i < typeIds.length; i++) {
			ForumTypeSetSubstance.ForumTypeSubstance substance = new ForumTypeSetSubstance.ForumTypeSubstance();
			substance.setId(typeIds[i]);
			substance.setName(typeNames[i]);
			setSubstance.add(substance);
		}
		// The callback runs synchronously, before queryTypes returns. With no callback set, the
		// list is built and then discarded.
		if (mCallBack != null) {
			mCallBack.onTaskCompleted(TAG_TYPE, setSubstance);
		}
	}

	public void stopQueryTypes() {

	}

	private QueryClubsTask createQueryTask() {
		// Any earlier task is cancelled with interruption allowed, unless it already reports
		// itself cancelled. A new task is then built.
		if (mQueryTask != null && !mQueryTask.isCancelled()) {
			mQueryTask.cancel(true);
		}

		mQueryTask = new QueryClubsTask(mCallBack);

		return mQueryTask;
	}

	private static class Holder {
		public static final CommunityController INSTANCE = new CommunityController();
	}

}
