/*
 * Loads a FavoriteSetSubstance built for favoriteType from the getJson() text, caches the text
 * under getKey() after a good parse and, when parsing throws, retries with the cached copy. On
 * success the result is routed by favoriteType: the self type only triggers the FragmentProducts
 * login-changed broadcast, while any other type hands the set to complete(). When both parses
 * fail, failed(TAG) is called, and nothing is delivered when isInProgress() is false.
 */
package com.dorrorel.kc.task;

import android.os.Bundle;

import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.ui.fragment.FragmentProducts;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.TimeCounter;

import org.json.JSONException;

/**
 *	🌈获取用户或者车友的收藏列表
 */
public class GetMyFavoriteSetTask extends BasicGetTask<String, Integer, Boolean, FavoriteSetSubstance> {

	public static final String TAG = GetMyFavoriteSetTask.class.getSimpleName();

	private FavoriteSetSubstance favoriteInfoSet;
	private int favoriteType = 0;

	private TimeCounter mTimeCounter;

	public GetMyFavoriteSetTask(String url, String boundTag, BasicTaskInterface callBack, int type) {
		super(url, boundTag, callBack);
		// Kept for both parses and for the routing in onPostExecute.
		favoriteType = type;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;

		try {
			//🔥 type对应mine_type_self|mine_type_user的常量
			favoriteInfoSet = new FavoriteSetSubstance(favoriteType).analyse(getJson());
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();

			try {
				String json = CacheManager.getInstance().readCache(getKey());

				if (json != null) {
					favoriteInfoSet = new FavoriteSetSubstance(favoriteType).analyse(json);
					result = true;
				} else {
					result = false;
				}

			} catch (JSONException e1) {
				e1.printStackTrace();

				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!isInProgress()) {
			return;
		}

		if (result) {
			Logger.d("FragmentLogin", "favoriteType==" + favoriteType);
			// On this path neither complete() nor failed() is called, so the callback never
			// receives the parsed set, and the broadcast carries an empty Bundle.
			if (favoriteType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {//自己的收藏列表：只发送广播
				Logger.d("FragmentLogin", "发送广播-------");
				FragmentProducts.sendBroadcast(FragmentProducts.ACTION_LOGIN_CHANGED, new Bundle());
			} else {//其他用户的收藏列表
				complete(favoriteInfoSet);
			}
		} else {
			failed(TAG);
		}

	}
}
