/*
 * Turns the post publishing screen into a reply screen: it hides the forum selector and title
 * field and puts the author's name in the content hint. initReceive copies the forum id, author,
 * reply URL and post id from the arguments into mRestoreBundle. publish sends the content through
 * the PostReplyController singleton with this screen's URL, parameters and ReplyCallBack. The
 * isPublishing flag, set by the callbacks, is applied through supportInvalidateOptionsMenu to
 * onPrepareOptionsMenu, which enables or disables the menu and inputs. Leaving with unsent text or
 * a picture shows a confirm dialog whose positive button finishes the activity.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.PostReplyController;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.view.smileydisplayer.SmileyParser;

import net.tsz.afinal.http.AjaxParams;

public class FragmentReplyPost extends FragmentPublishPost {

    /**
     * Created on first use and reused after that. finishActivity dismisses it before closing the
     * activity.
     */
    private AlertDialog mAlertDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.text_reply_post_label);
        mViewSpinner.setVisibility(View.GONE);
        mEditTitle.setVisibility(View.GONE);
        // post_author comes from mRestoreBundle, which initReceive fills from the arguments.
        mEditContent.setHint(getString(R.string.text_reply_to_hint, mRestoreBundle.getString("post_author")));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemPublish = menu.findItem(R.id.action_publish);
        // Publish is enabled when nothing is being sent and there is either text or an inserted
        // picture. A picture with no text still enables it.
        itemPublish.setEnabled(!isPublishing && (!TextUtils.isEmpty(mEditableContent) || isPictureInserted));

        // The editing widgets are locked while publishing, so the content cannot change
        // mid-upload.
        if (mEditContent != null)
            mEditContent.setEnabled(!isPublishing);
        if (mImageView != null)
            mImageView.setEnabled(!isPublishing);
        if (mBtnFace != null)
            mBtnFace.setEnabled(!isPublishing);
        if (mImageView != null)
            mImageView.setEnabled(!isPublishing);
        if (mImageInsertImage != null)
            mImageInsertImage.setEnabled(!isPublishing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With unsent text or a picture, Up opens the confirm dialog and consumes the
                // event. Otherwise it falls through to the superclass.
                if (isPictureInserted || !TextUtils.isEmpty(mEditableContent)) {
                    exitConfirmDialog();
                    return true;
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // Only the positive "exit" button finishes the activity. The negative "continue editing"
        // button just lets the dialog close.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                finishActivity();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The smiley panel is closed first. If there is no content, false lets the caller handle
        // back. Otherwise the exit dialog is shown, and true means back was consumed.
        if (mViewFace != null && mViewFace.isShowing()) {
            mViewFace.dismiss();
        } else if (!(isPictureInserted || !TextUtils.isEmpty(mEditableContent))) {
            return false;
        } else {
            exitConfirmDialog();
        }
        return true;
    }

    @Override
    protected void initReceive() {
        Bundle arguments = getArguments();
        // If there are no arguments, the bundle stays as it was. Missing keys give 0 for the ids
        // and null for the strings.
        if (arguments != null) {
            mRestoreBundle.putLong("forum_id", arguments.getLong("forum_id"));
            mRestoreBundle.putString("post_author", arguments.getString("post_author"));
            mRestoreBundle.putString("reply_url", arguments.getString("reply_url"));
            mRestoreBundle.putLong("post_id", arguments.getLong("post_id"));
        }
    }

    @Override
    protected void publish() {
        if (mViewFace != null && mViewFace.isShowing()) {
            mViewFace.dismiss();
        }
        // image_path is read from mRestoreBundle but never put there by this class.
        PostReplyController.getInstance()
                .setImagePath(mRestoreBundle.getString("image_path"))
                .setUrl(getUrl())
                .setCallBack(createCallBack())
                .setAjaxParams(createAjaxParams())
                .start();
    }

    @Override
    protected boolean finishActivity() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        getActivity().finish();
        return true;
    }

    @Override
    protected CallBack createCallBack() {
        // A single ReplyCallBack is created lazily and reused for every publish.
        if (mCallBack == null)
            mCallBack = new ReplyCallBack();
        return mCallBack;
    }

    private class ReplyCallBack extends CallBack {
        @Override
        public void onTaskStart(String tag) {
            // The isAdded check drops events that arrive after the fragment is detached, when
            // getActivity would no longer point at the host.
            if (isAdded() && tag.equalsIgnoreCase(PostReplyController.TAG)) {
                mHorizontalProgress.setVisibility(View.VISIBLE);
                isPublishing = true;
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            if (isAdded() && tag.equalsIgnoreCase(PostReplyController.TAG)) {
                isPublishing = false;
                getActivity().supportInvalidateOptionsMenu();
                mHorizontalProgress.setVisibility(View.GONE);
                // On status 1 the inserted image is deleted, RESULT_OK is set and the activity
                // finishes. The server message is toasted for every status.
                if (data.getStatus() == 1) {
                    deleteImage();
                    getActivity().setResult(Activity.RESULT_OK);
                    finishActivity();
                }
                WidgetUtils.toast(getActivity(), data.getMessage());
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            // Failure only resets the publishing state and the progress bar. Unlike the other two
            // callbacks, this one calls super first.
            super.onTaskFailed(tag, exception);
            if (isAdded() && tag.equalsIgnoreCase(PostReplyController.TAG)) {
                isPublishing = false;
                mHorizontalProgress.setVisibility(View.GONE);
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * 创建发表回复的ajax参数
     */
    private AjaxParams createAjaxParams() {
        AjaxParams ajaxParams = new AjaxParams();
        //用户ID
        ajaxParams.put("uid", LoginInfoUtils.getUid());
        //版块ID
        ajaxParams.put("fid", String.valueOf(mRestoreBundle.getLong("forum_id")));
        //主题ID
        ajaxParams.put("tid", String.valueOf(mRestoreBundle.getLong("post_id")));
        //回复类型
        ajaxParams.put("type", String.valueOf(2));

        // A picture with blank or whitespace-only text sends a fixed share-picture string, so the
        // message is never empty. For example, a picture plus "   " sends that string.
        if (isPictureInserted && (TextUtils.isEmpty(mEditableContent) || TextUtils.isEmpty(mEditableContent.toString().trim()))) {
            String contentStr = getString(R.string.text_publish_share_picture);
            ajaxParams.put("postmessage", contentStr);
        } else {
            //评论内容
            ajaxParams.put("postmessage", SmileyParser.getInstance().parseContentStr(getActivity(), mEditableContent));
        }
        return ajaxParams;
    }

    /**
     * 获取回复帖子的接口地址
     */
    private String getUrl() {
        String replyUrl = mRestoreBundle.getString("reply_url");
        // A null or empty reply_url falls back to the built-in reply endpoint.
        if (TextUtils.isEmpty(replyUrl)) {
            replyUrl = "http://www.autoforum.example/bbs/kc/reply_api.php";
        }
        return replyUrl;
    }

    /**
     * 弹出 是否退出 提示框
     */
    private void exitConfirmDialog() {
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setNegativeButton(R.string.text_continue_eidt, this);
            builder.setPositiveButton(R.string.text_exit_activity, this);
            builder.setMessage(R.string.text_exit_hint);
            mAlertDialog = builder.create();
        }

        // Prevents the dialog from being shown twice when back or Up is pressed repeatedly.
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }
}
