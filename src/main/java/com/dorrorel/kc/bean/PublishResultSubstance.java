/*
 * Parses the reply to a publish request into a status, a message and a post id, keeping the post
 * id in the inherited id field.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishResultSubstance extends SimpleSubstance {
    public static final String ARGS_POST_ID = "postid";

    public PublishResultSubstance() {
        super();
    }

    /**
     * The post id shares storage with the inherited id, so setId and setPostId overwrite each
     * other.
     */
    public void setPostId(long postId) {
        setId(postId);
    }

    public long getPostId() {
        return getId();
    }

    public String getPostIdStr() {
        return getIdStr();
    }

    @Override
    public String toString() {
        return "SimpleSubstance{" +
                "status ='" + getStatus() + '\'' +
                ", message ='" + getMessage() + '\'' +
                ", postId = '" + getPostId() + '\'' +
                '}';
    }

    @Override
    public PublishResultSubstance analyse(Object... args) throws JSONException {
        // Empty or null text leaves every field as it was. Otherwise a missing status or post id
        // becomes -1 and a missing "msg" becomes an empty string, so -1 is the value to test for
        // an absent post id.
        String data = (String) args[0];
        if (!TextUtils.isEmpty(data)) {
            JSONObject parent = new JSONObject(data);
            status = parent.isNull("status") ? -1 : parent.getInt("status");
            message = parent.isNull("msg") ? "" : parent.getString("msg");
            long postId = parent.isNull(ARGS_POST_ID) ? -1 : parent.getLong(ARGS_POST_ID);
            setPostId(postId);
        }
        return this;
    }
}
