/*
 * Shows car brands grouped under initial letters in a sectioned list with a pinned header.
 * buildCustomPairs turns the data into an ordered list of letter-to-brands pairs. Every position
 * in this adapter is a flat index across all groups in that order. getItem, getSectionForPosition
 * and getPositionForSection each turn a flat index into a group or back by adding up group sizes.
 * A single checked position gets a highlighted background and visible edge.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarBrandSetSubstance;
import com.dorrorel.kc.bean.CarBrandSubstance;
import com.dorrorel.kc.bean.CarLetterSubstance;
import com.dorrorel.kc.bean.CustomPair;
import com.dorrorel.kc.view.amazinglistview.AmazingAdapter;

import java.util.ArrayList;

import net.tsz.afinal.bitmap.display.SimpleDisplayer;

public class CarBrandAdapter extends  AmazingAdapter{
	private Context mContext;
	/**
	 * Ordered letter groups; the order here is the order of both sections and rows.
	 */
	private ArrayList<CustomPair<String, ArrayList<CarBrandSubstance>>> mCustomPairs;
	/**
	 * Flat position of the highlighted row; -1 matches no row.
	 */
	private int mCheckPosition=-1;

	public CarBrandAdapter(Context context, CarLetterSubstance data) {
		super();
		this.mContext = context;
		buildCustomPairs(data); 
	}
	@Override
	public int getCount() {
		// Total rows is the sum of all group sizes, e.g. groups of 3 and 2 give 5.
		int res = 0;
        for (CustomPair<String, ArrayList<CarBrandSubstance>> aData : mCustomPairs) {
            res += aData.second.size();
        }
        return res;
	}

	@Override
	public CarBrandSubstance getItem(int position) {
		// Walks the groups while keeping a running offset, e.g. sizes 3 and 2 with position 4: the
		// first group covers 0–2, the offset becomes 3, and 4 falls in 3–4, giving item 1 of the
		// second group. Out-of-range positions return null.
		int c = 0;
        for (CustomPair<String, ArrayList<CarBrandSubstance>> aData : mCustomPairs) {
            if (position >= c && position < c + aData.second.size()) {
                return aData.second.get(position - c);
            }
            c += aData.second.size();
        }
        return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list is not paged, so page requests are ignored.
	 */
	@Override
	protected void onNextPageRequested(int page) {
		
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		View viewPinner = view.findViewById(R.id.view_pinner);
		// True when the row starts a new letter group; the letter shown is that group's key.
		if (displaySectionHeader) {
			viewPinner.setVisibility(View.VISIBLE);
			TextView textPinner = (TextView) viewPinner.findViewById(R.id.text_pinner);
			textPinner.setText(getSections()[getSectionForPosition(position)]);
		} else {
			viewPinner.setVisibility(View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_car_brand, null);
		}
		if(convertView!=null){
			TextView text=(TextView) convertView.findViewById(R.id.text);
			ImageView image=(ImageView) convertView.findViewById(R.id.image_car_brand);
			View edge =convertView.findViewById(R.id.edge);
			//getitem
			CarBrandSubstance carBrand=getItem(position);
			text.setText(carBrand.getName());
			// Loads the brand icon into a view fitted to the ImageView, showing a placeholder
			// while loading and a default car image on failure.
			Picasso.with(KCApplication.getContext())
					.load(carBrand.getIcon())
					.placeholder(R.drawable.img_load_small)
	        		.error(R.drawable.image_car_defualt)
	        		.fit()
	        		.into(image);
			//判断点击的position
			if(mCheckPosition==position){
				// Only the row equal to mCheckPosition gets the white background and visible edge;
				// every other row gets the normal selector, so recycled views lose an old
				// highlight.
				edge.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.white_background);
			}else{
				edge.setVisibility(View.INVISIBLE);
				convertView.setBackgroundResource(R.drawable.drawable_car_brand_selector);
			}
	
		}
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
			// Keeps the pinned header's letter in step with the group of the top visible position.
			TextView textPinner = (TextView) header.findViewById(R.id.text_pinner);
			textPinner.setText(getSections()[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped, e.g. with sizes 3 and 2 a section of 5 becomes 1 and
		// returns 3. With no groups the section becomes -1, the loop never matches, and 0 is
		// returned.
		if (section < 0)
			section = 0;
		if (section >= mCustomPairs.size())
			section = mCustomPairs.size() - 1;
		int c = 0;
		for (int i = 0; i < mCustomPairs.size(); i++) {
			if (section == i) {
				return (c);
			}
			c += mCustomPairs.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Same running-offset walk as getItem, returning the group index, or -1 past the last row.
		int c = 0;
        for (int i = 0; i < mCustomPairs.size(); i++) {
            if (position >= c && position < c + mCustomPairs.get(i).second.size()) {
                return i;
            }
            c += mCustomPairs.get(i).second.size();
        }
        return -1;
	}

	@Override
	public String[] getSections() {
		// Section labels are the uppercased letters, in group order.
		String[] res = new String[mCustomPairs.size()];
		for (int i = 0; i < mCustomPairs.size(); i++) {
			res[i] = mCustomPairs.get(i).first;
		}
		return res;
	}
	/**
	 * 点击项的状态使能使其一直为点击状态
	 * @param position 当前点击项的position
	 *   
	 * */
	public void setItemChecked(int position){
		// Only stores the position; the caller must refresh the adapter for the highlight to
		// appear.
		mCheckPosition=position;
	}
	/**
	 * The list is replaced or cleared, then refilled from the data. Letters are uppercased, and
	 * each group keeps the brand list object returned by the data. Null data leaves no groups.
	 */
	private void buildCustomPairs(CarLetterSubstance data) {
		if(mCustomPairs==null||mCustomPairs.size()==0){
			mCustomPairs=new ArrayList<CustomPair<String,ArrayList<CarBrandSubstance>>>();
		}else{
			mCustomPairs.clear();
		}
		if(data!=null){
			ArrayList<CarBrandSetSubstance> brandSets=data.getBrandSets();
			for (CarBrandSetSubstance carBrandSet : brandSets) {
				String letter=carBrandSet.getLetter();
				ArrayList<CarBrandSubstance> brands=carBrandSet.getBrands();
				letter=letter.toUpperCase();
				CustomPair<String, ArrayList<CarBrandSubstance>> pair =new CustomPair<String, ArrayList<CarBrandSubstance>>(letter, brands);
				mCustomPairs.add(pair);
			}
		}
	}
	private Context getContext(){
		if(mContext==null){
			mContext=KCApplication.getContext();
		}
		return mContext;
	}
	/**
	 * Afinal displayer that, after the default failure handling, puts the default car image into
	 * views with the brand-image id.
	 */
	private class CarBrandDisplayer extends SimpleDisplayer {
		@Override
		public void loadFailDisplay(View imageView, Bitmap failBitmap) {
			super.loadFailDisplay(imageView, failBitmap);
			if (imageView.getId() == R.id.image_car_brand) {
				((ImageView) imageView).setImageResource(R.drawable.image_car_defualt);
			}
		}
	} 

}
