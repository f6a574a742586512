/*
 * Reads the bundled cities.txt asset on a background thread and parses it into an
 * AreaSelectorSubstance. The result then goes to the callback's onTaskCompleted on the main
 * thread; an IO or JSON error goes to onTaskFailed instead.
 */
package com.dorrorel.kc.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.dorrorel.kc.bean.AreaSelectorSubstance;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 选择城市
 *
 */
public class ChooseCityTask extends AsyncTask<String, Integer, Boolean> {

    public static final String TAG = ChooseCityTask.class.getSimpleName();

    private AreaSelectorSubstance mAreas;
    private Context mCtx;
    private Exception mEexception;
    private BasicTaskInterface mCallBack;

    /**
     * Both arguments are used without null checks, so both must be non-null.
     */
    public ChooseCityTask(Context context, BasicTaskInterface callBack) {
        this.mCtx = context;
        this.mCallBack = callBack;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        AssetManager manager = mCtx.getAssets();
        try {
            InputStream is = manager.open("cities.txt");

            // The bytes are decoded with the platform default charset.
            String json = new String(CommonUtils.readInputStream(is));

            mAreas = new AreaSelectorSubstance().analyse(json);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            mEexception = e;
        } catch(JSONException e) {
            e.printStackTrace();
            mEexception = e;
        }

        // Reached only after an exception, so mEexception is set whenever the result is false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Exactly one of the two callbacks runs, tagged with TAG so a shared callback can tell
        // tasks apart.
        if (aBoolean) {
            mCallBack.onTaskCompleted(TAG, mAreas);
        } else {
            mCallBack.onTaskFailed(TAG, mEexception);
        }
    }
}
