/*
 * Uploads one local file to a URL with the logged-in cookie and parses the reply into an
 * UploadResultSubstance. It uses the afinal AsyncTask rather than BasicTask. The optional callback
 * is told of the start in onPreExecute and of the result or the stored exception in onPostExecute,
 * always under the class TAG.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.UploadResultSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.LoginInfoUtils;

import java.io.IOException;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;

public class UploadTask extends AsyncTask<String, Void, Boolean> {

    public static final String TAG = UploadTask.class.getSimpleName();

    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;
    private UploadResultSubstance mUploadResult;
    private Exception mException;

    public void setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // setCallBack must be called before execute for the start to be reported; with a null
        // callback every notification is skipped.
        if (mCallBack != null) mCallBack.onTaskStart(TAG);
    }

    /**
     * params[0] is the upload url, params[1] the path of the file to upload.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        String uploadUrl = params[0];
        String requestData;
        try {
            requestData = CommonUtils.uploadFile(uploadUrl, LoginInfoUtils.getCookie(), params[1]);
            mUploadResult = new UploadResultSubstance().analyse(requestData);
        } catch (IOException e) {
            e.printStackTrace();
            // Both I/O and JSON errors are kept in mException and handed to onTaskFailed.
            mException = e;
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            mException = e;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A cancelled task reports nothing.
        if (mCallBack != null && !isCancelled()) {
            if (aBoolean)
                mCallBack.onTaskCompleted(TAG, mUploadResult);
            else
                mCallBack.onTaskFailed(TAG, mException);
        }
    }
}
