/*
 * Reads the bundled province_abbreviation.txt asset on a background thread and parses it into a
 * ProvinceAbbSetSubstance. On the main thread the result goes to onTaskCompleted, or the caught IO
 * or JSON exception goes to onTaskFailed.
 */
package com.dorrorel.kc.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dorrorel.kc.bean.ProvinceAbbSetSubstance;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 选择省份简写
 *
 */
public class ChooseProvinceAbbTask extends AsyncTask<String, Integer, Boolean> {
    public static final String TAG = ChooseProvinceAbbTask.class.getSimpleName();

    private ProvinceAbbSetSubstance abbSetSubstance;
    private Context mContext;
    private Exception mEexception;
    private BasicTaskInterface mCallBack;

    /**
     * Both arguments are used without null checks, so both must be non-null.
     */
    public ChooseProvinceAbbTask(Context context, BasicTaskInterface callBack) {
        this.mCallBack = callBack;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            InputStream inputStream = mContext.getAssets().open("province_abbreviation.txt");

            if (inputStream != null) {
                // The bytes are decoded with the platform default charset.
                String json = new String(CommonUtils.readInputStream(inputStream));
                abbSetSubstance = new ProvinceAbbSetSubstance().analyse(json);

                Logger.d("FragmentChoiceProvinceAbbreviation", "解析数据成功------");
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
            mEexception = e;

            Logger.d("FragmentChoiceProvinceAbbreviation", "IO异常------");
        } catch (JSONException e) {
            e.printStackTrace();
            mEexception = e;

            Logger.d("FragmentChoiceProvinceAbbreviation", "JSON异常------");
        }
        // Reached after a caught exception, which is then stored in mEexception, or when the
        // stream is null, in which case mEexception stays null.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Exactly one of the two callbacks runs, tagged with TAG.
        if (aBoolean) {
            mCallBack.onTaskCompleted(TAG, abbSetSubstance);
        } else {
            mCallBack.onTaskFailed(TAG, mEexception);
        }
    }
}
