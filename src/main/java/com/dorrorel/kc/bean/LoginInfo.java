/*
 * Holds the logged-in user's id, name, icon and a cookie string parsed from a login JSON response,
 * letting the parent parse the same arguments first. Missing keys become empty strings.
 * oldUserName is neither parsed nor shown by toString; only its setter fills it.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 保存登录信息
 */
public class LoginInfo extends SimpleSubstance {
    private static final String TAG_JSON_USER_NAME = "uname";
    private static final String TAG_JSON_USER_ICON = "icon";
    private static final String TAG_JSON_USER_ID = "uid";
    private static final String TAG_JSON_USER_COOKIE = "CookieId";
    private String uid;
    private String uname;
    private String uicon;
    /**
     * Stored with its prefix and trailing semicolon, not as the bare value from the response.
     */
    private String cookieId;
    private String oldUserName;

    public String getOldUserName() {
        return oldUserName;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public String getCookieId() {
        return cookieId;
    }

    public void setCookieId(String cookieId) {
        this.cookieId = cookieId;
    }

    public String getUicon() {
        return uicon;
    }

    public void setUicon(String uicon) {
        this.uicon = uicon;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", uicon='" + uicon + '\'' +
                ", cookieId='" + cookieId + '\'' +
                '}';
    }

    @Override
    public LoginInfo analyse(Object... objs) throws JSONException {
        // The parent parses the same arguments before the fields here are read; the first argument
        // must be the JSON String.
        super.analyse(objs);
        JSONObject obj = new JSONObject((String) objs[0]);
        setUname(obj.isNull(TAG_JSON_USER_NAME) ? "" : obj.getString(TAG_JSON_USER_NAME));
        setUid(obj.isNull(TAG_JSON_USER_ID) ? "" : obj.getString(TAG_JSON_USER_ID));
        setUicon(obj.isNull(TAG_JSON_USER_ICON) ? "" : obj.getString(TAG_JSON_USER_ICON));
        // A present value "abc" is stored as "iphonecookie=abc;", while a missing one gives ""
        // rather than a prefix with no value.
        setCookieId(obj.isNull(TAG_JSON_USER_COOKIE) ? "" : "iphonecookie=" + obj.getString(TAG_JSON_USER_COOKIE) + ";");
        return this;
    }
}
