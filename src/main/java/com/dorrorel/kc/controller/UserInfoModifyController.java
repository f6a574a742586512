/*
 * Sends a user's profile requests to the server: fetching profile info, saving edited fields and
 * uploading a local avatar image. Each request kind has its own task field. Every request method
 * first stops or cancels a still-running task of its kind before starting a fresh one, so the
 * controller has at most one of each kind in flight. All three kinds report through the one
 * callback given to setCallBack, which must be set before a request starts because each task
 * receives it when created.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.UserInfoSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.GetUserInfoTask;
import com.dorrorel.kc.task.ModifyUserInfoTask;
import com.dorrorel.kc.task.UploadTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

/**
 * 用户信息修改逻辑控制
 *
 */
public class UserInfoModifyController {
    /**
     * Form field keys used by modifyUserInfo; changing a value changes the field name the server
     * receives.
     */
    private static final String PARAMS_USER_NAME = "uName";
    private static final String PARAMS_PRO_ID = "pro_pid";
    private static final String PARAMS_CITY_ID = "city_cid";
    private static final String PARAMS_GENDER = "gender";
    private static final String PARAMS_BDAY = "bday";
    private static final String PARAMS_IMAHE_URL = "imgurl";
    private static final String PARAMS_USER_ID = "uid";
    //core
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
    private GetUserInfoTask mGetUserInfoTask;
    private ModifyUserInfoTask mModifyUserInfoTask;
    private UploadTask mUploadTask;

    public UserInfoModifyController() {
    }


    public UserInfoModifyController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        this.mCallback = callBack;
        return this;
    }

    /**
     * 上传用户头像
     *
     * @param imagePath 本地图片路径
     */
    public void uploadImage(String imagePath) {
        if (mUploadTask != null && !mUploadTask.isCancelled()) {
            mUploadTask.cancel(true);
        }
        mUploadTask = new UploadTask();
        mUploadTask.setCallBack(mCallback);
        // The uid in the query comes from LoginInfoUtils, so the upload always targets the
        // logged-in user; imagePath is passed separately to execute.
        String url = String.format("http://my.carclub.example/app/kc/headupload.php?uid=%1$s", LoginInfoUtils.getUid());
        mUploadTask.execute(url, imagePath);
    }

    /**
     * 获取用户信息
     *
     * @param uid 用户id
     */
    public void getUserInfo(String uid) {
        if (null != mGetUserInfoTask && mGetUserInfoTask.isInProgress()) {
            mGetUserInfoTask.stop();
        }
        String url = String.format("http://my.carclub.example/app/kc/get_user_info.php?uId=%1$s", uid);
        mGetUserInfoTask = new GetUserInfoTask(url, GetUserInfoTask.TAG, mCallback);
        mGetUserInfoTask.setCacheEnabled(true);
        mGetUserInfoTask.start();
    }

    /**
     * 修改用户信息
     *
     * @param infoSubstance 所保存的用户信息
     */
    public void modifyUserInfo(UserInfoSubstance infoSubstance, String TAG) {
        if (null != mModifyUserInfoTask && mModifyUserInfoTask.isInProgress()) {
            mModifyUserInfoTask.stop();
        }
        // The caller's TAG labels this task, while getUserInfo always uses GetUserInfoTask.TAG.
        mModifyUserInfoTask = new ModifyUserInfoTask("http://my.carclub.example/app/kc/SetUserInfo.php", TAG, mCallback);
        AjaxParams ajaxParams = new AjaxParams();
        // Gender, city id and province id are turned into text with String.valueOf; birthday, icon
        // and name are sent exactly as the getters return them.
        ajaxParams.put(PARAMS_GENDER, String.valueOf(infoSubstance.getGender()));
        ajaxParams.put(PARAMS_CITY_ID, String.valueOf(infoSubstance.getCityId()));
        ajaxParams.put(PARAMS_PRO_ID, String.valueOf(infoSubstance.getProId()));
        ajaxParams.put(PARAMS_BDAY, infoSubstance.getBirthday());
        ajaxParams.put(PARAMS_IMAHE_URL, infoSubstance.getUserIcon());
        ajaxParams.put(PARAMS_USER_NAME, infoSubstance.getUserName());
        // The uid sent is the logged-in one from LoginInfoUtils, not a field of infoSubstance.
        ajaxParams.put(PARAMS_USER_ID, LoginInfoUtils.getUid());
        // The login cookie is attached before start so it goes out with this request.
        mModifyUserInfoTask.addCookie(LoginInfoUtils.getCookie());
        mModifyUserInfoTask.start(ajaxParams);
    }

    /**
     * 停止请求
     */
    public void stop() {
        // Stops all three kinds, unlike stopModify, which leaves a running fetch or upload alone.
        if (null != mGetUserInfoTask && mGetUserInfoTask.isInProgress()) {
            mGetUserInfoTask.stop();
        }
        if (null != mModifyUserInfoTask && mModifyUserInfoTask.isInProgress()) {
            mModifyUserInfoTask.stop();
        }
        if (null != mUploadTask && !mUploadTask.isCancelled()) {
            mUploadTask.cancel(true);
        }
    }

    /**
     * 停止修改请求
     */
    public void stopModify() {
        if (null != mModifyUserInfoTask && mModifyUserInfoTask.isInProgress()) {
            mModifyUserInfoTask.stop();
        }
    }
}
