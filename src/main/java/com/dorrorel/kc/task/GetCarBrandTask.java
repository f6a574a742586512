/*
 * Turns the base task's JSON into a CarLetterSubstance. Fresh text is stored in the CacheManager
 * under the task key, and that entry is dropped when the text cannot be parsed. The parsed object
 * is held in a field between doInBackground and onPostExecute, which reports it through complete
 * or calls failed() with no tag.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.bean.CarLetterSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

public class GetCarBrandTask extends BasicGetTask<String, Integer, Boolean, CarLetterSubstance> {

    public static final String TAG = GetCarBrandTask.class.getSimpleName();

    private CarLetterSubstance mCarLetterSubstance;

    public GetCarBrandTask(String url, BasicTaskInterface callBack) {
        super(url, callBack);
    }

    public GetCarBrandTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String json = getJson();
        // Empty or null JSON fails without touching the cache or setting an exception.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        // Text that came from the cache, as isCache() reports, is not written back.
        if (!isCache()) {
            CacheManager.getInstance().keepCache(getKey(), json);
        }
        try {
            mCarLetterSubstance = new CarLetterSubstance().analyse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            setException(e);
            // Deleting the entry under the same key means unparsable text is not kept, whether it
            // was just stored or read from the cache.
            CacheManager.getInstance().deleteCache(getKey());
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            complete(mCarLetterSubstance);
        }else {
            failed();
        }
    }


}
