/*
 * Reads a cached string through the CacheManager singleton on a background thread and hands it to
 * a SimpleTaskListener. Empty or absent text is reported as a failure and anything else as
 * completion, both tagged with the class name.
 */
package com.dorrorel.kc.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.utils.CacheManager;

public class GetCacheTask extends AsyncTask<String, Integer, String> {

	public static final String TAG = GetCacheTask.class.getSimpleName();
	private SimpleTaskListener<String> mCallBack;

	public GetCacheTask(SimpleTaskListener<String> callBack) {
		super();
		mCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String directory = null;
		String key = null;
		if(params != null){
			if(params.length == 2){
				directory = params[0];
				key = params[1];
			}else if(params.length == 1){
				directory = null;
				key = params[0];
			}
		}
		return readCache(directory, key);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Nothing is reported when there is no listener or the task was cancelled. The failure
		// call passes null as its second argument.
		if(mCallBack != null && !isCancelled()){
			if(TextUtils.isEmpty(result)){
				mCallBack.onTaskFailed(TAG, null);
			}else {
				mCallBack.onTaskCompleted(TAG, result);
			}
		}
	}
	
	/**
	 * Protected so a subclass can read from another store; it passes both values straight to
	 * CacheManager.readCache.
	 */
	protected String readCache(String directory, String key){
		CacheManager cacheManager = CacheManager.getInstance();
		String result = cacheManager.readCache(directory, key);
		
		return result;
	}
}
