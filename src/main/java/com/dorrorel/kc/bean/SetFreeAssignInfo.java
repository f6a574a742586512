/*
 * Parses a reply carrying a status, a place id and a remaining time, each set to -1 when its key
 * is absent or null.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFreeAssignInfo extends SimpleSubstance{

    public static final String TAG_PLACE_ID = "placeId";
    public static final String TAG_REMAIN_TIME = "remainTime";

    private int placeId;
    private long remainTime;

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    @Override
    public SetFreeAssignInfo analyse(Object... args) throws JSONException {
        String jsonStr = (String) args[0];
        // The text must be a JSON object; malformed text throws JSONException.
        JSONObject jsonObject = new JSONObject(jsonStr);
        setStatus(jsonObject.isNull("status")?-1:jsonObject.getInt("status"));
        setPlaceId(jsonObject.isNull(TAG_PLACE_ID)?-1:jsonObject.getInt(TAG_PLACE_ID));
        // Read as a long and stored without conversion, so it keeps whatever unit the reply uses.
        setRemainTime(jsonObject.isNull(TAG_REMAIN_TIME)?-1:jsonObject.getLong(TAG_REMAIN_TIME));
        return this;
    }
}
