/*
 * Sends a reply to a post, with the same upload-then-publish chain as post publishing but to a url
 * the caller sets. start() uploads the image when one is set and, on upload status 1, stores the
 * returned path in the params under image_name before publishing; with no image it publishes the
 * params directly. All progress from the upload listener and from the publish task reaches the
 * caller's callback under this class's TAG. setUrl, setCallBack and setAjaxParams must come before
 * start(), since the publish task reads the url and callback when it is built.
 */
package com.dorrorel.kc.controller;

import android.text.TextUtils;

import com.dorrorel.kc.bean.UploadResultSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.basic.BasicController;
import com.dorrorel.kc.task.PostPublishTask;
import com.dorrorel.kc.task.UploadTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

public class PostReplyController implements BasicController<SimpleSubstance> {
    private static final class Holder {
        public static final PostReplyController INSTANCE = new PostReplyController();
    }

    public static final int TYPE_REPLY = 2;

    /**
     * Keys for the reply form params a caller builds; only ARGS_IMAGE_URL is written here.
     */
    public static final String ARGS_CLUB_ID = "fid";
    public static final String ARGS_POST_ID = "tid";
    public static final String ARGS_IMAGE_URL = "image_name";
    public static final String ARGS_TYPE = "type";
    public static final String ARGS_CONTENT = "postmessage";

    public static final String TAG = PostReplyController.class.getSimpleName();

    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack;

    private AjaxParams mAjaxParams;

    private UploadTask mUploadTask;

    private String mImagePath;

    /**
     * createPublishTask reads this each time a reply is published; if it was never set, the
     * publish task gets a null url.
     */
    private String mUrl;

    private PostPublishTask mPublishTask;

    private PostReplyController() {
    }

    public static PostReplyController getInstance() {
        return Holder.INSTANCE;
    }

    public PostReplyController setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    @Override
    public PostReplyController setCallBack(
            BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallBack) {
        this.mCallBack = mCallBack;
        return this;
    }

    @Override
    public BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack() {
        return mCallBack;
    }

    @Override
    public PostReplyController setAjaxParams(AjaxParams params) {
        mAjaxParams = params;
        return this;
    }

    public PostReplyController setImagePath(String path) {
        this.mImagePath = path;
        return this;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public AjaxParams getAjaxParams() {
        return mAjaxParams;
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

    }

    private PostPublishTask createPublishTask() {
        // A reply started while another is still publishing stops the earlier one.
        if (mPublishTask != null && mPublishTask.isInProgress()) {
            mPublishTask.stop();
        }

        mPublishTask = new PostPublishTask(getUrl(), TAG, mCallBack);

        return mPublishTask;
    }

    private String getUrl() {
        return mUrl;
    }

    private void uploadImage() {
        mUploadTask = createUploadTask();

        // Routing the upload to the inner listener is what turns a finished upload into
        // publishPost.
        mUploadTask.setCallBack(new CallBack());

        String url = String.format("http://www.autoforum.example/bbs/kc/uploadify_api.php?uid=%1$s", LoginInfoUtils.getUid());

        mUploadTask.execute(url, getImagePath());
    }

    private UploadTask createUploadTask() {
        // Any earlier upload that is not yet cancelled is cancelled, so only one upload feeds the
        // params at a time.
        if (mUploadTask != null && !mUploadTask.isCancelled()) {
            mUploadTask.cancel(true);
        }

        mUploadTask = new UploadTask();

        return mUploadTask;
    }

    private void publishPost() {

        mPublishTask = createPublishTask();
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

            // The upload is expected to deliver an UploadResultSubstance; status 1 means accepted,
            // and any other value is passed back to the caller as the result.
            UploadResultSubstance item = (UploadResultSubstance) data;

            if (item.getStatus() == 1) {
                String path = item.getPath();
                if (mAjaxParams != null) {
                    // Writes image_name into the caller's own params object, which publishPost
                    // then sends.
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
                // A failed upload skips publishing entirely.
                mCallBack.onTaskFailed(TAG, e);
            }
        }
    }

}
