/*
 * A single shared instance runs search-history database actions in the background, one new DbTask
 * per call, with an action code choosing the operation. Each task reads the input strings from the
 * outer fields when it is constructed, so the public methods set those fields before creating the
 * task. The database controller is created lazily once and then shared by every task. Only query
 * and clear report back to the callback: query sends the stored list, and clear sends null. add,
 * update and replace complete without notifying anyone.
 */
package com.dorrorel.kc.controller;

import android.os.AsyncTask;

import com.dorrorel.kc.db.dao.impl.CommunitySearchHistoryDbController;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import java.util.ArrayList;

/**
 * 超大杯社区搜索 历史搜索记录Controller 负责业务层面执行记录数据库操作
 */
public class CommunitySearchHistoryController {
	public static final String TAG = CommunitySearchHistoryController.class.getSimpleName();

	/**
	 * The code passed to execute comes back as the task result, which lets onPostExecute decide
	 * whether to call back.
	 */
	private static final int  ACTION_QUERY = 1, ACTION_ADD = 2, ACTION_UPDATE = 3,  ACTION_CLEAR = 4,
			ACTION_REPLACE = 5;

	private CommunitySearchHistoryDbController mDbController;
	private DbTask mTask;
	private BasicTaskInterface<String, Integer, Boolean, ArrayList<String>> mCallBack;
	/**
	 * Inputs are held in fields and copied by each task when it is created.
	 */
	private String mNewStr,mOldStr;

	private CommunitySearchHistoryController() {

	}

	public static CommunitySearchHistoryController getInstance() {

		return Holder.INSTANCE;
	}

	public CommunitySearchHistoryController setCallBack(BasicTaskInterface<String, Integer, Boolean, ArrayList<String>> callback) {
		mCallBack = callback;
		return this;
	}

	/**
	 * 数据库操作 查询
	 */
	public void query() {
		mTask = createTask();
		// The flag is set before execute, so the next action can find this task and cancel it if
		// the query has not finished. Tasks for other actions never get this flag and are never
		// cancelled.
		mTask.mIsQuery = true;
		mTask.execute(ACTION_QUERY);
	}

	/**
	 * 数据库操作 增加
	 * 
	 * @param history
	 *            加入的历史搜索记录
	 */
	public void add(String history) {
		// This must come before createTask, because the new DbTask copies mNewStr in its field
		// initializer; reversing the order would store the previous string.
		this.mNewStr = history;
		mTask = createTask();
		mTask.execute(ACTION_ADD);
	}
	/**
	 * 数据库操作 更新
	 * 
	 * @param history
	 *            加入的历史搜索记录
	 */
	public void update(String history) {
		this.mNewStr = history;
		mTask = createTask();
		mTask.execute(ACTION_UPDATE);
	}
	/**
	 * 数据库操作 替换
	 * 
	 */
	public void replace(String oldStr,String newStr) {
		this.mOldStr = oldStr;
		this.mNewStr = newStr;
		mTask = createTask();
		mTask.execute(ACTION_REPLACE);
	}
	/**
	 * 数据库操作 清空所有
	 */
	public void clear() {
		mTask = createTask();
		mTask.execute(ACTION_CLEAR);
	}

	/**
	 * Called from doInBackground, so the controller is first created on a background thread and
	 * then reused by every later task.
	 */
	private CommunitySearchHistoryDbController createDbController() {
		if (mDbController == null) {
			mDbController = new CommunitySearchHistoryDbController();
		}
		return mDbController;
	}

	private DbTask createTask() {
		// Only one task is kept; starting an action cancels a previous unfinished query.
		if (mTask != null && !mTask.isCancelled() && mTask.mIsQuery) {
			mTask.cancel(true);
		}

		mTask = new DbTask();

		return mTask;
	}

	private static class Holder {
		public static final CommunitySearchHistoryController INSTANCE = new CommunitySearchHistoryController();
	}

	private class DbTask extends AsyncTask<Integer, Integer, Integer> {

		private ArrayList<String> mHistory;
		private boolean mIsQuery;
		/**
		 * For example, add("a") followed at once by add("b") gives two tasks that hold "a" and
		 * "b", even though the shared field now holds "b".
		 */
		private String mNew = mNewStr, mOld = mOldStr;

		@Override
		protected Integer doInBackground(Integer... params) {
			// An unknown code matches none of the branches, so it changes nothing and triggers no
			// callback.
			int action = params[0];
			mDbController = createDbController();
			// 插入
			if (action == ACTION_ADD) {
				mDbController.insert(mNew);
				// 查询
			}else  if (action == ACTION_QUERY) {
				mHistory = mDbController.queryByClause(null, null);
				//更新
			}else  if (action == ACTION_UPDATE) {
				mDbController.update(mNew);
				//清空删除
			}else if (action == ACTION_CLEAR) {
				mDbController.deleteAll();
				// After a clear, the callback receives null rather than an empty list.
				mHistory = null;
				//替换
			}else if (action == ACTION_REPLACE) {
				mDbController.update(mOld, mNew);
			}
			return action;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			//只有当操作是查询或清空时 才回调
			if (mCallBack != null && (result == ACTION_QUERY || result == ACTION_CLEAR)) {
				mCallBack.onTaskCompleted(TAG, mHistory);
			}
		}
	}

}
