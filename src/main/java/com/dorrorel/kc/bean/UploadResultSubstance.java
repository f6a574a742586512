/*
 * Parses an upload reply into a status, a message and the uploaded file's URL, keeping the URL in
 * the inherited name field and exposing it as the path.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResultSubstance extends SimpleSubstance {
    public static final String ARGS_URL = "url";

    public UploadResultSubstance() {
        super();
    }

    /**
     * setName and setPath share storage, so either overwrites the other.
     */
    public void setPath(String path) {
        setName(path);
    }

    public String getPath() {
        return getName();
    }

    @Override
    public UploadResultSubstance analyse(Object... args) throws JSONException {
        String data = (String) args[0];
        // Empty or null text leaves every field unchanged; a missing "url" gives an empty path,
        // not null.
        if (!TextUtils.isEmpty(data)) {
            JSONObject parent = new JSONObject(data);
            status = parent.isNull("status") ? -1 : parent.getInt("status");
            message = parent.isNull("msg") ? "" : parent.getString("msg");
            String path = parent.isNull(ARGS_URL) ? "" : parent.getString(ARGS_URL);
            setPath(path);
        }
        return this;
    }
}
