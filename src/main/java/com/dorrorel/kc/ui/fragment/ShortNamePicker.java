/*
 * Shows a dialog with a grid of province abbreviations loaded by ChooseProvinceAbbTask. Picking
 * one passes its abbreviation to the InterfaceCarInfo set through setListener and closes the
 * dialog. The grid is created and the task started in onCreateDialog, and CallBack fills the
 * grid's adapter when the task completes.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProvinceAbbSetSubstance;
import com.dorrorel.kc.interfaces.InterfaceCarInfo;
import com.dorrorel.kc.task.ChooseProvinceAbbTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.ProvinceAbbreviationAdapter;

public class ShortNamePicker extends DialogFragment implements AdapterView.OnItemClickListener{
	public static final String TAG = ShortNamePicker.class.getSimpleName();
	private ChooseProvinceAbbTask mChoiceProvinceAbbTask;
	private AlertDialog mAlertDialog;
	private GridView mGridView;
	/**
	 * Optional; when it is null, a click only dismisses the dialog.
	 */
	public InterfaceCarInfo mInterfaceCarInfo;
	private View view;

	public void setListener(InterfaceCarInfo interfaceCarInfo) {
		mInterfaceCarInfo = interfaceCarInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_choice_province_abbreviation, null);

		mGridView = (GridView) view.findViewById(R.id.gv_choice_pro_abb);

		mGridView.setOnItemClickListener(this);

		builder.setView(view);
		// Loading starts before the dialog is created, and the grid stays empty until CallBack
		// sets its adapter.
		loadData();

		mGridView.setOnItemClickListener(this);

		mAlertDialog = builder.create();

		return mAlertDialog;
	}

	private void loadData() {
		// Cancels a still-running earlier task before starting a new one, so only the latest load
		// fills the grid.
		if (mChoiceProvinceAbbTask!=null && !mChoiceProvinceAbbTask.isCancelled()) {
			mChoiceProvinceAbbTask.cancel(true);
		}

		mChoiceProvinceAbbTask = new ChooseProvinceAbbTask(getActivity(),
				new CallBack());
		mChoiceProvinceAbbTask.execute(new String[0]);
		// 加载数据
	}

	class CallBack extends SimpleTaskListener<ProvinceAbbSetSubstance> {
		@Override
		public void onTaskCompleted(String taskName,
				ProvinceAbbSetSubstance data) {
			super.onTaskCompleted(taskName, data);
			// Null data leaves the grid without an adapter.
			if (data != null) {
				ProvinceAbbreviationAdapter provinceAbbreviationAdapter = new ProvinceAbbreviationAdapter(
						getActivity(), data.getInfoList());
				mGridView.setAdapter(provinceAbbreviationAdapter);

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mInterfaceCarInfo!=null) {
			// The clicked item comes from the ProvinceAbbreviationAdapter set in CallBack, so it
			// is cast to the info type that adapter was built from.
			ProvinceAbbSetSubstance.ProvinceAbbInsuranceInfo info = (ProvinceAbbSetSubstance.ProvinceAbbInsuranceInfo) parent
					.getItemAtPosition(position);
			mInterfaceCarInfo.chooseProvinceAbrSucceed(info.getProAbb());
		}

		dismiss();
	}

	/**
	 * Returns false before onCreateDialog has run, because mAlertDialog is still null.
	 */
	public boolean isShowing() {
		return mAlertDialog != null && mAlertDialog.isShowing();
	}
}
