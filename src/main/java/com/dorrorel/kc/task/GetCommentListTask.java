/*
 * Parses the base task's JSON into a CommentSet and reports it, or calls failed(TAG) when a
 * JSONException was raised. The result is delivered only while the base class's isInProgress()
 * still reports true.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.CommentSet;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class GetCommentListTask extends BasicGetTask<String, Integer, Boolean, CommentSet> {

    public static final String TAG = GetCommentListTask.class.getSimpleName();
    private CommentSet commentSet;

    public GetCommentListTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            commentSet = new CommentSet().analyse(getJson());
        } catch (JSONException e) {
            e.printStackTrace();
            setException(e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // When isInProgress() is false, neither complete nor failed is called, so the callback
        // hears nothing from this run.
        if (isInProgress()) {
            if (aBoolean) {
                complete(commentSet);
            } else {
                failed(TAG);
            }
        }
    }
}
