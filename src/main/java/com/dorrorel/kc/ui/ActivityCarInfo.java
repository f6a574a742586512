/*
 * Adds a new car or edits and deletes an existing one. It reads the action and the car record from
 * the launching Intent, fills the form, and takes the car model, city and insurance company back
 * from other screens through onActivityResult. The province prefix arrives through the picker
 * callback and the purchase date through onDateSet, while a shared watcher strips invalid
 * characters from the three text fields and upper-cases them. Saving validates the form, copies
 * the view values into the shared record, recomputes the insurance total and status, inserts or
 * updates through the car database controller, and returns the record with RESULT_OK. Leaving with
 * edits first asks for confirmation, judged by comparing the views with values captured at start.
 */
package com.dorrorel.kc.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance;
import com.dorrorel.kc.bean.InsuranceCalculateInfo;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.db.dao.impl.EngineFrameQueryController;
import com.dorrorel.kc.interfaces.InterfaceCarInfo;
import com.dorrorel.kc.ui.adapter.CarportAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.ShortNamePicker;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.DatePickerFragment;
import com.dorrorel.kc.utils.InsuranceCalculateUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.text.SimpleTextWatcherAdapter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车辆信息
 */
public class ActivityCarInfo extends BasicSwipeBackActionBarActivity implements View.OnClickListener, InterfaceCarInfo,
        DatePickerDialog.OnDateSetListener {

    /**
     * Used as the log tag when a province prefix is chosen.
     */
    public static final String TAG = ActivityCarInfo.class.getSimpleName();

    private RelativeLayout mRlCarInfo;
    private RelativeLayout mRlCarInfoCity;
    private LinearLayout mLlProvince;
    private RelativeLayout mRlInsuranceCompany;
    private TextView mTvCarInfo;
    private TextView mTvCarInfoCity;
    private EditText mEtPlateNum;
    private EditText mEtEngineNum;
    private EditText mEtFrameNum;
    private ImageView mIvEngineQuestion;
    private ImageView mIvFrameQuestion;
    private Button mBtnDeleteCar;
    private TextView mTvInsuranceCompany;
    private TextView mTvProvinceAbr;
    private LinearLayout mRlEngine;
    private LinearLayout mRlFrame;
    private ImageView mIvQuestionTip;
    private LinearLayout mLlCarLayout;
    private View mViewDatePicker;
    private TextView mTextDatePicker;

    /**
     * The single record this screen edits. onActivityResult, chooseProvinceAbrSucceed and
     * setInfoToCar all write into it, and it is what gets inserted, updated or deleted and sent
     * back in the result Intent.
     */
    private CarPortSet.CarPortInfo mCarPortInfo;
    /**
     * mCarName through mEngineNumber and mDateStr hold the values captured in initData before any
     * editing. isContentUnchanged compares the current views against them to decide whether
     * leaving needs a confirmation dialog.
     */
    private String mCarName;
    private String mCityName;
    private String mCarNumber;
    private String mCityAbr;
    private String mInsuranceCompany;
    private String mFrameNumber;
    private String mEngineNumber;
    /**
     * Original prefix plus plate, captured at start. On save in edit mode it is compared
     * case-insensitively with the new prefix plus plate to detect a plate change.
     */
    private String mCarNumAndAbr;
    private String mDateStr;
    /**
     * Either "carport_add" or "carport_info". Any other value makes isContentUnchanged report a
     * change, so leaving always asks for confirmation.
     */
    private String mTypeAddDel;
    /**
     * List position passed in by the caller, or -1 when absent. It is echoed back unchanged in
     * both the save and the delete results.
     */
    private int mPosition;
    /**
     * Kept so showDatePicker can tell whether a picker is already showing and avoid opening a
     * second one.
     */
    private DatePickerFragment mDatePicker;

    /**
     * initData must run before initView, because initView reads mTypeAddDel and mCarPortInfo to
     * decide the title, the visible rows and the prefilled values.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        initData();
        initView();
    }

    private void initData() {
        //获取请点管理页面的状态
        mTypeAddDel = getIntent().getExtras().getString("carport_action");
        // With no serialized record, a blank one is built through the inner-class creation syntax,
        // so add mode still has an object to fill in.
        if (getIntent().getSerializableExtra("carport_info") != null)
            mCarPortInfo = (CarPortSet.CarPortInfo) getIntent().getSerializableExtra("carport_info");
        else {
            mCarPortInfo = new CarPortSet().new CarPortInfo();
        }
        mCarName = mCarPortInfo.getCarName();
        mCityName = mCarPortInfo.getCityName();
        mCarNumber = mCarPortInfo.getCarNumber();
        mCityAbr = mCarPortInfo.getCityAbr();
        mInsuranceCompany = mCarPortInfo.getInsuranceCompay();
        mFrameNumber = mCarPortInfo.getFrameNumber();
        mEngineNumber = mCarPortInfo.getEngineNumber();
        mCarNumAndAbr = mCityAbr + mCarNumber;
        mDateStr = mCarPortInfo.getBoughtDate();
        // -1 when the caller passed no position.
        mPosition = getIntent().getIntExtra("carport_info_position", -1);
    }

    private void initView() {
        mRlCarInfo = (RelativeLayout) findViewById(R.id.rl_car_info_name);
        mRlCarInfoCity = (RelativeLayout) findViewById(R.id.rl_car_info_city);
        mRlInsuranceCompany = (RelativeLayout) findViewById(R.id.rl_car_info_insurance_companies);
        mLlProvince = (LinearLayout) findViewById(R.id.ll_car_info_province);

        mTvCarInfo = (TextView) findViewById(R.id.tv_car_info_name);
        mTvCarInfoCity = (TextView) findViewById(R.id.tv_car_info_city);
        mEtPlateNum = (EditText) findViewById(R.id.et_car_info_plate_num);
        mEtEngineNum = (EditText) findViewById(R.id.et_car_info_engine_num);
        mEtFrameNum = (EditText) findViewById(R.id.et_car_info_frame_num);
        mIvEngineQuestion = (ImageView) findViewById(R.id.iv_car_info_engine_question);
        mIvFrameQuestion = (ImageView) findViewById(R.id.iv_car_info_frame_question);
        mBtnDeleteCar = (Button) findViewById(R.id.btn_car_info_delete_car);
        mTvInsuranceCompany = (TextView) findViewById(R.id.tv_car_info_insurance_companies);
        mTvProvinceAbr = (TextView) findViewById(R.id.tv_car_info_province_abr);
        mRlEngine = (LinearLayout) findViewById(R.id.ll_car_info_engine);
        mRlFrame = (LinearLayout) findViewById(R.id.ll_car_info_frame);
        mIvQuestionTip = (ImageView) findViewById(R.id.iv_car_info_question_tip);
        mLlCarLayout = (LinearLayout) findViewById(R.id.ll_car_info_layout);
        mViewDatePicker = findViewById(R.id.view_date_picker);
        mTextDatePicker = (TextView) findViewById(R.id.text_date_picker);


        // Gives focus to the province row so none of the EditTexts takes the initial focus when
        // the screen opens.
        mLlProvince.setFocusable(true);
        mLlProvince.setFocusableInTouchMode(true);
        mLlProvince.requestFocus();

        //********监听****************************************
        mLlProvince.setOnClickListener(this);
        mRlCarInfo.setOnClickListener(this);
        mRlCarInfoCity.setOnClickListener(this);
        mRlInsuranceCompany.setOnClickListener(this);
        mBtnDeleteCar.setOnClickListener(this);
        mIvQuestionTip.setOnClickListener(this);
        mIvEngineQuestion.setOnClickListener(this);
        mIvFrameQuestion.setOnClickListener(this);
        mViewDatePicker.setOnClickListener(this);
        //********输入框监听*****************************
        mEtPlateNum.addTextChangedListener(new TextWatcherForThis(mEtPlateNum));
        mEtEngineNum.addTextChangedListener(new TextWatcherForThis(mEtEngineNum));
        mEtFrameNum.addTextChangedListener(new TextWatcherForThis(mEtFrameNum));

        //***********判断Activity界面显示（添加车辆或者车辆信息）*****************
        if (mTypeAddDel.equalsIgnoreCase("carport_add")) {
            mBtnDeleteCar.setVisibility(View.GONE);
            setTitle(getString(R.string.text_add_car_title));
            mLlCarLayout.setVisibility(View.GONE);
            mRlEngine.setVisibility(View.GONE);
            mRlFrame.setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.text_car_info_title));
            mBtnDeleteCar.setVisibility(View.VISIBLE);
            if (mCarPortInfo != null) {
                //添加车型
                mTvCarInfo.setText(mCarPortInfo.getCarName());
                //添加城市
                mTvCarInfoCity.setText(mCarPortInfo.getCityName());
                //添加省份
                mTvProvinceAbr.setText(mCarPortInfo.getCityAbr());
                //添加车牌号
                mEtPlateNum.setText(mCarPortInfo.getCarNumber());
                //添加车架号和发动机号
                mEtEngineNum.setText(mCarPortInfo.getEngineNumber());
                mEtFrameNum.setText(mCarPortInfo.getFrameNumber());
                //添加保险公司
                mTvInsuranceCompany.setText(mCarPortInfo.getInsuranceCompay());
                //添加车架号和发动机号长度调整
                enginFrameShow();

                //添加购买时间
                mTextDatePicker.setText(mCarPortInfo.getBoughtDate());
                // A record without a city hides the city-dependent layout, just as add mode does.
                if (TextUtils.isEmpty(mCarPortInfo.getCityName()))
                    mLlCarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //*************省份简称选择
        if (v == mLlProvince) {
            ShortNamePicker fragmentCarInfoChoice = new ShortNamePicker();
            fragmentCarInfoChoice.setListener(this);
            fragmentCarInfoChoice.show(getSupportFragmentManager(), ShortNamePicker.TAG);
        }
        //*************跳转车型选择*********************************
        else if (v == mRlCarInfo) {
            // Retargets this activity's own launching Intent, so its extras, such as the action,
            // record and position, travel to the car library screen. The reply is handled under
            // this request code in onActivityResult.
            getIntent().setClass(this, ActivityCarLibrary.class);
            startActivityForResult(getIntent(), Constants.CODE.REQUEST_CODE_CARPORT_TO_CARLIBRARY);
        }
        //*************进入保险公司page****************************
        else if (v == mRlInsuranceCompany) {
            // Same reuse of the launching Intent as the car model branch. The reply carries the
            // insurance company name and phone.
            getIntent().setClass(this, ActivityInsuranceCompany.class);
            startActivityForResult(getIntent(), Constants.CODE.REQUEST_CODE_CARINFO_TO_INSURANCE);
        }
        //*************定位车辆所在城市****************************
        else if (v == mRlCarInfoCity) {
            // A fresh Intent with no extras. The reply supplies cityName, cityId and provinceName.
            Intent intent = new Intent(this, ActivityChooseCity.class);
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_CARINFO_TO_CHOOSE_CITY);
        }
        //*************删除车辆*************************************
        else if (v == mBtnDeleteCar) {
            // Confirming deletes the record from the database, then returns RESULT_OK with the
            // save flag and position but without the record. The cancel button's listener does
            // nothing beyond the dialog closing.
            AlertDialog deleteDialog = ComponentUtils.createAlertDialog(this, null, getString(R.string.text_car_info_delete_tip),
                    getString(R.string.text_sure), getString(R.string.text_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //在数据库删除该车辆
                            CarPortDbController db = new CarPortDbController();
                            db.delete(mCarPortInfo);
                            //返回数据到请点管理
                            Intent intent = new Intent();
                            intent.putExtra("carport_info_save", true);
                            intent.putExtra("carport_info_position", mPosition);
                            setResult(RESULT_OK, intent);
                            // This call goes through the finish override below, so it only hides
                            // the tip image if that image is showing.
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null);
            deleteDialog.show();
        }
        //******************发动机号问号点击事件******************
        else if (v == mIvEngineQuestion) {
            // The engine and frame icons share one tip ImageView and only swap its image. Tapping
            // the tip, or calling finish, hides it again.
            mIvQuestionTip.setImageResource(R.drawable.image_car_engine_tip);
            mIvQuestionTip.setVisibility(View.VISIBLE);
        }
        //*******************车架号问号问题****************************
        else if (v == mIvFrameQuestion) {
            mIvQuestionTip.setImageResource(R.drawable.image_car_frame_tip);
            mIvQuestionTip.setVisibility(View.VISIBLE);
        }
        //*******************掩藏提示图******************************
        else if (v == mIvQuestionTip) {
            mIvQuestionTip.setVisibility(View.GONE);
        }
        else if (v == mViewDatePicker) {
            showDatePicker();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a save item that is always shown in the action bar. onOptionsItemSelected handles
        // it by its id.
        super.onCreateOptionsMenu(menu);

        // add the save item to the action bar
        MenuItem collectItem = menu.add(Menu.NONE, R.id.car_info_save, Menu.NONE, R.string.text_save);
        collectItem.setIcon(R.drawable.image_save);
        MenuItemCompat.setShowAsAction(collectItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * 保存时方法调用,将用用户输入的值保存到数据库
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button leaves at once only when nothing has changed. Otherwise it asks
                // first, as the back key does.
                if (!isContentUnchanged()) {
                    showExitDialog();
                } else {
                    finish();
                }
                isHandled = true;
                break;
            case R.id.car_info_save:
                //保存车辆信息
                MobclickAgent.onEvent(this, "xiugaicheliang");
                // Validation order is: a car model is required; a non-empty plate must have at
                // least 6 characters, so "AB12" is rejected while an empty plate is allowed; and a
                // non-empty date must parse and not lie in the future. The first failing check
                // shows a toast and keeps the screen open.
                String carNumStr = mEtPlateNum.getText().toString();
                //判断是否添加车型
                if (mTvCarInfo.getText().toString().equalsIgnoreCase("")) {
                    WidgetUtils.toast(this, getString(R.string.text_car_info_add_car_tip), Toast.LENGTH_SHORT);
                }
                //判断当车牌号长度不够时
                else if (!TextUtils.isEmpty(carNumStr) && carNumStr.length() < 6 ) {
                    WidgetUtils.toast(this, getString(R.string.text_car_info_add_car_number_tip), Toast.LENGTH_SHORT);
                } else if (isValidDate() == false && !TextUtils.isEmpty(mTextDatePicker.getText().toString())){
                    WidgetUtils.toast(this, R.string.label_enter_correct_date);
                } else {
                    CarPortDbController db = new CarPortDbController();
                    //***********增加车辆********************
                    if (mTypeAddDel.equalsIgnoreCase("carport_add")) {
                        // Add mode scans every stored car and rejects the save when prefix plus
                        // plate equals the input case-insensitively. The check is skipped when
                        // either plate is empty, so several cars without plates can coexist.
                        ArrayList<CarPortSet.CarPortInfo> carPorts = db.queryByClause(null, null);
                        if (carPorts != null && carPorts.size() > 0) {
                            for (CarPortSet.CarPortInfo port : carPorts) {
                                String inputHasCarNum = mTvProvinceAbr.getText().toString() + mEtPlateNum.getText().toString();
                                String portHasCarNum = port.getCityAbr() + port.getCarNumber();
                                if (portHasCarNum.equalsIgnoreCase(inputHasCarNum) && !TextUtils.isEmpty(port.getCarNumber()) && !TextUtils.isEmpty(mEtPlateNum.getText().toString())) {
                                    //如果输入的车牌号和已经添加的车牌号相同，则提示已经添加
                                    WidgetUtils.toast(this, this.getString(R.string.text_car_info_add_already_tip), Toast.LENGTH_SHORT);
                                    return true;
                                }
                            }
                        }
                        // The order matters: the form values must be copied into the record before
                        // the insurance total is computed from that record, and the status is
                        // decided from the updated record.
                        setInfoToCar();
                        //重新计算保险总价
                        getInsuranceTotal();
                        //状态
                        if (CarportAdapter.isValid(mCarPortInfo)) {
                            mCarPortInfo.setIllegalStatus(CarPortSet.ILLEGAL_DEFUALT);
                        } else {
                            mCarPortInfo.setIllegalStatus(CarPortSet.ILLEGAL_INFO_ABSENT);
                        }
                        //数据库添加车辆
                        db.insert(mCarPortInfo);

                    } else {
                        // Edit mode queries the database only when the plate is non-empty, passing
                        // this record's id with the prefix and plate. A match with a different id
                        // blocks the save as a duplicate.
                        String carCityName=mTvProvinceAbr.getText().toString();
                        CarPortSet.CarPortInfo port = null;
                        if(!TextUtils.isEmpty(carNumStr)){
                            port = db.contains(mCarPortInfo.getId(), carCityName, carNumStr);
                        }
                        if (port != null && port.getId()!=mCarPortInfo.getId()) {
                            //如果输入的车牌号和已经添加的车牌号相同，则提示已经添加
                            WidgetUtils.toast(this, this.getString(R.string.text_car_info_add_already_tip), Toast.LENGTH_SHORT);
                            return true;
                        }
                        setInfoToCar();
                        //重新计算保险总价
                        getInsuranceTotal();
                        //判断车牌号是否修改
                        if (!mCarNumAndAbr.equalsIgnoreCase(mCarPortInfo.getCityAbr() + mCarPortInfo.getCarNumber())) {
                            mCarPortInfo.setTotalMark(0);
                            mCarPortInfo.setTotalPaid(0);
                            //状态
                            if (CarportAdapter.isValid(mCarPortInfo)) {
                                mCarPortInfo.setIllegalStatus(CarPortSet.ILLEGAL_DEFUALT);
                            } else {
                                mCarPortInfo.setIllegalStatus(CarPortSet.ILLEGAL_INFO_ABSENT);
                            }
                        }
                        //更新
                        db.update(mCarPortInfo);
                    }


                    // Both add and edit return the updated record, the save flag and the original
                    // position with RESULT_OK, then close through the finish override.
                    Intent intent = new Intent();
                    intent.putExtra("carport_info", mCarPortInfo);
                    intent.putExtra("carport_info_save", true);
                    intent.putExtra("carport_info_position", mPosition);
                    setResult(RESULT_OK, intent);
                    finish();

                }

                isHandled = true;
                break;

            default:
                // Items this screen does not own fall through to the base class's handling.
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    /**
     * Returns true only when the text parses as year-month-day and is not later than now. Because
     * the parsed value falls at midnight, today's date gives a distance of 0 or less and counts as
     * valid. Unparsable text leaves the flag false.
     */
    private boolean isValidDate() {
        boolean flag = false;
        try {
            // SimpleDateFormat is lenient by default, so the unpadded month and day that onDateSet
            // writes still parse against this pattern.
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            Date dateToPars = format.parse(mTextDatePicker.getText().toString());
            Date dateNow=new Date(System.currentTimeMillis());
            long distance = dateToPars.getTime() - dateNow.getTime();
            if (distance > 0) {
                flag=false;
            } else {
                flag=true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /***************************************
     *  添加车辆信息进数据进去
     ***************************************/
    private void setInfoToCar() {
        mCarPortInfo.setCarNumber(mEtPlateNum.getText().toString());
        // A stored length of 0 means the city needs no engine or frame number, so an empty string
        // is saved whatever the field contains.
        mCarPortInfo.setEngineNumber(mCarPortInfo.getEngineNumberLen() == 0 ? "" : mEtEngineNum.getText().toString());
        mCarPortInfo.setFrameNumber(mCarPortInfo.getFrameNumberLen() == 0 ? "" : mEtFrameNum.getText().toString());
        mCarPortInfo.setCityAbr(mTvProvinceAbr.getText().toString());
        mCarPortInfo.setInsuranceCompay(mTvInsuranceCompany.getText().toString());
        // The purchase date is stored exactly as displayed, including empty text.
        mCarPortInfo.setBoughtDate(mTextDatePicker.getText().toString());
    }

    /*********************************
     * 获得所有保险的总价
     *********************************/
    private void getInsuranceTotal() {
        // Builds the insurance items for the current record and sums the prices of the selected
        // ones only.
        List<InsuranceCalculateInfo> infos = InsuranceCalculateUtils.initDisplayDatas(this, mCarPortInfo);
        double total = 0;
        for (InsuranceCalculateInfo home : infos) {
            if (home.isSelected()) {
                total += home.getPrice();
            }
        }
        // Rounds half up to a whole number before formatting, so a sum of 1234.5 becomes 1235 and
        // 1234.4 becomes 1234.
        BigDecimal bg = new BigDecimal(total);
        String roundInt = InsuranceCalculateUtils.dealWithPrice(bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        mCarPortInfo.setInsuranceTotalPrice(roundInt);
    }

    /*****************
     * data--->cityName <br>
     * data--->provinceName <br/>
     * data--->cityId <br/>
     * 添加城市有关 ，选择型号，选择保险公司<br>
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A null data Intent is the only case treated as "nothing
        // chosen".
        super.onActivityResult(requestCode, resultCode, data);
        //************定位车辆所在城市成功****************
        if (requestCode == Constants.CODE.REQUEST_CODE_CARINFO_TO_CHOOSE_CITY) {
            if (data != null) {
                mTvCarInfoCity.setText(data.getStringExtra("cityName"));
                // Defaults to 0 when the reply carries no cityId.
                mCarPortInfo.setCityId(data.getIntExtra("cityId", 0));
                mCarPortInfo.setCityName(data.getStringExtra("cityName"));
                //根据省份和城市名查询车架号和发动机号长度
                engineFrameShow(data.getStringExtra("provinceName"), data.getStringExtra("cityName"));
            }
        }
        //*****************选择车型成功***********************
        else if (requestCode == Constants.CODE.REQUEST_CODE_CARPORT_TO_CARLIBRARY) {
            if (data != null) {
                // The car id arrives as a string and is parsed to a long. Picking a different car
                // clears the stored local series image, while re-picking the same car keeps it.
                if (Long.valueOf(data.getStringExtra("carport_car_id")).longValue() != mCarPortInfo.getCarId()) {
                    //if user change car,last time car image shoule be removed
                    mCarPortInfo.setSeriesImageLocal("");
                }
                mTvCarInfo.setText(data.getStringExtra("carport_car_name"));
                mCarPortInfo.setCarId(Long.valueOf(data.getStringExtra("carport_car_id")));
                mCarPortInfo.setCarName(data.getStringExtra("carport_car_name"));
                mCarPortInfo.setSeriesId(data.getLongExtra("carport_series_id", 0));
                mCarPortInfo.setSeriesName(data.getStringExtra("carport_series_name"));
                mCarPortInfo.setSeriesImage(data.getStringExtra("carport_series_image_url"));
                if (data.getStringExtra("carport_series_club_id").equalsIgnoreCase("109")) {
                }
                mCarPortInfo.setSeriesClubId(data.getStringExtra("carport_series_club_id"));
                mCarPortInfo.setSeriesClubName(data.getStringExtra("carport_series_club_name"));
                // The car country defaults to 1 when the reply carries no value.
                mCarPortInfo.setCarCountry(data.getIntExtra("carport_car_made_in_china", 1));
                String carPrice = data.getStringExtra("carport_car_guide_price");
                int result = 0;
                // The guide price is read only when it ends with the ten-thousand suffix. For
                // example, "12.5" plus that suffix becomes 125000, and any other form leaves the
                // price at 0.
                if (carPrice.endsWith("万")) {
                    result = Math.round(Float.valueOf(carPrice.replace("万", ""))*10000);
                }
                mCarPortInfo.setCarPrice(result);
                // A price of 0 marks the car as having no price and resets the duty, people and
                // scratch levels. Any priced car sets all four values to 1.
                if(result==0){
                    mCarPortInfo.setCarDutyLevel(-1);
                    mCarPortInfo.setCarPeopleNum(0);
                    mCarPortInfo.setCarScratchLevel(-1);
                    mCarPortInfo.setIsCarWithPrice(0);
                }else{
                    mCarPortInfo.setCarDutyLevel(1);
                    mCarPortInfo.setCarPeopleNum(1);
                    mCarPortInfo.setCarScratchLevel(1);
                    mCarPortInfo.setIsCarWithPrice(1);
                }
                // Fewer than 6 seats gives level 0, so a 5-seat car is 0 and a 7-seat car is 1.
                // The seat count defaults to 0 when absent.
                int chairNum = data.getIntExtra("carport_car_chair_num", 0);
                if(chairNum<6)
                    mCarPortInfo.setCarChairNumLevel(0);
                else
                    mCarPortInfo.setCarChairNumLevel(1);
            }
        }
        //************选择保险公司成功***********************
        else if (requestCode == Constants.CODE.REQUEST_CODE_CARINFO_TO_INSURANCE) {
            if (data != null) {
                // Only the phone goes into the record here. The company name is shown in the view
                // and copied into the record by setInfoToCar on save.
                mCarPortInfo.setInsuranceCompayTel(data.getStringExtra("insurance_tel"));
                mTvInsuranceCompany.setText(data.getStringExtra("insurance_name"));
            }
        }
    }

    /**
     * Looks up the length rule for the chosen province and city and stores the query ids in the
     * record. If either length is -1, both rows are shown with generic hints and 99 is stored,
     * which enginFrameShow later treats as "generic hint".
     */
    private void engineFrameShow(String proName, String cityName) {
        //显示没有可以选择车架号的根据省份，城市名判断
        EngineFrameQueryController controller = new EngineFrameQueryController();
        EngineFrameQuerySetSubstance.EngineFrameQueryInfo info = controller.queryObjectByName(proName, cityName);
        mCarPortInfo.setCityIdForQuery(info.getCityId());
        mCarPortInfo.setProvinceIdForQuery(info.getProvinceId());
        // Reveals the layout that add mode, or a record without a city, kept hidden.
        mLlCarLayout.setVisibility(View.VISIBLE);
        if (info.getCarCodeLen() != -1 && info.getCarEngineLen() != -1) {
            //进行长度查询
            mCarPortInfo.setEngineNumberLen(info.getCarEngineLen());
            mCarPortInfo.setFrameNumberLen(info.getCarCodeLen());
            enginFrameShow();
        } else {
            //显示所有
            mRlFrame.setVisibility(View.VISIBLE);
            mEtFrameNum.setHint(getString(R.string.text_car_info_frame_hint));
            mRlEngine.setVisibility(View.VISIBLE);
            mEtEngineNum.setHint(getString(R.string.text_car_info_engine_hint));
            mCarPortInfo.setEngineNumberLen(99);
            mCarPortInfo.setFrameNumberLen(99);
        }
    }

    /**
     * Length 0 hides the row, 99 shows the generic hint, and any other value shows a hint built
     * from that length. A 0 frame length clears the stored frame number, and a 0 engine length
     * clears the stored engine number.
     */
    private void enginFrameShow() {
        if (mCarPortInfo.getFrameNumberLen() == 0) {
            mRlFrame.setVisibility(View.GONE);
            mCarPortInfo.setFrameNumber("");
        } else if (mCarPortInfo.getFrameNumberLen() == 99) {
            mRlFrame.setVisibility(View.VISIBLE);
            mEtFrameNum.setHint(getString(R.string.text_car_info_frame_hint));
        } else {
            mRlFrame.setVisibility(View.VISIBLE);
            mEtFrameNum.setHint(getString(R.string.text_car_info_frame_hint1, mCarPortInfo.getFrameNumberLen()));

        }
        if (mCarPortInfo.getEngineNumberLen() == 0) {
            mRlEngine.setVisibility(View.GONE);
            mCarPortInfo.setEngineNumber("");
        } else if (mCarPortInfo.getEngineNumberLen() == 99) {
            mRlEngine.setVisibility(View.VISIBLE);
            mEtEngineNum.setHint(getString(R.string.text_car_info_engine_hint));
        } else {
            mRlEngine.setVisibility(View.VISIBLE);
            mEtEngineNum.setHint(getString(R.string.text_car_info_engine_hint1, mCarPortInfo.getEngineNumberLen()));

        }
    }

    @Override
    public void chooseProvinceAbrSucceed(String carNumberAbr) {
        Logger.d(TAG, "省份简称：" + carNumberAbr);
        if (mCarPortInfo != null) {
            mCarPortInfo.setCityAbr(carNumberAbr);
            mTvProvinceAbr.setText(carNumberAbr);
        }
    }

    /**
     * Returns true if any character matches CommonUtils.regStrLower. The one-character branch
     * checks the same thing as the loop. An empty string skips the loop and returns false, so
     * chars[0] is read only when exactly one character exists.
     */
    private boolean hasLower(String str) {
        char[] chars = str.toCharArray();
        if (chars.length != 1) {
            for (int i = 0; i < chars.length; i++) {
                String strTemp = Character.toString(chars[i]);
                if (CommonUtils.regStrLower(strTemp)) {
                    return true;
                }
            }
        } else {
            String strTemp = String.valueOf(chars[0]);
            if (CommonUtils.regStrLower(strTemp)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the first character that CommonUtils.regStr rejects, as a string, or null when all
     * are accepted. An empty string yields null.
     */
    private String hasInvalid(String str) {
        char[] chars = str.toCharArray();
        if (chars.length != 1) {
            for (int i = 0; i < chars.length; i++) {
                String strTemp = Character.toString(chars[i]);
                if (!CommonUtils.regStr(strTemp)) {
                    return strTemp;
                }
            }
        } else {
            String strTemp = String.valueOf(chars[0]);
            if (!CommonUtils.regStr(strTemp)) {
                return strTemp;
            }
        }
        return null;
    }

    /***
     * 提示图显示时先掩藏提示图，否则关闭页面
     */
    @Override
    public void finish() {
        // Every finish call in this class, including those after save, delete and the exit dialog,
        // first hides a visible tip image instead of closing the screen.
        if (mIvQuestionTip.getVisibility() == View.VISIBLE) {
            mIvQuestionTip.setVisibility(View.GONE);
        } else {
            super.finish();
        }
    }

    /**
     * 按下返回键，提示是否放弃编辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandledKey = false;
        // The dialog is shown only for the back key when the content has changed. Any other case
        // goes to the base implementation.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isContentUnchanged()) {
            //提示退出
            showExitDialog();
            isHandledKey = true;
        } else {
            isHandledKey = super.onKeyDown(keyCode, event);
        }

        return isHandledKey;
    }

    private boolean isContentUnchanged() {
        boolean unchanged = true;
        if (mTypeAddDel.equalsIgnoreCase("carport_add")) {
            // Add mode treats the form as unchanged when the car model, city, insurance company
            // and date are all empty. Plate, prefix, engine and frame text are not part of this
            // check.
            unchanged = compare("", mTvCarInfo) && compare("", mTvCarInfoCity) && compare("", mTvInsuranceCompany) && compare("", mTextDatePicker);
        } else if (mTypeAddDel.equalsIgnoreCase("carport_info") && mCarPortInfo != null) {
            // Edit mode compares each view with the value captured in initData. Engine and frame
            // go through the two-view overload, which respects the stored lengths.
            unchanged = compare(mCarName, mTvCarInfo) && compare(mCityName, mTvCarInfoCity) && compare(mCarNumber, mEtPlateNum) && compare(mCityAbr, mTvProvinceAbr) && compare(mEtEngineNum, mEtFrameNum) && compare(mInsuranceCompany, mTvInsuranceCompany) && compare(mDateStr,mTextDatePicker);
        } else {
            unchanged = false;
        }
        return unchanged;
    }

    /**
     * The parameter names shadow the fields of the same names, so the views passed in are the ones
     * compared. An engine length of 0 checks only the frame, a frame length of 0 checks only the
     * engine, and otherwise both are checked.
     */
    private boolean compare(TextView mEtEngineNum, TextView mEtFrameNum) {
        return mCarPortInfo.getEngineNumberLen() == 0 ? compare(mFrameNumber, mEtFrameNum) : mCarPortInfo.getFrameNumberLen() == 0 ? compare(mEngineNumber, mEtEngineNum) : compare(mFrameNumber, mEtFrameNum) && compare(mEngineNumber, mEtEngineNum);
    }

    /**
     * A null or empty captured value counts as "", and the view text is trimmed and compared
     * ignoring case. For example, a null value and a field holding "  " are equal, as are "abc"
     * and "ABC".
     */
    private boolean compare(String str, TextView et) {
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return str.equalsIgnoreCase(et.getText().toString().trim());
    }

    /**
     * dialog弹出提示，是否退出编辑
     */
    private void showExitDialog() {
        // Exit cancels the dialog and then calls finish. Continue editing only cancels it, and the
        // cancel listener does nothing.
        AlertDialog dialog = ComponentUtils.createAlertDialog(this, null, getString(R.string.text_car_dialog_msg), getString(R.string.text_car_exit), getString(R.string.text_car_edit_continue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Normalizes its EditText after each change by removing characters rejected by regStr and
     * upper-casing anything regStrLower flags.
     */
    class TextWatcherForThis extends SimpleTextWatcherAdapter {
        private EditText mEdit;

        public TextWatcherForThis(EditText edittext) {
            mEdit = edittext;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (null != mEdit) {
                boolean needChange = false;
                String str = s.toString();
                // Each pass removes every occurrence of the first rejected character, and passes
                // repeat until none is left. For example, if "-" and " " are rejected, "a-b c"
                // becomes "ab c" and then "abc".
                while (hasInvalid(str)!=null){
                    String strReplace = hasInvalid(str);
                    str = str.replace(strReplace, "");
                    needChange = true;
                }
                // Upper-cases the whole string once lowercase is found, so "abc" becomes "ABC".
                while(hasLower(str)){
                    str = str.toUpperCase();
                    needChange = true;
                }
                // Text is rewritten only when something changed. setText fires this watcher again,
                // and that second pass finds nothing to change, which stops the repeat.
                if(needChange){
                    mEdit.setText(str);
                    // Moves the caret to the end, since replacing the text would otherwise reset
                    // it.
                    mEdit.setSelection(str.length());
                }
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Writes year-month-day without zero padding. Month gets 1 added because the picker's
        // months start at 0.
        mTextDatePicker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    private void showDatePicker() {
        // Opens a new picker only when none exists or the previous one is no longer showing.
        if (mDatePicker == null || !mDatePicker.isShowing()) {
            String date = mTextDatePicker.getText().toString();
            if (TextUtils.isEmpty(date)) {
                mDatePicker = new DatePickerFragment();
            } else {
                // Precondition: non-empty text must have three numeric parts separated by dashes.
                // The month part is reduced by 1 to match the picker's zero-based months.
                String s[] = date.split("-");
                mDatePicker = new DatePickerFragment(Integer.parseInt(s[0]), Integer.parseInt(s[1]) - 1, Integer.parseInt(s[2]));
            }
            mDatePicker.setOnDateSetListener(this);
            mDatePicker.show(getSupportFragmentManager(), DatePickerFragment.TAG);
        }
    }

}
