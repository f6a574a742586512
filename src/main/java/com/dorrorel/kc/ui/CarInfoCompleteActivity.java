/*
 * Lets the user complete or edit one car record and returns it to the caller. initData reads a
 * CarPortSet.CarPortInfo, its list position and a mode type from the launching intent, and
 * initDisplay shows them. Choosing a city from ActivityChooseCity looks up the required engine and
 * frame number lengths. Those lengths, kept in mCarPortInfo, decide row visibility and hints: 0
 * hides a row, 99 means the length is unknown, and other values appear in the hint. Text watchers
 * upper-case the typed numbers and cache them in the mStr fields that save and check read. save
 * validates, checks for duplicates, writes through CarPortDbController.update and finishes with
 * the record and position as the result.
 */
package com.dorrorel.kc.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.db.dao.impl.EngineFrameQueryController;
import com.dorrorel.kc.interfaces.InterfaceCarInfo;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.ShortNamePicker;
import com.dorrorel.kc.utils.DatePickerFragment;
import com.dorrorel.kc.utils.WidgetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarInfoCompleteActivity extends BasicSwipeBackActionBarActivity implements InterfaceCarInfo,
        DatePickerDialog.OnDateSetListener {
    /**
     * Mode values for ARGS_TYPE; only TYPE_BREAK_RULES_QUERY hides the purchase date row, so any
     * other value, including the -1 default, shows it.
     */
    public static final int TYPE_BREAK_RULES_QUERY = 1;
    public static final int TYPE_MAINTAIN = 2;
    public static final String ARGS_TYPE = "args_type";
    /**
     * Province abbreviation shown when the incoming record has none.
     */
    private static final String DEFAULT_SHORT_NAME = "京";

    @InjectView(R.id.text_city)
    protected TextView mTextCity;
    @InjectView(R.id.text_short_name)
    protected TextView mTextShortName;
    @InjectView(R.id.text_date_picker)
    protected TextView mTextDatePicker;
    @InjectView(R.id.edit_car_num)
    protected EditText mEditCarNum;
    @InjectView(R.id.edit_car_frame_num)
    protected EditText mEditCarFrameNum;
    @InjectView(R.id.edit_car_engine_num)
    protected EditText mEditCarEngineNum;
    @InjectView(R.id.view_car_engine)
    protected View mViewCarEngine;
    @InjectView(R.id.view_car_frame)
    protected View mViewCarFrame;
    @InjectView(R.id.view_date_picker)
    protected View mViewDatePicker;

    /**
     * Used both for the duplicate lookup and for storing the record in save.
     */
    private final CarPortDbController controller = new CarPortDbController();
    private DatePickerFragment mDatePicker;
    private ShortNamePicker mShortNamePicker;
    /**
     * Set only by the text watchers once the text is upper case; initDisplay's setText calls run
     * those watchers, so these start from the record's values.
     */
    private String mStrCarNum;
    private String mStrCarEngineNum;
    private String mStrCarFrameNum;
    private int mType;
    /**
     * Passed back unchanged in the result so the caller can tell which list entry was edited; -1
     * when the intent had none.
     */
    private int mPosition;
    private CarPortSet.CarPortInfo mCarPortInfo;
    private AlertDialog mWarningDialog;

    /**
     * Order matters: inject must precede any view access, and initData must fill mCarPortInfo
     * before initDisplay reads it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carinfo_complete);
        ButterKnife.inject(this);
        setTitle(R.string.text_carport_illegal_record);
        initData();
        initDisplay();
    }

    /**
     * On a city result the id (defaulting to -1), name and province are copied in. The province
     * and city names then drive the lookup of required engine and frame lengths.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case Constants.CODE.REQUEST_CODE_CARINFO_TO_CHOOSE_CITY:
            if (resultCode == RESULT_OK) {
                int cityId = data.getIntExtra("cityId", -1);
                String cityName = data.getStringExtra("cityName");
                String provinceName = data.getStringExtra("provinceName");
                mCarPortInfo.setCityId(cityId);
                mCarPortInfo.setCityName(cityName);
                mTextCity.setText(cityName);
                engineFrameShow(provinceName, cityName);
            }
            break;
        }
    }

    /**
     * The home button asks for confirmation only when check finds entered data; returning true
     * marks the press handled either way.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (check()) {
                showWarning();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.view_choose_city)
    public void chooseCity() {
        Intent intent = new Intent(this, ActivityChooseCity.class);
        startActivityForResult(intent, Constants.CODE.REQUEST_CODE_CARINFO_TO_CHOOSE_CITY);
    }

    @OnClick(R.id.view_choose_short_name)
    public void chooseShortName() {
        // Skips creating a second picker while one is showing; the chosen abbreviation comes back
        // through chooseProvinceAbrSucceed.
        if (mShortNamePicker == null || !mShortNamePicker.isShowing()) {
            mShortNamePicker = new ShortNamePicker();
            mShortNamePicker.setListener(this);
            mShortNamePicker.show(getSupportFragmentManager(), ShortNamePicker.TAG);
        }
    }

    @OnClick(R.id.view_date_picker)
    public void showDatePicker() {
        if (mDatePicker == null || !mDatePicker.isShowing()) {
            String date = mTextDatePicker.getText().toString();
            if (TextUtils.isEmpty(date)) {
                mDatePicker = new DatePickerFragment();
            } else {
                // The text is in the year-month-day form written by onDateSet. The month is
                // decremented because the picker counts months from zero, so a stored month 3
                // opens the picker at index 2.
                String[] split = date.split("-");
                mDatePicker = new DatePickerFragment(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1,
                        Integer.parseInt(split[2]));
            }

            mDatePicker.setOnDateSetListener(this);
            mDatePicker.show(getSupportFragmentManager(), DatePickerFragment.TAG);
        }
    }

    @OnClick(R.id.btn_save)
    public void save() {
        // Each check in turn shows a toast and returns without saving: missing date when shown,
        // missing city, short number, missing required engine or frame number, future date, then
        // duplicate.
        if (mViewDatePicker.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(mTextDatePicker.getText().toString())) {
            WidgetUtils.toast(this, R.string.text_choose_bought_date_hint);
            return;
        }

        if (TextUtils.isEmpty(mTextCity.getText().toString())) {
            WidgetUtils.toast(this, getString(R.string.text_car_info_add_city_tip), Toast.LENGTH_SHORT);
            return;
        }

        // Plate numbers under six characters are rejected, so five characters fail and six pass.
        if (mStrCarNum.length() < 6) {
            WidgetUtils.toast(this, getString(R.string.text_car_info_add_car_number_tip), Toast.LENGTH_SHORT);
            return;
        }

        if (mCarPortInfo.getEngineNumberLen() != 0 && TextUtils.isEmpty(mStrCarEngineNum)) {
            WidgetUtils.toast(this, getString(R.string.text_car_info_add_engine_tip), Toast.LENGTH_SHORT);
            return;
        }

        if (mCarPortInfo.getFrameNumberLen() != 0 && TextUtils.isEmpty(mStrCarFrameNum)) {
            WidgetUtils.toast(this, getString(R.string.text_car_info_add_frame_tip), Toast.LENGTH_SHORT);
            return;
        }

        // isValidDate is true for a date not after now, so this rejects a future purchase date.
        if (mViewDatePicker.getVisibility() == View.VISIBLE && !isValidDate()
                && !TextUtils.isEmpty(mTextDatePicker.getText().toString())) {
            WidgetUtils.toast(this, R.string.label_enter_correct_date);
            return;
        }

        // Looks up a record with this abbreviation and number. A match whose id equals the current
        // record is the record itself, so only a match with a different id counts as a duplicate.
        CarPortSet.CarPortInfo info = controller.contains(mCarPortInfo.getId(), mTextShortName.getText().toString(),
                mEditCarNum.getText().toString());
        if (info != null && info.getId() != mCarPortInfo.getId()) {
            WidgetUtils.toast(this, getString(R.string.text_car_info_add_already_tip), Toast.LENGTH_SHORT);
            return;
        }

        mCarPortInfo.setCityAbr(mTextShortName.getText().toString());
        mCarPortInfo.setCarNumber(mStrCarNum);
        // For a row hidden by a zero length, an empty string is stored instead of any text cached
        // earlier.
        mCarPortInfo.setEngineNumber(mCarPortInfo.getEngineNumberLen() == 0 ? "" : mStrCarEngineNum);
        mCarPortInfo.setFrameNumber(mCarPortInfo.getFrameNumberLen() == 0 ? "" : mStrCarFrameNum);
        controller.update(mCarPortInfo);
        Intent intent = new Intent();
        intent.putExtra("carport_info_position", mPosition);
        // The same serializable object read in initData goes back with its edits.
        intent.putExtra("carport_info", mCarPortInfo);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra(ARGS_TYPE, -1);
        mPosition = intent.getIntExtra("carport_info_position", -1);
        // Every later method dereferences mCarPortInfo, so the intent must carry a record.
        mCarPortInfo = (CarPortSet.CarPortInfo) intent.getSerializableExtra("carport_info");
    }

    private void initDisplay() {
        if (mType == TYPE_BREAK_RULES_QUERY) {
            mViewDatePicker.setVisibility(View.GONE);
        } else {
            mViewDatePicker.setVisibility(View.VISIBLE);
        }
        String cityName = mCarPortInfo.getCityName();
        if (!TextUtils.isEmpty(cityName)) {
            mTextCity.setText(cityName);
        }

        String shortName = mCarPortInfo.getCityAbr();
        if (TextUtils.isEmpty(shortName)) {
            shortName = DEFAULT_SHORT_NAME;
        }

        mTextShortName.setText(shortName);
        mEditCarNum.setText(mCarPortInfo.getCarNumber());
        mEditCarEngineNum.setText(mCarPortInfo.getEngineNumber());
        mEditCarFrameNum.setText(mCarPortInfo.getFrameNumber());

        // On open, the stored lengths are applied directly without a new lookup; only a city
        // choice triggers a lookup.
        engineFrameShow();
    }

    /**
     * Stores the query ids for the chosen city. If either length is -1, both rows are shown with
     * generic hints and both lengths become 99, the marker the other overload reads as unknown.
     * Otherwise the engine and frame lengths (the frame from getCarCodeLen) are copied and the
     * other overload sets the rows.
     */
    private void engineFrameShow(String proName, String cityName) {
        EngineFrameQuerySetSubstance.EngineFrameQueryInfo info = new EngineFrameQueryController().queryObjectByName(
                proName, cityName);
        mCarPortInfo.setCityIdForQuery(info.getCityId());
        mCarPortInfo.setProvinceIdForQuery(info.getProvinceId());

        if (info.getCarCodeLen() == -1 || info.getCarEngineLen() == -1) {
            mViewCarFrame.setVisibility(View.VISIBLE);
            mViewCarEngine.setVisibility(View.VISIBLE);
            mEditCarFrameNum.setHint(getString(R.string.text_car_info_frame_hint));
            mEditCarEngineNum.setHint(getString(R.string.text_car_info_engine_hint));
            mCarPortInfo.setEngineNumberLen(99);
            mCarPortInfo.setFrameNumberLen(99);
            return;
        }
        mCarPortInfo.setEngineNumberLen(info.getCarEngineLen());
        mCarPortInfo.setFrameNumberLen(info.getCarCodeLen());
        engineFrameShow();
    }

    private void engineFrameShow() {
        // A frame length of 0 hides the row and clears the stored number. 99 gives the generic
        // hint, and any other value, such as 6, is formatted into the hint. The engine row below
        // follows the same rule.
        if (mCarPortInfo.getFrameNumberLen() == 0) {
            mViewCarFrame.setVisibility(View.GONE);
            mCarPortInfo.setFrameNumber("");
        } else if (mCarPortInfo.getFrameNumberLen() == 99) {
            mViewCarFrame.setVisibility(View.VISIBLE);
            mEditCarFrameNum.setHint(getString(R.string.text_car_info_frame_hint));
        } else {
            mViewCarFrame.setVisibility(View.VISIBLE);
            mEditCarFrameNum
                    .setHint(getString(R.string.text_car_info_frame_hint1, mCarPortInfo.getFrameNumberLen()));
        }

        if (mCarPortInfo.getEngineNumberLen() == 0) {
            mViewCarEngine.setVisibility(View.GONE);
            mCarPortInfo.setEngineNumber("");
        } else if (mCarPortInfo.getEngineNumberLen() == 99) {
            mViewCarEngine.setVisibility(View.VISIBLE);
            mEditCarEngineNum.setHint(getString(R.string.text_car_info_engine_hint));
        } else {
            mViewCarEngine.setVisibility(View.VISIBLE);
            mEditCarEngineNum.setHint(getString(R.string.text_car_info_engine_hint1,
                    mCarPortInfo.getEngineNumberLen()));
        }
    }

    @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is stored one-based and without zero padding, for example 2015-3-7.
        // showDatePicker and isValidDate both parse this form.
        mTextDatePicker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    /**
     * Callback from ShortNamePicker with the chosen abbreviation.
     */
    @Override public void chooseProvinceAbrSucceed(String proAbr) {
        mTextShortName.setText(proAbr);
    }

    @OnTextChanged(value = R.id.edit_car_num, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void afterCarNumberChanged(Editable s) {
        // For text with lower-case letters, the upper-cased text is written back, which runs this
        // watcher again. On that pass the text already matches its upper case and is cached, so
        // typing "ab12" leads to mStrCarNum "AB12". The cursor is placed at the old text length.
        String string = s.toString();
        String upperString = string.toUpperCase();
        if (!string.equals(upperString)) {
            mEditCarNum.setText(upperString);
            mEditCarNum.setSelection(string.length());
        } else {
            mStrCarNum = s.toString();
        }
    }

    @OnTextChanged(value = R.id.edit_car_engine_num, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterCarEngineChanged(Editable s) {
        // Same upper-case-then-cache pass as the car number, for the engine number.
        String string = s.toString();
        String upperString = string.toUpperCase();
        if (!string.equals(upperString)) {
            mEditCarEngineNum.setText(upperString);
            mEditCarEngineNum.setSelection(string.length());
        } else {
            mStrCarEngineNum = s.toString();
        }
    }

    @OnTextChanged(value = R.id.edit_car_frame_num, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterCarFrameNumChanged(Editable s) {
        // Same upper-case-then-cache pass, for the frame number.
        String string = s.toString();
        String upperString = string.toUpperCase();
        if (!string.equals(upperString)) {
            mEditCarFrameNum.setText(upperString);
            mEditCarFrameNum.setSelection(string.length());
        } else {
            mStrCarFrameNum = s.toString();
        }
    }

    private boolean check() {
        // True when any field the user can see holds text; engine and frame text count only while
        // their length is non-zero, and the date only while its row is shown.
        return (mViewDatePicker.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mTextDatePicker.getText()
                .toString()))
                || !TextUtils.isEmpty(mTextCity.getText().toString())
                || !TextUtils.isEmpty(mStrCarNum)
                || (mCarPortInfo.getEngineNumberLen() != 0 && !TextUtils.isEmpty(mStrCarEngineNum))
                || (mCarPortInfo.getFrameNumberLen() != 0 && !TextUtils.isEmpty(mStrCarFrameNum));
    }

    // Returns true when the picked date is not later than now.
    private boolean isValidDate() {
        // Parses with yyyy-MM-dd, which also accepts the unpadded month and day written by
        // onDateSet. The parsed date is local midnight, so today passes. Unparsable text returns
        // false.
        boolean bool = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(mTextDatePicker.getText().toString());

            Date currentDate = new Date(System.currentTimeMillis());

            if (date.getTime() - currentDate.getTime() <= 0) {
                bool = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return bool;
    }

    private void showWarning() {
        // The dialog is built once and reused; showing it again is skipped while it is already
        // visible.
        if (mWarningDialog != null) {
            if (!mWarningDialog.isShowing()) {
                mWarningDialog.show();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.text_complete_info_cancel_warning);
        // Exit ends the screen without saving; the negative button has no listener and only
        // dismisses.
        builder.setPositiveButton(R.string.text_exit_activity, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.text_continue_eidt, null);

        mWarningDialog = builder.create();
        mWarningDialog.show();
    }
}
