/*
 * Supplies one text cell per ProvinceAbbInsuranceInfo in the given list, showing its getProAbb
 * text, for a grid of plate prefixes. A tapped position maps back to its item through getItem.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProvinceAbbSetSubstance.ProvinceAbbInsuranceInfo;

import java.util.List;

/**
 * Grid cells of province abbreviations (京, 沪, ...) for the plate prefix picker.
 */
public class ProvinceAbbreviationAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProvinceAbbInsuranceInfo> list;

	public ProvinceAbbreviationAdapter(Context context, List<ProvinceAbbInsuranceInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProvinceAbbInsuranceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not tied to the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below needs item_province_abbreviation to be a single TextView; a recycled
			// cell keeps its view and only gets new text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province_abbreviation, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getProAbb());
		return convertView;
	}
}
