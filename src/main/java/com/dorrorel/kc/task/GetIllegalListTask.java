/*
 * Refreshes the illegal-query fields of the car ports that queryByClause(null, null) returns. For
 * each valid record it either reuses a cached answer or queries the server, copies the parsed
 * totals, marks, query time and status onto the record, and writes it back through
 * CarPortDbController. doInBackground handles the records in turn while counting the online
 * queries, then blocks on mAnswered until each of them has answered or failed. onPostExecute then
 * notifies the callback with an empty SimpleSubstance. isInProgress and stop combine the
 * isHttpRequestInProgress flag with the AsyncTask status.
 */
package com.dorrorel.kc.task;

import android.os.AsyncTask;

import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.IllegalSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.ui.adapter.CarportAdapter;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class GetIllegalListTask  extends AsyncTask<String, Integer, Boolean> {


    public static final String TAG = GetIllegalListTask.class.getSimpleName();


    /**
     * Set in onPreExecute and cleared in onPostExecute and stop.
     */
    protected boolean isHttpRequestInProgress;
    private BasicTaskInterface mCallBack;

    private CarPortDbController controller;
    /**
     * Released once by every online query when it answers, so doInBackground can wait for all.
     */
    private final Semaphore mAnswered = new Semaphore(0);
    /**
     * Counted on the worker thread by illegalInfoQuery before the wait, so acquire asks for one
     * permit per request started.
     */
    private int mOnlineQueries;

    public GetIllegalListTask(BasicTaskInterface mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isHttpRequestInProgress = true;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The HTTP callbacks use this same controller for their updates.
        controller = new CarPortDbController();

        ArrayList<CarPortSet.CarPortInfo> carPortInfos = controller.queryByClause(null,null);

        for (CarPortSet.CarPortInfo portInfo : carPortInfos) {
            illegalInfoQuery(portInfo);
        }
        // The online answers are written to the database before the callback reloads it.
        try {
            // With no online queries this asks for zero permits and returns at once. With three it
            // waits for three releases, some of which may already have happened.
            mAnswered.acquire(mOnlineQueries);
        } catch (InterruptedException e) {
            // stopped: the result is not delivered
        }

        return null;
    }

    /**
     * Returns the same object it was given. A record that CarportAdapter.isValid rejects is
     * returned untouched and starts no request.
     */
    private CarPortSet.CarPortInfo illegalInfoQuery(CarPortSet.CarPortInfo portInfo) {
        final CarPortSet.CarPortInfo info = portInfo;
        if (CarportAdapter.isValid(portInfo)){
            Logger.d(TAG, "查询的id为--：" + info.getId());
            // The URL doubles as the cache key under the illegals directory, so a record's cached
            // answer is found again only while its province, city, plate, engine and frame values
            // stay the same.
            final String url = String.format("http://mi.autoforum.example/interface/kc/GetBreakRules.php?provinceid=%1$s&cityid=%2$s&hphm=%3$s&engineno=%4$s&classno=%5$s", portInfo.getProvinceIdForQuery(), portInfo.getCityIdForQuery(), portInfo.getCityAbr() + portInfo.getCarNumber(), portInfo.getEngineNumber(), portInfo.getFrameNumber());

            // The stored query time is in seconds, so it is scaled to milliseconds before it is
            // compared with the clock.
            long lastTime = portInfo.getIllegalQueryTime() * 1000L;

            long nowTime = System.currentTimeMillis();
            // Gives whole days since the last query, rounded down. 4 days 23 hours gives 4 and the
            // cache is used; 5 days gives 5 and the server is asked; a stored time of 0 gives many
            // thousands of days.
            long dayNum = (nowTime - lastTime) / ((long) 3600 * 1000 *24);

            // query the server again once the last result is at least five days old or is not cached, otherwise use the cache
            String cached = dayNum >= 5 ? null : CacheManager.getInstance().readCache("illegals", url);
            if (cached == null) {
                // Incremented before the request starts, so the count is complete when the loop
                // ends.
                mOnlineQueries++;

                FinalHttp finalHttp = new FinalHttp();
                finalHttp.get(url, new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(final String json) {
                        super.onSuccess(json);
                        // The raw answer is cached before parsing, so it is stored even if it then
                        // fails to parse.
                        CacheManager.getInstance().keepCache("illegals", url, json);
                        try {
                            IllegalSetSubstance illegalSetSubstance = new IllegalSetSubstance().analyse(json);
                            info.setTotalPaid(illegalSetSubstance.getbTotalPaid());
                            info.setTotalMark(illegalSetSubstance.getbTotalMark());
                            info.setIllegalQueryTime(illegalSetSubstance.getTime());
                            info.setIllegalStatus(illegalSetSubstance.getStatus());

                            Logger.d(TAG, "即时查-查询的id为：" + info.getId());
                            Logger.d(TAG, "即时查-扣的money：" + info.getTotalPaid());
                            Logger.d(TAG, "即时查-状态：" + illegalSetSubstance.getStatus());

                            controller.updateForIllegal(info);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Released after a parse failure too, so the wait in doInBackground still
                        // gets this request's permit.
                        mAnswered.release();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Logger.d(TAG, "------onFailure");
                        // A failed request also releases its permit; otherwise acquire in
                        // doInBackground would keep waiting for it.
                        mAnswered.release();

                    }
                });

            } else {
                // On the cached path the same fields are copied as in onSuccess, but synchronously
                // on the worker thread and with no permit involved.
                String json = cached;
                try {
                    IllegalSetSubstance illegalSetSubstance = new IllegalSetSubstance().analyse(json);
                    info.setTotalPaid(illegalSetSubstance.getbTotalPaid());
                    info.setTotalMark(illegalSetSubstance.getbTotalMark());
                    info.setIllegalQueryTime(illegalSetSubstance.getTime());
                    info.setIllegalStatus(illegalSetSubstance.getStatus());

                    controller.updateForIllegal(info);
                    Logger.d(TAG, "缓存查-查询的id为：" + info.getId());
                    Logger.d(TAG, "缓存查-扣的money：" + info.getTotalPaid());
                    Logger.d(TAG, "缓存查-状态：" + illegalSetSubstance.getStatus());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
        return info;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {

        super.onPostExecute(aBoolean);
        isHttpRequestInProgress = false;
        if (controller == null) {
            controller = new CarPortDbController();
        }

        // An empty SimpleSubstance is passed, because the updated values are in the database, not
        // in this argument.
        mCallBack.onTaskCompleted(TAG, new SimpleSubstance());
    }

    public boolean isInProgress() {
        // True while the flag is set, or while AsyncTask reports RUNNING.
        return isHttpRequestInProgress || getStatus() == Status.RUNNING;
    }

    public void stop() {
        // Clearing the flag first leaves getStatus() as the only test, so cancel(true) is sent
        // only to a task still RUNNING. That cancel interrupts the wait in doInBackground.
        isHttpRequestInProgress = false;
        if (isInProgress()) {
            cancel(true);
        }
    }

}
