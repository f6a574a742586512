/*
 * Single shared object that sends address-book requests for the logged-in user and passes results
 * to one registered callback. Callers set it up through chained setters (callback, request params,
 * tag, result class) and then call start or deleteAddress, each of which builds a new AddressTask
 * carrying the login cookie; pause, resume and stop act on the task that is running.
 * commonAddressMethod instead sends a direct GET with the address id, user id and action. Only the
 * set-default action reports its result back. All settings are shared fields, so a later caller's
 * setters replace an earlier caller's.
 */
package com.dorrorel.kc.controller;

import android.text.TextUtils;

import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.AddressTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.ui.ActivityAddressManager;
import com.dorrorel.kc.ui.ActivityAddressSelector;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public class AddressController {
    private final static String TAG = AddressController.class.getSimpleName();

    private AjaxParams mAjaxParams;
    private String mTag;
    private AddressTask mTask;
    /**
     * The single listener; each task built by createTask takes whichever callback is set at that
     * moment.
     */
    private BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> mCallBack;
    private Class<? extends SimpleSubstance> mClazz;
    /**
     * Becomes true only when pause actually stopped a running task, so resume restarts nothing in
     * any other case.
     */
    private boolean isPaused;

    private AddressController() {
        super();
    }

	public static AddressController getInstance() {
		return Holder.INSTANCE;
	}

	private static class Holder {
		public static AddressController INSTANCE = new AddressController();
	}

	public AddressController setCallBack(BasicTaskInterface<String,Integer,Boolean,? extends SimpleSubstance> callBack) {
		this.mCallBack = callBack;
		return this;
	}
	
    public AddressController setAjaxParams(AjaxParams ajaxParams) {
        this.mAjaxParams = ajaxParams;
        return this;
    }

    public AjaxParams getAjaxParams() {
        return mAjaxParams;
    }

    public AddressController setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public AddressController setClass(Class<? extends SimpleSubstance> clazz) {
        this.mClazz = clazz;
        return this;
    }
    
    /**
     * Request parameter names and action values for the address endpoint; TAG_ACTION carries one
     * of the TAG_ACTION_* values.
     */
    public abstract static class AddressTags{

        public static final String TAG_ACTION             = "action";
        public final static String TAG_ACTION_DEFAULT       = "address_default";
        public final static String TAG_ACTION_ADD       = "add";
        public final static String TAG_ACTION_SET_DEFAULT= "is_default";
        public final static String TAG_ACTION_DELETE    = "del";
        public static final String TAG_ACTION_ALL = "address_all";
        public static final String TAG_ACTION_MODIFY = "modify";
        
        public final static String TAG_ADDRESS_DEFAULT     = "aIsDefault";
        public final static String TAG_AID                 = "aId";
        public final static String TAG_UID                 = "uId";
        public final static String TAG_UNAME               = "uName";
        public final static String TAG_UTEL                = "uTel";
        public final static String TAG_UPROVINCE           = "uProvince";
        public final static String TAG_UCITY               = "uCity";
        public final static String TAG_UAREA               = "uArea";
        public final static String TAG_UZIP                = "uZip";
        public final static String TAG_UADDR               = "uAddr";
        
        public static final int INTEGER_ADDRESS_DEFAULT = 1;
        
    }

    /**
     * Clears mTag before building the task, so start always uses the AddressTask constructor
     * without a tag even after setTag. Caching is turned off, so each call goes to the server with
     * the current mAjaxParams.
     */
    public void start() {
        mTag = null;
        createTask(mTag);
        mTask.setCacheForbidden(true);
        mTask.setClazz(mClazz);
        mTask.start(mAjaxParams);
    }
    
    /**
     * Restarts only after a pause that interrupted a task; isPaused is cleared first, so a second
     * resume does nothing.
     */
    public void resume() {
        if (isPaused) {
            isPaused = false;
            createTask(mTag);
            start();
        }
    }
    
    /**
     * Does nothing when there is no task or the task has finished, and then isPaused stays as it
     * was.
     */
    public void pause() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
            isPaused = true;
        }
    }

    public void stop() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
    }

    /**
     * A null substance is ignored; otherwise the is_default action is sent for that address id.
     */
    public void setDefaultAddress(final AddressSubstance substance) {
    	if(substance != null)
    	commonAddressMethod(substance, AddressTags.TAG_ACTION_SET_DEFAULT);
    }
    
    /**
     * Works like start but keeps mTag, so a non-empty tag selects the tagged AddressTask
     * constructor; the action sent is whatever mAjaxParams holds.
     */
    public void deleteAddress() {
        createTask(mTag);
        mTask.setCacheForbidden(true);
        mTask.setClazz(mClazz);
        mTask.start(mAjaxParams);
    }

	public void commonAddressMethod(final AddressSubstance substance,final String operationTag) {
		if(substance != null)
		{
			// Uses its own FinalHttp client and params instead of mTask, so pause and stop do not
			// cancel this request.
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(AddressTags.TAG_AID, substance.getIdStr());
			ajaxParams.put(AddressTags.TAG_UID, LoginInfoUtils.getUid());
			ajaxParams.put(AddressTags.TAG_ACTION, operationTag);
			// The cookie header carries the login session along with the uId parameter.
			finalHttp.addHeader("Cookie", LoginInfoUtils.getCookie());
			finalHttp.get(getUrl(), ajaxParams, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					if (mCallBack != null) {
						mCallBack.onTaskStart(AddressTags.TAG_ACTION_SET_DEFAULT);
					}
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// Replies to any other action are dropped; only set-default is parsed and
					// delivered.
					if(operationTag.equalsIgnoreCase(AddressTags.TAG_ACTION_SET_DEFAULT)){
						if(mCallBack != null){
							try {
								// The reply is parsed as a SimpleSubstance, so the listener gets
								// only status and msg.
								SimpleSubstance substance = new SimpleSubstance().analyse(result);
								// Completion is delivered only through the two screen callback
								// types; a callback of any other type gets no completion call.
								if (ActivityAddressManager.CallBack.class
										.isInstance(mCallBack)) {
									((ActivityAddressManager.CallBack) mCallBack).onTaskCompleted(AddressTags.TAG_ACTION_SET_DEFAULT, substance);
								} else if (ActivityAddressSelector.CallBack.class
										.isInstance(mCallBack)) {
									((ActivityAddressSelector.CallBack) mCallBack).onTaskCompleted(AddressTags.TAG_ACTION_SET_DEFAULT, substance);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that is not a JSON object is reported as a failure with
								// a null result.
								mCallBack.onTaskFailed(AddressTags.TAG_ACTION_SET_DEFAULT, null);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(operationTag.equalsIgnoreCase(AddressTags.TAG_ACTION_SET_DEFAULT)){
						if(mCallBack != null){
							mCallBack.onTaskFailed(AddressTags.TAG_ACTION_SET_DEFAULT, null);
						}
					}
				}

				
			});
		}
	}

    /**
     * Stops any task still running before replacing it, so at most one AddressTask from this
     * controller runs at a time; the new task takes the current mCallBack.
     */
    private void createTask(String tag) {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
        if (TextUtils.isEmpty(tag)) {
            mTask = new AddressTask(getUrl(),mCallBack);
        } else{
            mTask = new AddressTask(getUrl(), tag, mCallBack);
        }
        // Each new task gets the cookie as it stands when the task is created.
        mTask.addCookie(LoginInfoUtils.getCookie());
    }

    private String getUrl() {
        return "https://api.example/interface/kc/GetUserAddress.php";
    }

}
