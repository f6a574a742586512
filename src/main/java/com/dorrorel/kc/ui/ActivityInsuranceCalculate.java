/*
 * Lets the user price a car's insurance. The car record arrives in the intent,
 * InsuranceCalculateUtils turns it into a fixed-order list of insurance items, and the ListView
 * shows them under a header holding a car-price input, a total and a start button. The adapter
 * reports changes through onDataChanged, which re-sums the selected items into the formatted
 * total. Tapping a selected item that has levels sets the static mPickerType and slides in a
 * picker fragment over a fading mark view; onSelected reads mPickerType to write the choice into
 * both the list item and the car record, then slides the picker out. The start button validates
 * the typed price, possibly through a dialog, and confirm rebuilds the whole list for that price;
 * finish saves the record and returns it only when the total text has changed.
 */
package com.dorrorel.kc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.InsuranceCalculateInfo;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.interfaces.InterfaceInsuranceDataChange;
import com.dorrorel.kc.ui.adapter.InsuranceCalculateAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.ui.fragment.FragmentInsuranceCalculate;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.InsuranceCalculateUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.anim.SimpleAnimationAdapter;

import java.math.BigDecimal;
import java.util.List;

public class ActivityInsuranceCalculate extends BasicSwipeBackActionBarActivity implements
        InterfaceInsuranceDataChange, AdapterView.OnItemClickListener, FragmentInsuranceCalculate.ISelectedListener, View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher {

    /**
     * Log tag passed to Logger in the picker and editor callbacks.
     */
    private static final String TAG = "保险计算";

    /**
     * Picker type codes stored in mPickerType. For the five types the picker handles (0, 1, 4, 8,
     * 9), each value equals the index in mInfos of the item it refers to, and onItemClick and
     * onSelected both rely on those indices.
     */
    public static final int TYPE_JIAO_QIANG = 0;
    public static final int TYPE_DUTY = 1;
    public static final int TYPE_CHE_SUNSHI = 2;
    public static final int TYPE_CHE_DAO_QIANG = 3;
    public static final int TYPE_GLASS = 4;
    public static final int TYPE_ZIRAN_SUNSHI = 5;
    public static final int TYPE_TEHUI = 6;
    public static final int TYPE_WUGUO_ZEREN = 7;
    public static final int TYPE_PEOPLE = 8;
    public static final int TYPE_SCRATCH = 9;


    /**
     * Set by onItemClick just before the picker opens and read by onSelected to decide which item
     * receives the picked index; -1 means no picker has been opened yet. Being static, it is
     * shared by every instance of this activity and is never reset.
     */
    public static int mPickerType = -1;
    private InsuranceCalculateAdapter mAdapter;
    private ListView mListView;

    /**
     * Item order is fixed, so code addresses items by index; confirm replaces the whole list with
     * a new one.
     */
    private List<InsuranceCalculateInfo> mInfos;
    private View mViewMark;
    private LinearLayout mTwoContent;
    /**
     * Starts from the record's country code (1 counts as made in China) and is changed only by the
     * glass picker.
     */
    private boolean isMadeInChina = true;
    private LinearLayout mLlInput;
    private EditText mEtInput;
    private TextView mTvTotalPrice;
    private LinearLayout mLlCalculateStart;
    /**
     * Formatted total text. It starts as the record's stored value, so finish saves only after
     * onDataChanged has produced a different string.
     */
    private String mInsuranceTotalPrice;
    private CarPortSet.CarPortInfo mCarPortInfo;

    /**
     * Whole-number car price. It scales the glass prices and is set from the rounded input before
     * confirm.
     */
    private int mCarPrice;

    /**
     * Re-entry guard for onTextChanged: calling setText inside that method fires it again, and the
     * flag makes the nested call skip formatting.
     */
    private boolean isDealing = false;
    /**
     * The dialog currently shown. Any open one is dismissed before a new one is assigned, so only
     * one dialog is up at a time.
     */
    AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance_calculate);
        setTitle(getString(R.string.text_carport_insurance_calculated));
        // initData must run first, because initView reads mCarPortInfo, and the adapter needs the
        // mListView that initView assigns.
        initData();
        initView();

        // The activity is passed as the adapter's data-change listener, so the adapter's updates
        // arrive in onDataChanged.
        mAdapter = new InsuranceCalculateAdapter(this, mInfos, this);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    private void initData() {
        Intent intent = getIntent();
        // The lines that follow dereference the record without a null check, so the "carport_info"
        // extra must be present.
        mCarPortInfo = (CarPortSet.CarPortInfo) intent.getSerializableExtra("carport_info");
        mCarPrice = mCarPortInfo.getCarPrice();
        mInsuranceTotalPrice = mCarPortInfo.getInsuranceTotalPrice();
        isMadeInChina = mCarPortInfo.getCarCountry()==1;

        // Builds the item list from the record's saved price, levels and selections.
        mInfos = InsuranceCalculateUtils.initDisplayDatas(this, mCarPortInfo);
    }

    private void initView() {
        // The header is added to the list, not the activity layout. That shifts every list
        // position by one, which onItemClick undoes.
        LinearLayout mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_insurance_calculate_header, null);

        mLlInput = (LinearLayout) mHeaderView.findViewById(R.id.rl_insurance_calculate_price_input);
        mEtInput = (EditText) mHeaderView.findViewById(R.id.et_insurance_calculate_price_input);
        mTvTotalPrice = (TextView) mHeaderView.findViewById(R.id.tv_insurance_calculate_total_price);
        mLlCalculateStart = (LinearLayout) mHeaderView.findViewById(R.id.ll_insurance_calculate_start);
        mViewMark = findViewById(R.id.view_insurance_mark);
        mTwoContent = (LinearLayout) findViewById(R.id.ll_insurance_two_content);
        mListView = (ListView) findViewById(R.id.lv_insurance_calculator);
        TextView mTvHint = (TextView) mHeaderView.findViewById(R.id.tv_insurance_calculate_price_input_hint);
        mListView.addHeaderView(mHeaderView);

        mListView.setOnItemClickListener(this);
        mViewMark.setOnClickListener(this);
        mEtInput.setOnEditorActionListener(this);
        mEtInput.addTextChangedListener(this);
        mLlCalculateStart.setOnClickListener(this);
        // The text watcher is already attached, so setting the saved price runs onTextChanged and
        // shows it with separators. A price of 0 leaves the field empty.
        if (!(mCarPortInfo.getCarPrice() == 0)) {
            mEtInput.setText(String.valueOf(mCarPortInfo.getCarPrice()));
        }

        // A record flagged 0 gets the price-only hint and focuses the input so the user can type a
        // price at once.
        if (mCarPortInfo.getIsCarWithPrice() == 0) {
            mTvHint.setText(getString(R.string.text_insurance_calculate_only_price));
            mEtInput.requestFocus();
        } else {
            mTvHint.setText(getString(R.string.text_insurance_calculate_car_price));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rslt;
        switch (item.getItemId()) {
            // The home arrow goes through finish, so the save-on-change logic below still runs.
            case android.R.id.home:
                finish();
                rslt = true;
                break;
            default:
                rslt = super.onOptionsItemSelected(item);
        }
        return rslt;
    }

    @Override
    public void onDataChanged() {
        // Sums the prices of selected items only and rounds half up to a whole number. For
        // example, 1234.5 + 800.0 = 2034.5 becomes 2035. new BigDecimal(double) keeps the exact
        // binary value, so a sum stored just below a half rounds down.
        double sumPrice = 0;
        // 重新算总价
        for (InsuranceCalculateInfo item : mInfos) {
            if (item.isSelected())
                sumPrice = sumPrice + item.getPrice();
        }
        BigDecimal bd = new BigDecimal(sumPrice);
        mInsuranceTotalPrice = InsuranceCalculateUtils.dealWithPrice(bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        String priceStr = String.format(getString(R.string.text_insurance_overview_total), mInsuranceTotalPrice);
        SpannableStringBuilder coloredPrice = new SpannableStringBuilder(priceStr);
        // Three spans split the text at the full-width colon: the prefix up to and including the
        // colon gets color_454545, the span from after the colon up to the last character gets
        // color_3ba1d9, and the final character goes back to color_454545. If the colon is absent,
        // indexOf gives -1 and the first span covers nothing.
        coloredPrice.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_454545)),
                0,
                priceStr.indexOf("：") + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        coloredPrice.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_3ba1d9)),
                priceStr.indexOf("：") + 1,
                priceStr.length() - 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        coloredPrice.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.color_454545)),
                priceStr.length() - 1,
                priceStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvTotalPrice.setText(coloredPrice);
    }

    @Override
    public void finish() {

        // 退出时更新界面显示的保险价格
        if (!mInsuranceTotalPrice.equalsIgnoreCase(mCarPortInfo.getInsuranceTotalPrice())) {
            mCarPortInfo.setInsuranceSelectState(getSelectedState());
            mCarPortInfo.setInsuranceTotalPrice(mInsuranceTotalPrice);

            CarPortDbController controller = new CarPortDbController();
            controller.update(mCarPortInfo);// 更新进数据库

            Intent intent = new Intent();// 更新界面
            intent.putExtra("carport_info", mCarPortInfo);
            intent.putExtra("InsuranceTotalPrice", mInsuranceTotalPrice);

            // Result code 0 carries the updated record and total. It is set before super.finish so
            // the caller receives it.
            setResult(0, intent);
        }
        super.finish();
    }

    /**
     * Encodes the selections as one character per item in list order: "1" for selected, "0"
     * otherwise. For example, items selected, unselected, selected give "101".
     */
    private String getSelectedState() {
        StringBuilder b = new StringBuilder();
        for (InsuranceCalculateInfo item : mInfos) {
            if (item.isSelected())
                b.append("1");
            else
                b.append("0");
        }

        return b.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
        // Position 0 is the header, so it is ignored, and the rest shift down by one to match
        // mInfos and adapter indices. Items without levels, or not currently selected, open no
        // picker.
        if (position1 >= 1) {
            int position = position1 - 1;
            if (mAdapter != null && !((InsuranceCalculateInfo) mAdapter.getItem(position)).isHasLevels())
                return;
            if (mAdapter != null && !((InsuranceCalculateInfo) mAdapter.getItem(position)).isSelected())
                return;

            /** 点击弹出选择器的选项 */
            InsuranceCalculateInfo info = (InsuranceCalculateInfo) mAdapter.getItem(position);
            String[] datas = null;
            // Starting index shown by the picker. Each branch below replaces it with the item's
            // current level.
            int selectPosition = 1;
            if (position == 0) {// 交强险
                mPickerType = TYPE_JIAO_QIANG;
                selectPosition = info.getChairNumLevel();
                // One entry per level, each built from the level pair's first and second combined
                // with +.
                datas = new String[info.getJiaoqiangLevels().size()];
                for (int i = 0; i < datas.length; i++) {
                    datas[i] = getString(R.string.text_insurance_calculate_jiaoqiang_two_hint, info.getJiaoqiangLevels().get(i).first + info.getJiaoqiangLevels().get(i).second);
                }
            } else if (position == 1) {// 第三者责任险
                mPickerType = TYPE_DUTY;
                selectPosition = info.getIDutyLevel();
                // The array is one shorter than the level list, so the last level is never offered
                // in the picker. The scratch branch below does the same.
                datas = new String[info.getDutyLevels().size() - 1];
                for (int i = 0; i < datas.length; i++) {
                    datas[i] = getString(R.string.text_insurance_calculate_zerenxian_two_hint, info.getDutyLevels().get(i).first, info.getDutyLevels().get(i).second);
                }
            } else if (position == 4) {// 玻璃单独破碎险
                mPickerType = TYPE_GLASS;
                // Two fixed options, with the current origin preselected: index 0 at 0.0015 of the
                // car price, index 1 at 0.0025. For example, a price of 200000 gives labels for
                // 300 and 500.
                if (info.isMadeInChina()) {
                    selectPosition = 0;
                } else {
                    selectPosition = 1;
                }
                datas = new String[2];
                String value1 =InsuranceCalculateUtils.dealWithPrice(InsuranceCalculateUtils.getPriceWithRound(mCarPrice * 0.0015));
                String value2 =InsuranceCalculateUtils.dealWithPrice(InsuranceCalculateUtils.getPriceWithRound(mCarPrice * 0.0025));
                datas[0] = getString(R.string.text_made_in_china_cal,value1);
                datas[1] = getString(R.string.text_import_cal,value2);
            } else if (position == 8) {// 车上人员责任险
                mPickerType = TYPE_PEOPLE;
                // Offers 1 to 10 people, mapped to indices 0 to 9; a count of 3 preselects index
                // 2.
                selectPosition = info.getPeopleCount() - 1;
                datas = new String[10];
                for (int i = 1; i <= 10; i++) {
                    datas[i - 1] = getString(R.string.text_insurance_calculate_people_two_hint, i);
                }
            } else if (position == 9) {// 车身划痕险
                mPickerType = TYPE_SCRATCH;
                selectPosition = info.getIScratchLevel();
                datas = new String[info.getScratchLevels().size() - 1];
                for (int i = 0; i < datas.length; i++) {
                    datas[i] = getString(R.string.text_insurance_calculate_zerenxian_two_hint, info.getScratchLevels().get(i).first, info.getScratchLevels().get(i).second);
                }
            }

            ((RelativeLayout.LayoutParams) mTwoContent.getLayoutParams()).width = CommonUtils.getScreenWidth();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translation_fragment_comment_in);
            mTwoContent.startAnimation(animation);

            // A car without a guide price has level -1; the picker then starts on the first level.
            FragmentInsuranceCalculate fg = FragmentInsuranceCalculate.newInstance(datas, null, "FragmentInsuranceCalculate", mInfos.get(position).getName(), Math.max(selectPosition, 0));
            fg.setListener(this);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag used here is the one isShowFrament and hidenTwoFragment look up to find and
            // remove this picker.
            ft.add(R.id.ll_insurance_two_content, fg, "FragmentInsuranceCalculate");
            ft.commit();

            // Fades in the mark view behind the picker; tapping it closes the picker through
            // onClick.
            showLostResume();

        }
    }

    /**
     * True whenever a fragment with this tag is attached to the support manager, whether or not it
     * is visible.
     */
    public boolean isShowFrament(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null;
    }

    /**
     * Does nothing when no picker is attached, so a second close request is harmless. Otherwise it
     * slides the panel out, then pins the panel's height to its current measured height, removes
     * the fragment and fades out the mark.
     */
    private void hidenTwoFragment() {
        if (isShowFrament("FragmentInsuranceCalculate")) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translation_fragment_comment_out);
            animation.setAnimationListener(new SimpleAnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ((RelativeLayout.LayoutParams) mTwoContent.getLayoutParams()).height = mTwoContent.getHeight();

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fm.findFragmentByTag("FragmentInsuranceCalculate"));
                    ft.commit();

                    hideLostResume();

                }
            });
            mTwoContent.startAnimation(animation);
        }
    }

    private void hideLostResume() {
        Animation animation_out = AnimationUtils.loadAnimation(this, R.anim.android_fade_out);
        animation_out.setAnimationListener(new SimpleAnimationAdapter() {

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Setting the mark GONE at the end stops it from taking further taps.
                if (mViewMark.getVisibility() == View.VISIBLE) {
                    mViewMark.setVisibility(View.GONE);
                }
            }
        });

        mViewMark.startAnimation(animation_out);
    }

    private void showLostResume() {
        Animation animation_in = AnimationUtils.loadAnimation(this, R.anim.android_fade_in);
        animation_in.setAnimationListener(new SimpleAnimationAdapter() {

            @Override
            public void onAnimationStart(Animation arg0) {

                // Made visible at the start so the fade-in can be seen. onClick only reacts while
                // the mark is VISIBLE.
                if (mViewMark.getVisibility() == View.GONE) {
                    mViewMark.setVisibility(View.VISIBLE);
                }

            }
        });

        mViewMark.startAnimation(animation_in);
    }

    @Override
    public void onSelected(String show_value, double value, int position) {
        if (mPickerType == TYPE_JIAO_QIANG) {
            Logger.i(TAG, "------交强险 ");
            InsuranceCalculateInfo info = mInfos.get(0);
            info.setChairNumLevel(position);
            // The price comes from the second value of the level pair the item reports after its
            // level is updated.
            info.setPrice(info.getJiaoqiangLevel().second);
            mCarPortInfo.setCarChairNumLevel(position);

        } else if (mPickerType == TYPE_DUTY) {
            Logger.i(TAG, "------第三者责任险 ");
            InsuranceCalculateInfo info = mInfos.get(1);
            info.setDutyLevel(position);
            info.setPrice(info.getDutyLevel().second);

            // Items 6 and 7 depend on the new duty price: item 6 is 20% of items 1 and 2 together,
            // item 7 is 20% of item 1. For example, duty 1000 and item 2 at 3000 give 800 and 200.
            mInfos.get(6).setPrice((info.getPrice() + mInfos.get(2).getPrice()) * 0.2);
            // 附加险：无过责任险
            mInfos.get(7).setPrice(info.getPrice() * 0.20);

            mCarPortInfo.setCarDutyLevel(position);
            Logger.i(TAG, "---第三方责任险价格 = " + info.getPrice());
        } else if (mPickerType == TYPE_GLASS) {
            Logger.i(TAG, "------玻璃单独破碎险 ");
            InsuranceCalculateInfo info = mInfos.get(4);
            if (position == 0) {
                Logger.i(TAG, "------国产------");
                isMadeInChina = true;
            } else {
                Logger.i(TAG, "------进口------");
                isMadeInChina = false;
            }
            info.setMadeInChina(isMadeInChina);
            if (isMadeInChina) {
                // The stored price is not rounded here, unlike the picker labels built with
                // getPriceWithRound.
                info.setPrice(mCarPrice * 0.0015);
            } else {
                info.setPrice(mCarPrice * 0.0025);
            }
            // Writes the country back as 1 or 0, the same code initData tests with == 1.
            mCarPortInfo.setCarCountry(isMadeInChina ? 1 : 0);
        } else if (mPickerType == TYPE_PEOPLE) {
            Logger.i(TAG, "------车上人员责任险 ");
            InsuranceCalculateInfo info = mInfos.get(8);
            // Converts the 0-based index back to a people count.
            info.setPeopleCount(position + 1);
            mCarPortInfo.setCarPeopleNum(position + 1);
        } else if (mPickerType == TYPE_SCRATCH) {
            Logger.i(TAG, "------车身划痕险 ");
            InsuranceCalculateInfo info = mInfos.get(9);
            info.setScratchLevel(position);
            info.setPrice(info.getScratchLevel().second);
            mCarPortInfo.setCarScratchLevel(position);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Closes the picker after every pick.
        onCancel();
    }

    @Override
    public void onCancel() {
        hidenTwoFragment();
    }

    @Override
    public void onClick(View v) {

        if (v == mViewMark) {
            if (mViewMark.getVisibility() == View.VISIBLE) {
                hidenTwoFragment();
            }
        } else if (v == mLlCalculateStart) {
            // 检查
            int result = confirmCheck();
            if (result == -1) {
                showWraingDialog();
            } else if (result == -2) {
                showTipDialog();
            } else {
                String curText = mEtInput.getText().toString().replaceAll(",", "");
                BigDecimal bd = new BigDecimal(Double.parseDouble(curText));
                mCarPrice = bd.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                confirm();
            }
        }

    }

    /**
     * The single button only dismisses the dialog; the price and the list stay as they were.
     */
    private void showWraingDialog() {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        };
        if(mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = ComponentUtils.createAlertDialog(this, "", getString(R.string.text_input_waring), getString(R.string.text_confirm), onClickListener);
        mDialog.show();

    }


    private void showTipDialog() {
        String currText = mEtInput.getText().toString().replaceAll(",", "");
        double doublePrice = Double.parseDouble(currText);
        BigDecimal bd = new BigDecimal(doublePrice);
        final int srcPrice = bd.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
        // The alternative price comes from dealWithShowingPrice with argument 10000. Its commas
        // are stripped before it is rounded into fixPrice, and it also fills the message.
        String showingPrice = InsuranceCalculateUtils.dealWithShowingPrice(currText, 10000);
        BigDecimal bd1 = new BigDecimal(Double.parseDouble(showingPrice.replace(",", "")));
        final int fixPrice = bd1.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
        String msg = String.format(getString(R.string.text_dialog_message_small_number), showingPrice);

        // "Yes" uses the alternative price and "No" keeps the typed price. Both paths continue
        // into confirm.
        DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCarPrice = fixPrice;
                confirm();
            }
        };
        DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCarPrice = srcPrice;
                confirm();
            }
        };
        if(mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = ComponentUtils.createAlertDialog(this, "", msg, getString(R.string.text_yes), getString(R.string.text_no), onConfirmClick,  onCancelClick,null);
        mDialog.show();

    }

    private void confirm() {
        mCarPortInfo.setCarPrice(mCarPrice);
        // A new price resets the duty, people and scratch choices to 1, while the seat level and
        // country are kept. The list is then rebuilt from the record.
        mCarPortInfo.setCarDutyLevel(1);
        mCarPortInfo.setCarPeopleNum(1);
        mCarPortInfo.setCarScratchLevel(1);
        mInfos = InsuranceCalculateUtils.initDisplayDatas(ActivityInsuranceCalculate.this, mCarPortInfo);
        // The total is recomputed from the new list before the new adapter is attached. A new
        // adapter is needed because the old one still holds the replaced list.
        onDataChanged();
        mAdapter = new InsuranceCalculateAdapter(ActivityInsuranceCalculate.this, mInfos, ActivityInsuranceCalculate.this);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        hideInput();
        // Writing the rounded price back runs onTextChanged, which reformats it with separators.
        mEtInput.setText(String.valueOf(mCarPrice));
    }

    private int confirmCheck() {
        String currText = mEtInput.getText().toString().replaceAll(",", "");
        // The empty-string test comes before any parse, so empty input returns -1 without parsing.
        // Any "-", the text "0" or a zero value such as "0.00" also gives -1.
        if (currText == null || currText.equalsIgnoreCase("0") || currText.equals("") || currText.contains("-")||Float.parseFloat(currText)==0) {
            return -1;
        } else if (Float.parseFloat(currText) < 1000 && Float.parseFloat(currText) > 0) {
            return -2;
        } else {
            return 1;
        }
    }

    private void hideInput() {
        Logger.d("键盘", "隐藏键盘");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard tied to the input's window with no extra conditions.
        imm.hideSoftInputFromWindow(mEtInput.getWindowToken(),
                0); // 隐藏键盘
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            Logger.d(TAG, "按了完成按钮--------");
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String strings = s.toString();
        String curText = strings.replaceAll(",", "");
        // 超长时截断或去掉前导零
        if ((curText.contains(".") && curText.length() > 10) || curText.length() > 9) {
            if (!curText.startsWith("0")) {
                if (curText.contains(".")) {
                    curText = curText.substring(0, 10);
                } else {
                    curText = curText.substring(0, 9);
                }
            } else {
                // An all-zero value is only cut to length, because stripping its zeros would leave
                // nothing.
                if (Double.parseDouble(curText) == 0) {
                    if (curText.contains(".")) {
                        curText = curText.substring(0, 10);
                    } else {
                        curText = curText.substring(0, 9);
                    }
                } else {
                    // Leading zeros are removed, stopping before a zero that sits just ahead of
                    // the point. For example, "0000000012" becomes "12".
                    if (curText.startsWith("0") && !curText.endsWith("0")) {
                        if (!curText.contains(".")) {
                            while (curText.startsWith("0")) {
                                curText = curText.substring(1);
                            }
                        } else {
                            while (curText.startsWith("0")
                                    && curText.charAt(1) != '.') {
                                curText = curText.substring(1);
                            }
                            if (curText.length() > 10) {
                                curText = curText.substring(0, 10);
                            }
                        }
                    } else if (curText.startsWith("0") && curText.endsWith("0")) {
                        if (!curText.contains(".")) {
                            while (curText.startsWith("0")) {
                                curText = curText.substring(1);
                            }
                        } else {
                            while (curText.startsWith("0")
                                    && curText.charAt(1) != '.') {
                                curText = curText.substring(1);
                            }
                        }

                    } else if (!curText.startsWith("0") && curText.endsWith("0")) {
                        if (!curText.contains(".")) {
                            curText = curText.substring(0, 9);
                        } else {
                            curText = curText.substring(0, 10);
                        }
                    }
                }
            }
            strings = curText;
        }
        if (strings.contains(",")) {
            curText = strings.replaceAll(",", "");
        } else {
            curText = strings;
        }

        // A lone point is replaced by formatMoney("0."), so the value gets an integer part.
        if (!isDealing && curText != null && !curText.equalsIgnoreCase("") && curText.equals(".")) {
            isDealing = true;
            curText = InsuranceCalculateUtils.formatMoney("0" + ".");
            mEtInput.setText(curText);
            mEtInput.setSelection(curText.length());
            isDealing = false;
        } else if (!isDealing && curText != null && !curText.equalsIgnoreCase("") && Double.parseDouble(curText) > 0) {
            isDealing = true;
            // Only the integer part is grouped and the fraction is appended unchanged: "12345.6"
            // becomes formatMoney("12345.") plus "6". For "123.", split returns one part, so only
            // the point kept by formatMoney remains.
            if (curText.contains(".")) {
                String[] temps = curText.split("\\.");
                curText = InsuranceCalculateUtils.formatMoney(temps[0] + ".");
                if (temps.length == 2) {
                    curText += temps[1];
                }
            } else {
                curText = InsuranceCalculateUtils.formatMoney(curText);
            }
            mEtInput.setText(curText);
            // Moves the cursor to the end, since setText would otherwise leave it at the start.
            mEtInput.setSelection(curText.length());
            isDealing = false;
        } else if (!isDealing && curText != null && !curText.equalsIgnoreCase("") && Double.parseDouble(curText) == 0) {
            isDealing = true;
            if (!curText.contains(".")) {
                curText = InsuranceCalculateUtils.dealWithPrice(curText);
            } else {
                String[] temps = curText.split("\\.");
                curText = InsuranceCalculateUtils.dealWithPrice(temps[0]) + ".";
                if (temps.length == 2) {
                    curText += temps[1];
                }
            }
            mEtInput.setText(curText);
            mEtInput.setSelection(curText.length());
            isDealing = false;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
