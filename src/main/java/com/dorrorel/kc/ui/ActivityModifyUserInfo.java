/*
 * Shows the signed-in user's icon, name, gender and area and lets each be edited. The profile
 * passed in the "user_info" extra is shown first. Two objects then track it: mUserInfo is a copy
 * holding the last confirmed values, and mUserInfoNew takes each edit. Each edit updates the
 * screen and mUserInfoNew first, then goes through one lazily built UserInfoModifyController with
 * a request tag. The shared CallBack uses that tag to either save the change locally and in
 * mUserInfo, or restore the screen from mUserInfo. A new icon goes from a camera-or-album dialog
 * to the crop screen, then to an upload.
 */
package com.dorrorel.kc.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.UploadResultSubstance;
import com.dorrorel.kc.bean.UserInfoSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoModifyController;
import com.dorrorel.kc.task.GetUserInfoTask;
import com.dorrorel.kc.task.UploadTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.UserInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;

/**
 * View clicks arrive in onClick(View). Button clicks in the icon-source dialog arrive in
 * onClick(DialogInterface, int).
 */
public class ActivityModifyUserInfo extends BasicSwipeBackActionBarActivity implements View.OnClickListener, DialogInterface.OnClickListener {
    public static final String TAG = ActivityModifyUserInfo.class.getSimpleName();
    /**
     * These tags, together with the task classes' TAG values, are what CallBack compares
     * case-insensitively to decide which field to commit or roll back.
     */
    public static final String TAG_MODIFY_NAME = "TAG_MODIFY_NAME";
    public static final String TAG_MODIFY_GENDER = "TAG_MODIFY_GENDER";
    public static final String TAG_MODIFY_AREA = "TAG_MODIFY_AREA";
    private ImageView mIvUserIcon;
    private RelativeLayout mRlIcon, mRlName, mRlGender, mRlArea, mRlAddress, mProgressBar;
    private TextView mTvName, mTvGender, mTvArea;
    private UserInfoModifyController mModifyController;
    private CallBack mCallBack;
    /**
     * mUserInfoNew is the same object as mUserInfoLast, so edits change the object received in the
     * intent. mUserInfo is a separate copy that only changes after a success or a name result.
     */
    private UserInfoSubstance mUserInfo, mUserInfoNew, mUserInfoLast;
    private LinearLayout mLlContent;
    /**
     * While true, the next onTaskStart clears it instead of showing the progress overlay.
     */
    private boolean mIsFirstLoad;
    private AlertDialog mAlertDailogModifyIcon;
    /**
     * Path of the photo the camera writes, or of the chosen album image. It is saved in the
     * instance state so the camera result can still find it if the activity is recreated while the
     * camera app is in front.
     */
    private String mPicturePath;
    /**
     * Path of the cropped image being uploaded. The callbacks delete this file once the upload
     * finishes or fails.
     */
    private String mImagePath;
    private AlertDialog mAlertDialogModifyGender;
    /**
     * Held so onDestroy can recycle the 60x60 preview decoded from the cropped image.
     */
    private Bitmap mBitMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path before any result arrives, because onActivityResult reads it for the
        // camera branch.
        if (savedInstanceState != null) {
            mPicturePath = savedInstanceState.getString("picture_path");
        }
        setTitle(R.string.text_mine_other);
        setContentView(R.layout.activity_modify_user_info);
        // The extra must be present: initView passes it to getUserInfoSuccess, which calls copy()
        // on it.
        mUserInfoLast = (UserInfoSubstance) getIntent().getSerializableExtra("user_info");
        initView();
        initDialog();
    }

    private void initView() {
        mLlContent = (LinearLayout) findViewById(R.id.ll_modify_content);
        mRlIcon = (RelativeLayout) findViewById(R.id.rl_modify_icon);
        mRlName = (RelativeLayout) findViewById(R.id.rl_modify_name);
        mRlGender = (RelativeLayout) findViewById(R.id.rl_modify_gender);
        mRlArea = (RelativeLayout) findViewById(R.id.rl_modify_area);
        mRlAddress = (RelativeLayout) findViewById(R.id.rl_modify_address);
        mTvName = (TextView) findViewById(R.id.tv_modify_name);
        mTvGender = (TextView) findViewById(R.id.tv_modify_gender);
        mTvArea = (TextView) findViewById(R.id.tv_modify_area);
        mIvUserIcon = (ImageView) findViewById(R.id.iv_modify_icon);
        // The overlay also gets this click listener. Its id falls to the default case, so taps on
        // it while it is visible do nothing.
        mProgressBar = (RelativeLayout) findViewById(R.id.rl_pb_modify_user);
        mRlIcon.setOnClickListener(this);
        mRlName.setOnClickListener(this);
        mRlGender.setOnClickListener(this);
        mRlArea.setOnClickListener(this);
        mRlAddress.setOnClickListener(this);
        mProgressBar.setOnClickListener(this);
        // Fills the screen from the intent data directly, with no network fetch.
        getUserInfoSuccess(mUserInfoLast);
    }

    /**
     * Creates the controller only once, but sets the shared callback on every call, so each
     * request reports back to the same CallBack.
     */
    private UserInfoModifyController getController() {
        if (mModifyController == null) {
            mModifyController = new UserInfoModifyController();
        }
        mModifyController.setCallBack(createCallBack());
        return mModifyController;
    }

    private CallBack createCallBack() {
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    private void hidenShowView(View view, int action) {
        view.setVisibility(action);
    }

    private void initDialog() {
        // Positions map to stored gender codes: position 0 becomes 1 and position 1 becomes 2.
        // getUserInfoSuccess shows code 1 as boy and any other code as girl.
        final String[] genderArray = getResources().getStringArray(R.array.text_modify_info_gender);
        mAlertDialogModifyGender = ComponentUtils.getListDialog(ActivityModifyUserInfo.this,
                getString(R.string.text_dialog_title_select),
                genderArray,
                getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any other position leaves the gender unchanged but still sends the
                        // request below.
                        if (which == 0) {
                            mTvGender.setText(genderArray[0]);
                            mUserInfoNew.setGender(1);
                        } else if (which == 1) {
                            mTvGender.setText(genderArray[1]);
                            mUserInfoNew.setGender(2);
                        }
                        // The label and mUserInfoNew are already changed at this point. CallBack
                        // puts both back from mUserInfo if the server rejects the change or the
                        // request fails.
                        getController().modifyUserInfo(mUserInfoNew, TAG_MODIFY_GENDER);
                    }
                },
                null,
                null);
    }

    @Override
    public void onClick(View view) {
        // One Intent is shared by all cases. Each case that starts an activity sets its own target
        // class.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_modify_icon:
                MobclickAgent.onEvent(ActivityModifyUserInfo.this, "bianjitoux");
                // A new selection dialog is built on every tap, so any one still showing is
                // dismissed first rather than left behind.
                if (mAlertDailogModifyIcon != null && mAlertDailogModifyIcon.isShowing()) {
                    mAlertDailogModifyIcon.dismiss();
                }
                mAlertDailogModifyIcon = ImageUtils.showSelectDialog(ActivityModifyUserInfo.this, this);
                mAlertDailogModifyIcon.show();
                break;
            case R.id.rl_modify_name:
                MobclickAgent.onEvent(ActivityModifyUserInfo.this, "xiugaiyonghuming");
                // Permission 1 may always rename. Permission 2 needs more than 20000 credits, so
                // 20000 is refused and 20001 is allowed. Any other permission is refused. The
                // check uses mUserInfo, which the name result reloads with the updated credits.
                if (mUserInfo.getUserPermission() == 1 || (mUserInfo.getUserPermission() == 2 && mUserInfo.getCredits() > 20000)) {
                    intent.setClass(this, ActivityModifyUserName.class);
                    intent.putExtra("user_info", mUserInfoNew);
                    // The new name comes back in onActivityResult under
                    // REQUEST_CODE_MODIFY_INFO_TO_MODIFY_NAME.
                    startActivityForResult(intent, Constants.CODE.REQUEST_CODE_MODIFY_INFO_TO_MODIFY_NAME);
                } else {
                    WidgetUtils.toast(this, getString(R.string.text_modify_name_edit_no_permission), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.rl_modify_gender:
                MobclickAgent.onEvent(ActivityModifyUserInfo.this, "xiugaixingbie");
                // Reuses the single dialog built in initDialog, showing it only if it is not
                // already visible.
                if (mAlertDialogModifyGender != null && !mAlertDialogModifyGender.isShowing()) {
                    mAlertDialogModifyGender.show();
                }
                break;
            case R.id.rl_modify_area:
                MobclickAgent.onEvent(ActivityModifyUserInfo.this, "xiugaidiqu");
                intent.setClass(this, ActivityChooseCity.class);
                startActivityForResult(intent, Constants.CODE.REQUEST_CODE_MODIFY_INFO_TO_CHOOSE_CITY);
                break;
            case R.id.rl_modify_address:
                MobclickAgent.onEvent(ActivityModifyUserInfo.this, "shezhishouhuodizhi");
                intent.setClass(this, ActivityAddressManager.class);
                // Clears any activities above an existing ActivityAddressManager in the task. No
                // result is expected back.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getUserInfoSuccess(UserInfoSubstance data) {
        // Keeps a snapshot as the rollback source while the passed object becomes the editable
        // one.
        mUserInfo = data.copy();
        mUserInfoNew = data;
        hidenShowView(mLlContent, View.VISIBLE);
        hidenShowView(mProgressBar, View.GONE);
        // If the icon fails to load, the default icon image is shown instead.
        Picasso.with(KCApplication.getContext())
                .load(data.getUserIcon())
                .placeholder(R.drawable.img_load_small)
                .error(R.drawable.image_user_icon_default)
                .fit()
                .into(mIvUserIcon);
        mTvName.setText(data.getUserName());
        // Code 1 shows the boy label. Every other value, including 0, shows the girl label.
        if (data.getGender() == 1) {
            mTvGender.setText(getString(R.string.text_modify_info_boy));
        } else {
            mTvGender.setText(getString(R.string.text_modify_info_girl));
        }
        mTvArea.setText(data.getAddress());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picture_path", mPicturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Always 1, so the crop branch's type check below always passes for a non-null result.
        final int mImageType = 1;
        if (requestCode == Constants.CODE.REQUEST_CODE_MODIFY_INFO_TO_CHOOSE_CITY) {
            if (data != null) {
                String cityName = data.getStringExtra(Constants.CITY_KEY_TYPE.CITY_KEY_CITY_NAME);
                String proName = data.getStringExtra(Constants.CITY_KEY_TYPE.CITY_KEY_PROVINCE_NAME);
                // Missing IDs default to 0.
                mUserInfoNew.setCityId(data.getIntExtra(Constants.CITY_KEY_TYPE.CITY_KEY_CITY_ID, 0));
                mUserInfoNew.setProId(data.getIntExtra(Constants.CITY_KEY_TYPE.CITY_KEY_PROVINCE_ID, 0));
                mUserInfoNew.setCityName(cityName);
                mUserInfoNew.setProvinceName(proName);
                String address = "";
                // Matching names, such as a province and city both named "Beijing", show once.
                // Otherwise both appear, for example "Guangdong | Shenzhen".
                if (proName.equalsIgnoreCase(cityName)) {
                    address = cityName;
                } else {
                    address = proName + " | " + cityName;
                }
                mTvArea.setText(address);
                // The labels and mUserInfoNew change before the server answers. CallBack's
                // TAG_MODIFY_AREA handling confirms the change or restores the label.
                getController().modifyUserInfo(mUserInfoNew, TAG_MODIFY_AREA);
            }
        } else if (requestCode == ImageUtils.CALL_CAMERA && resultCode == RESULT_OK) {
            // mPicturePath was set by callCamera in the dialog handler, or restored in onCreate,
            // before the camera returned.
            if (mPicturePath != null) {
                //pass the selected image url to image crop activity
                Bundle bundle = new Bundle();
                // Image type 1 tells the crop screen this is a user icon. The same value is
                // checked when the crop result returns.
                bundle.putInt("image_type", mImageType);
                bundle.putString("image_uri", mPicturePath);
                Intent intent = new Intent(ActivityModifyUserInfo.this, ActivityImageCrop.class);
                intent.putExtras(bundle);

                //jump to image crop activity
                startActivityForResult(intent, Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP);

                //refresh gallery
                ImageUtils.addPictureToGallery(ActivityModifyUserInfo.this, mPicturePath);
            }
        } else if (requestCode == ImageUtils.CALL_ALBUM && resultCode == RESULT_OK) {
            //get the selected image
            ContentResolver cr = getContentResolver();
            // The album picker returns a content Uri. getImagePath turns it into a file path,
            // which replaces any earlier camera path.
            Uri newImage = data.getData();
            mPicturePath = ImageUtils.getImagePath(cr, newImage);

            //pass the selected image url to image crop activity
            Bundle bundle = new Bundle();
            bundle.putInt("image_type", mImageType);
            bundle.putString("image_uri", mPicturePath);
            Intent intent = new Intent(ActivityModifyUserInfo.this, ActivityImageCrop.class);
            intent.putExtras(bundle);

            //jump to image crop activity
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP);

        } else if (requestCode == Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP && resultCode == RESULT_OK) {
            //get the crop image url
            if (mImageType == 1 && data != null) {
                // The crop screen returns the cropped file's path under the same "image_uri" key
                // it was given.
                mImagePath = data.getStringExtra("image_uri");

                //update the user icon and save to server
                if (mImagePath != null) {
                    // Starts the upload, then shows a local 60x60 preview right away. CallBack
                    // reloads the confirmed icon from mUserInfo if the upload is rejected or
                    // fails.
                    getController().uploadImage(mImagePath);
                    mBitMap = ImageUtils.getBitmap(mImagePath, 60, 60);
                    mIvUserIcon.setImageBitmap(mBitMap);
                }
            }
        } else if (requestCode == Constants.CODE.REQUEST_CODE_MODIFY_INFO_TO_MODIFY_NAME && resultCode == ActivityModifyUserName.RESULT_OK) {
            if (data != null) {
                // The name screen returns the new name and updated credits. These are written to
                // the local user store, and mUserInfo is reloaded from it so the permission check
                // above sees the new credits. Missing credits default to 0.
                mTvName.setText(data.getStringExtra("user_name"));
                mUserInfoNew.setUserName(data.getStringExtra("user_name"));
                new UserInfoUtils().setName(data.getStringExtra("user_name"));
                new UserInfoUtils().setCredits(data.getIntExtra("credits", 0));
                mUserInfo = new UserInfoUtils().getUserInfo();
                // Informs ActivityMain that the signed-in user's data has changed.
                ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the controller so its requests do not report back to a destroyed activity.
        if (mModifyController != null) {
            mModifyController.stop();
        }
        // Frees the preview bitmap only if it exists and has not already been recycled.
        if (mBitMap != null && !mBitMap.isRecycled()) {
            mBitMap.recycle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) closes the screen. Other items return false so the default handling
        // still runs.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g. {@link DialogInterface#BUTTON1}) or the position
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog from ImageUtils.showSelectDialog reports the chosen source as WHICH_CAMERA or
        // WHICH_ALBUM.
        switch (which) {
            case ImageUtils.WHICH_CAMERA:
                //check camera status
                if (!ImageUtils.isCarmeraInside(this)) {
                    WidgetUtils.toast(this, R.string.text_camera_hardware_missing);
                } else if (!ImageUtils.isCameraAppInside(this)) {
                    WidgetUtils.toast(this, R.string.text_camera_software_missing);
                } else if (!ImageUtils.isExternalStorageWritable()) {
                    WidgetUtils.toast(this, R.string.text_external_storege_disabled);
                } else {
                    // callCamera returns the path the photo will be written to. It is kept for the
                    // CALL_CAMERA result.
                    mPicturePath = ImageUtils.callCamera(this);
                }
                break;
            case ImageUtils.WHICH_ALBUM:
                //check storage status
                if (!ImageUtils.isExternalStorageWritable()) {
                    WidgetUtils.toast(this, R.string.text_external_storege_disabled);
                } else {
                    // The picked image comes back in onActivityResult under CALL_ALBUM.
                    ImageUtils.callAlbum(ActivityModifyUserInfo.this);
                }
                break;
        }
    }

    /**
     * Handles every controller request. onTaskStart shows the progress overlay, and the other
     * methods hide it and act according to the tag.
     */
    class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // Unless mIsFirstLoad is set, each started task shows the overlay, which blocks taps
            // on the rows below it.
            if (mIsFirstLoad) {
                mIsFirstLoad = false;
            } else {
                hidenShowView(mProgressBar, View.VISIBLE);
            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            // The overlay is hidden for every completion before the tag is examined.
            hidenShowView(mProgressBar, View.GONE);
            if (tag.equalsIgnoreCase(GetUserInfoTask.TAG)) {
                getUserInfoSuccess((UserInfoSubstance) data);
            } else if (tag.equalsIgnoreCase(UploadTask.TAG)) {
                // A status of 1 means the server accepted the change. Any other status shows the
                // server's message and restores the previous value.
                if (data.getStatus() == 1) {
                    WidgetUtils.toast(ActivityModifyUserInfo.this, R.string.text_modify_success, Toast.LENGTH_SHORT);
                    // Stores the uploaded icon's name both locally and in mUserInfo, so later
                    // rollbacks reload the new icon.
                    UploadResultSubstance substance = (UploadResultSubstance) data;
                    new LoginInfoUtils().setIcon(substance.getName());
                    new UserInfoUtils().setIcon(substance.getName());
                    mUserInfo.setUserIcon(substance.getName());
                    // Deletes the cropped file in both outcomes, since the upload has finished
                    // with it.
                    ImageUtils.deleteImage(mImagePath);
                    // The login-changed broadcast is sent after both the icon change and the name change.
                    ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);
                } else {
                    WidgetUtils.toast(ActivityModifyUserInfo.this, data.getMessage(), Toast.LENGTH_SHORT);
                    // Replaces the optimistic preview with the last confirmed icon.
                    Picasso.with(KCApplication.getContext())
                            .load(mUserInfo.getUserIcon())
                            .placeholder(R.drawable.img_load_small)
                            .error(R.drawable.image_user_icon_default)
                            .fit()
                            .into(mIvUserIcon);
                    ImageUtils.deleteImage(mImagePath);
                }
            } else if (tag.equalsIgnoreCase(TAG_MODIFY_GENDER)) {
                if (data.getStatus() == 1) {
                    // Commits the accepted gender to the local store and to mUserInfo, so a later
                    // failure rolls back to this value.
                    new UserInfoUtils().setGrender(mUserInfoNew.getGender());
                    mUserInfo.setGender(mUserInfoNew.getGender());
                    WidgetUtils.toast(ActivityModifyUserInfo.this, R.string.text_modify_success, Toast.LENGTH_SHORT);
                } else {
                    WidgetUtils.toast(ActivityModifyUserInfo.this, data.getMessage(), Toast.LENGTH_SHORT);
                    // Restores both the edited object and the label, so the next edit starts from
                    // the confirmed gender.
                    mUserInfoNew.setGender(mUserInfo.getGender());
                    if (mUserInfo.getGender() == 1) {
                        mTvGender.setText(getString(R.string.text_modify_info_boy));
                    } else {
                        mTvGender.setText(getString(R.string.text_modify_info_girl));
                    }
                }
            } else if (tag.equalsIgnoreCase(TAG_MODIFY_AREA)) {
                if (data.getStatus() == 1) {
                    // Stores the accepted city and province names and IDs locally, then copies the
                    // names into mUserInfo.
                    new UserInfoUtils().setCity(mUserInfoNew.getCityName(),
                            mUserInfoNew.getCityId(),
                            mUserInfoNew.getProvinceName(),
                            mUserInfoNew.getProId());
                    mUserInfo.setProvinceName(mUserInfoNew.getProvinceName());
                    mUserInfo.setCityName(mUserInfoNew.getCityName());
                    WidgetUtils.toast(ActivityModifyUserInfo.this, R.string.text_modify_success, Toast.LENGTH_SHORT);
                } else {
                    WidgetUtils.toast(ActivityModifyUserInfo.this, data.getMessage(), Toast.LENGTH_SHORT);
                    // Only the label is restored from mUserInfo.
                    mTvArea.setText(mUserInfo.getAddress());
                }
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            super.onTaskFailed(tag, e);
            // A failed GetUserInfoTask shows no toast and leaves the overlay as it is. Any other
            // failed tag gets a generic failure toast and hides the overlay.
            if (!tag.equalsIgnoreCase(GetUserInfoTask.TAG)) {
                WidgetUtils.toast(ActivityModifyUserInfo.this, R.string.text_modify_failed, Toast.LENGTH_SHORT);
                hidenShowView(mProgressBar, View.GONE);
            }
            // Each edit type is rolled back to its last confirmed value from mUserInfo.
            // Except for gender, mUserInfoNew keeps the rejected value, so the next request sends it again.
            if (tag.equalsIgnoreCase(UploadTask.TAG)) {
                Picasso.with(KCApplication.getContext())
                        .load(mUserInfo.getUserIcon())
                        .placeholder(R.drawable.img_load_small)
                        .error(R.drawable.image_user_icon_default)
                        .fit()
                        .into(mIvUserIcon);
                // Deletes the cropped file after reloading the confirmed icon, the same as in the
                // rejected-upload branch.
                ImageUtils.deleteImage(mImagePath);
            } else if (tag.equalsIgnoreCase(TAG_MODIFY_GENDER)) {
                mUserInfoNew.setGender(mUserInfo.getGender());
                if (mUserInfo.getGender() == 1) {
                    mTvGender.setText(getString(R.string.text_modify_info_boy));
                } else {
                    mTvGender.setText(getString(R.string.text_modify_info_girl));
                }
            } else if (tag.equalsIgnoreCase(TAG_MODIFY_AREA)) {
                mTvArea.setText(mUserInfo.getAddress());
            }
        }
    }
}
