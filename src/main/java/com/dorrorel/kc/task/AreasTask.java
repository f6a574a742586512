/*
 * Seeds local tables from bundled assets on a background thread. If the provinces table is
 * missing, areas.txt is parsed into a ProvinceSetSubstance and inserted. Separately, if the
 * engine_frame_query table is missing, illegal_query_city.txt is parsed and its city list
 * inserted. Errors are only logged, and onPostExecute passes the parsed province set to the
 * optional callback.
 */
package com.dorrorel.kc.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance;
import com.dorrorel.kc.bean.ProvinceSetSubstance;
import com.dorrorel.kc.db.dao.impl.AreaDbController;
import com.dorrorel.kc.db.dao.impl.EngineFrameQueryController;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

/**
 * 获取地区信息
 *
 */
public class AreasTask extends AsyncTask<String, Integer, Boolean> {

    public static final String TAG = AreasTask.class.getSimpleName();

    public static final String FILE_NAME = "areas.txt";
    public static final String FILE_NAME_ILLEGAL_QUERY_CITY = "illegal_query_city.txt";
    public static final int BUFFER_SIZE = 1024;

    private Context mContext;
    private ProvinceSetSubstance mProvinceSetSubstance;
    private BasicTaskInterface<String, Integer, Boolean, ProvinceSetSubstance> mCallBack;

    /**
     * Without a callback, the task only seeds tables and reports nothing.
     */
    public AreasTask(Context context) {
        mContext = context;
    }

    /**
     * No context is given here; read and readIlledalQueryCity fall back to
     * KCApplication.getContext().
     */
    public AreasTask(BasicTaskInterface<String, Integer, Boolean, ProvinceSetSubstance> callback) {
        this.mCallBack = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        AreaDbController controller = new AreaDbController();

        // When the table already exists, mProvinceSetSubstance stays null and the callback
        // receives null.
        boolean isTableExists = controller.checkTableExists("provinces");

        String data = null;

        //表是否存在
        if (!isTableExists) {
            //读取assets目录下的areas.txt
            try {
                data = read(FILE_NAME);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(TAG, "读取省市区信息失败! " + e.toString());
            }

            try {
                //解析省市区信息
                mProvinceSetSubstance = new ProvinceSetSubstance().analyse(data);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(TAG, "解析省市区数据失败! " + e.toString());
            }

            //写入数据库
            controller.insert(mProvinceSetSubstance);
        }

        //检查更新违章
        try {

            // Runs whether or not the provinces block ran, so each table is seeded independently.
            EngineFrameQueryController queryCityController = new EngineFrameQueryController();

            boolean isEngineFrameExists = queryCityController.checkTableExists("engine_frame_query");

            if (!isEngineFrameExists) {
                String illegalCityString = readIlledalQueryCity(FILE_NAME_ILLEGAL_QUERY_CITY);
                EngineFrameQuerySetSubstance querySetSubstance = new EngineFrameQuerySetSubstance().analyse(illegalCityString);
                queryCityController.insert(querySetSubstance.getQueryCityInfoList());
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "读取违章查询相关的省市信息失败! " + e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "解析违章查询相关的省市信息失败! " + e.toString());
        }

        // Always true; read and parse failures show only in the log.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Runs on the main thread after doInBackground.
        if (mCallBack != null)
            mCallBack.onTaskCompleted(TAG, mProvinceSetSubstance);
    }

    /**
     * Decodes the asset as UTF-8 and joins the lines with no separator, so line breaks are
     * dropped. That does not change the meaning of JSON.
     */
    private String read(String fileName) throws IOException {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }

        AssetManager manager = mContext.getAssets();
        InputStream is = manager.open(fileName);

        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        String str = null;
        StringBuilder sb = new StringBuilder();

        while ((str = br.readLine()) != null) {
            sb.append(str);
        }

        String json = sb.toString();

        is.close();

        return json;
    }

    /**
     * Reads the violation-query city asset the same way read does: UTF-8, with lines joined and no
     * separators.
     */
    private String readIlledalQueryCity(String fileName) throws IOException {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }

        AssetManager manager = mContext.getAssets();
        InputStream is = manager.open(fileName);

        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        String str = null;
        StringBuilder sb = new StringBuilder();

        while ((str = br.readLine()) != null) {
            sb.append(str);
        }

        String json = sb.toString();

        is.close();

        return json;
    }

    /**
     * 获取当前系统时间
     * @return
     */
    private long getMillis() {
        return System.currentTimeMillis();
    }
}
