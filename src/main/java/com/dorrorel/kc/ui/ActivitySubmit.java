/*
 * Runs a screen where the user confirms a delivery address and submits an order before a countdown
 * runs out. On creation it reads the remaining seconds, place id and product id from the intent
 * extras. It then starts a one-second countdown and asks the shared AddressController for the
 * user's default address. An address from that request, or one returned by the add or select
 * screens, is formatted into the address panel, and the submit button is enabled only while an
 * address is shown. Submitting goes through the shared SubmitController, and one inner CallBack
 * class routes start, completion and failure events by tag to either the address views or the
 * submit overlay. On finish the caller gets submit_back 1 after a successful submit, or 2 when the
 * screen is left with time remaining.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.AreaSubstance;
import com.dorrorel.kc.bean.CitySubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.ProvinceSubstance;
import com.dorrorel.kc.bean.SubmitBackSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.AddressController;
import com.dorrorel.kc.controller.SubmitController;
import com.dorrorel.kc.task.AddressTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.TimeCounter;
import com.dorrorel.kc.utils.WidgetUtils;

import java.io.Serializable;

import net.tsz.afinal.http.AjaxParams;

/**
 * @describe 提交信息Activity
 */
public class ActivitySubmit extends BasicSwipeBackActionBarActivity implements
        TimeCounter.TimeChangeListener, View.OnClickListener {

    public static final String TAG = ActivitySubmit.class.getSimpleName();

    private TextView mTextCountDown;
    private TextView mTextNameAndTel;
    private TextView mTextAddress;
    private TextView mTextAddAddress;
    private View mViewAddress;
    private Button mBtnSubmit;

    private TimeCounter mTimeCounter;

    private View mContentView;
    private View mViewRefresh;
    private View mProgress;

    private View mViewLoading;

    /**
     * Created lazily and reused, so the same listener instance is handed to AddressController in
     * initDisplay and again on every onResume.
     */
    private CallBack<AddressSubstance> mAddressCallBack;
    private CallBack<SubmitBackSubstance> mSubmitCallBack;
    /**
     * Remaining time in milliseconds, derived from the remainTime extra given in seconds; for
     * example 90 becomes 90000.
     */
    private long mRemainMillis;
    private long mProductId;
    private long mPlaceId;
    /**
     * Currently chosen address, read by buildSubmitParams; set to null when a selection screen
     * returns no address.
     */
    private AddressSubstance mAddressSubstance;
    private String mStrNameAndTel;
    private String mStrAddress;
    /**
     * Drives checkAddressExists: true shows the address panel and enables submit, false shows the
     * add-address prompt.
     */
    private boolean isAddressExists;
    /**
     * Set by onTimeFinished; afterwards submit only shows a toast, and finish sets no result.
     */
    private boolean isCountFinished;
    /**
     * Set just before submitSuccess calls finish, so finish does not overwrite result 1 with
     * result 2.
     */
    private boolean isSubmitSucceed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        setTitle(R.string.text_submint_information);
        // initReceive must run before initDisplay because startCountDown reads mRemainMillis, and
        // initialize must too because initDisplay touches the views.
        initReceive();
        initialize();
        initDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the callback again on each resume, so the shared controller reports to this
        // activity when it returns to the foreground.
        AddressController.getInstance().setCallBack(createAddressCallBack());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared address and submit requests and cancels the countdown so that none
        // calls back into a destroyed activity.
        AddressController.getInstance().stop();
        SubmitController.getInstance().stop();
        if (mTimeCounter != null) {
            mTimeCounter.cancel();
        }
    }

    @Override
    public void finish() {
        // Result 2 tells the caller the user left with time still remaining and no successful
        // submit; once the countdown has finished, no result is set here.
        if (!isCountFinished && !isSubmitSucceed) {
            Intent intent = new Intent();
            intent.putExtra("submit_back", 2);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 初始化接收
     */
    public void initReceive() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing bundle or missing key leaves 0, so the countdown starts at 00:00 and
            // finishes at once.
            mRemainMillis = bundle.getLong("remainTime") * 1000;
            // Read with getInt and widened to long; it is sent back as a string in
            // buildSubmitParams.
            mPlaceId = bundle.getInt("placeId");
            mProductId = bundle.getLong("pc_id");
        }
    }

    /**
     * 初始化
     */
    public void initialize() {
        mContentView = findViewById(R.id.content_view);
        mTextCountDown = (TextView) findViewById(R.id.text_count_down);
        mTextNameAndTel = (TextView) findViewById(R.id.text_name_and_telphone);
        mTextAddress = (TextView) findViewById(R.id.text_address);
        mTextAddAddress = (TextView) findViewById(R.id.text_add_address);
        mViewAddress = findViewById(R.id.layout_address);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        mViewRefresh = findViewById(R.id.layout_refresh);
        mProgress = findViewById(R.id.progress);
        mViewLoading = findViewById(R.id.layout_loading);

        mViewRefresh.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        findViewById(R.id.item_address).setOnClickListener(this);

    }

    /**
     * 初始化绑定
     */
    public void initDisplay() {
        // All three start hidden; the address callback's onTaskStart fades the progress view in.
        mContentView.setVisibility(View.GONE);
        mViewRefresh.setVisibility(View.GONE);
        mViewLoading.setVisibility(View.GONE);
        startCountDown();
        // isAddressExists is still false here, so the add-address prompt shows and submit stays
        // disabled until an address arrives.
        checkAddressExists();
        // The reply comes back through CallBack under AddressTask.TAG and ends in
        // getAddressSuccess or the refresh view.
        AddressController.getInstance()
                .setCallBack(createAddressCallBack())
                .setAjaxParams(buildAddressParams())
                .setClass(AddressSubstance.class)
                .start();
    }

    /**
     * 时间变化回调方法
     *
     * @param millisUntilFinished
     */
    @Override
    public void onTimeChanged(long millisUntilFinished) {
        setCurrentTime(millisUntilFinished);
    }

    /**
     * 时间结束回调方法
     */
    @Override
    public void onTimeFinished() {
        // Forces the display to 00:00 and blocks any further submit.
        setCurrentTime(0);
        isCountFinished = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_address:
                // The visible prompt means no address is held, so this opens the add screen;
                // otherwise it opens the selector with the current address. Both use the same
                // request code, so each result lands in selectSuccess.
                if (mTextAddAddress.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(this, ActivityAddAddress.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS);
                } else {
                    Intent intent = new Intent(this, ActivityAddressSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", mAddressSubstance);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS);
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.layout_refresh:
                // Retries with the params, class and callback already set on the shared controller
                // in initDisplay.
                AddressController.getInstance().start();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routed through finish so the caller still receives the submit_back result.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS:
                // resultCode is not checked; selectSuccess ignores a null data Intent and so keeps
                // the current address.
                selectSuccess(data);
                break;
            default:
                break;
        }
    }

    /**
     * 获得地址信息成功
     *
     * @param data
     */
    private void getAddressSuccess(SimpleSubstance data) {
        AnimationUtils.crossFadeCompat(this, mContentView, true);
        AnimationUtils.crossFadeCompat(this, mProgress, false);
        // A non-zero status is treated as carrying an address; status 0 means no default address,
        // so the add prompt is shown.
        if (data.getStatus() != 0) {
            // The cast relies on the controller having been set up with AddressSubstance.class in
            // initDisplay.
            mAddressSubstance = (AddressSubstance) data;
            buildAddress(mAddressSubstance);
        } else {
            isAddressExists = false;
            checkAddressExists();
        }
    }

    /**
     * 提交信息成功
     *
     * @param data
     */
    private void submitSuccess(SimpleSubstance data) {
        AnimationUtils.crossFadeCompat(this, mViewLoading, false);
        // Status 1 or 2 counts as success and closes the screen with result 1; the server message
        // is shown as a toast in every case.
        if (data.getStatus() == 1 || data.getStatus() == 2) {
            isSubmitSucceed = true;
            Intent intent = new Intent();
            intent.putExtra("submit_back", 1);
            setResult(RESULT_OK, intent);
            finish();
        }
        WidgetUtils.toast(this, data.getMessage());
    }

    /**
     * 提交
     */
    private void submit() {
        // After the timer expires, no request is sent.
        if (isCountFinished) {
            WidgetUtils.toast(this, R.string.text_submit_time_invalid);
        } else {
            SubmitController.getInstance()
                    .setCallBack(createSubmitCallBack())
                    .setAjaxParams(buildSubmitParams())
                    .start();
        }
    }

    /**
     * 创建地址回调
     *
     * @return
     */
    private CallBack<AddressSubstance> createAddressCallBack() {
        if (mAddressCallBack == null) {
            mAddressCallBack = new CallBack<>();
        }
        return mAddressCallBack;
    }

    /**
     * 创建提交回调
     *
     * @return
     */
    private CallBack<SubmitBackSubstance> createSubmitCallBack() {
        if (mSubmitCallBack == null) {
            mSubmitCallBack = new CallBack<SubmitBackSubstance>();
        }
        return mSubmitCallBack;
    }

    /**
     * 构造地址参数
     *
     * @return
     */
    private AjaxParams buildAddressParams() {
        AjaxParams params = new AjaxParams();
        // Asks the server for the logged-in user's default address.
        params.put("uId", LoginInfoUtils.getUid());
        params.put("action", "address_default");
        return params;
    }

    /**
     * 构造购买活动提交参数
     *
     * @return
     */
    private AjaxParams buildSubmitParams() {
        AjaxParams params = new AjaxParams();
        params.put("pId", String.valueOf(mProductId));
        params.put("placeId", String.valueOf(mPlaceId));
        params.put("uName", mAddressSubstance.getName());
        params.put("uTel", mAddressSubstance.getPhone());
        params.put("uZip", mAddressSubstance.getZip());
        ProvinceSubstance provinceSubstance = mAddressSubstance.getProvince();
        // Province, city and area are sent only when present and their id is not -1; otherwise the
        // key is left out.
        if (provinceSubstance != null && provinceSubstance.getId() != -1) {
            params.put("uProvince", provinceSubstance.getName());
        }

        CitySubstance citySubstance = mAddressSubstance.getCity();
        if (citySubstance != null && citySubstance.getId() != -1) {
            params.put("uCity", citySubstance.getName());
        }

        AreaSubstance areaSubstance = mAddressSubstance.getArea();
        if (areaSubstance != null && areaSubstance.getId() != -1) {
            params.put("uArea", areaSubstance.getName());
        }
        params.put("uAddr", mAddressSubstance.getDetailAddress());
        return params;
    }

    /**
     * 选择地址返回
     *
     * @param data
     */
    private void selectSuccess(Intent data) {
        if (data != null) {
            Serializable address = data.getSerializableExtra("address");
            // An absent extra or one of another type clears the held address and returns the
            // screen to the add prompt.
            if (address != null && address instanceof AddressSubstance) {
                mAddressSubstance = (AddressSubstance) address;
                buildAddress(mAddressSubstance);
            } else {
                mAddressSubstance = null;
                isAddressExists = false;
                checkAddressExists();
            }
        }
    }

    /**
     * 构造地址
     *
     * @param addressSubstance
     */
    private void buildAddress(AddressSubstance addressSubstance) {
        // Name and phone are joined with two spaces, for example a name and number appear as "name
        // number".
        mStrNameAndTel = addressSubstance.getName() + "  " + addressSubstance.getPhone();

        String strProvince = null;
        ProvinceSubstance provinceSubstance = addressSubstance.getProvince();
        if (provinceSubstance != null) {
            strProvince = provinceSubstance.getName();
        }

        String strCity = null;
        CitySubstance citySubstance = addressSubstance.getCity();
        if (citySubstance != null) {
            strCity = citySubstance.getName();
        }

        String strArea = null;
        AreaSubstance areaSubstance = addressSubstance.getArea();
        if (areaSubstance != null) {
            strArea = areaSubstance.getName();
        }

        String strDetail = addressSubstance.getDetailAddress();

        // The parts are joined with no separator, and null or empty parts are skipped; province
        // "A", no city, area "C" and detail "D" give "ACD".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(strProvince)) {
            builder.append(strProvince);
        }
        if (!TextUtils.isEmpty(strCity)) {
            builder.append(strCity);
        }
        if (!TextUtils.isEmpty(strArea)) {
            builder.append(strArea);
        }
        if (!TextUtils.isEmpty(strDetail)) {
            builder.append(strDetail);
        }
        mStrAddress = builder.toString();

        // Marks the address as present and refreshes the panel, which also enables the submit
        // button.
        isAddressExists = true;
        checkAddressExists();
    }

    /**
     * 检查判断地址信息栏,并设置显示
     */
    private void checkAddressExists() {
        if (isAddressExists) {
            // Shows the strings cached by buildAddress rather than reading mAddressSubstance
            // directly.
            mTextNameAndTel.setText(mStrNameAndTel);
            mTextAddress.setText(mStrAddress);
            mTextAddAddress.setVisibility(View.GONE);
            mViewAddress.setVisibility(View.VISIBLE);
            mBtnSubmit.setEnabled(true);
        } else {
            mTextAddAddress.setVisibility(View.VISIBLE);
            mViewAddress.setVisibility(View.GONE);
            mBtnSubmit.setEnabled(false);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Shows the starting value at once instead of waiting for the first tick.
        setCurrentTime(mRemainMillis);
        // Ticks every 1000 ms; each tick reaches onTimeChanged and the end reaches onTimeFinished.
        mTimeCounter = new TimeCounter(mRemainMillis, 1000);
        mTimeCounter.setTimeChangeListener(this);
        mTimeCounter.start();
    }

    /**
     * 设置当前时间
     *
     * @param millis
     */
    private void setCurrentTime(long millis) {
        // Only a three-element result is used; the second and third entries are shown as minutes
        // and seconds, and any other result leaves the text unchanged.
        long[] time = CommonUtils.convert(millis);
        if (time != null && time.length == 3) {
            long minute = time[1];
            long second = time[2];
            String strMinute = String.valueOf(minute);
            String strSecond = String.valueOf(second);

            strMinute = formatStr(strMinute);
            strSecond = formatStr(strSecond);

            mTextCountDown.setText(getString(R.string.text_count_down_mask, strMinute, strSecond));
        }
    }

    /**
     * 格式化时间
     *
     * @param originStr
     * @return
     */
    private String formatStr(String originStr) {
        // Pads single digits to two characters: "5" becomes "05", while "12" is returned as is.
        if (!TextUtils.isEmpty(originStr)) {
            originStr = (originStr.length() < 2) ? "0" + originStr : originStr;
        }
        return originStr;
    }

    /**
     * One listener type serves both requests and tells them apart by the tag passed with each
     * event.
     */
    private class CallBack<T extends SimpleSubstance> extends SimpleTaskListener<T> {

        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // Address events are matched on AddressTask.TAG and submit events on
            // SubmitController.TAG, ignoring case.
            if (tag.equalsIgnoreCase(AddressTask.TAG)) {
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mViewRefresh, false);
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mProgress, true);
                // While the address loads, only the progress view is visible.
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mContentView, false);
            } else if (tag.equalsIgnoreCase(SubmitController.TAG)) {
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mViewLoading, true);
            }
        }

        @Override
        public void onTaskCompleted(String tag, T data) {
            super.onTaskCompleted(tag, data);
            if (tag.equalsIgnoreCase(AddressTask.TAG)) {
                getAddressSuccess(data);
            } else if (tag.equalsIgnoreCase(SubmitController.TAG)) {
                submitSuccess(data);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception exception) {
            super.onTaskFailed(tag, exception);
            // A failure under any tag other than the address tag only hides the submit overlay;
            // the address failure shows the refresh view for a retry.
            if (tag.equalsIgnoreCase(AddressTask.TAG)) {
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mViewRefresh, true);
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mProgress, false);
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mContentView, false);
            } else {
                AnimationUtils.crossFadeCompat(ActivitySubmit.this, mViewLoading, false);
            }
        }
    }
}
