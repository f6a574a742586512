/*
 * Loads clubs from the local database through CarPortDbController on a background thread. The
 * filled ClubSetSubstance is passed to onTaskCompleted. The callback also gets onTaskStart before
 * the work begins. There is no failure path, so a non-null callback is always told the task
 * completed.
 */
package com.dorrorel.kc.task;

import android.os.AsyncTask;

import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

public class QueryClubsTask extends
        AsyncTask<Void, Void, Void> {

    public static final String TAG = QueryClubsTask.class.getSimpleName();

    /**
     * May be null; both notifications check it first.
     */
    BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;

    @Override
    protected void onPreExecute() {
        if (mCallBack != null) {
            mCallBack.onTaskStart(TAG);
        }
    }

    public QueryClubsTask(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callback) {
        mCallBack = callback;
    }

    private ClubSetSubstance mClubs;

    @Override
    protected Void doInBackground(Void... params) {
        // Created fresh on each run, and queryClubs fills it in place.
        mClubs = new ClubSetSubstance();
        CarPortDbController controller = new CarPortDbController();
        controller.queryClubs(mClubs);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mCallBack != null) {
            mCallBack.onTaskCompleted(TAG, mClubs);
        }
    }
}
