/*
 * Shows the sub-series and car models of one car series in an expandable list. The list is loaded
 * by a cached network task keyed by the series id the caller passes in. onStart starts the load
 * only while no adapter exists, onStop halts an unfinished load, and the refresh view restarts it
 * after a failure. One CallBack class serves both the list task and the car-parameter request.
 * When the adapter reports a chosen car through InterfaceGetParamerterSucceess, that intent is
 * kept in mIntent and the parameter request runs. Its result adds seat-count and made-in-China
 * extras to the intent, which the activity then returns before finishing.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarListInfo;
import com.dorrorel.kc.bean.CarParamerterSetSubatance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.GetCarParameterController;
import com.dorrorel.kc.interfaces.InterfaceCarList;
import com.dorrorel.kc.task.GetCarListTask;
import com.dorrorel.kc.task.GetCarParameterTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.CarListAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.KCTextUtils;
import com.dorrorel.kc.utils.Logger;

public class ActivityCarList extends BasicSwipeBackActionBarActivity implements
		View.OnClickListener
{

	public static final String TAG = "ActivityCarList";
	private ExpandableListView mExpandableListView;
	private CarListAdapter myAdapter;
	private Long mCarSerid; // 车系id
	private String mCarSerImgUrl; // 车系图片地址
	/**
	 * Last list returned by GetCarListTask; it also supplies the title once loaded.
	 */
	private CarListInfo mCarCarList;
	private String mTitle;
	private ProgressBar mProgressBar;
	private View mRefresh;
	private GetCarListTask mTask;
	/**
	 * Set by getParamerterSucceed before the parameter request starts, and read when that request
	 * completes, so it must be assigned first.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
		getSupportActionBar().setTitle(mTitle);
		setContentView(R.layout.layout_car_list_info);
		Intent fatherIntent = getIntent();
		// Defaults to 0 when the caller sends no series id, and the request is then built with
		// pseriesId=0.
		mCarSerid = fatherIntent.getLongExtra(
				"carport_series_id", 0L);
		mCarSerImgUrl = fatherIntent
				.getStringExtra("carport_series_image_url");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// myAdapter is only assigned when the list task completes, so coming back after a
		// successful load does not reload, while coming back after a failure or a stopped load
		// does.
		if (myAdapter == null) {
			initData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The load is abandoned here, so the spinner is hidden directly rather than by a
		// completion callback.
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mExpandableListView = (ExpandableListView) this
				.findViewById(R.id.UniqueBrandSerial_expandlv);
		// Removes the default expand/collapse arrow from the groups.
		mExpandableListView.setGroupIndicator(null);

		mProgressBar = (ProgressBar) this
				.findViewById(R.id.car_list_progressbar);
		mRefresh = this.findViewById(R.id.refresh_car_list);
		mRefresh.setOnClickListener(this);
	}

	private void initData() {
		CallBack mCallBack = new CallBack();
		// An earlier load is stopped first so that two tasks never race to set the adapter.
		if (mTask != null && mTask.isInProgress()) {
			mTask.stop();
		}
		String url = "http://api.carsite.example/interface/kc/GetSeriesInfoByPSeriesNew.php?pseriesId=" + mCarSerid;
		mTask = new GetCarListTask(url, "GetCarListTask",
				mCallBack);
		// Caching lets a repeated request for the same series id be answered without a fresh
		// download.
		mTask.setCacheEnabled(true);
		mTask.start(new String[0]);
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
		// Home closes the screen, but every item, including home, is still passed on to the
		// superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles callbacks from both the list task and the parameter request, telling them apart by
	 * the task tag.
	 */
	public class CallBack extends
			SimpleTaskListener<SimpleSubstance> {

		@Override
		public void onTaskStart(String taskTag) {
			super.onTaskStart(taskTag);
			mProgressBar.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}

		@Override
		public void onTaskCompleted(String taskTag,
				SimpleSubstance substance) {
			super.onTaskCompleted(taskTag, substance);
			// Must match the tag string given to GetCarListTask in initData.
			if (taskTag.equalsIgnoreCase("GetCarListTask")) {
				mProgressBar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.GONE);
				// This branch casts without a null check, so the list task is expected to deliver
				// a CarListInfo here.
				mCarCarList = (CarListInfo) substance;
				Logger.w(TAG,
						"取到的数据为" + (mCarCarList.getSubSeries() == null));
				myAdapter = new CarListAdapter(ActivityCarList.this,
						mCarCarList, mCarSerid, mCarSerImgUrl,
						new InterfaceGetParamerterSucceess());

				// The list is shown only when the series has a non-empty name and a non-null
				// sub-series list; otherwise a "no models" toast appears, although myAdapter is
				// still set and onStart will not reload.
				if (!KCTextUtils.isEmpty(mCarCarList.getName())
						&& mCarCarList.getSubSeries() != null) {
					mExpandableListView.setAdapter(myAdapter);
					// Counted while every group is still collapsed, so it equals the number of
					// groups and the loop opens each one once.
					int groupCount = mExpandableListView.getCount();
					for (int i = 0; i < groupCount; i++) {
						mExpandableListView.expandGroup(i);
					}
				} else {
					Toast.makeText(ActivityCarList.this, "无可选车型",
							Toast.LENGTH_SHORT).show();
				}
				// The title comes from the loaded name even when the toast branch ran.
				mTitle = mCarCarList.getName();
				ActivityCarList.this.setTitle(mTitle);
				getSupportActionBar().setTitle(mTitle);
			} else if (taskTag.equalsIgnoreCase(GetCarParameterTask.TAG)
					&& substance != null) {
				CarParamerterSetSubatance params = (CarParamerterSetSubatance) substance;
				mIntent.putExtra("carport_car_chair_num",
						params.getChairNum());
				mIntent.putExtra("carport_car_made_in_china",
						params.getIsMadeInChina());
				ActivityCarList.this.setResult(RESULT_OK, mIntent);
				ActivityCarList.this.finish();
			}

		}

		@Override
		public void onTaskFailed(String taskTag, Exception e) {
			Logger.w(TAG, "没有取到数据！");
			super.onTaskFailed(taskTag, e);
			mProgressBar.setVisibility(View.GONE);
			// Refresh is only offered when the list load fails; a failed parameter request just
			// hides the spinner.
			if (taskTag.equalsIgnoreCase("GetCarListTask")) {
				mRefresh.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the refresh view registers this listener.
		if (v == mRefresh) {
			initData();
		}
	}

	/**
	 * Given to CarListAdapter, which calls back with an intent describing the car the user picked.
	 */
	public class InterfaceGetParamerterSucceess implements InterfaceCarList {

		@Override
		public void getParamerterSucceed(Intent intent) {
			// A null intent is ignored, so no parameter request starts and mIntent keeps its
			// earlier value.
			if (intent != null) {
				mIntent = intent;
				String carId = intent
						.getStringExtra("carport_car_id");
				// The car id is read as a string extra, and the new CallBack updates this same
				// activity's fields.
				GetCarParameterController.getInstance().setCallBack(new CallBack()).start(carId);
			}
		}

	}
}
