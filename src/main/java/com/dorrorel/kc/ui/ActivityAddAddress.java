/*
 * Screen for adding or editing a delivery address: name, phone, zip code, detail text and a
 * province/city/area selection made with three linked spinners. Text watchers copy each field's
 * text into string fields, and the validation and request-building code reads those fields rather
 * than the views. Picking a province or city starts a lookup through the AreaQueryController
 * singleton, which reports back through the on…QueryEnd callbacks that fill the next spinner. The
 * done action validates the input, then submits through AddressController. Its CallBack shows the
 * loading view while the request runs and, on status 1, returns the address as the activity
 * result.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.AreaSetSubstance;
import com.dorrorel.kc.bean.AreaSubstance;
import com.dorrorel.kc.bean.CitySetSubstance;
import com.dorrorel.kc.bean.CitySubstance;
import com.dorrorel.kc.bean.ProvinceSetSubstance;
import com.dorrorel.kc.bean.ProvinceSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.AddressController;
import com.dorrorel.kc.controller.AreaQueryController;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.AddressAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;
import com.dorrorel.kc.utils.WidgetUtils;
import com.dorrorel.kc.utils.text.SimpleTextWatcherAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

/**
 * The activity is its own click listener, spinner listener and area-query callback, so each of
 * those entry points shares the selection fields below.
 */
public class ActivityAddAddress extends BasicSwipeBackActionBarActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, AreaQueryController.QueryCallBack {

    public static final String TAG = ActivityAddAddress.class.getSimpleName();

    private EditText mEditName;
    private EditText mEditPhone;
    private EditText mEditZip;
    private EditText mEditDetail;
    private Button   mBtnClearName;
    private Button   mBtnClearPhone;
    private Button   mBtnClearZip;
    private Spinner  mSpinnerProvince;
    private Spinner  mSpinnerCity;
    private Spinner  mSpinnerArea;
    private View     mLayoutArea;
    private View     mDividerArea;
    private View     mViewLoading;

    /**
     * Copies of the edit texts, written by TextWatcher.afterTextChanged on every change;
     * validation, buildParams and buildAddress all read these copies.
     */
    private String mTextName;
    private String mTextPhone;
    private String mTextZip;
    private String mTextDetail;

    /**
     * True only when initializeReceive finds an "address" extra; it controls the title, the
     * prefilled fields, spinner preselection and whether the request action is "modify" or "add".
     */
    private boolean isEditMode;

    /**
     * In edit mode this is the address passed in; in add mode it stays null until buildAddress
     * creates it after a successful submit.
     */
    private AddressSubstance     mAddressSubstance;
    private ProvinceSetSubstance mProvinceSetSubstance;

    /**
     * Current spinner selections. mAreaSubstance may legitimately stay null when the chosen city
     * has no areas, and validArea accepts that.
     */
    private ProvinceSubstance mProvinceSubstance;
    private CitySubstance     mCitySubstance;
    private AreaSubstance     mAreaSubstance;

    /**
     * Display names of the selected items, set and cleared together with the selections in
     * onItemSelected and configArea.
     */
    private String mTextProvince;
    private String mTextCity;
    private String mTextArea;

    /**
     * Created lazily by createCallBack and reused for every submit from this screen.
     */
    private CallBack mCallBack;
    /**
     * True from onTaskStart until completion or failure; onPrepareOptionsMenu reads it to disable
     * the done item so a second submit cannot be tapped while one is running.
     */
    private boolean isSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializeReceive must run before initializeDisplay because the latter reads isEditMode,
        // and initializeView must run first so the views exist before listeners are attached.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_address);

