/*
 * Starts the network requests behind a post's detail screen: loading the post, loading it through
 * a second task type, collecting or uncollecting it, and the touPiao request. Each kind of request
 * keeps its own task field, and starting a new one stops only the in-progress task of the same
 * kind, so different kinds can run side by side. The one shared instance hands whatever callback
 * was last given to setCallBack to each task as it is built, so setCallBack must come before the
 * request. stop() halts every task that is still running.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.GetPostDetailForCollectionTask;
import com.dorrorel.kc.task.GetPostDetailTask;
import com.dorrorel.kc.task.SetCollectTask;
import com.dorrorel.kc.task.TouPiaoTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

public class PostDetailController {

    /**
     * Each task captures this reference when it is built, so replacing it later does not redirect
     * tasks already started.
     */
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
    private GetPostDetailTask getPostDetailTask;
    private SetCollectTask setCollectTask;
    private TouPiaoTask touPiaoTask;
    private GetPostDetailForCollectionTask forCollectionTask;

    private PostDetailController() {
    }

    private static class Holder {

        /**
         * Created when getInstance first loads Holder, so every caller shares this one controller
         * and its task fields.
         */
        public static final PostDetailController INSTANCE = new PostDetailController();
    }

    public static PostDetailController getInstance() {
        return PostDetailController.Holder.INSTANCE;
    }

    public PostDetailController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        this.mCallback = callBack;
        return this;
    }

    /**
     * 投票
     *
     * @param url
     */
    public void touPiao(String url) {

        if (touPiaoTask != null && touPiaoTask.isInProgress()) {
            touPiaoTask.stop();
        }

        touPiaoTask = new TouPiaoTask(url, TouPiaoTask.TAG, mCallback);
        touPiaoTask.addCookie(LoginInfoUtils.getCookie());
        touPiaoTask.start();
    }

    /**
     * 收藏取消收藏
     *
     * @param postId
     * @param action
     */
    public void setCollect(long postId, String action) {
        if (setCollectTask != null && setCollectTask.isInProgress()) {
            setCollectTask.stop();
        }

        // Unlike the other requests here, no cookie is added; the user is named only by the uid
        // form field. For postId 42 the form carries ftid_name=tid and ftid_value=42.
        setCollectTask = new SetCollectTask(ApiBean.SET_COLLECTION_URL, SetCollectTask.TAG, mCallback);
        AjaxParams params = new AjaxParams();
        params.put("uid", LoginInfoUtils.getUid());
        params.put("action", action);
        params.put("ftid_name", "tid");
        params.put("ftid_value", String.valueOf(postId));
        setCollectTask.start(params);

    }

    /**
     * 获取帖子详情的信息
     *
     * @param tid
     * @param fid
     */
    public void getPostDetailInfo(long tid, int fid) {

        if (getPostDetailTask != null && getPostDetailTask.isInProgress()) {
            getPostDetailTask.stop();
        }

        // The arguments fill the format in the order tid, fid, current uid, so the url constant
        // must take them in that order.
        String url = String.format(ApiBean.GET_POST_DETAIL_INFO_URL, tid, fid, LoginInfoUtils.getUid());
        Logger.d("DEBUG", "接口：" + url);
        getPostDetailTask = new GetPostDetailTask(url, GetPostDetailTask.TAG, mCallback);
        getPostDetailTask.addCookie(LoginInfoUtils.getCookie());
        getPostDetailTask.start();

    }

    /**
     * 获取帖子详情，与getPostDetailInfo方法唯一的不同在于使用不同的Task进行网络请求
     *
     * @param tid
     * @param fid
     */
    public void getPostDetailInfoForCollection(long tid, int fid) {
        if (forCollectionTask != null && forCollectionTask.isInProgress()) {
            forCollectionTask.stop();
        }


        String url = String.format(ApiBean.GET_POST_DETAIL_INFO_URL, tid, fid, LoginInfoUtils.getUid());
        // This task has its own field, so this request neither stops nor is stopped by
        // getPostDetailInfo, even though both use the same url.
        forCollectionTask = new GetPostDetailForCollectionTask(url, GetPostDetailForCollectionTask.TAG, mCallback);
        forCollectionTask.addCookie(LoginInfoUtils.getCookie());
        forCollectionTask.start();
    }

    /**
     * 停止当前正在执行的网络请求
     */
    public void stop() {
        if (getPostDetailTask != null && getPostDetailTask.isInProgress()) {
            getPostDetailTask.stop();
        }
        if (setCollectTask != null && setCollectTask.isInProgress()) {
            setCollectTask.stop();
        }
        if (forCollectionTask != null && forCollectionTask.isInProgress()) {
            forCollectionTask.stop();
        }
        if (touPiaoTask != null && touPiaoTask.isInProgress()) {
            touPiaoTask.stop();
        }
    }
}
