/*
 * Parses a CarListInfo from the base task's JSON and, when that fails, from the copy the
 * CacheManager holds under the task key. Only text that parsed is written to the cache, so a bad
 * response never replaces a stored one. onPostExecute calls complete with the parsed list, or
 * failed(TAG).
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.CarListInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;

public class GetCarListTask extends BasicGetTask<String, Integer, Boolean, CarListInfo> {

    public static final String TAG = "GetCarListTask";
    /**
     * Set by doInBackground and read by onPostExecute.
     */
    private CarListInfo tonyCarListInfo;

    public GetCarListTask(String url, BasicTaskInterface callBack) {
        super(url, callBack);
    }
    public GetCarListTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url,boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            Logger.d(TAG, "json:" + getJson());

            tonyCarListInfo = new CarListInfo().analyse(getJson());
            // Reached only after analyse returns, because an exception skips this line.
            CacheManager.getInstance().keepCache(getKey(), getJson());
        } catch (JSONException e1) {
            e1.printStackTrace();
            // The exception stays recorded even when the cached copy then parses and true is
            // returned.
            setException(e1);
            try {
                // A missing cache entry means failure; readCache is called a second time to get
                // the text to parse.
                if (CacheManager.getInstance().readCache(getKey()) != null) {
                    tonyCarListInfo = new CarListInfo().analyse(CacheManager.getInstance().readCache(getKey()));
                    Logger.e(TAG, "列表信息，请出来++++++" + tonyCarListInfo.getName());
                } else {

                    return false;
                }
            } catch (JSONException e) {
                // Records e1, the failure of the fresh text, again; the cache parse error e is
                // only printed.
                setException(e1);

                e.printStackTrace();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            complete(tonyCarListInfo);
        } else {
            failed(TAG);
        }
    }
}
