/*
 * Shows the traffic-violation records for one car, which arrives as a serializable `carport_info`
 * extra. `initData` counts whole days since the car's last query and picks an online query or a
 * cached one through the `GetIllegalInfoController` singleton. `CallBack` fills the list or shows
 * the empty, failed or refresh state. It also writes the returned totals, time and status back to
 * the database. `finish` compares the totals with those seen at start and flags
 * `carport_info_save` when they changed.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.IllegalSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.GetIllegalInfoController;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.task.GetIllegalInfoTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.IllegalAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityIllegal extends BasicSwipeBackActionBarActivity implements View.OnClickListener {

	public static final String TAG = ActivityIllegal.class.getSimpleName();

	private ProgressBar 	mProgressBar;
	private ListView	mListView;
	private RelativeLayout	mRefreshLayout;
	private ImageView	mIvIllegalNone;
	private TextView 	mTvIllegalFailed;
	private IllegalAdapter	mAdapter;
	private CarPortSet.CarPortInfo mCarPortInfo;
	private String mEngineNum;
	private String mCarFrame;
	private String mCarNumber;
	private int mCityId;
	private int	mProId;
	/**
	 * Snapshots of the totals taken at start; `finish` compares them with the values
	 * `updateCarInfo` may write.
	 */
	private int	mTotalPaid;
	private int	mTotalMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal);
		setTitle(getString(R.string.text_carport_illegal_record));

		// The views must exist before `initData` starts the query, because the callbacks change
		// their visibility.
		initView();
		initData();
	}

	private void initData() {
		mCarPortInfo =  (CarPortSet.CarPortInfo)getIntent().getSerializableExtra("carport_info");
		mProId	= 	mCarPortInfo.getProvinceIdForQuery();
		mCityId	=	mCarPortInfo.getCityIdForQuery();
		// The plate sent to the query is the city abbreviation followed by the car number.
		mCarNumber	= 	mCarPortInfo.getCityAbr() + mCarPortInfo.getCarNumber();
		mEngineNum	=	mCarPortInfo.getEngineNumber();
		mCarFrame	=	mCarPortInfo.getFrameNumber();

		mTotalPaid	=	mCarPortInfo.getTotalPaid();
		mTotalMark	=	mCarPortInfo.getTotalMark();
		// The stored query time is in seconds and is converted to milliseconds. A stored 0 gives a
		// gap of many thousands of days, which forces an online query.
		long 	last_query_time	=	mCarPortInfo.getIllegalQueryTime()*1000L;
		long	now_time	=	System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String date_last = sdf.format(new Date(last_query_time));
		String date_now = sdf.format(new Date(now_time));

		Logger.d("违章查询", "last："+date_last);
		Logger.d("违章查询", "now："+date_now);

		// Integer division counts whole days only. A gap of 4 days 23 hours gives 4 and uses the
		// cache; a gap of 5 days gives 5 and queries online.
		long	illegal_time	=	(now_time - last_query_time)/(24*60*60*1000);
		Logger.d("违章查询", "相隔时间："+illegal_time);

		// query online when the last query is at least 5 days old, otherwise use the cache
		if(illegal_time>= 5){
			GetIllegalInfoController.getInstance().setCallBack(new CallBack()).setCarPortNumber(mCarPortInfo.getCityAbr()+mCarPortInfo.getCarNumber()).start(mProId, mCityId, mCarNumber, mEngineNum, mCarFrame);
		}else{
			GetIllegalInfoController.getInstance().setCallBack(new CallBack()).setCarPortNumber(mCarPortInfo.getCityAbr()+mCarPortInfo.getCarNumber()).startFromCache(mProId, mCityId, mCarNumber, mEngineNum, mCarFrame);
		}


	}

	private void initView(){

		mListView		=	(ListView)findViewById(R.id.listview_illegal);
		mProgressBar	=	(ProgressBar)findViewById(R.id.pb_illegal);
		mRefreshLayout	=	(RelativeLayout)findViewById(R.id.refresh_illegal);
		mIvIllegalNone	=	(ImageView)findViewById(R.id.iv_illegal_record_none);
		mTvIllegalFailed =	(TextView)findViewById(R.id.tv_illegal_failed);
		mRefreshLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == mRefreshLayout) {
			// A manual refresh always queries online and does not call setCarPortNumber.
			GetIllegalInfoController.getInstance().setCallBack(new CallBack()).start(mProId, mCityId, mCarNumber, mEngineNum, mCarFrame);
		}
	}

	/**
	 * Updates the shared `mCarPortInfo` in place and persists it, which is what lets `finish`
	 * detect changed totals.
	 */
	private void updateCarInfo(IllegalSetSubstance result){
		mCarPortInfo.setTotalPaid(result.getbTotalPaid());
		mCarPortInfo.setTotalMark(result.getbTotalMark());
		mCarPortInfo.setIllegalQueryTime(result.getTime());
		mCarPortInfo.setIllegalStatus(result.getStatus());
		CarPortDbController	controller	=	new CarPortDbController();
		controller.updateForIllegal(mCarPortInfo);
	}

	class CallBack extends SimpleTaskListener<SimpleSubstance>{
		@Override
		public void onTaskStart(String key) {
			super.onTaskStart(key);
			mProgressBar.setVisibility(View.VISIBLE);
			mRefreshLayout.setVisibility(View.GONE);
		}
		@Override
		public void onTaskCompleted(String key, SimpleSubstance result) {
			super.onTaskCompleted(key, result);
			mProgressBar.setVisibility(View.GONE);
			// Only results from `GetIllegalInfoTask` are handled; other keys just hide the
			// progress bar.
			if(GetIllegalInfoTask.TAG.equalsIgnoreCase(key)){
				if(result != null){
					IllegalSetSubstance	substance	=	(IllegalSetSubstance)result;
					if (result.getStatus() == 1) {
						if(substance.getList()!=null && substance.getList().size()>0){
							mAdapter = new IllegalAdapter(substance, ActivityIllegal.this);
							mListView.setAdapter(mAdapter);
							mIvIllegalNone.setVisibility(View.GONE);
							updateCarInfo(substance);
						}else{
							mIvIllegalNone.setVisibility(View.VISIBLE);
							updateCarInfo(substance);
						}
					}else if(result.getStatus() == 0){
						mTvIllegalFailed.setVisibility(View.VISIBLE);
						updateCarInfo(substance);
						}
				}else{
					// A null result is shown as "no records" and is not stored.
					mIvIllegalNone.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onTaskFailed(String key, Exception e) {
			mProgressBar.setVisibility(View.GONE);
			// A `TIME_OUT` key shows the failure text without calling `super` or offering the
			// refresh area; other failures show the refresh area so the user can retry.
			if(key.equalsIgnoreCase("TIME_OUT")){
				mTvIllegalFailed.setVisibility(View.VISIBLE);
			}else{
				super.onTaskFailed(key, e);
				mRefreshLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void finish() {
		Intent intent	=	new Intent();
		// `RESULT_OK` is always returned, but the save flag is added only when paid total or mark
		// total differ from the values read at start.
		if(mTotalPaid!=mCarPortInfo.getTotalPaid() || mTotalMark!=mCarPortInfo.getTotalMark()){
			intent.putExtra("carport_info_save", true);
		}
		setResult(RESULT_OK, intent);
		super.finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GetIllegalInfoController.getInstance().stop();
	}
}
