/*
 * Lets a user write a forum post (title, body with smileys, one optional picture) and hand it to
 * the shared PostPublishController, or prepare a reply when the arguments say so. The arguments
 * read in onCreate set the mode and the club list. The spinner then picks a club, and each later
 * selection saves the old club's draft and loads the new one through the controller, whose results
 * come back to the CallBack inner class. A picture goes from camera or gallery through the crop
 * screen into mRestoreBundle under ARGS_IMAGE_PATH, which drafts and publishing both read.
 * mTitleStr, mEditableContent, isPictureInserted and isPublishing are kept up to date by the text
 * watchers and callbacks, and they decide which menu item and inputs are enabled.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.DraftSubstance;
import com.dorrorel.kc.bean.PostSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.PostPublishController;
import com.dorrorel.kc.task.DraftTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityImageCrop;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.adapter.PublishPostAdapter;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.text.SimpleTextWatcherAdapter;
import com.dorrorel.kc.view.smileydisplayer.SmileyDisplayer;
import com.dorrorel.kc.view.smileydisplayer.SmileyParser;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.File;

import net.tsz.afinal.http.AjaxParams;

public class FragmentPublishPost extends SimpleFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {
    /**
     * Values kept under ARGS_ACTION in mRestoreBundle; ACTION_PUBLISH marks a publish that waits
     * for login and runs in onResume.
     */
    public static final int ACTION_DEFAULT = -1;
    public static final int ACTION_PUBLISH = 1;
    /**
     * Values read from ARGS_PUBLISH_TYPE; only TYPE_PUBLISH gets the club spinner, draft saving on
     * finish and an activity result, and any other value takes the reply branch of initReceive.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_REPLY = 2;

    public static final String TAG = FragmentPublishPost.class.getSimpleName();
    /**
     * Argument and bundle keys; ARGS_CURRENT_ID and ARGS_POST_ID are also the extra names in the
     * result intent built by handleFinish.
     */
    public static final String ARGS_CURRENT_ID = "forum_id";
    public static final String ARGS_FORUMS = "forum_set";
    public static final String ARGS_POST_AUTHOR = "post_author";
    public static final String ARGS_REPLY_URL = "reply_url";
    public static final String ARGS_POST_ID = "post_id";
    public static final String ARGS_PUBLISH_TYPE = "post_type";
    public static final String ARGS_IMAGE_PATH = "image_path";
    public static final String ARGS_ACTION = "args_action";
    protected ProgressBar mHorizontalProgress;
    /**
     * Thumbnail of the inserted picture; it is recycled when the picture goes away or the view is
     * destroyed, so every use checks isRecycled first.
     */
    private Bitmap mBitmap;

    protected View mImageInsertImage;
    protected View mBtnFace;
    protected ImageView mImageView;
    protected ViewStub mViewStub;
    protected EditText mEditTitle;
    protected EditText mEditContent;
    protected View mViewSpinner;
    protected Spinner mSpinner;
    protected SmileyDisplayer mViewFace;
    /**
     * A ViewStub can be inflated only once, so the smiley button checks this flag before
     * inflating.
     */
    protected boolean isViewStubInflated;
    protected Bundle mRestoreBundle = new Bundle();
    private String mTitle;
    /**
     * True from the controller's start callback until its completion or failure callback for a
     * publish; it disables the inputs and the publish item, and it makes saveDraft delete the
     * draft instead of storing it.
     */
    protected boolean isPublishing;
    protected CallBack mCallBack;
    private DisplayerCallBack mDisplayerCallBack;
    /**
     * Index into mClubs of the chosen club; handleFinish reads the returned club id through it.
     */
    private int mSelectedPosition;
    private ClubSetSubstance.ClubSubstance mSelectedClub;
    private int mPublishType;
    private String mTitleStr;
    /**
     * The Editable handed to the content watcher, so it follows later edits of the field.
     */
    protected Editable mEditableContent;
    /**
     * True only while a decoded thumbnail is shown; it lets a post go out with an empty body.
     */
    protected boolean isPictureInserted;
    protected AlertDialog mDialog;
    /**
     * Path of the picture being picked: set when the camera starts, from the gallery result, or
     * from a draft, and cleared whenever the picture views are reset.
     */
    private String mPicturePath;
    private ClubSetSubstance mClubs;
    /**
     * True from onCreate until the first spinner selection, so that selection loads a draft
     * without first saving over it.
     */
    protected boolean isInit;
    /**
     * -1 means nothing was published here; a successful publish stores the new post id, which
     * handleFinish then returns.
     */
    private long mPublishedPostId = -1l;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // 初始化数据
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPicturePath = savedInstanceState.getString("picture_path");
        }
        // initReceive must run before the view exists, because onActivityCreated reads
        // mPublishType and mClubs to set up the spinner.
        setHasOptionsMenu(true);
        initReceive();
        isInit = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the screen comes back and the picture file has been removed meanwhile, drop the
        // thumbnail, show the insert button again (checkImageExists also clears the stored path)
        // and mark that no picture is inserted.
        if (isPictureInserted) {
            String imagePath = mRestoreBundle.getString(ARGS_IMAGE_PATH);
            if (imagePath != null) {
                File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                    mBitmap = null;
                    checkImageExists();
                    isPictureInserted = false;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewFace != null) {
            mViewFace.dismiss();
        }
        // A publish held back for login (see isLoggedIn) runs once here; the flag is reset first
        // so later resumes don't repeat it, and the publish is dropped if the user still isn't
        // logged in.
        if (mRestoreBundle.getInt(ARGS_ACTION) == ACTION_PUBLISH) {
            mRestoreBundle.putInt(ARGS_ACTION, ACTION_DEFAULT);
            if (LoginInfoUtils.isLoggedIn()) {
                publish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_publish_post, container, false));
        mHorizontalProgress = (ProgressBar) findViewById(R.id.progress_horizontal);
        mImageInsertImage = findViewById(R.id.iv_insert_image);
        mBtnFace = findViewById(R.id.btn_face);
        mImageView = (ImageView) findViewById(R.id.iv_image);
        mViewStub = (ViewStub) findViewById(R.id.face_stub);
        mViewSpinner = findViewById(R.id.view_spinner);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mEditTitle = (EditText) findViewById(R.id.edit_title);
        mEditContent = (EditText) findViewById(R.id.edit_content);

        // Each watcher keeps its own field, so one class can update either mTitleStr or
        // mEditableContent.
        mEditTitle.addTextChangedListener(new TextWatcher(mEditTitle));
        mEditContent.addTextChangedListener(new TextWatcher(mEditContent));
        mEditTitle.setOnFocusChangeListener(this);
        mEditContent.setOnFocusChangeListener(this);
        mSpinner.setOnItemSelectedListener(this);

        mImageInsertImage.setOnClickListener(this);
        mBtnFace.setOnClickListener(this);
        mEditTitle.setOnClickListener(this);
        mEditContent.setOnClickListener(this);
        mImageView.setOnClickListener(this);

        // The indeterminate bar is shown only while a publish runs; onActivityCreated hides it and
        // the CallBack toggles it.
        mHorizontalProgress.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity()).interpolator(new AccelerateDecelerateInterpolator()).build());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // The shared controller is told to stop here because its callbacks touch this fragment's
        // views.
        PostPublishController.getInstance().stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitle = getString(R.string.text_publish_post_label);
        getActivity().setTitle(mTitle);
        mHorizontalProgress.setVisibility(View.GONE);
        if (mPublishType == TYPE_PUBLISH) {
            // With a single club there is nothing to choose, so the spinner loses its dropdown
            // background and is disabled.
            if (mClubs.size() == 1) {
                mSpinner.setBackgroundResource(0);
                mSpinner.setEnabled(false);
            } else {
                mSpinner.setBackgroundResource(R.drawable.spinner_background_ab_kcactionbar);
            }
            mSpinner.setAdapter(new PublishPostAdapter(getActivity(), mClubs));
            // The selection reaches onItemSelected, which loads that club's draft while isInit is
            // still true.
            mSpinner.setSelection(mSelectedPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picture_path", mPicturePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 拍照返回
            case ImageUtils.CALL_CAMERA:
                // The camera wrote to the path chosen when it started, so that path is cropped;
                // the true flag also adds the photo to the gallery.
                if (resultCode == Activity.RESULT_OK) {
                    toCropImage(true, mPicturePath);
                }
                break;
            // 相册返回
            case ImageUtils.CALL_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // The content Uri is turned into a file path so the file can be checked and
                    // handed to the crop screen.
                    Uri imageUri = data.getData();
                    mPicturePath = ImageUtils.getImagePath(contentResolver, imageUri);
                    if (mPicturePath != null && new File(mPicturePath).exists()) {
                        toCropImage(false, mPicturePath);
                    } else {
                        WidgetUtils.toast(getActivity(), R.string.text_image_not_exists);
                    }
                }
                break;
            // 裁剪返回
            case Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP:
                // The crop screen answers either with a deleted flag or with the path of the
                // cropped image.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        boolean isDeleted = data.getBooleanExtra("image_deleted", false);
                        if (isDeleted) {
                            deleteImageSuccess();
                        } else {
                            String imagePath = data.getStringExtra("image_uri");
                            if (!TextUtils.isEmpty(imagePath)) {
                                // Only a non-empty path replaces the stored one; setBitmap with
                                // null resets the picture views and forgets the stored path.
                                mRestoreBundle.putString(ARGS_IMAGE_PATH, imagePath);
                            }
                            setBitmap(imagePath);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_publish_post, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemPublish = menu.findItem(R.id.action_publish);
        // Publish is enabled only with a non-empty title, no publish running, and body text or a
        // picture. For example, title "Hi" with an empty body is enabled only if a picture is
        // inserted. A title of spaces passes here, but publish() rejects it.
        itemPublish.setEnabled(!TextUtils.isEmpty(mTitleStr) && !isPublishing && (!TextUtils.isEmpty(mEditableContent) || isPictureInserted));
        // Every input is locked while isPublishing, so the text sent can't change mid-request; the
        // null checks cover a menu prepared before onCreateView.
        if (mEditTitle != null) {
            mEditTitle.setEnabled(!isPublishing);
        }
        if (mEditContent != null) {
            mEditContent.setEnabled(!isPublishing);
        }
        if (mImageView != null) {
            mImageView.setEnabled(!isPublishing);
        }
        if (mBtnFace != null) {
            mBtnFace.setEnabled(!isPublishing);
        }
        if (mSpinner != null) {
            mSpinner.setEnabled(!isPublishing);
        }
        if (mImageView != null) {
            mImageView.setEnabled(!isPublishing);
        }
        if (mImageInsertImage != null) {
            mImageInsertImage.setEnabled(!isPublishing);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                break;
            case R.id.action_publish:
                MobclickAgent.onEvent(getActivity(), "faxintie");
                // When not logged in, isLoggedIn opens the login screen and records the pending
                // publish; returning true ends handling without reaching super.
                if (!isLoggedIn()) {
                    return true;
                }
                publish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_insert_image:
                // Any earlier chooser is dismissed before a new one is shown, so only one is open
                // at a time.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = ImageUtils.showSelectDialog(getActivity(), this);
                mDialog.show();
                break;

            case R.id.btn_face:
                if (!isViewStubInflated) {
                    // view_face can be found only after the stub is inflated, so the lookup
                    // happens right after inflation and only once.
                    inflateStub();
                    mViewFace = (SmileyDisplayer) findViewById(R.id.view_face);
                }
                setViewFace();
                break;
            case R.id.iv_image:
                // Tapping the thumbnail reopens the crop screen on the stored picture; since the
                // thumbnail is visible, the crop screen gets image_edit true.
                toCropImage(false, mRestoreBundle.getString(ARGS_IMAGE_PATH));
                break;
            case R.id.edit_content:
                // A tap in the body closes the smiley panel so typing goes back to the keyboard.
                if (mViewFace != null && mViewFace.isShowing()) {
                    mViewFace.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // 拍照
            case ImageUtils.WHICH_CAMERA:
                // 判断是否有相机
                if (!ImageUtils.isCarmeraInside(getActivity())) {
                    WidgetUtils.toast(getActivity(), R.string.text_camera_hardware_missing);
                } else if (!ImageUtils.isCameraAppInside(getActivity())) {
                    WidgetUtils.toast(getActivity(), R.string.text_camera_software_missing);
                } else {
                    if (!ImageUtils.isExternalStorageWritable()) {
                        WidgetUtils.toast(getActivity(), R.string.text_external_storege_disabled);
                    } else {
                        // The returned path is kept because the camera result handler later crops
                        // that file.
                        mPicturePath = ImageUtils.callCamera(FragmentPublishPost.this);
                    }
                }
                break;
            // 相册
            case ImageUtils.WHICH_ALBUM:
                // The gallery also needs writable external storage, the same check used for the
                // camera.
                if (!ImageUtils.isExternalStorageWritable()) {
                    WidgetUtils.toast(getActivity(), R.string.text_external_storege_disabled);
                } else {
                    ImageUtils.callAlbum(FragmentPublishPost.this);
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The smiley button applies to the body only: focusing the title hides the button and any
        // open panel, and focusing the body shows the button again.
        if (v == mEditTitle) {
            if (hasFocus) { // 有焦点
                mBtnFace.setVisibility(View.GONE);
                if (mViewFace != null) {
                    mViewFace.dismiss();
                }
            }
        } else if (v == mEditContent) {
            mBtnFace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Before switching, the draft of the club being left is saved. The first selection skips
        // this because saveDraft, with the still-empty fields, would delete that club's stored
        // draft before it could be read.
        if (!isInit) {
            saveDraft();
        }
        mSelectedPosition = position;
        mSelectedClub = (ClubSetSubstance.ClubSubstance) mSpinner.getItemAtPosition(position);
        // readDraft finishes later; the CallBack then fills the fields from the draft or clears
        // them when there is none.
        readDraft();
        isInit = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onBackPressed() {
        boolean isConsumed;
        // Back first closes the smiley panel; otherwise the activity finishes, and finishActivity
        // returns false, so the press is reported as not consumed.
        if (mViewFace != null && mViewFace.isShowing()) {
            mViewFace.dismiss();
            isConsumed = true;
        } else {
            isConsumed = finishActivity();
        }
        return isConsumed;
    }

    @Override
    public void finish() {
        // The draft is saved and the result set here, so they happen on every finish that runs
        // through this method.
        handleFinish();
    }

    /**
     * Returns true when logged in. Otherwise it records ACTION_PUBLISH so onResume publishes after
     * login, opens the login fragment in a container activity, and returns false.
     */
    private boolean isLoggedIn() {
        if (!LoginInfoUtils.isLoggedIn()) {
            mRestoreBundle.putInt(ARGS_ACTION, ACTION_PUBLISH);
            Intent intent = new Intent(getActivity(), ActivityFragmentContainer.class);
            String className = FragmentLogin.class.getName();
            intent.putExtra("class_name", className);
            Bundle bundle = new Bundle();
            bundle.putInt("login_type", Constants.LOGIN_KEY_TYPE.TYPE_LOGIN_TO_DETAIL);
            intent.putExtras(bundle);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    protected void publish() {
        if (mViewFace != null && mViewFace.isShowing()) {
            mViewFace.dismiss();
        }

        // 判断标题是否为空
        if (!TextUtils.isEmpty(mTitleStr) && !TextUtils.isEmpty(mTitleStr.trim())) {
            // 调用控制器去发帖
            PostPublishController.getInstance().setImagePath(mRestoreBundle.getString(ARGS_IMAGE_PATH)).setCallBack(createCallBack()).setAjaxParams(createAjaxParams()).start();
        } else {
            WidgetUtils.toast(getActivity(), R.string.text_title_is_empty);
        }
    }

    private void toCropImage(boolean isPictureToken, String imagePath) {
        // The crop screen opens only while mPicturePath is set, and the result comes back under
        // request code 1023.
        if (mPicturePath != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentImageCrop.ARGS_IMAGE_TYPE, FragmentImageCrop.IMAGE_POST);
            bundle.putString("image_uri", imagePath);
            bundle.putBoolean("image_edit", mImageView.getVisibility() == View.VISIBLE ? true : false);
            Intent intent = new Intent(getActivity(), ActivityImageCrop.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP);
            // Only photos taken with the camera are added to the gallery; gallery picks are
            // already there.
            if (isPictureToken) {
                ImageUtils.addPictureToGallery(getActivity(), mPicturePath);
            }
        }
    }

    private void setBitmap(String imagePath) {
        if (imagePath != null) {
            // The thumbnail is decoded to a square whose side is the size_40 dimension in pixels;
            // checkImageExists then decides from the result whether a picture counts as inserted.
            int length = getResources().getDimensionPixelSize(R.dimen.size_40);
            mBitmap = ImageUtils.getBitmap(imagePath, length, length);
            if (checkImageExists()) {
                mImageView.setImageBitmap(mBitmap);
                isPictureInserted = true;
            } else {
                isPictureInserted = false;
            }
            // The menu is refreshed because isPictureInserted takes part in enabling publish.
            getActivity().supportInvalidateOptionsMenu();
        } else {
            // A null path resets to the no-picture state: insert button shown, stored and picked
            // paths cleared, old bitmap recycled.
            mImageView.setVisibility(View.GONE);
            mImageInsertImage.setVisibility(View.VISIBLE);
            mRestoreBundle.putString(ARGS_IMAGE_PATH, null);
            mPicturePath = null;
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            isPictureInserted = false;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * 如果存在图片，显示
     * 
     * @return 是否有对应的图片
     */
    private boolean checkImageExists() {
        boolean isExist = false;
        // The thumbnail and the insert button are always shown one at a time. With no live bitmap
        // the stored and picked paths are also forgotten, so drafts and publishes then go out
        // without a picture.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mImageView.setVisibility(View.VISIBLE);
            mImageInsertImage.setVisibility(View.GONE);
            isExist = true;
        } else {
            mImageView.setVisibility(View.GONE);
            mImageInsertImage.setVisibility(View.VISIBLE);
            mRestoreBundle.putString(ARGS_IMAGE_PATH, null);
            mPicturePath = null;
        }
        return isExist;
    }

    private void deleteImageSuccess() {
        mImageView.setImageBitmap(null);
        // isPictureInserted is cleared and the menu refreshed only when a live bitmap was actually
        // recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            isPictureInserted = false;
            getActivity().supportInvalidateOptionsMenu();
        }
        checkImageExists();
    }

    protected boolean finishActivity() {
        // Always returns false; onBackPressed passes that value on as "not consumed".
        getActivity().finish();
        return false;
    }

    private void handleFinish() {
        // Only publish mode saves the draft and returns a result. The intent carries the selected
        // club's id and, after a successful publish, the new post id; the result code is always
        // RESULT_OK.
        if (mPublishType == TYPE_PUBLISH) {
            saveDraft();
            ClubSetSubstance.ClubSubstance clubSubstance = mClubs.get(mSelectedPosition);
            long selectedId = clubSubstance.getId();
            Intent intent = new Intent();
            intent.putExtra(ARGS_CURRENT_ID, selectedId);
            if(mPublishedPostId != -1l){
                intent.putExtra(ARGS_POST_ID, mPublishedPostId);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    protected void initReceive() {
        Bundle arguments = getArguments();
        if (arguments != null) { // 有参数则进行初始化
            mPublishType = arguments.getInt(ARGS_PUBLISH_TYPE);
            // Looks for the club whose id matches ARGS_CURRENT_ID; if several match, the last one
            // wins, and if none does, the position stays 0 and mSelectedClub stays unset until the
            // spinner selects.
            if (mPublishType == TYPE_PUBLISH) { // 发表
                mClubs = (ClubSetSubstance) arguments.getSerializable(ARGS_FORUMS);
                long currentId = arguments.getLong(ARGS_CURRENT_ID);
                for (int i = 0; i < mClubs.size(); i++) {
                    ClubSetSubstance.ClubSubstance clubSubstance = mClubs.get(i);
                    if (clubSubstance.getId() == currentId) {
                        mSelectedPosition = i;
                        mSelectedClub = clubSubstance;
                    }
                }
            } else {// 回复
                // A reply has no club list, so a club holding only the forum id is built to give
                // createAjaxParams and the draft calls an id.
                long fid = arguments.getLong(ARGS_CURRENT_ID);
                mSelectedClub = new ClubSetSubstance.ClubSubstance();
                mSelectedClub.setId(fid);
                // 存储作者信息
                mRestoreBundle.putString(ARGS_POST_AUTHOR, arguments.getString(ARGS_POST_AUTHOR));
                // 存储回复链接
                mRestoreBundle.putString(ARGS_REPLY_URL, arguments.getString(ARGS_REPLY_URL));
                // 存储帖子ID
                mRestoreBundle.putLong(ARGS_POST_ID, arguments.getLong(ARGS_POST_ID));
            }
        }
    }

    private View inflateStub() {
        View view = mViewStub.inflate();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The panel height is fixed to the size_170 dimension; if the inflated view has no layout
        // params, full-width params are created first.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.size_170);
        view.setLayoutParams(layoutParams);
        isViewStubInflated = true;
        return view;
    }

    /** 设置表情处理 */
    private void setViewFace() {
        // 设置表情出现或消失
        if (mViewFace.isShowing()) {
            Logger.i(TAG, "表情消失");
            mViewFace.dismiss();
            CommonUtils.toggleSoftKeyboard(getActivity());
        } else {
            if (mDisplayerCallBack == null) {
                mDisplayerCallBack = new DisplayerCallBack();
            }
            mEditContent.setEnabled(false);
            mViewFace.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "表情出现");
                    mViewFace.show(mEditContent, mDisplayerCallBack);
                    mViewFace.removeCallbacks(this);
                    // The body is re-enabled only after the panel is shown, so it can't be typed
                    // into during the delay.
                    mEditContent.setEnabled(true);
                }
            }, 500);

            CommonUtils.hideSoftKeyboard(getActivity(), mEditContent);

        }
    }

    /**
     * 创建参数
     */
    private AjaxParams createAjaxParams() {
        AjaxParams ajaxParams = new AjaxParams();
        // The club id goes out as fid; type is always sent as "2", in both modes.
        ajaxParams.put("fid", mSelectedClub.getIdStr());
        ajaxParams.put("uid", LoginInfoUtils.getUid());
        ajaxParams.put("subject", mTitleStr);
        ajaxParams.put("type", String.valueOf(2));
        // With a picture and a blank body, a stock share-picture text is sent as the message. For
        // example, body "  " with a picture sends the stock text, while the same body without a
        // picture is sent through the smiley parser.
        if (isPictureInserted && (TextUtils.isEmpty(mEditableContent) || TextUtils.isEmpty(mEditableContent.toString().trim()))) {
            String contentStr = getString(R.string.text_publish_share_picture);
            ajaxParams.put("message", contentStr);
        } else {
            ajaxParams.put("message", SmileyParser.getInstance().parseContentStr(getActivity(), mEditableContent));
        }
        return ajaxParams;
    }

    protected CallBack createCallBack() {
        // One CallBack is reused for every controller call, so it tells publish results from draft
        // results by tag.
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    protected void deleteImage() {
        // Removes the picture file from disk; called after a successful publish and when a draft
        // is discarded.
        String imagePath = mRestoreBundle.getString(ARGS_IMAGE_PATH);
        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    private void saveDraft() {
        // With empty title, empty body and no picture, or while a publish runs, the club's draft
        // and picture file are deleted. Otherwise the title, the raw body text (null when empty)
        // and the image path are stored under the club id.
        if ((TextUtils.isEmpty(mTitleStr) && TextUtils.isEmpty(mEditableContent) && !isPictureInserted) || isPublishing) {
            DraftSubstance draftSubstance = new DraftSubstance();
            draftSubstance.setId(mSelectedClub.getId());
            PostPublishController.getInstance().setCallBack(createCallBack()).deleteDraft(draftSubstance);
            deleteImage();
        } else {
            String contentStr = null;
            if (!TextUtils.isEmpty(mEditableContent)) {
                contentStr = mEditableContent.toString();
            }
            DraftSubstance draftSubstance = new DraftSubstance();
            draftSubstance.setTitle(mTitleStr);
            draftSubstance.setContent(contentStr);
            draftSubstance.setImagePath(mRestoreBundle.getString(ARGS_IMAGE_PATH));
            draftSubstance.setId(mSelectedClub.getId());
            PostPublishController.getInstance().setCallBack(createCallBack()).saveDraft(draftSubstance);
        }
    }

    private void readDraft() {
        // Only the club id is set; the draft comes back to the CallBack under DraftTask.TAG.
        DraftSubstance draftSubstance = new DraftSubstance();
        draftSubstance.setId(mSelectedClub.getId());
        PostPublishController.getInstance().setCallBack(createCallBack()).readDraft(draftSubstance);
    }

    private void deleteDraft() {
        // Clearing the fields first also resets mTitleStr and mEditableContent through the
        // watchers.
        mEditTitle.setText(null);
        mEditContent.setText(null);
        DraftSubstance draftSubstance = new DraftSubstance();
        draftSubstance.setId(mSelectedClub.getId());
        PostPublishController.getInstance().setCallBack(createCallBack()).deleteDraft(draftSubstance);
    }

    private void readDraftSuccess(DraftSubstance draftSubstance) {
        String title = draftSubstance.getTitle();
        String content = draftSubstance.getContent();
        CharSequence contentCharSequence = null;
        if (!TextUtils.isEmpty(content)) {
            // The stored body is plain text, so smiley codes are turned back into their display
            // form here.
            contentCharSequence = SmileyParser.getInstance().parseContent(getActivity(), content);
        }
        String imagePath = draftSubstance.getImagePath();
        // The path is stored before setBitmap, so a failed decode clears it again through
        // checkImageExists.
        mRestoreBundle.putString(ARGS_IMAGE_PATH, imagePath);
        mPicturePath = imagePath;
        mEditTitle.setText(title);
        mEditContent.setText(contentCharSequence);
        setBitmap(imagePath);
        // The cursor goes to the end of the body if it has text, otherwise to the end of the
        // title; for title "abc" and an empty body it lands at 3 in the title.
        if (!TextUtils.isEmpty(mEditableContent)) {
            int length = mEditableContent.length();
            mEditContent.requestFocus();
            mEditContent.setSelection(length);
        } else if (!TextUtils.isEmpty(mTitleStr)) {
            int length = mTitleStr.length();
            mEditTitle.setSelection(length);
        }
    }

    private class TextWatcher extends SimpleTextWatcherAdapter {

        private EditText mEditText;

        public TextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // The menu is rebuilt after every edit, because title and body decide whether publish
            // is enabled.
            if (mEditText == mEditTitle) { // 标题
                mTitleStr = s.toString();
            } else if (mEditText == mEditContent) { // 内容
                mEditableContent = s;
            }
            // 更改发送
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private class DisplayerCallBack implements SmileyDisplayer.SmileyDisplayerListener {
        @Override
        public void onClickItem(int smileyPosition) {
        }

        @Override
        public void smileyDisplayerShowCallback() {
            // While the panel is open the button shows a keyboard icon, to switch back to typing;
            // once it closes, it shows the face icon again.
            mBtnFace.setBackgroundResource(R.drawable.image_keyboard);
        }

        @Override
        public void smileyDisplayerDismissCallback() {
            mBtnFace.setBackgroundResource(R.drawable.image_face);
        }
    }

    protected class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // isAdded guards each callback because results can arrive after the fragment is
            // detached; the tag tells a publish from a draft task.
            if (isAdded() && tag.equalsIgnoreCase(PostPublishController.TAG)) {
                getActivity().setTitle(R.string.text_publishing);
                mHorizontalProgress.setVisibility(View.VISIBLE);
                isPublishing = true;
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            if (isAdded()) {
                if (tag.equalsIgnoreCase(PostPublishController.TAG)) {
                    isPublishing = false;
                    getActivity().supportInvalidateOptionsMenu();
                    mHorizontalProgress.setVisibility(View.GONE);
                    // Status 1 is treated as success: the post id is kept, the draft is cleared
                    // and its picture file deleted, and the activity finishes.
                    if (data.getStatus() == 1) {
                        mPublishedPostId = data.getId();
                        deleteDraft();
                        deleteImage();
                        isPictureInserted = false;
                        WidgetUtils.toast(getActivity(), R.string.text_publish_success);
                        finishActivity();
                    } else {
                        // On any other status the server's message is shown, and the inputs are
                        // unlocked for another try.
                        WidgetUtils.toast(getActivity(), (data.getMessage()));
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    getActivity().setTitle(mTitle);
                } else if (tag.equalsIgnoreCase(DraftTask.TAG)) {
                    // A null result means this club has no draft, so the fields and picture are
                    // reset to empty.
                    if (data != null) {
                        DraftSubstance draftSubstance = (DraftSubstance) data;
                        readDraftSuccess(draftSubstance);
                    } else { // 说明这个帖子板块还没填写信息，初始化
                        mRestoreBundle.putString(ARGS_IMAGE_PATH, null);
                        mPicturePath = null;
                        mEditTitle.setText(null);
                        mEditContent.setText(null);
                        deleteImageSuccess();
                    }
                }
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            // A failed publish restores the title, progress bar and inputs, as a completed one
            // does, but shows no toast.
            if (isAdded() && tag.equalsIgnoreCase(PostPublishController.TAG)) {
                isPublishing = false;
                mHorizontalProgress.setVisibility(View.GONE);
                getActivity().supportInvalidateOptionsMenu();
                getActivity().setTitle(mTitle);
            }
        }
    }

    private void handlePostDetail() {
        // 跳转到帖子详情页
        PostSubstance post = new PostSubstance();
        post.setId(mPublishedPostId);
        // The detail link is built by formatting the post id into POST_DETAIL_URL_MASK.
        post.setLink(String.format(ApiBean.POST_DETAIL_URL_MASK, mPublishedPostId));
        toPostDetail(post);
    }

    private void toPostDetail(PostSubstance post) {
        Logger.i("DEBUG", "tag = " + TAG + "," + "去帖子详情页");
        Intent intent = new Intent(getActivity(), ActivityPostDetail.class);
        // The detail screen gets the post id, its link and the default page constant.
        intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_ID, post.getId());
        intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_LINK, post.getLink());
        intent.putExtra(Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE, Constants.POST_KEY_TYPE.KEY_POST_CURRENT_PAGE_DEFUALT);
        startActivity(intent);
    }
}
