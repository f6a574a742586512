/*
 * Shows a car port's insurance summary (total price, insurer and insurance date) and lets the user
 * edit each part. onCreate takes the CarPortInfo from the launching intent, and initView binds the
 * three rows before initData fills their text. The price row opens the calculator screen, the
 * company row opens the company picker, and the date row opens a date picker that refuses days
 * after today. Edits are held in fields and written to the database only in finish, and only when
 * they differ from the CarPortInfo.
 */
package com.dorrorel.kc.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet.CarPortInfo;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.ComponentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保险综合信息的Activity 包括 保险概览  保险公司和有效期 有效期选择器 分别显示
 */
public class ActivityInsuranceOverview extends BasicSwipeBackActionBarActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener,DialogInterface.OnDismissListener {
    public static final String TAG = ActivityInsuranceOverview.class
            .getSimpleName();
    private RelativeLayout mRlOverview;
    private RelativeLayout mRlCompany;
    private RelativeLayout mRlDate;
    private TextView mTvOverview;
    private TextView mTvCompany;
    private TextView mTvDate;
    private DatePickerDialog datePickerDialog;
    private CarPortInfo mCarPortInfo;
    private CarPortDbController mDbController;
    private String mInsuranceCompanyTel;
    private String mInsuranceCompany;
    private Integer mYear;
    private String mInsuranceDate;
    private Integer mMonth;
    private Integer mDay;
    private String mInsuranceTotalPrice;
    private boolean mIsReopen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.text_title_insurance_overview);
        setContentView(R.layout.activity_insurance_overview);
        // Must run after setContentView, since initView looks up views from that layout; initData
        // tolerates a missing extra.
        mCarPortInfo = (CarPortInfo) getIntent().getSerializableExtra("carport_info");
        initView();
    }

    private void initData(){
        if(mCarPortInfo != null) {
            // Shown only when the car price is non-zero, though the text shows the insurance
            // total.
            if (mCarPortInfo.getCarPrice()!= 0) {
                String priceStr = String.format(getString(R.string.text_price_mask_calculator),
                        mCarPortInfo.getInsuranceTotalPrice());
                // Every character but the last gets the first color and the last gets the second,
                // so a 6-character string colors indexes 0 to 4 one way and index 5 the other.
                SpannableStringBuilder builder = new SpannableStringBuilder(priceStr);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_3ba1d9));
                builder.setSpan(colorSpan, 0, priceStr.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_454545));
                builder.setSpan(colorSpan, priceStr.length()-1, priceStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mTvOverview.setText(builder);
            }else{
                mTvOverview.setText("");
            }

            // A null or empty company falls back to the placeholder prompt string.
            if (mCarPortInfo.getInsuranceCompay() != null && !mCarPortInfo.getInsuranceCompay().equalsIgnoreCase("")) {
                mTvCompany.setText(getString(R.string
                        .text_insurance_overview_company, mCarPortInfo.getInsuranceCompay()));
            } else {
                mTvCompany.setText(getString(R.string.text_carport_insurance_company));
            }
                mTvDate.setText(mCarPortInfo.getInsuranceDate());
            // This price is a snapshot that finish compares against to decide whether to save.
            mInsuranceTotalPrice = mCarPortInfo.getInsuranceTotalPrice();
            mInsuranceCompanyTel = mCarPortInfo.getInsuranceCompayTel();
            mInsuranceCompany = mCarPortInfo.getInsuranceCompay();

        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mRlOverview = (RelativeLayout ) findViewById(R.id.rl_insurance_overview_price);
        mRlCompany = (RelativeLayout ) findViewById(R.id.rl_insurance_overview_company);
        mRlDate = (RelativeLayout ) findViewById(R.id.rl_insurance_overview_date);
        mTvOverview = (TextView) findViewById(R.id.tv_insurance_overview_price);
        mTvCompany = (TextView) findViewById(R.id.tv_insurance_overview_company);
        mTvDate = (TextView)findViewById(R.id.tv_insurance_overview_date);
        mRlOverview.setOnClickListener(this);
        mRlCompany.setOnClickListener(this);
        mRlDate.setOnClickListener(this);
        initData();
        // Today's date is split at the first and last hyphen of the "yyyy-MM-dd" text; a month
        // part of "03" becomes mMonth 3, which is 1-based.
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String mCurrentDate = sdf.format(dt);
        mYear = Integer.valueOf(mCurrentDate.substring(0, mCurrentDate.indexOf("-")));
        mMonth = Integer.valueOf(mCurrentDate.substring(mCurrentDate.indexOf("-")+1, mCurrentDate.lastIndexOf("-")));
        mDay = Integer.valueOf(mCurrentDate.substring(mCurrentDate.lastIndexOf("-")+1, mCurrentDate.length()));
        // DatePickerDialog takes a 0-based month, hence mMonth-1; this activity receives
        // onDateSet.
        datePickerDialog = new DatePickerDialog(this, this, mYear, mMonth-1, mDay);
        // The dismiss callback is what reopens the picker after a rejected date.
        datePickerDialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mRlOverview) {
            Intent intent = new Intent(this, ActivityInsuranceCalculate.class);
            intent.putExtra("carport_info", mCarPortInfo);
            startActivityForResult(intent, Constants.CODE.REQUEST_CODE_INSURANCE_OVERVIEW_TO_INSURANCE_CALCULATE);
        } else if (v == mRlCompany) {
            // Reuses the launching intent, so its extras, including carport_info, reach the
            // company screen.
            getIntent().setClass(this,ActivityInsuranceCompany.class);
            startActivityForResult(getIntent(), Constants.CODE.REQUEST_CODE_INSURANCE_OVERVIEW_TO_INSURANCE);
        } else if ( v == mRlDate) {
            // Guards against calling show on a dialog that is already visible.
            if (datePickerDialog != null && !datePickerDialog.isShowing()) {
                datePickerDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE.REQUEST_CODE_INSURANCE_OVERVIEW_TO_INSURANCE) {
            if (data != null) {
                // Held in fields only; nothing is stored until finish.
                mInsuranceCompany = data.getStringExtra("insurance_name");
                mInsuranceCompanyTel = data.getStringExtra("insurance_tel");
                mTvCompany.setText(getString(R.string.text_insurance_overview_company, data.getStringExtra("insurance_name")));
            }
        } else if (requestCode == Constants.CODE.REQUEST_CODE_INSURANCE_OVERVIEW_TO_INSURANCE_CALCULATE) {
            if (data != null) {
                // The calculator returns a whole CarPortInfo; initData redraws the rows and takes
                // a new price snapshot.
                mCarPortInfo = (CarPortInfo) data.getSerializableExtra("carport_info");
                initData();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through the overridden finish, so the home button saves like back does.
                finish();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Dates later than today only set mIsReopen and leave the shown date as it was. With
        // mMonth 5 in the same year, picking June gives monthOfYear 5, and 5+1 > 5 flags a reopen.
        // Today itself is accepted.
        if (year > mYear) {
            mIsReopen = true;
        } else if (year == mYear) {
            if (monthOfYear +1> mMonth) {
                mIsReopen = true;
            } else if (monthOfYear +1 == mMonth) {
                if (dayOfMonth > mDay) {
                    mIsReopen = true;
                } else {
                    // The parts are not zero-padded, so March 7 is written as year-3-7.
                    mInsuranceDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    mTvDate.setText(mInsuranceDate);
                }
            }else{
                mInsuranceDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                mTvDate.setText(mInsuranceDate);
            }
        }else{
            mInsuranceDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            mTvDate.setText(mInsuranceDate);
        }
    }

    @Override
    public void finish() {
        if (mDbController == null) {
            mDbController = new CarPortDbController();
        }
        Intent intent = new Intent();
        // The date comes from the TextView, so an unchanged date is the one initData displayed.
        mInsuranceDate = mTvDate.getText().toString();
        // A save happens if any stored company, tel or date is null, or if any of the company,
        // tel, date or total price differs. The comparisons ignore case, and the price is compared
        // with the snapshot taken in initData.
        if (mCarPortInfo.getInsuranceCompay() == null || mCarPortInfo.getInsuranceCompayTel() == null
                || mCarPortInfo.getInsuranceDate() == null
                || !mCarPortInfo.getInsuranceCompay().equalsIgnoreCase(mInsuranceCompany)
                || !mCarPortInfo.getInsuranceCompayTel().equalsIgnoreCase(mInsuranceCompanyTel)
                || !mCarPortInfo.getInsuranceDate().equalsIgnoreCase(mInsuranceDate)
                || !mCarPortInfo.getInsuranceTotalPrice().equalsIgnoreCase(mInsuranceTotalPrice)){
            mCarPortInfo.setInsuranceCompay(mInsuranceCompany);
            mCarPortInfo.setInsuranceCompayTel(mInsuranceCompanyTel);
            mCarPortInfo.setInsuranceDate(mInsuranceDate);
            // The controller is created lazily on the first finish.
            mDbController.update(mCarPortInfo);
            intent.putExtra("carport_info_save", true);
        }
        // The result code is always RESULT_CANCELED, so callers learn of a save from the
        // carport_info_save extra instead.
        setResult(RESULT_CANCELED,intent);
        super.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog dismisses after onDateSet handles the chosen date. The flag is cleared once
        // the picker is reopened, so a later valid pick closes the picker normally, and the toast
        // explains the rejection.
        if (mIsReopen) {
            if (datePickerDialog != null) {
                datePickerDialog.show();
            }
            mIsReopen = false;
            ComponentUtils.showToast(ActivityInsuranceOverview.this,
                    getString(R.string.text_insurance_date_wrong_tip), Toast.LENGTH_SHORT);
        }
    }
}
