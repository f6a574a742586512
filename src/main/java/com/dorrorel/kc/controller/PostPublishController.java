/*
 * Sends a new forum post, first uploading an optional image. start() branches on the image path:
 * when it is non-empty an upload task runs, and its listener, on a status of 1, writes the
 * returned path into the shared form params and then publishes; otherwise the post is published at
 * once with those params. Upload start, upload refusal, upload failure and the publish task itself
 * all report to the caller's callback under this class's TAG. Callers set the callback, params and
 * image path on the shared instance before start(). Draft save, read and delete run as separate
 * tasks beside this flow.
 */
package com.dorrorel.kc.controller;

import android.text.TextUtils;

import com.dorrorel.kc.bean.DraftSubstance;
import com.dorrorel.kc.bean.UploadResultSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.DraftTask;
import com.dorrorel.kc.task.PostPublishTask;
import com.dorrorel.kc.task.UploadTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

public class PostPublishController implements BasicController<SimpleSubstance> {

    private static final class Holder {
        public static final PostPublishController INSTANCE = new PostPublishController();
    }

    public static final int TYPE_POST = 2;

    /**
     * Form field keys for the params a caller passes to setAjaxParams; this class itself only
     * writes ARGS_IMAGE_URL.
     */
    public static final String ARGS_FORUM_ID = "fid";
    public static final String ARGS_IMAGE_URL = "image_name";
    public static final String ARGS_TYPE = "type";
    public static final String ARGS_TITLE = "subject";
    public static final String ARGS_USER_ID = "uid";
    public static final String ARGS_CONTENT = "message";

    public static final String TAG = PostPublishController.class.getSimpleName();


    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;

    private AjaxParams mAjaxParams;

    private UploadTask mUploadTask;
    private PostPublishTask mPublishTask;
    private DraftTask mDraftTask;
    private DraftTask mWritableDraftTask;
    private DraftTask mReadableDraftTask;

    /**
     * A null or empty path makes start() skip the upload step.
     */
    private String mImagePath;

    private PostPublishController() {
    }

    public static PostPublishController getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public PostPublishController setCallBack(
            BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack) {
        this.mCallBack = mCallBack;
        return this;
    }

    @Override
    public BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack() {
        return mCallBack;
    }

    @Override
    public PostPublishController setAjaxParams(AjaxParams params) {
        mAjaxParams = params;
        return this;
    }

    @Override
    public AjaxParams getAjaxParams() {
        return mAjaxParams;
    }

    public PostPublishController setImagePath(String path) {
        this.mImagePath = path;
        return this;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void start() {
        if (!TextUtils.isEmpty(getImagePath())) {
            uploadImage();
        } else {
            publishPost();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {
        // Only the upload and publish steps are cancelled here; draft tasks are left running.
        if (mUploadTask != null && !mUploadTask.isCancelled()) {
            mUploadTask.cancel(true);
        }

        if (mPublishTask != null && mPublishTask.isInProgress()) {
            mPublishTask.stop();
        }
    }


    private PostPublishTask createPublishTask() {
        if (mPublishTask != null && mPublishTask.isInProgress()) {
            mPublishTask.stop();
        }

        // Built with the controller's TAG and callback, so the caller sees publish results under
        // the same tag as the upload events.
        mPublishTask = new PostPublishTask("http://www.autoforum.example/bbs/kc/post_api.php", TAG, mCallBack);

        return mPublishTask;
    }

    private void uploadImage() {
        mUploadTask = createUploadTask();

        // The upload reports to the inner listener rather than to the caller, which is what chains
        // a successful upload into publishPost.
        mUploadTask.setCallBack(new CallBack());

        // The current uid is placed as the query value through the %1$s slot.
        String url = String.format("http://www.autoforum.example/bbs/kc/uploadify_api.php?uid=%1$s", LoginInfoUtils.getUid());

        mUploadTask.execute(url, getImagePath());
    }

    private UploadTask createUploadTask() {
        if (mUploadTask != null && !mUploadTask.isCancelled()) {
            mUploadTask.cancel(true);
        }

        mUploadTask = new UploadTask();

        return mUploadTask;
    }

    private void publishPost() {

        mPublishTask = createPublishTask();
        // The cookie is put on the task before start so the post is sent with the login session.
        mPublishTask.addCookie(LoginInfoUtils.getCookie());
        mPublishTask.start(mAjaxParams);

    }

    private class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            if (mCallBack != null) {
                mCallBack.onTaskStart(TAG);
            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);

            // Assumes the upload task delivers an UploadResultSubstance; any other type throws
            // ClassCastException here.
            UploadResultSubstance item = (UploadResultSubstance) data;

            if (item.getStatus() == 1) {
                String path = item.getPath();
                // Without params the path has nowhere to go, yet the post is still published.
                if (mAjaxParams != null) {
                    mAjaxParams.put(ARGS_IMAGE_URL, path);
                }
                publishPost();
            } else if (mCallBack != null) {
                // A refused upload ends the sending with the server's message.
                mCallBack.onTaskCompleted(TAG, item);
            }

        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            super.onTaskFailed(tag, e);
            if (mCallBack != null) {
                // Failures are reported under the controller TAG, not under the upload task's tag.
                mCallBack.onTaskFailed(TAG, e);
            }
        }
    }

    public void saveDraft(DraftSubstance body) {
        // Save and delete share the writable slot, so a new save or delete cancels a pending one
        // of either kind; reads use their own slot and are not cancelled by writes.
        mDraftTask = createWritableDraftTask();
        // 1: 保存草稿
        mDraftTask.setAction(DraftTask.ACTION_SAVE);
        mDraftTask.execute(body);
    }

    public void readDraft(DraftSubstance body) {
        mDraftTask = createReadableDraftTask();
        // 2: 读取草稿
        mDraftTask.setAction(DraftTask.ACTION_READ);
        mDraftTask.execute(body);
    }

    public void deleteDraft(DraftSubstance body) {
        mDraftTask = createWritableDraftTask();
        // 3: 删除草稿
        mDraftTask.setAction(DraftTask.ACTION_DELETE);
        mDraftTask.execute(body);
    }

    private DraftTask createWritableDraftTask() {
        if (mWritableDraftTask != null && !mWritableDraftTask.isCancelled()) {
            mWritableDraftTask.cancel(true);
        }

        mWritableDraftTask = new DraftTask();
        mWritableDraftTask.setCallBack(mCallBack);
        return mWritableDraftTask;
    }

    private DraftTask createReadableDraftTask() {
        if (mReadableDraftTask != null && !mReadableDraftTask.isCancelled()) {
            mReadableDraftTask.cancel(true);
        }

        mReadableDraftTask = new DraftTask();
        mReadableDraftTask.setCallBack(mCallBack);
        return mReadableDraftTask;
    }


}
