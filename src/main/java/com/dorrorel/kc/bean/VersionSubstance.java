/*
 * Parses an update-check reply into a version name, a download URL, the update text, an integer
 * version code and an on/off flag for analytics. When analyse gets a null or empty string it
 * leaves every field at its Java default; otherwise it fills each field from its key and uses the
 * class defaults for absent or null values.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionSubstance extends SimpleSubstance {

    private static final String TAG_VERSION    = "ver";
    private static final String TAG_URL        = "url";
    private static final String TAG_UMENG      = "showumeng";// 是否显示友盟的统计
    private static final String TAG_VER_CODE   = "versionCode";// 版本号的整型值
    private static final String TAG_CONTENT    = "updateContent";// 更新内容

    /**
     * Only this exact showumeng value turns the flag on.
     */
    public static final int UMENG_ENABLED      = 1;

    private String versionName;
    private String url;
    private String content;
    private boolean isUmEnabled;
    private int versionCode;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUmEnabled() {
        return isUmEnabled;
    }

    public void setUmEnabled(boolean isUmEnabled) {
        this.isUmEnabled = isUmEnabled;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public VersionSubstance analyse(Object... params) throws JSONException {
        String json = (String) params[0];

        // TextUtils.isEmpty covers both null and "", so blank input never throws here; the fields
        // then stay null, false and 0 rather than STR_DEFAULT or INTEGER_DEFAULT.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = new JSONObject(json);

            setVersionName(jsonObject.isNull(TAG_VERSION)   ? STR_DEFAULT : jsonObject.getString(TAG_VERSION));
            setUrl(jsonObject.isNull(TAG_URL)               ? STR_DEFAULT : jsonObject.getString(TAG_URL));
            // The && short-circuits, so getInt runs only when the key holds a value: showumeng 1
            // gives true, while 0, 2 or a missing key gives false.
            setUmEnabled(!jsonObject.isNull(TAG_UMENG)      && jsonObject.getInt(TAG_UMENG) == UMENG_ENABLED);
            // A missing versionCode becomes INTEGER_DEFAULT (-1), which is lower than any positive
            // version code when the two are compared.
            setVersionCode(jsonObject.isNull(TAG_VER_CODE)  ? INTEGER_DEFAULT : jsonObject.getInt(TAG_VER_CODE));
            setContent(jsonObject.isNull(TAG_CONTENT)       ? STR_DEFAULT : jsonObject.getString(TAG_CONTENT));
        }

        return this;
    }
}
