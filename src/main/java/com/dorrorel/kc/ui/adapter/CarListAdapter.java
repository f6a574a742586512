/*
 * Shows a car series as an expandable list: each group is a sub-series and each child is one car
 * model with name, engine and transmission. Tapping a child opens a confirm dialog naming the
 * series and model. On confirm, an Intent for ActivityCarInfo is filled with the car's details and
 * the series data given to the constructor. The Intent is passed to the ActivityCarList callback,
 * which decides what to do with it.
 */
package com.dorrorel.kc.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarListInfo;
import com.dorrorel.kc.ui.ActivityCarInfo;
import com.dorrorel.kc.ui.ActivityCarList;

public class CarListAdapter extends BaseExpandableListAdapter  {
	private CarListInfo carListInfo;
	private ActivityCarList context;
	/**
	 * Series id and image URL are passed through unchanged into the Intent on confirm.
	 */
	private  Long mCarSeriesId;
	private String mCarSerImgUrl;
	/**
	 * Receives the built Intent; if null, confirming only closes the dialog.
	 */
	private ActivityCarList.InterfaceGetParamerterSucceess interfaceCarList;
	public CarListAdapter(ActivityCarList context,CarListInfo carListInfo,Long carSeriesId,String carSerImgUrl,ActivityCarList.InterfaceGetParamerterSucceess interfaceCarList) {
		this.carListInfo = carListInfo;
		this.context=context;
		this.mCarSeriesId=carSeriesId;
		this.mCarSerImgUrl=carSerImgUrl;
		this.interfaceCarList = interfaceCarList;
	}
	@Override
	public int getGroupCount() {
		// A missing info object or sub-series list counts as no groups.
		if(carListInfo != null && carListInfo.getSubSeries() != null){
			return carListInfo.getSubSeries().size();
		} else {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int i) {
		if(carListInfo != null && carListInfo.getSubSeries() != null){
			// A sub-series with no car list shows no children.
			return  carListInfo.getSubSeries().get(i).getCars() == null 
					? 0 : carListInfo.getSubSeries().get(i).getCars().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int i) {
		
		return carListInfo.getSubSeries().get(i);
	}

	@Override
	public Object getChild(int i, int i2) {
		
		return carListInfo.getSubSeries().get(i).getCars().get(i2);
	}

	@Override
	public long getGroupId(int i) {
		
		// Ids are all 0 and hasStableIds is false, so the list does not rely on them.
		return 0;
	}

	@Override
	public long getChildId(int i, int i2) {
		
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_car_list_info_year, null);
        }
        TextView textSeriesName = (TextView)convertView.findViewById(R.id.car_brand_year_textview);
        textSeriesName.setText(carListInfo.getSubSeries().get(groupPosition).getSeriesName());
        return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_car_list_info, null);
		}
		// Captured as final so the click listener below reads this row's car even after the view
		// is recycled.
		final CarListInfo.CarInfo carInfo= carListInfo.getSubSeries().get(groupPosition).getCars().get(childPosition);
		TextView brandName = (TextView) convertView.findViewById(R.id.car_brand_unique_item_name);
		TextView brandEngine = (TextView)convertView.findViewById(R.id.car_brand_unique_item_engine);
		TextView brandTrans = (TextView)convertView.findViewById(R.id.car_brand_unique_item_transmission);
		brandName.setText(carInfo.getName());
		brandEngine.setText(carInfo.getEngine());
		brandTrans.setText(carInfo.getTransmission());
		// Set on the whole row each time it is bound, replacing the listener from any earlier row
		// this view showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogue(carListInfo.getSubSeries().get(groupPosition).getSeriesName(),carInfo.getName(),String.valueOf(carInfo.getId()),carInfo.getGuidePrice(),carInfo.getEngine(),carListInfo.getSeriesClubId(),carListInfo.getSeriesClubName());
			}
		});
		return convertView;
	}
	private void showDialogue(final String seriesName, final String name, final String id, final String carGuidePrice, final String carEngine, final String seriesClubId,final String seriesClubName){
		AlertDialog.Builder builder =new AlertDialog.Builder(context);
		// The series and model name are put on a new line and inserted into the confirm text
		// resource.
		String surechoose=String.format(context.getResources().getString(R.string.text_sure_choose), "\n"+seriesName+" "+name);
		SpannableStringBuilder ss =new SpannableStringBuilder(surechoose);
		ForegroundColorSpan span =new ForegroundColorSpan(Color.parseColor("#3ba1d9"));
		// The span covers index 5 up to but not including the last character, so the first five
		// characters and the final one keep the default colour.
		ss.setSpan(span, 5, surechoose.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setMessage(ss);
		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(interfaceCarList!=null){
					Intent intent = new Intent(context,ActivityCarInfo.class);
					intent.putExtra("carport_car_name",seriesName+" "+name);
					intent.putExtra("carport_series_id", mCarSeriesId);
					// Series name comes from the top-level info, while the car name extra joins
					// the sub-series name with the model name.
					intent.putExtra("carport_series_name", carListInfo.getName());
					intent.putExtra("carport_car_id", id);
					intent.putExtra("carport_series_image_url",mCarSerImgUrl);
					intent.putExtra("carport_car_guide_price", carGuidePrice);
					intent.putExtra("carport_car_engine", carEngine);
					intent.putExtra("carport_series_club_id",seriesClubId);
					intent.putExtra("carport_series_club_name", seriesClubName);
					interfaceCarList.getParamerterSucceed(intent);
				}
			}
		});
		builder.show();
	}
	@Override
	public boolean isChildSelectable(int i, int i2) {
		
		return false;
	}

}
