/*
 * Parses the stored response into a SimpleSubstance on the background thread. Success is reported
 * under the bound tag, but failure is reported under this class's TAG. A null, empty or literal
 * "null" body is not a failure: it yields a locally built SimpleSubstance with a fixed message and
 * status 2.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class TouPiaoTask extends BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

	public static final String  TAG = TouPiaoTask.class.getSimpleName();
	private SimpleSubstance simpleSubstance;
	public TouPiaoTask(String requestUrl, String boundTag,
			BasicTaskInterface callBack) {
		super(requestUrl, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// getJson() only returns the stored mRequestData, so each of these reads sees the same
			// value.
			if(getJson() == null || "".equals(getJson()) || "null".equals(getJson())){
				simpleSubstance = new SimpleSubstance();
				simpleSubstance.setMessage("未知错误，投票失败");
				simpleSubstance.setStatus(2);
			} else {
				simpleSubstance = new SimpleSubstance().analyse(getJson());
            	// A null parse result also counts as failure.
            	if(null ==simpleSubstance) return false;
            	// After a successful parse, the background thread waits two seconds; an interrupt
            	// during the wait turns the run into a failure.
            	Thread.sleep(2000);
			}
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch(InterruptedException e){
        	e.printStackTrace();
            return false;
        }
		return true;
	}

	@Override
    protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if(aBoolean)
			complete(simpleSubstance);
		else
			failed(TAG);
    }
	
}
