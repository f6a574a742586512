/*
 * Lets the user edit their user name and save it through a UserInfoModifyController, with a
 * progress bar shown while the request runs. onCreate reads the user info passed in the intent,
 * fills the edit field with its name, and picks the message by permission value. The save menu
 * item writes the edited text into that same user info object and starts the request. The CallBack
 * listener then ends the busy state and, on status 1, stores the name locally and returns it with
 * credits to the caller through setResult before finishing.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.UserInfoSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoModifyController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.UserInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.text.SimpleTextWatcherAdapter;

/**
 * 修改用户名的activity
 */
public class ActivityModifyUserName extends BasicSwipeBackActionBarActivity
        implements OnClickListener, OnFocusChangeListener {
    public static final String TAG = ActivityModifyUserName.class.getSimpleName();

    private ImageView mIvClearContent;
    private EditText mEditText;
    /**
     * Taken from the launching intent; the save action overwrites its user name in place, and the
     * callback reads the name, permission and credits back from it.
     */
    private UserInfoSubstance mUserInfo;
    /**
     * True from onTaskStart until the task completes or fails; save presses in that window do
     * nothing, so only one request runs at a time.
     */
    private boolean mIsClicked;
    private CallBack mCallBack;
    private UserInfoModifyController mModifyController;
    private ProgressBar mProgress;
    private TextView mTvMsg;

    /**
     * 创建保存按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem tVmenuItem = menu.add(0, R.id.car_info_save, 0, R.string.text_save);
        tVmenuItem.setIcon(R.drawable.image_save);
        // Keeps the save button on the action bar instead of moving it to the overflow menu.
        MenuItemCompat.setShowAsAction(tVmenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Creates the controller only once per activity and reattaches the single shared CallBack on
     * each save, so repeated saves reuse both objects.
     */
    private UserInfoModifyController createController() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.text_modify_name_title);
        setContentView(R.layout.activity_modify_user_name);
        mUserInfo = (UserInfoSubstance) getIntent().getSerializableExtra("user_info");
        initView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mEditText = (EditText) findViewById(R.id.et_modify_name);
        mIvClearContent = (ImageView) findViewById(R.id.iv_modify_name_clear);
        mProgress = (ProgressBar) findViewById(R.id.pb_modify_user_name);
        mTvMsg = (TextView) findViewById(R.id.tv_modify_name_msg);
        
        mIvClearContent.setOnClickListener(this);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(new TextWatch());
        // The TextWatch is already attached, so this runs showCancel once for the initial name.
        mEditText.setText(mUserInfo.getUserName());
        // Puts the cursor after the last character of the prefilled name.
        mEditText.setSelection(mEditText.getText().toString().length());
        // Permission 1 selects the free-edit message and any other value the credits message; the
        // callback repeats this test to decide how credits are returned.
        if(mUserInfo.getUserPermission() == 1){
            mTvMsg.setText(R.string.text_modify_name_edit_by_free);
        }else{
            mTvMsg.setText(R.string.text_modify_name_edit_by_credits);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller exists only if save was pressed at least once; its modify request is
        // stopped when the activity is destroyed.
        if (mModifyController != null) {
            mModifyController.stopModify();
        }
    }

    class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String type) {
            super.onTaskStart(type);
            mIsClicked = true;
            mProgress.setVisibility(View.VISIBLE);
        }
        @Override
        public void onTaskCompleted(String type, SimpleSubstance substance) {
            super.onTaskCompleted(type, substance);
            mIsClicked = false;
            mProgress.setVisibility(View.GONE);

            // Status 1 means success; any other status shows the response message and leaves the
            // screen open, so the user can edit and save again.
            if (substance.getStatus() == 1) {
                WidgetUtils.toast(ActivityModifyUserName.this, R.string.text_modify_save_success, Toast.LENGTH_SHORT);
                if(mUserInfo.getUserPermission() == 1){
                    // After a successful edit made under permission 1, the locally stored
                    // permission is set to 0.
                    new UserInfoUtils().setPermission(0);
                }
                // Stores the name from mUserInfo, which is the untrimmed field text set when save
                // was pressed.
                new LoginInfoUtils().setUserName(mUserInfo.getUserName());
                Intent intent = new Intent();
                intent.putExtra("user_name", mUserInfo.getUserName());
                // On the credits path the caller receives the balance minus 20000; for example 25000
                // credits are returned as 5000. This is computed locally and not read from the response.
                intent.putExtra("credits", mUserInfo.getUserPermission() == 1
                        ? mUserInfo.getCredits() : mUserInfo.getCredits() - 20000);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                WidgetUtils.toast(ActivityModifyUserName.this, substance.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onTaskFailed(String type, Exception e) {
            super.onTaskFailed(type, e);
            // Failure only hides the progress bar and allows saving again; no message is shown.
            mIsClicked = false;
            mProgress.setVisibility(View.GONE);
        }

    }

    /**
     * The clear icon is visible only when the field has focus and is not empty; otherwise it is
     * made INVISIBLE, which keeps its space in the layout.
     */
    private void showCancel() {
        if (mEditText.isFocused() && !mEditText.getText().toString().equals("") && mEditText.getText().toString() != null) {
            mIvClearContent.setVisibility(View.VISIBLE);
        } else if (!mEditText.isFocused() || mEditText.getText().toString().equals("") || mEditText.getText().toString() == null) {
            mIvClearContent.setVisibility(View.INVISIBLE);
        }
    }

    class TextWatch extends SimpleTextWatcherAdapter {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

                // Runs on every edit, so the icon shows or hides as the field becomes non-empty or
                // empty.
                showCancel();

        }

    }

    // 监听图标上的事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
            case R.id.car_info_save:
                // The trimmed text is used only for the empty check: a name of only spaces is
                // rejected, but "  Bob " passes and is sent with its spaces.
                String perName = mEditText.getText().toString().trim();
                if (perName != null && !perName.equalsIgnoreCase("")) {
                    if (!mIsClicked) {
                        mUserInfo.setUserName(mEditText.getText().toString());
                        mModifyController = createController();
                        mModifyController.modifyUserInfo(mUserInfo, "TAG_MODIFY_NAME");
                    }
                } else {
                    WidgetUtils.toast(ActivityModifyUserName.this,
                            R.string.text_modify_name_is_wrong, 0);
                }
                break;
            case android.R.id.home:
                finish();
                break;

            default:
                // Items not handled here return false so the default menu handling still runs.
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mIvClearContent) {
            // Clearing the text fires TextWatch, which then hides the clear icon.
            mEditText.setText("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        showCancel();

    }
}
