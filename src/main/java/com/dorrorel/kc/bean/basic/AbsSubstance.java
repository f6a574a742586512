/*
 * Base class for the parsed entities. It holds an id with a string form built on demand, the
 * status and message of a server reply, and the shared defaults used when a JSON key is missing.
 * Its analyse does no parsing and returns the instance, so subclasses override it.
 */
package com.dorrorel.kc.bean.basic;

import android.text.TextUtils;

import org.json.JSONException;

public abstract class AbsSubstance implements BasicSubstance{

    /** 返回数据中的状态 */
    public final static String TAG_STATUS   = "status";
    /** 返回数据中的消息 */
    public final static String TAG_MESSAGE  = "msg";
    /** 请求结果成功 */
    public final static int    STATUS_SUCCESS = 1;
    /** 请求结果失败 */
    public final static int    STATUS_FAILED   = 0;

    /**
     * Subclasses store these fallbacks when a key is absent or null.
     */
    public final static int    INTEGER_DEFAULT = -1;
    public final static long   LONG_DEFAULT    = -1;
    public final static String STR_DEFAULT     = "";

    public final static String TAG_INVALID_NAME = "null";// getString()方法可能返回此数据

    protected long serialVersionUID = 1L;
    /** id 用来做唯一标示 */
    protected long id;

    protected String idStr;
    public int status;
    public String message;

    public long getId() {
        return id;
    }

    /**
     * Keeps idStr in step with id, so setId(42) makes getIdStr return "42"; a later setIdStr can
     * still make the two differ.
     */
    public void setId(long id) {
        this.id = id;
        setIdStr(String.valueOf(id));
    }

    public String getIdStr() {
        // Falls back to the numeric id when idStr is null or empty and keeps the result; if id was
        // never set this returns "0".
        if (TextUtils.isEmpty(idStr)) {
            idStr = String.valueOf(id);
        }
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public AbsSubstance analyse(Object... params) throws JSONException {
        return this;
    }
}
