/*
 * Fetches a product list page, parses it into a ProductSet and, when isCache() is false, writes
 * the text into the "products" cache group under getKey(). readCache() reads from that same group
 * and key through GetCacheTask and mCacheCallBack. After a successful parse, onPostExecute can
 * clear the rest of the group before calling complete(), and it delivers nothing once isStoped is
 * set.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.controller.ProductListTimeController;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.MD5Utils;

import java.io.File;

import org.json.JSONException;

public class GetProductSetTask extends BasicGetTask<String, Integer, Boolean, ProductSet> {

	public static final String TAG = GetProductSetTask.class.getSimpleName();

	private ProductSet mProductSet;
	private boolean isClearEnabled;

	public GetProductSetTask(String url, BasicTaskInterface callBack) {
		super(url, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String json;
		boolean result;

		json = getJson();

		if (TextUtils.isEmpty(json)) {
			result = false;
		} else {
			try {
				mProductSet = new ProductSet().analyse(json);

				if (!isCache()) {
					CacheManager.getInstance().keepCache("products", getKey(), json);
				}

				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
				setException(e);

				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (isStoped) {
			return;
		}

		if (result) {
			// setClear(true) must be called before this point to take effect.
			if (isClearEnabled) {
				clearCache();
			}

			complete(mProductSet);
		} else {
			failed();
		}

	}

	@Override
	protected void readCache() {
		GetCacheTask cacheTask = new GetCacheTask(mCacheCallBack);
		// Uses the "products" group, so it reads what doInBackground wrote.
		cacheTask.execute("products", getKey());
	}

	@Override
	public void stop() {
		super.stop();
		Logger.i(TAG, "停止任务");
	}

	@Override
	public void start(String... params) {
		super.start(params);
		Logger.i(TAG, "开始任务");
	}

	/**
	 * Targets the products cache directory and passes the path built from this task's own key as
	 * the exception to clearCache, then clears ProductListTimeController.
	 */
	public void clearCache() {
		String cachePath = CacheManager.getInstance().getCachePath() + MD5Utils.MD5("products") + File.separator;
		String exceptPath = cachePath + MD5Utils.MD5(getKey());

		CacheManager.getInstance().clearCache(cachePath, exceptPath);
		ProductListTimeController.getInstance(KCApplication.getContext()).clear();
	}

	public void setClear(boolean enable) {
		isClearEnabled = enable;
	}
}
