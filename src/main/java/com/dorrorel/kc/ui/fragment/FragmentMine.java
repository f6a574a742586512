/*
 * Shows a user's profile header (avatar, name, gender icon, and either an edit link for the own
 * profile or an address for someone else's) above a tabbed pager of that user's content. Arguments
 * read in onCreate fix the page type and user id, and onActivityCreated sets the title and asks
 * the shared UserInfoController to fetch the profile through the single reused CallBack. A
 * successful fetch goes to getUserInfoSuccess, which also runs on return from the edit screen with
 * the locally saved profile. Child tabs report back through MineNumberChange to relabel tabs or
 * ask for a quiet reload, and the options menu offers logout on one's own profile opened from the
 * main activity.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.UserInfoSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.UserInfoController;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.interfaces.impl.SimpleMinePostTabChange;
import com.dorrorel.kc.task.GetUserInfoTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.ActivityModifyUserInfo;
import com.dorrorel.kc.ui.adapter.MinePageAdapter;
import com.dorrorel.kc.ui.holder.FavoriteHolder;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.UserInfoUtils;

/**
 * pc中心
 *
 */
public class FragmentMine extends SimpleFragment implements View.OnClickListener {

    public static final String TAG = FragmentMine.class.getSimpleName();
    /**
     * 标记从哪进
     */
    public static final String ARGS_FROM_MAIN = "args_from";
    private ImageView mIvUserIcon;
    private TextView mTvUserName;
    private TextView mTvAddress;
    /**
     * Compared with MINE_TYPE_SELF to choose the title, the menu, edit link versus address, and
     * whether a fetched profile is saved as the logged-in user's.
     */
    private int mPageType;
    private ProgressBar mProgress;
    private LinearLayout mLlContent;
    private TabPageIndicator mIndicator;
    private MinePageAdapter mAdapter;
    /**
     * Passed to every profile fetch and to the pager adapter; null if the arguments carry no id.
     */
    private String mUserId;
    private TextView mTvEdit;
    private Activity mActivity;
    /**
     * Last profile given to getUserInfoSuccess and handed to the edit screen as the "user_info"
     * extra; null until the first one arrives.
     */
    private UserInfoSubstance userInfoSubstance;
    /**
     * 控制拉去用户信息回调
     */
    private CallBack mCallBack;
    /**
     * 是否需要重新加载个人信息
     */
    private boolean mIsReloadForRefresh;
    /**
     * 是否从mainActivity进来
     */
    private boolean isFromMainActivity;
    /***
     * 登录工具类，可获取用户信息
     */
    private LoginInfoUtils loginInfoUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        Bundle args = getArguments();
        // getArguments() must be non-null here; a missing type falls back to the own-profile page.
        mPageType = args.getInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
        mUserId = args.getString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY);
        isFromMainActivity = args.getBoolean(ARGS_FROM_MAIN);
        // Without this, onCreateOptionsMenu is not called and the logout item never appears.
        setHasOptionsMenu(true);
        loginInfoUtils = new LoginInfoUtils();
        // Builds the dialog listeners now so they exist before the logout dialog can be shown.
        initListener();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_mine_content, container, false));
        Logger.d(TAG, "onCreateView");
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
            getActivity().setTitle(R.string.text_mine_title);
        } else {
            getActivity().setTitle(R.string.text_mine_other);
        }
        // Fetch starts only once the activity exists, through the app-wide controller with this
        // fragment's reused CallBack; onDestroyView stops the controller again.
        UserInfoController.getInstance().setCallBack(createCallBack()).getUserInfo(mUserId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for getUserInfoSuccess, which returns early if it is null and loads the gender
        // icons from its resources.
        mActivity = activity;
    }

    private void initView() {
        mIvUserIcon = (ImageView) findViewById(R.id.iv_mine_icon);
        mTvUserName = (TextView) findViewById(R.id.tv_mine_name);
        mTvAddress = (TextView) findViewById(R.id.tv_mine_address);
        mTvEdit = (TextView) findViewById(R.id.tv_mine_edit);
        mProgress = (ProgressBar) findViewById(R.id.progress_mine);
        mLlContent = (LinearLayout) findViewById(R.id.ll_mine_layout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager_mine);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator_mine);
        /**
         * 标签页
         */
        mViewPager.setAdapter(new MinePageAdapter(getFragmentManager()));
        // The indicator is bound while the pager holds a plain adapter, since setViewPager needs
        // the pager to have one.
        mIndicator.setViewPager(mViewPager);
        /**
         * 填充页面
         */
        mAdapter = new MinePageAdapter(getFragmentManager(), getActivity().getResources().getStringArray(R.array.text_mine_tab),
                mPageType, mUserId, new MineNumberChange());
        mViewPager.setAdapter(mAdapter);
        // After the real adapter replaces the first one, the indicator rebuilds its tabs from the
        // new titles.
        mIndicator.notifyDataSetChanged();
        // Keeps one page on each side of the current tab alive, so a neighbouring list is not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(1);
        mTvEdit.setOnClickListener(this);
    }

    /**
     * Lazily creates one CallBack and reuses it, so the first fetch and later reloads from
     * loadUserInfo report to the same listener.
     */
    private CallBack createCallBack() {
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    DialogInterface.OnClickListener logoutConfirmListener;
    DialogInterface.OnClickListener logoutCancelListener;


    private void initListener() {
        logoutConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout order: clear stored login, empty the local favorites table, tell the
                // products list and main activity the login changed, free the cached portrait,
                // clear the in-memory favorites, then close the screen.
                loginInfoUtils.clearLoginInfo();
                FavoriteDbController dbController = new FavoriteDbController();
                dbController.deleteAll();
                FragmentProducts.sendBroadcast(FragmentProducts.ACTION_LOGIN_CHANGED,
                        new Bundle());
                ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);
                // Recycled only while still live, then nulled so nothing draws a recycled bitmap.
                if (ActivityMain.mPortraitBitmap != null && !ActivityMain.mPortraitBitmap.isRecycled()) {
                    ActivityMain.mPortraitBitmap.recycle();
                    ActivityMain.mPortraitBitmap = null;
                }
                FavoriteHolder.getInstance().clear();
                getActivity().finish();
            }
        };
        // Cancel needs no action of its own.
        logoutCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Other pages or entry points add no items from this fragment.
        if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF && isFromMainActivity) {
            inflater.inflate(R.menu.fragment_mine_logout, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.i(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button only closes the hosting activity.
                getActivity().finish();
                break;
            case R.id.action_logout:
                MobclickAgent.onEvent(getActivity(), "tuichudenglu");
                // Shows the stored login's user name, with the confirm and cancel listeners built
                // in initListener, so confirming runs the logout.
                AlertDialog dialog = ComponentUtils.createAlertDialog(getActivity(),
                        "爱卡账号", R.color.color_989898, loginInfoUtils.getLoginInfo().getUname(), R.color.color_3ba1d9,
                        getString(R.string.text_logout), getString(R.string.text_cancel),
                        logoutConfirmListener, logoutCancelListener, null);
                dialog.show();
                // handled here, so the item is reported as consumed
                break;
            default:
                // Items not handled here fall back to the default handling and its result.
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view == mTvEdit) {
            MobclickAgent.onEvent(getActivity(), "bianjigerenzil");
            Intent intent = new Intent(getActivity(), ActivityModifyUserInfo.class);
            intent.putExtra("user_info", userInfoSubstance);
            // onActivityResult matches this request code and redraws the header from the saved
            // profile.
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_MINE_TO_MODIFY_INFO);
        }
    }

    /**
     * Listener for profile fetches; any tag other than GetUserInfoTask.TAG is ignored.
     */
    class CallBack extends SimpleTaskListener<SimpleSubstance> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // A quiet reload leaves the current header on screen instead of swapping to the
            // spinner.
            if (tag.equalsIgnoreCase(GetUserInfoTask.TAG) && !mIsReloadForRefresh) {
                mProgress.setVisibility(View.VISIBLE);
                mLlContent.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            if (tag.equalsIgnoreCase(GetUserInfoTask.TAG)) {
                getUserInfoSuccess((UserInfoSubstance) data);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            if (tag.equalsIgnoreCase(GetUserInfoTask.TAG)) {
                // On failure the content comes back with whatever it showed before.
                mProgress.setVisibility(View.GONE);
                mLlContent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getUserInfoSuccess(UserInfoSubstance data) {

        // Only the own profile is saved and broadcast, and this runs before the attachment check,
        // so it happens even after the fragment is detached.
        if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
            new LoginInfoUtils().setUserName(data.getUserName());
            new UserInfoUtils().saveUserInfo(data);
            ActivityMain.sendBroadcast(ActivityMain.ACTION_LOGIN_CHANGED);
        }
        userInfoSubstance = data;
        /* 如果不在fragment 或者activity空 不做处理 */
        if (!isAdded() || null == mActivity || null == userInfoSubstance) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mLlContent.setVisibility(View.VISIBLE);
        // Shows a placeholder while loading and the default avatar on error; fit() scales the
        // image to the ImageView's size.
        Picasso.with(KCApplication.getContext()).load(userInfoSubstance.getUserIcon())
                .placeholder(R.drawable.img_load_small)
                .error(R.drawable.image_user_icon_default).fit().into(mIvUserIcon);
        mTvUserName.setText(userInfoSubstance.getUserName());
        if (mPageType == Constants.MINE_KEY_TYPE.MINE_TYPE_SELF) {
            mTvAddress.setVisibility(View.GONE);
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            mTvAddress.setText(data.getAddress());
            mTvAddress.setVisibility(View.VISIBLE);
            mTvEdit.setVisibility(View.GONE);
        }
        Drawable drawableBoy = mActivity.getResources().getDrawable(R.drawable.image_gender_boy);
        // setCompoundDrawables draws nothing without bounds, so each icon is given its minimum
        // size first.
        drawableBoy.setBounds(0, 0, drawableBoy.getMinimumWidth(), drawableBoy.getMinimumHeight());
        Drawable drawableGirl = mActivity.getResources().getDrawable(R.drawable.image_gender_girl);
        drawableGirl.setBounds(0, 0, drawableGirl.getMinimumWidth(), drawableGirl.getMinimumHeight());
        // Gender 1 shows the boy icon; every other value, including an unset 0, shows the girl
        // icon.
        if (data.getGender() == 1) {
            mTvUserName.setCompoundDrawables(null, null, drawableBoy, null);
        } else {
            mTvUserName.setCompoundDrawables(null, null, drawableGirl, null);
        }

    }

    /**
     * 更改tab中个数的回调
     */
    class MineNumberChange extends SimpleMinePostTabChange {

        @Override
        public void setTabNumber(int position, String tabTitle) {
            Logger.d(TAG, "position:" + position + "tabTitle:" + tabTitle);
            // Skips the relabel if the adapter has not been assigned yet.
            if (mAdapter != null) {
                mAdapter.setPageTitle(position, tabTitle);
            }
            mIndicator.notifyDataSetChanged();
        }

        @Override
        public void loadUserInfo() {
            super.loadUserInfo();
            // Reloads only while the name still shows the hint text; the flag keeps the spinner
            // hidden during that fetch.
            if (mTvUserName.getText().toString().equalsIgnoreCase(getString(R.string.text_modify_info_hint_name))) {
                mIsReloadForRefresh = true;
                UserInfoController.getInstance().setCallBack(createCallBack()).getUserInfo(mUserId);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, including a cancelled edit, and reads the profile saved by
        // UserInfoUtils.
        if (requestCode == Constants.CODE.REQUEST_CODE_MINE_TO_MODIFY_INFO) {
            getUserInfoSuccess(new UserInfoUtils().getUserInfo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared controller once the views the callback updates are gone.
        UserInfoController.getInstance().stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
