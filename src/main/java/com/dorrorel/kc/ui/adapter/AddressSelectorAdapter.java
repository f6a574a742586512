/*
 * Shows a list of saved addresses from an AddressSetSubstance. Each row shows name and phone, a
 * composed address line, and a mark for the checked entry. The default entry gets a highlighted
 * background and white text. getView inflates the plain row only when no view is passed in, which
 * lets subclasses inflate their own layout and then call up to have the shared fields filled.
 * replace swaps one entry and refreshes the list.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AddressSetSubstance;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.AreaSubstance;
import com.dorrorel.kc.bean.CitySubstance;
import com.dorrorel.kc.bean.ProvinceSubstance;

/**
 * Simple address selector . this Adapter can choose the address and show the
 * address information . if you want to add more function for delete or set
 * default please use this adapter as base adapter create a new child adapter
 * 
 * 
 */
public class AddressSelectorAdapter extends BaseAdapter {
	/**
	 * Protected so subclasses can use or cast it; it may be null until getContext fills it.
	 */
	protected Context mContext;
	private AddressSetSubstance mAddressSet;

	public AddressSelectorAdapter(Context context, AddressSetSubstance addressSet) {
		mContext = context;
		this.mAddressSet = addressSet;
	}

	@Override
	public int getCount() {
		// A null set is treated as empty, so the list shows no rows rather than failing.
		return mAddressSet == null ? 0 : mAddressSet.size();
	}

	@Override
	public AddressSubstance getItem(int position) {
		return mAddressSet == null ? null : mAddressSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.item_address, null);
		} 
		
		AddressSubstance substance = getItem(position);
		
		// When the set is null, getItem returns null, and the view is returned without binding any
		// data.
		if(convertView != null && substance != null){
			View viewContainer = convertView.findViewById(R.id.item_address);
			TextView textNameAndTelphone = (TextView) convertView.findViewById(R.id.text_name_and_telphone);
			TextView textAddress = (TextView) convertView.findViewById(R.id.text_address);
			ImageView imageChecked = (ImageView) convertView.findViewById(R.id.image_side);
			// The checked image is always set here; only its visibility varies per item. INVISIBLE
			// keeps its space in the layout, so rows stay aligned.
			imageChecked.setBackgroundResource(R.drawable.image_checked_blue);
			// set data
			textNameAndTelphone.setText(buildNameAndTel(substance));
			textAddress.setText(buildAddress(substance));
			if(substance.isChecked()){
				imageChecked.setVisibility(View.VISIBLE);
			} else {
				imageChecked.setVisibility(View.INVISIBLE);
			}
			
			if(substance.isDefault()){
				viewContainer.setBackgroundResource(R.drawable.drawable_blue_selector);
				textNameAndTelphone.setTextColor(getContext().getResources().getColor(R.color.color_white));
				textAddress.setTextColor(getContext().getResources().getColor(R.color.color_white));
			} else {
				viewContainer.setBackgroundResource(R.drawable.item_address_background_selector);
				textNameAndTelphone.setTextColor(getContext().getResources().getColor(R.color.color_454545));
				textAddress.setTextColor(getContext().getResources().getColor(R.color.color_989898));
			}
		}
		
		return convertView;
	}

	/**
	 * replace old substance to new substance
	 * @param substance
	 */
	public void replace(AddressSubstance substance){
		// The set decides which existing entry the new one replaces; a null argument is ignored.
		if(substance != null){
			AddressSetSubstance addressSet = getAddressSet();
			addressSet.replace(substance);
			notifyDataSetChanged();
		}
	}
	
	protected Context getContext() {
		// Falls back lazily to the application context when none was given.
		if(mContext == null){
			mContext = KCApplication.getContext();
		}
		return mContext;
	}

	protected AddressSetSubstance getAddressSet() {
		return mAddressSet;
	}

	private String buildNameAndTel(AddressSubstance substance){
		String name = substance.getName();
		String telphone = substance.getPhone();
		// Joins name and phone with two spaces, e.g. "Li" and "123" give "Li  123".
		return name + "  " + telphone;
	}
	
	/**
	 * Concatenates province, city, area and detail with no separator and skips any null region,
	 * e.g. province "P", no city, area "A", detail "D" gives "PAD".
	 */
	private String buildAddress(AddressSubstance substance){
		StringBuilder addressBuilder = new StringBuilder();
		ProvinceSubstance province = substance.getProvince();
		CitySubstance city = substance.getCity();
		AreaSubstance area = substance.getArea();
		String detailAddress = substance.getDetailAddress();
		
		if(province != null){
			addressBuilder.append(province.getName());
		}
		
		if(city != null){
			addressBuilder.append(city.getName());
		}
		
		if(area != null){
			addressBuilder.append(area.getName());
		}
		addressBuilder.append(detailAddress);
		return addressBuilder.toString();
	}
}
