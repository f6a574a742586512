/*
 * Adds a key and a name to the base entity and parses the common reply envelope: analyse reads
 * status and msg from a JSON string, and toString shows only key and name.
 */
package com.dorrorel.kc.bean.basic;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSubstance extends AbsSubstance {

    protected String name;
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SimpleSubstance{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public SimpleSubstance analyse(Object... params) throws JSONException {
        // params[0] must be a String. A null or empty string skips parsing and leaves status at 0,
        // which equals STATUS_FAILED, and message at null.
        String json = (String) params[0];

        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = new JSONObject(json);

            // A missing or null status becomes INTEGER_DEFAULT (-1), which is neither
            // STATUS_SUCCESS (1) nor STATUS_FAILED (0).
            status = jsonObject.isNull(TAG_STATUS)   ? INTEGER_DEFAULT : jsonObject.getInt(TAG_STATUS);
            message  = jsonObject.isNull(TAG_MESSAGE)   ? STR_DEFAULT     : jsonObject.getString(TAG_MESSAGE);
        }

        return this;
    }
}
