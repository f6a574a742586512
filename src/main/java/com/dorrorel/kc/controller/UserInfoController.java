/*
 * Fetches a user's profile, posts, collected threads, comments and favorites, each through its own
 * task kept in its own field, and sends every result to one shared callback. Each getter stops its
 * previous task if it is still running, formats the URL from the user id and paging values,
 * enables caching and starts a new task. As a result, different kinds of request can run at once,
 * but two of the same kind cannot. Set the callback before calling a getter, because each task
 * takes the callback that is current when it is built.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.GetMyCollectionPostTask;
import com.dorrorel.kc.task.GetMyCommentListTask;
import com.dorrorel.kc.task.GetMyFavoriteSetTask;
import com.dorrorel.kc.task.GetMyPostTask;
import com.dorrorel.kc.task.GetUserInfoTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

public class UserInfoController {
    private GetMyFavoriteSetTask mFavoriteSetTask;
    private GetMyCommentListTask mCommentListTask;
    private GetUserInfoTask mGetUserInfoTask;
    private GetMyCollectionPostTask mCollectionPostTask;
    private GetMyPostTask mGetMyPostTask;
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;

    private UserInfoController() {
    }

    private static class Holder {
        public static final UserInfoController INSTANCE = new UserInfoController();
    }

    public static UserInfoController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns this so that a getter can be chained. One callback serves all five task kinds, and
     * switching it affects only tasks built afterwards, not ones already created.
     */
    public UserInfoController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        mCallback = callBack;
        return this;
    }

    /**
     * type 1 requests the user's own posts; any other value, for example 2, requests replies.
     */
    public void getPost(String uId,int offset, int limit, int type) {
        if (mGetMyPostTask != null && mGetMyPostTask.isInProgress()) {
            mGetMyPostTask.stop();
        }

        String typeFlag;
        if(type == 1){
            typeFlag = "post";
        }else{
            typeFlag = "reply";
        }

        // offset and limit are inserted as text. For example, uId "7", offset 20, limit 10 and
        // type 1 give uId=7&offset=20&limit=10&type=post.
        String url = String.format("http://my.carportal.example/app/kc/getMyPostList.php?uId=%1$s&offset=%2$s&limit=%3$s&type=%4$s", uId, offset, limit,typeFlag);
        mGetMyPostTask = new GetMyPostTask(url, GetMyPostTask.TAG, mCallback);
        mGetMyPostTask.setCacheEnabled(true);
        mGetMyPostTask.start();
        Logger.d("GetMyPostTask","获取帖子："+url);

    }


    public void getCollectionPost(String uId,int offset, int limit) {
        if (mCollectionPostTask != null && mCollectionPostTask.isInProgress()) {
            mCollectionPostTask.stop();
        }

        // The ApiBean template is filled with four values in order: user id, offset, limit and the
        // fixed kind "view_threads".
        String url = String.format(ApiBean.GET_MY_COLLECTION_URL, uId, offset, limit,
                "view_threads");
        mCollectionPostTask = new GetMyCollectionPostTask(url, GetMyCollectionPostTask.TAG, mCallback);
        mCollectionPostTask.setCacheEnabled(true);
        mCollectionPostTask.start();

    }

    public void getCommentSet(String uId, int offset, int limit) {
        if (mCommentListTask != null && mCommentListTask.isInProgress()) {
            mCommentListTask.stop();
        }

        String url = String.format("http://mi.carportal.example/interface/kc/GetMyCommentList.php?uId=%1$s&offset=%2$s&limit=%3$s", uId, offset, limit);
        mCommentListTask = new GetMyCommentListTask(url, GetMyCommentListTask.TAG, mCallback);
        mCommentListTask.setCacheEnabled(true);
        mCommentListTask.start();

    }

    //获取我的收藏的真实链接
    public void getFavoriteSet(String uId, int offset, int limit) {
        if (mFavoriteSetTask != null && mFavoriteSetTask.isInProgress()) {
            mFavoriteSetTask.stop();
        }

        // notTotal is sent as the action on every request, and the task is also given
        // MINE_TYPE_OTHER.
        String action="notTotal";
        String url = String.format("http://mi.carportal.example/interface/kc/GetMyFavoriteList.php?uId=%1$s&offset=%2$s&limit=%3$s&action=%4$s", uId, offset, limit, action);

        mFavoriteSetTask = new GetMyFavoriteSetTask(url, GetMyFavoriteSetTask.TAG, mCallback, Constants.MINE_KEY_TYPE.MINE_TYPE_OTHER);
        mFavoriteSetTask.setCacheEnabled(true);
        mFavoriteSetTask.start();
    }

    /**
     * Only a running profile request is cancelled first; requests of other kinds keep running.
     */
    public void getUserInfo(String uId) {
        if (mGetUserInfoTask != null && mGetUserInfoTask.isInProgress()) {
            mGetUserInfoTask.stop();
        }

        String url = String.format("http://my.carportal.example/app/kc/get_user_info.php?uId=%1$s", uId);
        mGetUserInfoTask = new GetUserInfoTask(url, GetUserInfoTask.TAG, mCallback);
        mGetUserInfoTask.setCacheEnabled(true);
        mGetUserInfoTask.start();
    }

    /**
     * Cancels whichever of the five tasks are running, skipping tasks never started or already
     * finished.
     */
    public void stop() {
        if (mGetUserInfoTask != null && mGetUserInfoTask.isInProgress()) {
            mGetUserInfoTask.stop();
        }

        if (mFavoriteSetTask != null && mFavoriteSetTask.isInProgress()) {
            mFavoriteSetTask.stop();
        }

        if (mCommentListTask != null && mCommentListTask.isInProgress()) {
            mCommentListTask.stop();
        }

        if (mCollectionPostTask != null && mCollectionPostTask.isInProgress()) {
            mCollectionPostTask.stop();
        }

        if (mGetMyPostTask != null && mGetMyPostTask.isInProgress()) {
            mGetMyPostTask.stop();
        }
    }

    /**
     * Each of these stops one kind only. The profile task has no separate stop and is cancelled
     * only by stop or by a new getUserInfo call.
     */
    public void stopFavoriteTask() {
        if (mFavoriteSetTask != null && mFavoriteSetTask.isInProgress()) {
            mFavoriteSetTask.stop();
        }
    }

    public void stopCommentTask() {
        if (mCommentListTask != null && mCommentListTask.isInProgress()) {
            mCommentListTask.stop();
        }
    }

    public void stopCollectionTask() {
        if (mCollectionPostTask != null && mCollectionPostTask.isInProgress()) {
            mCollectionPostTask.stop();
        }
    }

    public void stopMyPost(){
        if (mGetMyPostTask != null && mGetMyPostTask.isInProgress()) {
            mGetMyPostTask.stop();
        }

    }
}
