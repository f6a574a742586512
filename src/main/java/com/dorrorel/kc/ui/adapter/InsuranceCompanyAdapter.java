/*
 * Fills a list with insurance companies, showing each company's name and telephone in a recycled
 * row, with a different divider on the first row than on the rest.
 */
package com.dorrorel.kc.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.InsuranceSetSubstance.InsuranceInfo;
import com.dorrorel.kc.ui.ActivityInsuranceCompany;

import java.util.List;

/**
 * The adapter of insurance company
 */
public class InsuranceCompanyAdapter extends BaseAdapter {
	
	private List<InsuranceInfo> list;
	private ActivityInsuranceCompany mContext;
	
	/**
	 * The list is kept by reference, and getCount and getView read it on every call.
	 */
	public InsuranceCompanyAdapter(ActivityInsuranceCompany context, List<InsuranceInfo> list) {
		this.list = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; a recycled row takes them back from
		// its tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insurance, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_insurance_name);
			holder.tvTelephone = (TextView) convertView.findViewById(R.id.tv_insurance_telephone);
			holder.rlItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_insurance_company);
			holder.line1 = convertView.findViewById(R.id.view_insurance_line1);
			holder.line2 = convertView.findViewById(R.id.view_insurance_line2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InsuranceInfo info = list.get(position);
		holder.tvName.setText(info.getInsuranceName());
		holder.tvTelephone.setText(info.getInsuranceTelephone());
		// Only the first row shows line1, and all others show line2. Both lines are set on every
		// bind, because a recycled row could otherwise keep the divider of the row it last showed.
		if(position == 0) {
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.GONE);
		} else {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * 辅助类
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvTelephone;
		RelativeLayout rlItemLayout;
		//上下线
		View line1;//带上下没白色间距
		View line2;//只有上面带白色间距
	}
}
