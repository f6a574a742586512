/*
 * Adapter for BasicTaskInterface with String params. Its start and completion methods do nothing,
 * so listeners override only the methods they need.
 */
package com.dorrorel.kc.task.basic;

import android.widget.Toast;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;

import java.io.IOException;

import org.json.JSONException;

public abstract class SimpleTaskListener<DataT> implements BasicTaskInterface<String, Integer, Boolean, DataT> {

    @Override
    public void onTaskStart(String boundTag) {
    }

    @Override
    public void onTaskCompleted(String boundTag, DataT result) {
    }

    @Override
	public void onTaskCompleted(String boundTag, DataT result, String... params) {
	}
    
    @Override
    public void onTaskFailed(String boundTag, Exception e) {
        // A null exception, or one that is neither a JSONException nor an IOException, shows
        // nothing; both handled types show the same network-error toast.
        if (e != null) {
            if (JSONException.class.isInstance(e)) {
                showToast();
            } else if (IOException.class.isInstance(e)) {
                showToast();
            }
        }
    }

    private void showToast(){
        Toast.makeText(KCApplication.getContext(), R.string.text_net_error, Toast.LENGTH_LONG).show();
    }
}