        initializeReceive();
        initializeView();
        initializeDisplay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_address, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-evaluated whenever CallBack calls supportInvalidateOptionsMenu, so the done item
        // follows isSubmitting.
        MenuItem doneItem = menu.findItem(R.id.action_done);
        if (doneItem != null) {
            doneItem.setEnabled(!isSubmitting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult leaves the caller with the default cancelled result.
                finish();
                break;
            case R.id.action_done:
                done();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_clear_name:
                // Clearing the text fires the field's TextWatcher, which empties the matching copy
                // field and hides this button.
                mEditName.setText(null);
                break;
            case R.id.btn_clear_phone:
                mEditPhone.setText(null);
                break;
            case R.id.btn_clear_zip_code:
                mEditZip.setText(null);
                break;
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
        // Selections cascade: a province fills the city spinner, and a city fills the area
        // spinner. In edit mode each filled list preselects the stored item, which fires this
        // method again for the next level.
        if (parent == mSpinnerProvince) {
            mProvinceSubstance = (ProvinceSubstance) parent.getItemAtPosition(position);
            if (mProvinceSubstance != null) {
                final CitySetSubstance citySetSubstance = mProvinceSubstance.getCitySetSubstance();
                // The cached branch needs a non-empty city map, so an attached set that is still
                // empty (query pending or returned nothing) leads to a fresh query.
                if (citySetSubstance != null && citySetSubstance.getCityMap() != null
                        && !citySetSubstance.getCityMap().isEmpty()) {
                    onCitiesQueryEnd(citySetSubstance);
                } else {
                    // The empty set is attached to the province before the query starts. The
                    // controller fills it and reports back through onCitiesQueryEnd, and later
                    // selections of this province then take the cached branch above once filled.
                    CitySetSubstance cSet = new CitySetSubstance();
                    mProvinceSubstance.setCitySetSubstance(cSet);
                    // The old city is dropped before new cities arrive, so validArea rejects a
                    // submit until a city is picked. configArea(false) hides the area row and
                    // clears the area.
                    mCitySubstance = null;
                    mTextCity = null;
                    // An empty adapter stops the previous province's cities from staying on screen
                    // while the query runs.
                    mSpinnerCity.setAdapter(new AddressAdapter(this, new ArrayList<CitySubstance>()));
                    configArea(false);
                    AreaQueryController.getInstance().startQueryCities(cSet,
                            mProvinceSubstance.getId());
                }
                mTextProvince = mProvinceSubstance.getName();
            } else {
                mTextProvince = null;
            }
        } else if (parent == mSpinnerCity) {
            mCitySubstance = (CitySubstance) parent.getItemAtPosition(position);
            if (mCitySubstance != null) {
                AreaSetSubstance areaSetSubstance = mCitySubstance.getAreaSet();
                // Unlike the city check, any non-null area set counts as cached, even an empty
                // one. An empty list then hides the area row in onAreasQueryEnd.
                if (areaSetSubstance != null) {
                    onAreasQueryEnd(areaSetSubstance);
                } else {
                    AreaSetSubstance aSet = new AreaSetSubstance();
                    mCitySubstance.setAreaSet(aSet);
                    // onAreasQueryEnd does not compare the returned set with the current city the
                    // way onCitiesQueryEnd does; it fills the area spinner with whatever set it
                    // receives.
                    AreaQueryController.getInstance().startQueryAreas(aSet, mCitySubstance.getId());
                }
                mTextCity = mCitySubstance.getName();
            } else {
                mTextCity = null;
            }
        } else if (parent == mSpinnerArea) {
            mAreaSubstance = (AreaSubstance) parent.getItemAtPosition(position);
            if (mAreaSubstance != null) {
                mTextArea = mAreaSubstance.getName();
            } else {
                mTextArea = null;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProvincesQueryEnd(ProvinceSetSubstance psSub) {
        Logger.v(TAG, "省份查询完毕!");
        mProvinceSetSubstance = psSub;

        // The LinkedHashMap keeps insertion order, so the spinner lists provinces in the order the
        // query stored them.
        LinkedHashMap<String, ProvinceSubstance> pMap = psSub.getProvinceMap();
        ArrayList<ProvinceSubstance> simpleSubstances = new ArrayList<ProvinceSubstance>();
        Set<Map.Entry<String, ProvinceSubstance>> entrySet = pMap.entrySet();
        for (Map.Entry<String, ProvinceSubstance> entry : entrySet) {
            simpleSubstances.add(entry.getValue());
        }
        AddressAdapter adapter = new AddressAdapter(this, simpleSubstances);
        mSpinnerProvince.setAdapter(adapter);
        // edit mode
        if (isEditMode) {
            // select leaves the spinner unchanged when the stored province is not in the list;
            // otherwise the new selection triggers onItemSelected and the city lookup.
            select(mSpinnerProvince, adapter, mAddressSubstance.getProvince());
        }
    }

    @Override
    public void onCitiesQueryEnd(CitySetSubstance citySetSubstance) {
        // Drops replies for a province that is no longer selected. The set's identity is compared
        // with the one attached to the current province when its query started.
        if (mProvinceSubstance == null
                || citySetSubstance != mProvinceSubstance.getCitySetSubstance()) {
            return;
        }
        LinkedHashMap<String, CitySubstance> cMap = citySetSubstance.getCityMap();
        Set<Map.Entry<String, CitySubstance>> entrySet = cMap.entrySet();
        ArrayList<CitySubstance> simpleSubstances = new ArrayList<CitySubstance>();
        for (Map.Entry<String, CitySubstance> entry : entrySet) {
            simpleSubstances.add(entry.getValue());
        }
        AddressAdapter adapter = new AddressAdapter(this, simpleSubstances);
        mSpinnerCity.setAdapter(adapter);
        // edit mode
        if (isEditMode) {
            select(mSpinnerCity, adapter, mAddressSubstance.getCity());
        }
    }

    @Override
    public void onAreasQueryEnd(AreaSetSubstance areaSetSubstance) {
        ArrayList<AreaSubstance> areaSubstances = areaSetSubstance.getAreas();
        AddressAdapter adapter = new AddressAdapter(this, areaSubstances);
        mSpinnerArea.setAdapter(adapter);
        // edit mode
        if (isEditMode) {
            select(mSpinnerArea, adapter, mAddressSubstance.getArea());
        }
        // The count is read after the new adapter is set. Zero areas hides the area row and clears
        // any previous area, so a city without areas can still be submitted.
        int count = mSpinnerArea.getCount();
        configArea(count != 0);
    }

    public void initializeReceive() {
        Intent intent = getIntent();
        // The same "address" key is used by addSuccess for the result extra.
        mAddressSubstance = (AddressSubstance) intent.getSerializableExtra("address");
        if (mAddressSubstance != null) {
            isEditMode = true;
        }
    }

    public void initializeView() {
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditZip = (EditText) findViewById(R.id.edit_zip_code);
        mEditDetail = (EditText) findViewById(R.id.text_address_detail);

        mBtnClearName = (Button) findViewById(R.id.btn_clear_name);
        mBtnClearPhone = (Button) findViewById(R.id.btn_clear_phone);
        mBtnClearZip = (Button) findViewById(R.id.btn_clear_zip_code);

        mSpinnerProvince = (Spinner) findViewById(R.id.spinner_province);
        mSpinnerCity = (Spinner) findViewById(R.id.spinner_city);
        mSpinnerArea = (Spinner) findViewById(R.id.spinner_area);
        mLayoutArea = findViewById(R.id.layout_area);
        mDividerArea = findViewById(R.id.divider_area);

        mViewLoading = findViewById(R.id.layout_loading);
    }

    public void initializeDisplay() {
        mBtnClearName.setOnClickListener(this);
        mBtnClearPhone.setOnClickListener(this);
        mBtnClearZip.setOnClickListener(this);

        // The detail field gets a null clear view. configClearBtn ignores null, and configText
        // falls through to its last branch, so this watcher writes mTextDetail.
        mEditName.addTextChangedListener(new TextWatcher(mBtnClearName));
        mEditPhone.addTextChangedListener(new TextWatcher(mBtnClearPhone));
        mEditZip.addTextChangedListener(new TextWatcher(mBtnClearZip));
        mEditDetail.addTextChangedListener(new TextWatcher(null));

        // The detail field has no focus listener because it has no clear button.
        mEditName.setOnFocusChangeListener(new NativeFocusChangeListener(mBtnClearName));
        mEditPhone.setOnFocusChangeListener(new NativeFocusChangeListener(mBtnClearPhone));
        mEditZip.setOnFocusChangeListener(new NativeFocusChangeListener(mBtnClearZip));

        mSpinnerProvince.setOnItemSelectedListener(this);
        mSpinnerCity.setOnItemSelectedListener(this);
        mSpinnerArea.setOnItemSelectedListener(this);

        // The callback is registered on the singleton before the query starts, so the province
        // reply reaches this activity.
        AreaQueryController.getInstance().setCallBack(this);
        AreaQueryController.getInstance().startQueryProvinces(mProvinceSetSubstance);

        if (isEditMode) {
            setTitle(R.string.text_edit_address);
            mTextName = mAddressSubstance.getName();
            mTextPhone = mAddressSubstance.getPhone();
            mTextZip = mAddressSubstance.getZip();
            mTextDetail = mAddressSubstance.getDetailAddress();
            // These setText calls run the watchers, which fill the copy fields and show each clear
            // button. The visibility calls below then decide which clear buttons stay visible.
            mEditName.setText(mTextName);
            mEditPhone.setText(mTextPhone);
            mEditZip.setText(mTextZip);
            mEditDetail.setText(mTextDetail);

            mBtnClearName.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.text_add_address_title);
            mBtnClearName.setVisibility(View.GONE);
        }
        mBtnClearPhone.setVisibility(View.GONE);
        mBtnClearZip.setVisibility(View.GONE);

        // Stays hidden until CallBack.onTaskStart fades it in.
        mViewLoading.setVisibility(View.GONE);
    }

    /**
     * Hiding the area row also clears the area selection, so a submit never carries an area left
     * over from an earlier city.
     */
    private void configArea(boolean flag) {
        if (flag) {
            mLayoutArea.setVisibility(View.VISIBLE);
            mDividerArea.setVisibility(View.VISIBLE);
        } else {
            // 隐藏区域选择，清空区域信息
            mLayoutArea.setVisibility(View.GONE);
            mDividerArea.setVisibility(View.GONE);
            mTextArea = null;
            mAreaSubstance = null;
        }
    }

    private void done() {
        // The checks short-circuit: the first failing check shows its toast and the rest are
        // skipped, so each tap shows one message.
        if (validName() && validPhone() && validZipCode() && validArea() && validDetail()) {
            CallBack cb = createCallBack();
            AjaxParams params = buildParams();
            Class<SimpleSubstance> clz = SimpleSubstance.class;
            AddressController addressController = AddressController.getInstance();
            // The controller is a shared instance configured by chained setters; start() sends the
            // request whose lifecycle is reported to CallBack.
            addressController.setCallBack(cb).setAjaxParams(params).setClass(clz).start();
        }
    }

    private boolean validName() {
        // Null or empty becomes null. The trimmed length must be 2 to 8 inclusive: " Al " trims to
        // "Al" (2) and passes. A text of only spaces is not empty, so it trims to length 0 and
        // gets the too-short toast rather than the enter-name one.
        String textName = TextUtils.isEmpty(mTextName) ? null : mTextName.trim();
        boolean result;
        if (textName == null) {
            WidgetUtils.toast(this, R.string.text_enter_your_name);
            result = false;
        } else if (textName.length() < 2) {
            WidgetUtils.toast(this, R.string.text_name_length_too_short);
            result = false;
        } else if (textName.length() > 8) {
            WidgetUtils.toast(this, R.string.text_name_length_too_long);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean validPhone() {
        // The trimmed text's format is judged entirely by CommonUtils.regPhoneStr.
        String textPhone = TextUtils.isEmpty(mTextPhone) ? null : mTextPhone.trim();
        boolean result;
        if (textPhone == null) {
            WidgetUtils.toast(this, R.string.text_enter_your_phone);
            result = false;
        } else if (!CommonUtils.regPhoneStr(textPhone)) {
            WidgetUtils.toast(this, R.string.text_enter_valid_phone);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean validZipCode() {
        String textZip = TextUtils.isEmpty(mTextZip) ? null : mTextZip.trim();
        boolean result;
        // Only a minimum length of 6 after trimming is checked here: "12345" fails and "1234567"
        // passes.
        if (textZip == null || textZip.length() < 6) {
            WidgetUtils.toast(this, R.string.text_enter_valid_zip_code);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean validArea() {
        boolean result;
        // An id of -1 marks an item that cannot be submitted. A null area passes, but a non-null
        // area with id -1 fails.
        if (mProvinceSubstance == null || mCitySubstance == null
                || mProvinceSubstance.getId() == -1
                || mCitySubstance.getId() == -1
                || (mAreaSubstance != null && mAreaSubstance.getId() == -1)) {
            WidgetUtils.toast(this, R.string.text_select_your_area);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean validDetail() {
        // validStr normalises the trimmed text further, and a null result from it counts as
        // missing. The accepted length is 5 to 30 characters inclusive.
        String textDetail = TextUtils.isEmpty(mTextDetail) ? null : mTextDetail.trim();
        textDetail = CommonUtils.validStr(textDetail);
        boolean result;
        if (textDetail == null) {
            WidgetUtils.toast(this, R.string.text_enter_your_address);
            result = false;
        } else if (textDetail.length() < 5) {
            WidgetUtils.toast(this, R.string.text_address_too_short);
            result = false;
        } else if (textDetail.length() > 30) {
            WidgetUtils.toast(this, R.string.text_address_too_long);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * A null view is skipped, which is what lets the detail field's watcher share this helper.
     */
    private void configClearBtn(View v, boolean b) {
        if (v != null) {
            if (b) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void select(Spinner spinner, AddressAdapter adapter, SimpleSubstance s) {
        // getSubstancePosition gives -1 when the stored item is absent, and the spinner then keeps
        // its current position.
        int position = adapter.getSubstancePosition(s);
        if (position != -1) {
            spinner.setSelection(position);
        }
    }

    /**
     * buildAddress runs first so the returned extra holds the values just submitted. In edit mode
     * it updates the same object received from the intent.
     */
    private void addSuccess() {
        buildAddress();
        Intent intent = new Intent();
        intent.putExtra("address", mAddressSubstance);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void buildAddress() {
        if (mAddressSubstance == null) {
            mAddressSubstance = new AddressSubstance();
        }
        // Stores the copy fields, which buildParams has already normalised before the request was
        // sent.
        mAddressSubstance.setName(mTextName);
        mAddressSubstance.setPhone(mTextPhone);
        mAddressSubstance.setZip(mTextZip);
        mAddressSubstance.setProvince(mProvinceSubstance);
        mAddressSubstance.setCity(mCitySubstance);
        mAddressSubstance.setArea(mAreaSubstance);
        mAddressSubstance.setDetailAddress(mTextDetail);
    }

    private CallBack createCallBack() {
        if (mCallBack == null) {
            mCallBack = new CallBack();
        }
        return mCallBack;
    }

    private AjaxParams buildParams() {
        // Normalises the copy fields in place, so buildAddress later stores the same values that
        // were sent. The trim calls rely on validation having already rejected a null phone and
        // zip.
        mTextName = CommonUtils.validStr(mTextName);
        mTextDetail = CommonUtils.validStr(mTextDetail);
        mTextPhone = mTextPhone.trim();
        mTextZip = mTextZip.trim();

        AjaxParams params = new AjaxParams();
        params.put("uId", LoginInfoUtils.getUid());
        if (isEditMode) {
            // Edit mode sends the stored address id; add mode sends "-1" with action "add".
            params.put("aId", mAddressSubstance.getIdStr());
            params.put("action", "modify");
        } else {
            params.put("aId", String.valueOf(-1));
            params.put("action", "add");
        }
        params.put("uName", mTextName);
        params.put("uTel", mTextPhone);
        // Each level is added only when selected, so a city without areas sends no uArea.
        if (mProvinceSubstance != null) {
            params.put("uProvince", mProvinceSubstance.getIdStr());
        }
        if (mCitySubstance != null) {
            params.put("uCity", mCitySubstance.getIdStr());
        }
        if (mAreaSubstance != null) {
            params.put("uArea", mAreaSubstance.getIdStr());
        }
        params.put("uAddr", mTextDetail);
        params.put("uZip", mTextZip);
        return params;
    }

    private class NativeFocusChangeListener implements View.OnFocusChangeListener {

        private View mClearView;

        public NativeFocusChangeListener(View clearView) {
            mClearView = clearView;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast holds because this listener is attached only to EditText fields.
            EditText editText = (EditText) v;
            // Focus shows the clear button only when the field has text; losing focus always hides
            // it. Typing, handled by TextWatcher, shows it whatever the focus.
            if (hasFocus && !TextUtils.isEmpty(editText.getText())) {
                configClearBtn(mClearView, true);
            } else {
                configClearBtn(mClearView, false);
            }
        }
    }

    private class TextWatcher extends SimpleTextWatcherAdapter {

        private View mClearView;

        public TextWatcher(View clearView) {
            mClearView = clearView;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            if (!TextUtils.isEmpty(text)) {
                configClearBtn(mClearView, true);
            } else {
                configClearBtn(mClearView, false);
            }

            // The field is identified by which clear button this watcher was built with.
            configText(mClearView, text);

            Logger.i(TAG, "name = " + mTextName + ",phone = " + mTextPhone + ",detail = " + mTextDetail);
        }

        private void configText(View clearView, String text) {
            // Compared by identity with the activity's buttons; null or any other view falls to
            // the detail branch.
            if (clearView == mBtnClearName) {
                mTextName = text;
            } else if (clearView == mBtnClearPhone) {
                mTextPhone = text;
            } else if (clearView == mBtnClearZip) {
                mTextZip = text;
            } else {
                mTextDetail = text;
            }
        }
    }

    /**
     * Each of the three callbacks resets the submitting state and the loading view, so the done
     * item comes back however the request ends.
     */
    private class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskStart(String tag) {
            super.onTaskStart(tag);
            // Setting the flag and then invalidating the menu makes onPrepareOptionsMenu disable
            // the done item.
            isSubmitting = true;
            supportInvalidateOptionsMenu();
            AnimationUtils.crossFadeCompat(ActivityAddAddress.this, mViewLoading, true);
        }

        @Override
        public void onTaskCompleted(String tag, SimpleSubstance s) {
            super.onTaskCompleted(tag, s);
            isSubmitting = false;
            supportInvalidateOptionsMenu();
            AnimationUtils.crossFadeCompat(ActivityAddAddress.this, mViewLoading, false);

            // A null result leaves the screen open with no message. Status 1 means success and
            // finishes the screen via addSuccess; the server message is toasted either way.
            if (s != null) {
                int status = s.getStatus();
                String message = s.getMessage();
                if (status == 1) {
                    addSuccess();
                }
                WidgetUtils.toast(ActivityAddAddress.this, message);
            }
        }

        @Override
        public void onTaskFailed(String tag, Exception e) {
            // Failure only restores the form state and shows nothing, so the user can tap done
            // again.
            super.onTaskFailed(tag, e);
            isSubmitting = false;
            supportInvalidateOptionsMenu();
            AnimationUtils.crossFadeCompat(ActivityAddAddress.this, mViewLoading, false);
        }
    }
}
