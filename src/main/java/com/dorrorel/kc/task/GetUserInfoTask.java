/*
 * Loads user info, parses it into UserInfoSubstance and caches the raw response under getKey()
 * once a parse succeeds. On a parse error it falls back to the cached JSON. It returns false when
 * nothing is cached or when the cache does not parse either. Results are delivered only while
 * isInProgress() holds.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.UserInfoSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

/**
 * 获取用户信息
 */
public class GetUserInfoTask extends
		BasicGetTask<String, Integer, Boolean, UserInfoSubstance> {

	public static final String TAG = GetUserInfoTask.class.getSimpleName();

	private UserInfoSubstance userInfoSubstance;

	public GetUserInfoTask(String url, String boundTag,
			BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		try {
			userInfoSubstance = new UserInfoSubstance().analyse(getJson());
			// 缓存数据
			CacheManager.getInstance().keepCache(getKey(), getJson());
		} catch (JSONException e) {
			e.printStackTrace();
			// json 解析错误，改为读取本地缓存
			try {
				String json = CacheManager.getInstance().readCache(getKey());
				// Only null is checked; an empty cached string still goes on to analyse.
				if (json == null) {
					// 上次还没保存json
					return false;
				}
				userInfoSubstance = new UserInfoSubstance().analyse(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Neither failure path here calls setException, so failed(TAG) runs without a
				// stored cause.
				return false;
			}
		}
		return true;
	}

	@Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
		// When the task is no longer in progress, neither complete nor failed runs.
		if (isInProgress()) {
			if (aBoolean) {
				complete(userInfoSubstance);
			} else {
				failed(TAG);
			}
		}
    }
}
