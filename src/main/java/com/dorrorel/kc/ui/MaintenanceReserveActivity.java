/*
 * Shows the maintenance providers for one city and lets the user order them by default order or by
 * distance. onCreate binds the views, registers on a private EventBus, reads the car info and the
 * last located city, and sets up the sort spinner, whose selection drives loading. loadDefault
 * sends one Volley request keyed by city id and series id, and onResponse or onErrorResponse swap
 * the progress, list, empty and refresh views. Distance order needs a located city, so choosing it
 * without one starts LocationHolder, whose events come back through onEvent to onLocationEnd.
 * Choosing another city returns through onActivityResult, which replaces the city and reloads.
 */
package com.dorrorel.kc.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.CityInfo;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.EventHolder;
import com.dorrorel.kc.bean.MaintenanceProviderSet;
import com.dorrorel.kc.location.LocationHolder;
import com.dorrorel.kc.request.MaintenanceProviderRequest;
import com.dorrorel.kc.ui.adapter.MaintenanceProviderAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.NetUtils;
import com.dorrorel.kc.utils.WidgetUtils;

import de.greenrobot.event.EventBus;

/**
 * 所在城市维修商
 */
public class MaintenanceReserveActivity extends BasicSwipeBackActionBarActivity implements AdapterView.OnItemSelectedListener,
        Response.Listener<MaintenanceProviderSet>, Response.ErrorListener {

    private static final String TAG = "MaintenanceReserveActivity";

    public static final String ARGS_DEALER = "dealer";

    // region view instance
    @InjectView(R.id.spinner_sort)
    Spinner mSpinnerSort;

    @InjectView(R.id.text_city_picker)
    TextView mTextCityPicker;

    @InjectView(R.id.listview)
    ListView mListView;

    @InjectView(R.id.progress)
    ProgressBar mProgress;

    @InjectView(R.id.layout_refresh)
    View mViewRefresh;

    @InjectView(R.id.view_content)
    View mViewContent;

    @InjectView(R.id.text_location_failed)
    TextView mTextLocationFailed;

    @InjectView(R.id.text_no_service_provider)
    TextView mTextNoServiceProvider;

    // endregion

    // region members

    // CarPort info sent form upstream
    private CarPortSet.CarPortInfo mCarInfo;

    /**
     * 已定位的的城市
     */
    private CityInfo mLocatedCityInfo;

    /**
     * 当前城市用户选择的城市
     */
    private CityInfo mLocalCityInfo;

    /**
     * 当前城市的维修商集合
     */
    private MaintenanceProviderSet mDealers;

    /**
     * 当前城市的维修商列表Adapter
     */
    private MaintenanceProviderAdapter mAdapter;

    /**
     * 请求城市维修商请求
     */
    private MaintenanceProviderRequest mRequest;

    /**
     * Created on the first START event by showLocationDialog; onLocationEnd dismisses it on
     * SUCCESS or FAILED, which relies on START having come first.
     */
    private ProgressDialog mProgressDialog;
    private LocationHolder mLocationHolder;
    /**
     * A private bus rather than the default one, so onEvent receives only what this activity's
     * LocationHolder posts to it.
     */
    private final EventBus mEventBus = new EventBus();

    // 请求是否结束的标识
    private boolean isRequestFinished;

    /**
     * Set when locating fails, just before the spinner is moved back to position 0, so that
     * resulting selection re-sorts instead of reloading; onItemSelected clears it again.
     */
    private boolean isLocateFailedToReset;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView
        setContentView(R.layout.activity_maintenance_reserve);
        ButterKnife.inject(this);
        // setTitle
        setTitle(R.string.title_reserve_maintenance);

        mEventBus.register(this);
        // init data
        initData();

        // init views
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mEventBus.unregister(this);
        // The holder exists only if distance order was chosen without a located city.
        if (mLocationHolder != null) mLocationHolder.stop();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        // Cancel ongoing requests if needed.
        cancelAllRequests(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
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
            case Constants.CODE.REQUEST_CODE_RESERVE_TO_CHOOSE_CITY:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    int cityId = data.getIntExtra("cityId", -1);
                    int proId = data.getIntExtra("provinceId", -1);
                    String cityName = data.getStringExtra("cityName");
                    String proName = data.getStringExtra("provinceName");

                    // 如果选城市前后相同
                    if (mLocalCityInfo != null && mLocalCityInfo.getCityId() == cityId) {
                        // 假如数据为空则请求
                        if (mAdapter == null)
                            loadDefault();
                        // Same city: a list already shown is kept, and a reload happens only when
                        // nothing was loaded, e.g. city 5 chosen again after a failed load for
                        // city 5.
                        break;
                    }

                    // 没有选之前城市信息为空
                    if (mLocalCityInfo == null)
                        mLocalCityInfo = new CityInfo();
                    // 设置选择城市
                    mLocalCityInfo.setCityId(cityId);
                    // These setters change mLocalCityInfo in place, which is why initData stores a
                    // copy rather than the located object.
                    mLocalCityInfo.setProId(proId);
                    mLocalCityInfo.setCityName(cityName);
                    mLocalCityInfo.setProName(proName);
                    // TextView显示城市
                    mTextCityPicker.setText(cityName);
                    // 清空数据并拉取
                    mDealers = null;
                    // Clearing both makes the sort paths treat the list as not loaded; e.g.
                    // choosing city 7 after city 5 sends cityId=7.
                    mAdapter = null;
                    loadDefault();
                }
                break;
        }
    }

    @OnClick(R.id.iv_refresh)
    public void refresh() {
        loadDefault();
    }

    /**
     * 点击选择城市
     */
    @OnClick(R.id.text_city_picker)
    public void chooseCity() {
        Intent intent = new Intent(this, ActivityChooseCity.class);
        startActivityForResult(intent, Constants.CODE.REQUEST_CODE_RESERVE_TO_CHOOSE_CITY);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the default order and position 1 the distance order.
        if (position == 0) {// 默认排序
            // 已有城市信息时加载数据或按默认排序
            if (mLocalCityInfo != null) {
                // Loads only if nothing is loaded, no request is in flight and the selection was
                // not forced back by a failed locate; with the flag set and no data, sortByDefault
                // runs and does nothing because there is no adapter.
                if (mDealers == null && isRequestFinished && !isLocateFailedToReset)
                    loadDefault();
                else
                    sortByDefault();
            }
        } else if (position == 1) {// 距离排序
            // 未定位到城市
            if (mLocatedCityInfo == null) {
                // Returns before the flag reset; the outcome is handled in onLocationEnd once
                // locating ends.
                locateAndLoad();
                return;
            }
            sortByDistance();
        }

        // 重置需要重新加载数据flag
        isLocateFailedToReset = false;
    }

    /**
     * Reuses one LocationHolder across attempts and points it at the private bus each time.
     */
    private void locateAndLoad() {
        // 初始化Locator
        if (mLocationHolder == null)
            mLocationHolder = new LocationHolder(this);

        // register locate listener
        mLocationHolder.setListener(mEventBus);
        // start locate
        mLocationHolder.start();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * EventBus delivers by parameter type; the tag check, which ignores case, drops EventHolder
     * events from other sources.
     */
    public void onEvent(EventHolder eventHolder) {
        if (eventHolder.tag.equalsIgnoreCase("LocationHolder"))
            // 定位回调
            onLocationEnd(eventHolder);
    }

    private void initData() {
        // The series id from this extra goes with every provider request, so loadDefault needs it
        // non-null.
        mCarInfo = (CarPortSet.CarPortInfo) getIntent().getSerializableExtra("carport_info");
        // The last located city kept statically by LocationHolder; null means no location is known
        // yet.
        mLocatedCityInfo = LocationHolder.city;
        if (mLocatedCityInfo != null)
            // clone from original
            mLocalCityInfo = mLocatedCityInfo.clone();
        // Starts true so the first default selection may trigger a load.
        isRequestFinished = true;
    }

    /**
     * 初始化View
     */
    private void initLayout() {
        // Without a located city the content area stays hidden and the failure text is shown until
        // a city is chosen or located.
        if (mLocatedCityInfo != null) {
            mTextCityPicker.setText(LocationHolder.city.getCityName());
            mTextLocationFailed.setVisibility(View.GONE);
        } else {
            mTextCityPicker.setText(R.string.label_city);
            mTextLocationFailed.setVisibility(View.VISIBLE);
            mViewContent.setVisibility(View.GONE);
        }

        // 初始化维修商List空View
        mTextNoServiceProvider.setVisibility(View.GONE);

        // 加载排序Adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_text_maintenance,
                getResources().getStringArray(R.array.maintenance_sort)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Calls getView so drop-down rows use the same item layout, then colours the
                // currently selected row differently from the rest.
                View view = super.getView(position, convertView, parent);
                if (mSpinnerSort.getSelectedItemPosition() == position)
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_3ba1d9));
                else
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_454545));
                return view;
            }
        };

        // 初始化Spinner adapter和事件
        mSpinnerSort.setAdapter(adapter);
        // Spinner reports its initial position 0 to this listener after layout, which starts the
        // first load when a city is known.
        mSpinnerSort.setOnItemSelectedListener(this);

        // 初始化listView footer
        View footerView = getLayoutInflater().inflate(R.layout.layout_footer, null);
        TextView textFooter = (TextView) footerView.findViewById(R.id.text_footer);
        textFooter.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.pb_footer).setVisibility(View.GONE);
        textFooter.setText(R.string.label_no_more_providers);
        footerView.setBackgroundResource(R.drawable.image_ececec);
        // The footer is added before onResponse sets any adapter, which older platform versions
        // require.
        mListView.addFooterView(footerView);
    }

    /**
     * 加载当前城市维修商
     */
    private void loadDefault() {
        // 标记请求未结束
        isRequestFinished = false;

        // 显示内容区域
        mViewContent.setVisibility(View.VISIBLE);
        // 隐藏列表和刷新按钮和服务商为空及未定位到城市
        animateFade(false, mListView, mViewRefresh, mTextLocationFailed, mTextNoServiceProvider);
        // Skips the fade-in when the progress bar is already visible, e.g. a second refresh while
        // loading.
        if (mProgress.getVisibility() != View.VISIBLE)
            // 显示加载进度
            animateFade(true, mProgress);

        // A cancelled Volley request delivers no callback, so a response for an earlier city
        // cannot overwrite the newer one.
        if (mRequest != null && !mRequest.isCanceled())
            mRequest.cancel();
        mRequest = new MaintenanceProviderRequest("http://api.example/interface/kc/GetDealersByCarId.php", this, this);
        // Requires mLocalCityInfo and mCarInfo to be non-null.
        mRequest.withParam("cityId", String.valueOf(mLocalCityInfo.getCityId()))
                .withParam("seriesId", String.valueOf(mCarInfo.getSeriesId()));
        executeRequest(mRequest, this);
    }

    // region volley request callback
    @Override
    public void onResponse(MaintenanceProviderSet response) {
        isRequestFinished = true;

        // 隐藏加载进度
        animateFade(false, mProgress);

        // An empty set shows the empty text and leaves the list hidden.
        if (response.size() == 0)
            // 显示服务商为空View
            animateFade(true, mTextNoServiceProvider);
        else {
            // 隐藏服务商为空View
            animateFade(false, mTextNoServiceProvider);
            // 显示listView
            animateFade(true, mListView);
        }

        mDealers = response;
        // Distances are computed before the adapter is built; if distance order is selected,
        // sortByDistance then applies it, so a response arriving after locating comes back already
        // ordered.
        sort();
        mAdapter = new MaintenanceProviderAdapter(this, mDealers);
        mListView.setAdapter(mAdapter);

        int position = mSpinnerSort.getSelectedItemPosition();
        if (position == 1) {
            sortByDistance();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Marking the request finished with mDealers unchanged lets a later default or distance
        // selection retry.
        isRequestFinished = true;

        NetUtils.showNetError(this);
        // 隐藏加载进度和listView
        animateFade(false, mProgress, mListView);
        // 显示刷新按钮
        animateFade(true, mViewRefresh);
    }
    // endregion

    /**
     * 计算距离并排序
     */
    private void sort() {
        // Needs both a located city and loaded data; the coordinates are strings and parseDouble
        // throws if they do not parse.
        if (mLocatedCityInfo != null && mDealers != null) {
            mDealers.setLatitude(Double.parseDouble(mLocatedCityInfo.getLatitude()));
            mDealers.setLongitude(Double.parseDouble(mLocatedCityInfo.getLongitude()));
            mDealers.computeDistances();
        }
    }

    /**
     * Before any response there is no adapter, so only the distance computation is attempted.
     */
    private void sortByDefault() {
        sort();
        if (mAdapter != null) {
            mAdapter.sort(MaintenanceProviderSet.Sort.DEFAULT);
            mListView.setSelection(0);
        }
    }

    private void sortByDistance() {
        // 数据为空且请求已结束时重新请求数据
        if (mDealers == null && isRequestFinished)
            loadDefault();
        else if (mLocatedCityInfo != null && mDealers != null) {
            mDealers.setLatitude(Double.parseDouble(mLocatedCityInfo.getLatitude()));
            mDealers.setLongitude(Double.parseDouble(mLocatedCityInfo.getLongitude()));
            mDealers.computeDistances();
            // Reads the current position because this is also reached from onLocationEnd, and the
            // selection may have changed while locating.
            mAdapter.sort(mSpinnerSort.getSelectedItemPosition() == 1 ? MaintenanceProviderSet.Sort.DISTANCE : MaintenanceProviderSet.Sort.DEFAULT);
            mListView.setSelection(0);
        }
    }

    private void onLocationEnd(EventHolder eventHolder) {
        switch (eventHolder.progress) {
            case START:
                showLocationDialog();
                break;
            case SUCCESS:
                mLocatedCityInfo = LocationHolder.city;
                // A city the user already chose is kept; the located one fills it only when none
                // exists.
                if (mLocalCityInfo == null)
                    // clone from original
                    mLocalCityInfo = mLocatedCityInfo.clone();
                mTextCityPicker.setText(mLocalCityInfo.getCityName());
                sortByDistance();
                mProgressDialog.dismiss();
                break;
            case FAILED:
                mProgressDialog.dismiss();
                WidgetUtils.toast(this, R.string.label_location_failed);
                isLocateFailedToReset = true;
                // 恢复默认排序
                mSpinnerSort.setSelection(0);
                break;
        }
    }

    private void showLocationDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.hint_locating));
            // Back presses and outside touches cannot close it, so it stays until onLocationEnd
            // dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // 显示定位对话框
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }
}
