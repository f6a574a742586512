/*
 * Builds a CarParamerterSetSubatance from the base task's JSON, caching the text under the task
 * key only once it has parsed. If parsing fails, it retries with the cached copy for that key. The
 * task ends in failed(TAG) only when there is no copy or the copy also fails to parse.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.CarParamerterSetSubatance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

public class GetCarParameterTask extends BasicGetTask<String, Integer, Boolean, CarParamerterSetSubatance> {

    public static final String TAG = GetCarParameterTask.class.getSimpleName();
    private CarParamerterSetSubatance paramerterSetSubatance;

    public GetCarParameterTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack );
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            paramerterSetSubatance = new CarParamerterSetSubatance().analyse(getJson());
            CacheManager.getInstance().keepCache(getKey(), getJson());
        }catch (JSONException e) {
            e.printStackTrace();
            try {
                if (CacheManager.getInstance().readCache(getKey()) != null) {
                    paramerterSetSubatance = new CarParamerterSetSubatance().analyse(CacheManager.getInstance().readCache(getKey()));

                } else {

                    return false;
                }
            } catch (JSONException e1) {
                // When both parses fail, the first exception e is recorded and e1 is only printed.
                setException(e);

                e1.printStackTrace();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean){
            complete(paramerterSetSubatance);
        }else{
            failed(TAG);
        }
    }
}
