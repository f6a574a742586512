/*
 * Background task that fetches JSON through getJson and parses it into the SimpleSubstance subtype
 * chosen by setClazz. It then reports the object through complete or failed, unless the task has
 * been stopped.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.AddressSetSubstance;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

/**
 * 获取个人地址信息
 *
 */
public class AddressTask extends BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

    public static final String TAG = AddressTask.class.getSimpleName();

    private SimpleSubstance mSimpleSubstance;
    private Class<? extends SimpleSubstance> mClazz;

    public AddressTask(String url, BasicTaskInterface basicTaskInterface) {
        super(url, basicTaskInterface);
    }

    public AddressTask(String url, String tag, BasicTaskInterface basicTaskInterface) {
        super(url, tag, basicTaskInterface);
    }

    /**
     * Must be called before the task runs; doInBackground reads it to decide which object to
     * build.
     */
    public void setClazz(Class<? extends SimpleSubstance> clazz) {
        mClazz = clazz;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String res = getJson();

        try{
            // Only SimpleSubstance, AddressSubstance and AddressSetSubstance are recognised. Any
            // other class, or no class at all, leaves mSimpleSubstance null.
            if (mClazz != null) {
                if (mClazz.equals(SimpleSubstance.class)) {
                    mSimpleSubstance = new SimpleSubstance();
                } else if (mClazz.equals(AddressSubstance.class)) {
                    mSimpleSubstance = new AddressSubstance();
                } else if (mClazz.equals(AddressSetSubstance.class)) {
                    mSimpleSubstance = new AddressSetSubstance();
                }
            }

            // When no object was built, parsing is skipped but the task still returns true, so
            // complete receives null.
            if (mSimpleSubstance != null)
                mSimpleSubstance.analyse(res);
        } catch (JSONException e) {
            e.printStackTrace();
            // Records the parse error before returning false, which makes onPostExecute call
            // failed.
            setException(e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // isStoped suppresses both callbacks, so a stopped task reports nothing.
        if (!isStoped) {
            if (aBoolean) {
                complete(mSimpleSubstance);
            } else {
                failed();
            }
        }
    }
}
