/*
 * Downloads the list of cities for violation queries through getJson. When it parses to a
 * non-empty list, the stored list is replaced through EngineFrameQueryController.deleteAndInsert.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance;
import com.dorrorel.kc.db.dao.impl.EngineFrameQueryController;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

/**
 * 获取违章查询城市相关的省市信息
 */
public class EngineFrameQueryTask extends BasicGetTask<String, Integer, Boolean, EngineFrameQuerySetSubstance> {

    public static final String TAG = EngineFrameQueryTask.class.getSimpleName();

    public EngineFrameQueryTask(String url, String tag, BasicTaskInterface basicTaskInterface) {
        super(url, tag, basicTaskInterface);
    }



    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            EngineFrameQuerySetSubstance frameQuerySetSubstance = new EngineFrameQuerySetSubstance().analyse(getJson());

            // A null or empty list leaves the stored data untouched, so a bad download does not
            // wipe the local table.
            if (frameQuerySetSubstance != null && frameQuerySetSubstance.getQueryCityInfoList() != null && frameQuerySetSubstance.getQueryCityInfoList().size() > 0) {
                EngineFrameQueryController queryCityController = new EngineFrameQueryController();

                queryCityController.deleteAndInsert(frameQuerySetSubstance.getQueryCityInfoList());
            }

        } catch (JSONException e) {
            // A JSON error is only printed; the stored data stays as it was.
            e.printStackTrace();
        }

        // The result is null, not true or false, whether or not the update happened.
        return null;
    }
}
