/*
 * Loads the list of insurance companies with an `InsuranceCompanyTask` and shows it in a list. The
 * running task is cancelled in `onStop`, and `onStart` starts a new one only if a task was
 * cancelled before any adapter was set. Tapping a company puts its name and telephone into the
 * result extras and closes the screen.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.InsuranceSetSubstance;
import com.dorrorel.kc.task.InsuranceCompanyTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.InsuranceCompanyAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.Logger;

public class ActivityInsuranceCompany extends BasicSwipeBackActionBarActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = ActivityInsuranceCompany.class.getSimpleName();

	private ListView mListView;

	private InsuranceCompanyTask mInsuranceCompanyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_company);
		mListView = (ListView) findViewById(R.id.list_insurance);
		mListView.setOnItemClickListener(this);
		setTitle(getString(R.string.text_car_info_insurance_companies));
		loadData();
	}

	private void loadData() {
		// A still-running earlier task is cancelled so it cannot also deliver a list.
		if(mInsuranceCompanyTask != null && !mInsuranceCompanyTask.isCancelled()){
			mInsuranceCompanyTask.cancel(true);
		}
		mInsuranceCompanyTask = new InsuranceCompanyTask(new CallBack(), this);
		mInsuranceCompanyTask.execute(new String[0]);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mInsuranceCompanyTask != null && mInsuranceCompanyTask.isCancelled()
				&& mListView.getAdapter() == null) {
			loadData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The task is cancelled in onStop. onStart reloads the list if it had not arrived yet.
		if (mInsuranceCompanyTask != null && !mInsuranceCompanyTask.isCancelled()) {
			mInsuranceCompanyTask.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Each list item is an `InsuranceInfo`, as supplied by `InsuranceCompanyAdapter` from
		// `getInfoList`.
		InsuranceSetSubstance.InsuranceInfo	info	=	(InsuranceSetSubstance.InsuranceInfo)parent.getItemAtPosition(position);
		intent.putExtra("insurance_name", info.getInsuranceName());
		intent.putExtra("insurance_tel", info.getInsuranceTelephone());
		setResult(RESULT_CANCELED,intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	class CallBack extends SimpleTaskListener<InsuranceSetSubstance> {
		@Override
		public void onTaskCompleted(String key, InsuranceSetSubstance result) {
			super.onTaskCompleted(key, result);
			// A null result leaves the list empty with no adapter, so a later `onStart` can reload
			// it only if the task was also cancelled.
			if(result != null){
				Logger.d("ActivityInsuranceCompany", "解析数据返回------");
				InsuranceCompanyAdapter	adapter	=	new InsuranceCompanyAdapter(ActivityInsuranceCompany.this, result.getInfoList());
				mListView.setAdapter(adapter);
			}
		}
	}




}
