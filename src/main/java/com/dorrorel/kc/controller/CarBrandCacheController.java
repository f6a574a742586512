/*
 * Single shared HTTP callback that checks whether the server's car-brand data is newer than the
 * last timestamp seen. start sends a GET with this object as the callback. onSuccess compares the
 * timestamp in the reply with the one stored in SharedPreferences, and when the new one is greater
 * it deletes the cached brand-list response and saves the new value.
 */
package com.dorrorel.kc.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型库数据缓存校验类
 */
public class CarBrandCacheController extends AjaxCallBack<String> {
	public static final String TAG = "CarBrandCacheController";
	private static final String TAG_TIME = "time";

	/**
	 * -2 means that nothing is stored or that the reply could not be parsed.
	 */
	private static final long DEFAULT_TIME = -2;

	private CarBrandCacheController() {

	}

	public static CarBrandCacheController getInstance() {
		return Holder.INSTANCE;
	}

	public void start() {
		FinalHttp finalHttp = new FinalHttp();

		finalHttp.get("http://newcar.example/auto/index.php?r=service/IphoneApi/APPCacheTime&operation=2", this);
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);

		long newtime = readNewTime(t);
		long oldTime = readOldTime();

		Logger.i(TAG, "新时间戳:" + newtime + ",旧时间戳:" + oldTime);

		// First run: with nothing stored, the new time is saved without clearing the cache, even
		// when that time is -2 from a failed parse.
		if (oldTime == DEFAULT_TIME) {

			Logger.i(TAG, "原先没有时间戳,保存时间戳:" + newtime);
			keepNewTime(newtime);
		} else {

			// Example: with 100 stored, a reply of 150 deletes the cache and stores 150, while a
			// reply of 100 or 90 changes nothing; a failed parse yields -2 and so does not exceed
			// an ordinary stored timestamp.
			if (newtime > oldTime) {
				boolean isSuccess = CacheManager.getInstance().deleteCache(
						"http://mi.autoforum.example/interface/kc/GetBrands.php");
				Logger.i(TAG, "删除结果:" + isSuccess);
				keepNewTime(newtime);
			}
		}

	}

	private long readNewTime(String t) {
		long time = DEFAULT_TIME;
		try {
			JSONObject obj = new JSONObject(t);

			// A missing or null time key yields DEFAULT_TIME; a body that is not valid JSON is
			// logged and also yields it.
			time = obj.isNull(TAG_TIME) ? DEFAULT_TIME : obj.getLong(TAG_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, "车型库时间戳解析失败!" + e.toString());
		}

		return time;
	}

	private long readOldTime() {
		SharedPreferences sp = KCApplication.getContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		long oldTime = sp.getLong(TAG_TIME, DEFAULT_TIME);

		return oldTime;
	}

	// 保存新的时间戳
	private void keepNewTime(long newtime) {
		SharedPreferences sp = KCApplication.getContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// commit writes synchronously to a preferences file named after TAG, the same file
		// readOldTime reads.
		sp.edit().putLong(TAG_TIME, newtime).commit();
	}

	private static class Holder {
		public static final CarBrandCacheController INSTANCE = new CarBrandCacheController();
	}

}
