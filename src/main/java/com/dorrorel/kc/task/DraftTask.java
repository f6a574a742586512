/*
 * Runs one draft database operation, chosen by setAction, on the afinal AsyncTask. Save inserts
 * the given draft, read loads the stored draft with the same id, and delete removes the draft.
 * Only a read reports back, giving the loaded draft to the callback.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.DraftSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.db.dao.impl.DraftDbController;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import net.tsz.afinal.core.AsyncTask;

/**
 * 草稿箱管理
 *
 */
public class DraftTask extends AsyncTask<DraftSubstance, Integer, DraftSubstance> {

    public static final String TAG = DraftTask.class.getSimpleName();
    /**
     * Defaults to 0, which matches no action, so an unset task touches no data and just returns
     * its argument.
     */
    private int mAction;
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;

    public static final int ACTION_DELETE = 3;
    public static final int ACTION_READ = 2;
    public static final int ACTION_SAVE = 1;

    /**
     * 1 保存 2 读取 3 删除
     * @param action
     */
    public void setAction(int action) {
        this.mAction = action;
    }

    public void setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected DraftSubstance doInBackground(DraftSubstance... params) {

        // Starts as the argument itself, so save and delete return the draft they were given. With
        // no arguments the result is null and the database is not opened.
        DraftSubstance result = null;

        if (params != null && params.length != 0) {
            DraftSubstance substance = params[0];
            result = substance;

            DraftDbController controller = new DraftDbController();

            if (mAction == ACTION_SAVE) {
                controller.insert(substance);
            } else if (mAction == ACTION_READ) {
                // Only the id of the argument is used for a read; the row found by that id
                // replaces the result.
                result = controller.queryById(substance.getId());
            } else if (mAction == ACTION_DELETE) {
                controller.delete(substance);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(DraftSubstance draftSubstance) {
        super.onPostExecute(draftSubstance);

        // Save and delete finish silently, and the callback is optional even for a read.
        if (mAction == ACTION_READ) {
            if (mCallBack != null)
                mCallBack.onTaskCompleted(TAG, draftSubstance);
        }
    }
}
