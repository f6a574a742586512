/*
 * Holds one recommended app's picture URL, name and link, read from a single JSON object by
 * analyse; RecommendAppSetSubstance builds its list from these.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApp extends SimpleSubstance {

    /**
     * The JSON keys are private, so other classes get these values only through analyse and the
     * getters.
     */
    private static final String TAG_PIC_URL = "picUrl";
    private static final String TAG_APP_NAME = "appName";
    private static final String TAG_APP_URL = "appUrl";

    private String picUrl;
    private String appName;
    private String appUrl;

    public RecommendApp() {
        super();
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public RecommendApp analyse(Object... args) throws JSONException {
        // Takes an already parsed JSONObject, not text. A null object leaves all three fields
        // unchanged, and missing or null keys become empty strings, never null.
        JSONObject obj = (JSONObject) args[0];
        if (obj != null) {
            String picUrl = obj.isNull(TAG_PIC_URL) ? "" : obj.getString(TAG_PIC_URL);
            setPicUrl(picUrl);
            String appName = obj.isNull(TAG_APP_NAME) ? "" : obj.getString(TAG_APP_NAME);
            setAppName(appName);
            String appUrl = obj.isNull(TAG_APP_URL) ? "" : obj.getString(TAG_APP_URL);
            setAppUrl(appUrl);
        }
        return this;
    }


}
