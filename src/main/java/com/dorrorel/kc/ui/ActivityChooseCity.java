/*
 * Lets the user pick a city and returns it to the caller as city and province ids and names under
 * the TAG_* keys. Cities come from ChooseCityTask and appear as province groups in an expandable
 * list. A header row offers four cities whose ids and names are hard-coded. Either kind of pick is
 * first stored through CityCacheUtils, then returned with RESULT_OK, and the activity finishes.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AreaSelectorSubstance;
import com.dorrorel.kc.bean.CityInfo;
import com.dorrorel.kc.task.ChooseCityTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.CityAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.CityCacheUtils;
import com.dorrorel.kc.utils.Logger;

/**
 * 选择城市Activity
 */
public class ActivityChooseCity extends BasicSwipeBackActionBarActivity
		implements View.OnClickListener, ExpandableListView.OnChildClickListener {

	public final static String TAG = ActivityChooseCity.class.getSimpleName();

	/**
	 * The callers read the result extras under these four keys, written the same way by
	 * onChildClick and goToNext.
	 */
	public final static String TAG_CITY_ID = "cityId";
	public final static String TAG_CITY_NAME = "cityName";
	public final static String TAG_PROVINCE_ID = "provinceId";
	public final static String TAG_PROVINCE_NAME = "provinceName";

	private CityCacheUtils cityCacheUtils; // 缓存城市选择的类

	/** 获取城市的异步任务类. */
	private ChooseCityTask mChooseCityTask;

	/** 一级列表,显示所有的省份适配器. */
	private CityAdapter mCityAdapter;

	/** 显示主要城市的tv. */
	private TextView mTvCityBj, mTvCitySh, mTvCityTj, mTvCityCq;

	/** 一级列表，显示城市. */
	private ExpandableListView mListViewCity;

	/** 进度条. */
	private ProgressBar mProgressBar;

	/** 保存选择完城市后的点击结果. */
	private CityInfo cityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		setTitle(getString(R.string.text_choose_city));
		// Both objects must exist before any click handler can run; the views are set up before
		// the load because the task callback uses mProgressBar.
		cityCacheUtils = new CityCacheUtils();
		cityInfo = new CityInfo();
		initView();
		getCitiesData();
	}

	/**
	 * 获取城市的数据.
	 */
	private void getCitiesData() {
		// A running earlier task is cancelled so that only the newest one fills the list.
		if (mChooseCityTask != null && !mChooseCityTask.isCancelled()) {
			mChooseCityTask.cancel(true);
		}
		mChooseCityTask = new ChooseCityTask(this, new CallBack());
		mChooseCityTask.execute(new String[0]);
	}

	/**
	 * 初始化控件.
	 */
	private void initView() {
		mListViewCity = (ExpandableListView) findViewById(R.id.elv_city_container);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_choose_city);
		// The header is inflated without a parent and attached to the list below, before any
		// adapter is set, which ExpandableListView requires on older platform versions.
		LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_choose_city_header,
				null);
		mTvCityBj = (TextView) header.findViewById(R.id.tv_city_bj);
		mTvCitySh = (TextView) header.findViewById(R.id.tv_city_sh);
		mTvCityTj = (TextView) header.findViewById(R.id.tv_city_tj);
		mTvCityCq = (TextView) header.findViewById(R.id.tv_city_cq);
		mTvCityBj.setOnClickListener(this);
		mTvCitySh.setOnClickListener(this);
		mTvCityTj.setOnClickListener(this);
		mTvCityCq.setOnClickListener(this);
		mListViewCity.setOnChildClickListener(this);
		mListViewCity.addHeaderView(header);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// mCityAdapter exists only after the task has delivered data, and child rows exist only
		// once it is set.
		CityInfo clickCityInfo = mCityAdapter.getChild(groupPosition, childPosition);
		cityCacheUtils.saveCacheCity(clickCityInfo);
		Intent data = new Intent();
		data.putExtra(TAG_CITY_ID, clickCityInfo.getCityId());
		data.putExtra(TAG_CITY_NAME, clickCityInfo.getCityName());
		data.putExtra(TAG_PROVINCE_ID, clickCityInfo.getProId());
		data.putExtra(TAG_PROVINCE_NAME, clickCityInfo.getProName());
		setResult(RESULT_OK, data);
		finish();
		// The activity is already finishing, so the return value has no further effect here.
		return false;
	}

	/**
	 * Each header city overwrites the single shared cityInfo with fixed ids and names, so no
	 * lookup in the loaded data is needed.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTvCityBj) {
			cityInfo.setCityId(475);
			cityInfo.setCityName("北京");
			cityInfo.setProId(1);
			cityInfo.setProName("北京");
			goToNext();
		} else if (v == mTvCitySh) {
			cityInfo.setCityId(507);
			cityInfo.setCityName("上海");
			cityInfo.setProId(2);
			cityInfo.setProName("上海");
			goToNext();
		} else if (v == mTvCityTj) {
			cityInfo.setCityId(484);
			cityInfo.setCityName("天津");
			cityInfo.setProId(3);
			cityInfo.setProName("天津");
			goToNext();
		} else if (v == mTvCityCq) {
			cityInfo.setCityId(539);
			cityInfo.setCityName("重庆");
			cityInfo.setProId(4);
			cityInfo.setProName("重庆");
			goToNext();
		}
	}

	/**
	 * Stores and returns whatever cityInfo currently holds, in the same shape as onChildClick.
	 */
	private void goToNext() {
		cityCacheUtils.saveCacheCity(cityInfo);
		Intent data = new Intent();
		data.putExtra(TAG_CITY_ID, cityInfo.getCityId());
		data.putExtra(TAG_CITY_NAME, cityInfo.getCityName());
		data.putExtra(TAG_PROVINCE_ID, cityInfo.getProId());
		data.putExtra(TAG_PROVINCE_NAME, cityInfo.getProName());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Only start and completion are overridden; the list is built once the task delivers the area
	 * list.
	 */
	class CallBack extends SimpleTaskListener<AreaSelectorSubstance> {
		@Override
		public void onTaskStart(String taskTag) {
			super.onTaskStart(taskTag);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskCompleted(String taskTag, AreaSelectorSubstance substance) {
			super.onTaskCompleted(taskTag, substance);
			mProgressBar.setVisibility(View.GONE);
			// A null result leaves the list with no adapter, so only the header cities can be
			// picked.
			if (substance != null) {
				// The list is expected to be non-null whenever the substance is non-null.
				Logger.d(TAG, "数量：" + substance.getList().size());
				mCityAdapter = new CityAdapter(ActivityChooseCity.this, substance.getList());
				mListViewCity.setAdapter(mCityAdapter);
			}

		}
	}

}
