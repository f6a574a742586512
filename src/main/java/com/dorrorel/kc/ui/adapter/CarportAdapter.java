/*
 * Binds each CarPortInfo in the list to an item_carport row showing the car's name, plate,
 * picture, insurance renewal countdown, traffic-violation totals and insurer, and turns taps on
 * parts of a row into Intents. getView reuses rows through ViewHolder and re-tags every clickable
 * child with the row position on each bind; onClick reads that tag back to pick the entry. onClick
 * never starts an activity itself: it hands each Intent to the InterfaceCarPort together with an
 * action constant. Bitmaps decoded from local files are collected in bitmapList until clearBitmap
 * recycles them, while setImageLocal, replace and add change the backing list and refresh the
 * rows.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.CarPortSet.CarPortInfo;
import com.dorrorel.kc.interfaces.InterfaceCarPort;
import com.dorrorel.kc.ui.ActivityCarInfo;
import com.dorrorel.kc.ui.ActivityIllegal;
import com.dorrorel.kc.ui.ActivityInsuranceOverview;
import com.dorrorel.kc.ui.CarInfoCompleteActivity;
import com.dorrorel.kc.ui.MaintenanceReserveActivity;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarportAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	/**
	 * The caller's list is used as is rather than copied, so replace, add and setImageLocal change
	 * that same list.
	 */
	private List<CarPortInfo> list;
	private InterfaceCarPort mInterfaceCarPort;
	/**
	 * Collects every bitmap decoded from a local image in getView so clearBitmap can recycle them
	 * later; it keeps the latest entry bound per row, and may hold nulls.
	 */
	private List<Bitmap> bitmapList;
	public CarportAdapter(Context context, List<CarPortInfo> carPortSet,
			InterfaceCarPort interfaceCarPort) {
		super();
		this.mContext = context;
		this.list = carPortSet;
		this.mInterfaceCarPort = interfaceCarPort;
		this.bitmapList = new ArrayList<Bitmap>();
	}

	public int getCount() {
		return list.size();
	}

	public CarPortInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated once and then recycled, so every field below is set again on each call;
	 * otherwise a reused row would keep values from the position it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_carport, null);
			holder.tvCarName = (TextView) convertView
					.findViewById(R.id.tv_item_carport_name);
			holder.tvPlateNum = (TextView) convertView
					.findViewById(R.id.tv_item_carport_plate_number);
			holder.tvIllegalStatus = (TextView) convertView
					.findViewById(R.id.tv_item_carport_illegal_status);
			holder.tvInsuranceStatus = (TextView) convertView
					.findViewById(R.id.tv_item_carport_insurance_status);
			holder.tvInsuranceCompany = (TextView) convertView
					.findViewById(R.id.tv_item_carport_insurance_company);
			holder.ivCarIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_carport_icon);
			holder.rlCarportInfo = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_carport_info);
			holder.linearLayoutIllegalquery = (RelativeLayout) convertView
					.findViewById(R.id.ll_item_carport_illegal_query);
			holder.linearLayoutInsuranceCalculated = (RelativeLayout) convertView
					.findViewById(R.id.ll_item_carport_insurance_calculated);
			holder.viewBelow = convertView.findViewById(R.id.view_below);
			holder.ivInsuranceTip = (ImageView) convertView.findViewById(R.id.iv_item_carport_insurance_calculated_tip);
			holder.imageWarningIllegalQuery = (ImageView) convertView.findViewById(R.id.image_warning_illegal_query);
			holder.viewReserve = convertView.findViewById(R.id.view_reserve);
			// Listeners are attached only when the row is created, and this adapter handles all
			// six clicks, telling them apart by view id in onClick.
			holder.ivCarIcon.setOnClickListener(this);
			holder.rlCarportInfo.setOnClickListener(this);
			holder.linearLayoutIllegalquery.setOnClickListener(this);
			holder.linearLayoutInsuranceCalculated.setOnClickListener(this);
			holder.tvInsuranceCompany.setOnClickListener(this);
			holder.viewReserve.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are reset on every bind because a recycled row may have last shown a different
		// position, and onClick resolves the entry only through these tags.
		holder.ivCarIcon.setTag(position);
		holder.viewBelow.setTag(position);
		holder.rlCarportInfo.setTag(position);
		holder.linearLayoutIllegalquery.setTag(position);
		holder.linearLayoutInsuranceCalculated.setTag(position);
		holder.tvInsuranceCompany.setTag(position);
		holder.viewReserve.setTag(position);
		
		CarPortSet.CarPortInfo info = list.get(position);
		holder.tvCarName.setText(info.getSeriesName());
		// The plate is the city abbreviation followed by the number. With no number the view
		// becomes INVISIBLE rather than GONE, so it still takes its space in the layout.
		holder.tvPlateNum.setText(info.getCityAbr() + info.getCarNumber());
		if (TextUtils.isEmpty(info.getCarNumber())) {
			holder.tvPlateNum.setVisibility(View.INVISIBLE);
		} else {
			holder.tvPlateNum.setVisibility(View.VISIBLE);
		}
		
		// The bitmap that was last bound to this recycled row is dropped from tracking, but it is
		// not recycled here.
		bitmapList.remove(holder.localBitmap);
		holder.localBitmap = null;
		if (info.getSeriesImageLocal() != null && !info.getSeriesImageLocal().equalsIgnoreCase("")) {
			// A decode of the local image, requested at 60 by 60, is tried first; a null result
			// falls back to the remote series image.
			Bitmap bitmap = ImageUtils.getBitmap(info.getSeriesImageLocal(), 60, 60);
			if (bitmap != null) {
				// Cancelling first stops a Picasso load still pending from an earlier bind of this
				// row from replacing the local bitmap when it finishes.
				Picasso.with(KCApplication.getContext()).cancelRequest(holder.ivCarIcon);
				holder.ivCarIcon.setImageBitmap(bitmap);
			} else {
				Picasso.with(KCApplication.getContext()).load(info.getSeriesImage())
						.placeholder(R.drawable.img_load_small)
						.error(R.drawable.image_car_defualt).fit()
						.into(holder.ivCarIcon);
			}
			// Stored even when null, so bitmapList can hold null entries that clearBitmap skips.
			holder.localBitmap = bitmap;
			bitmapList.add(bitmap);
		} else {
			Picasso.with(KCApplication.getContext()).load(info.getSeriesImage())
					.placeholder(R.drawable.img_load_small)
					.error(R.drawable.image_car_defualt).centerInside().fit()
					.into(holder.ivCarIcon);
		}
		
		// 显示保险信息
		long nextInsuranceDate = 1000;
		// nextInsuranceDate keeps its starting value of 1000 when the date is missing or cannot be
		// parsed. That is far above the 10-day threshold below, so in those cases the countdown
		// alone never shows the red dot.
		if (info.getInsuranceDate() != null
				&& !info.getInsuranceDate().equalsIgnoreCase("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date insuranceDate = df.parse(info.getInsuranceDate());
				// Formatting today and parsing it back drops the time of day, so both dates fall
				// at midnight and the difference divides into whole days.
				String nowStr = df.format(new Date());
				Date now = df.parse(nowStr);
				long day = (now.getTime() - insuranceDate.getTime())
						/ (24 * 60 * 60 * 1000L);
				// The countdown assumes a one-year term. A date 300 days ago gives 65, which is
				// shown with the number coloured. A date 400 days ago gives -35, which shows the
				// renewal prompt. A future date makes day negative and the result larger than 365.
				nextInsuranceDate = 365 - day;
				if (nextInsuranceDate > 0) {
					String insuranceStr = mContext.getString(
							R.string.text_carport_insurance_renewal_date,
							nextInsuranceDate);
					SpannableStringBuilder coloredPrice = new SpannableStringBuilder(
							insuranceStr);
					// The string is split at the first occurrence of the character 天: the text
					// before it is in the accent colour and the rest is grey.
					coloredPrice.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.color_3ba1d9)), 0,
							insuranceStr.indexOf("天"),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					coloredPrice.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.color_989898)),
							insuranceStr.indexOf("天"), insuranceStr.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.tvInsuranceStatus.setText(coloredPrice);
				} else {
					holder.tvInsuranceStatus.setText(mContext
							.getString(R.string.text_carport_insurance_renewal));
				}
			} catch (ParseException e) {
				// On a parse failure the row shows the same check prompt as a missing date.
				e.printStackTrace();
				holder.tvInsuranceStatus.setText(mContext
						.getString(R.string.text_carport_insurance_check));
			}
		} else {
			holder.tvInsuranceStatus.setText(mContext
					.getString(R.string.text_carport_insurance_check));
		}

		// 保险信息不全，或距续保不超过10天，则显示小红点
		if (info.getInsuranceDate() == null
				|| info.getInsuranceDate().equalsIgnoreCase("")
				|| info.getInsuranceCompay() == null
				|| info.getInsuranceCompay().equalsIgnoreCase("")
				|| info.getCarPrice() == 0
				|| nextInsuranceDate <= 10) {
			// The dot also shows when carPrice is 0. A parse failure alone doesn't trigger it,
			// because nextInsuranceDate is still 1000 then.
			Logger.d("DEBUG", "显示小红点" + info.getSeriesName() + "position:"+position);
			holder.ivInsuranceTip.setVisibility(View.VISIBLE);
		} else {
			holder.ivInsuranceTip.setVisibility(View.GONE);
		}
		
		// 违章
		if (info.getIllegalStatus() == CarPortSet.ILLEGAL_DEFUALT || info.getIllegalStatus() == CarPortSet.ILLEGAL_CHECK_SUCCESS) {
			// The default status and check success share this display: zero fines and zero points
			// show the none text, otherwise both totals are shown.
			if (info.getTotalPaid() == 0 && info.getTotalMark() == 0) {
				holder.tvIllegalStatus
				.setText(mContext
						.getString(R.string.text_carport_illegal_none));
				holder.tvIllegalStatus.setTextColor(mContext.getResources()
						.getColor(R.color.color_989898));
				holder.imageWarningIllegalQuery.setVisibility(View.GONE);
			} else {
				String priceMask = mContext.getString(R.string.text_carport_paid);
				String price = CommonUtils.getColoredString(mContext, String.valueOf(info.getTotalPaid()), R.color.color_3ba1d9);
				String markMask = mContext.getString(R.string.text_carport_mark);
				String mark = CommonUtils.getColoredString(mContext, String.valueOf(info.getTotalMark()), R.color.color_3ba1d9);				
				// The totals are wrapped in font tags by CommonUtils.getColoredString, and
				// Html.fromHtml renders those colours. The remaining text is set to grey.
				holder.tvIllegalStatus.setText(Html.fromHtml(String.format(priceMask, price) + " " + String.format(markMask, mark)));
				holder.tvIllegalStatus.setTextColor(mContext.getResources()
						.getColor(R.color.color_989898));
				holder.imageWarningIllegalQuery.setVisibility(View.GONE);
			}
		} else if (info.getIllegalStatus() == CarPortSet.ILLEGAL_CHECKING) {
			holder.tvIllegalStatus
					.setText(mContext
							.getString(R.string.text_carport_illegal_check));
			holder.tvIllegalStatus.setTextColor(mContext.getResources()
					.getColor(R.color.color_989898));
			holder.imageWarningIllegalQuery.setVisibility(View.GONE);
		} else if (info.getIllegalStatus() == CarPortSet.ILLEGAL_INFO_ABSENT) {
			// The only status that shows the warning icon and uses the accent text colour.
			holder.tvIllegalStatus
			.setText(mContext
					.getString(R.string.text_car_info_absent));
			holder.tvIllegalStatus.setTextColor(mContext.getResources()
					.getColor(R.color.color_3ba1d9));
			holder.imageWarningIllegalQuery.setVisibility(View.VISIBLE);
		} else {
			// Any status not matched above lands here, whatever its value.
			holder.tvIllegalStatus
					.setText(mContext
							.getString(R.string.text_carport_illegal_check_failed));
			holder.tvIllegalStatus.setTextColor(mContext.getResources()
					.getColor(R.color.color_989898));
			holder.imageWarningIllegalQuery.setVisibility(View.GONE);
		}
		
		// 保险
		if (info.getInsuranceCompay() != null
				&& !info.getInsuranceCompay().equalsIgnoreCase("")) {
			// Company name and telephone are set on two lines in the accent colour. Tapping this
			// view sends ACTION_DIAL_PHONE whichever branch ran.
			holder.tvInsuranceCompany.setText(info.getInsuranceCompay()
					+ "\n" + info.getInsuranceCompayTel());
			holder.tvInsuranceCompany.setTextColor(mContext.getResources()
					.getColor(R.color.color_3ba1d9));
			holder.viewBelow.setBackgroundResource(R.drawable.drawable_btn_ffffff_e7e7e7_sel);
		} else {
			holder.tvInsuranceCompany.setText(mContext
					.getString(R.string.text_carport_insurance_none));
			holder.tvInsuranceCompany.setTextColor(mContext.getResources()
					.getColor(R.color.color_989898));
			holder.viewBelow.setBackgroundResource(R.drawable.drawable_btn_ffffff_e7e7e7_sel);
		}

		return convertView;
	}

	/**
	 * Child views of one row, stored as the row's tag. localBitmap is the locally decoded bitmap
	 * bound on the last bind, or null.
	 */
	private class ViewHolder {
		TextView tvCarName;
		TextView tvPlateNum;
		TextView tvIllegalStatus;
		TextView tvInsuranceStatus;
		TextView tvInsuranceCompany;
		ImageView ivCarIcon;
		RelativeLayout rlCarportInfo;
		RelativeLayout linearLayoutIllegalquery;
		RelativeLayout linearLayoutInsuranceCalculated;
		View viewBelow;
		ImageView ivInsuranceTip;
		ImageView imageWarningIllegalQuery;
		View viewReserve;
		Bitmap localBitmap;
	}

	/**
	 * Each case looks up the entry through the position tag set in getView, fills an Intent and
	 * passes it to mInterfaceCarPort with a matching action constant.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Integer position = (Integer)v.getTag();
		switch (v.getId()) {
		case R.id.rl_item_carport_info:
			CarPortInfo carPortInfo = list.get((Integer) v.getTag());
			intent.setClass(mContext, ActivityCarInfo.class);
			intent.putExtra("carport_action", "carport_info");
			intent.putExtra("carport_info_position", position);
			intent.putExtra("carport_info", carPortInfo);
			// Opening car details is reported as ACTION_ADD_CAR_INFO, and the carport_action extra
			// marks it as the info case.
			mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_ADD_CAR_INFO, intent);
			break;
		case R.id.iv_item_carport_icon:
			CarPortInfo carPortSet = list.get((Integer) v.getTag());
			// No target class is set, so the listener alone decides how the picture is taken,
			// using the entry and its position.
			intent.putExtra("carport_info", carPortSet);
			intent.putExtra("carport_info_position", (Integer) v.getTag());
			mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_TAKE_CAR_PICTURE,
					intent);
			break;
		case R.id.ll_item_carport_illegal_query: {
			CarPortInfo carPortInfo2 = list.get((Integer) v.getTag());
			// A car that passes isValid goes to the violation query; an incomplete one goes to the
			// completion screen, with its position so the result can be matched to the row.
			boolean success = isValid(carPortInfo2);
			if (success) {
				intent.setClass(mContext, ActivityIllegal.class);
				intent.putExtra("carport_info", carPortInfo2);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_BREAK_RULES_CHECK, intent);
			} else {
				intent.setClass(mContext, CarInfoCompleteActivity.class);
				intent.putExtra(CarInfoCompleteActivity.ARGS_TYPE, CarInfoCompleteActivity.TYPE_BREAK_RULES_QUERY);
				intent.putExtra("carport_info", carPortInfo2);
				intent.putExtra("carport_info_position", position);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_COMPLETE_CAR_INFO, intent);
			}
			break;
		}
		case R.id.ll_item_carport_insurance_calculated:
			CarPortInfo carPortInfo3 = list.get((Integer) v.getTag());
			intent.setClass(mContext, ActivityInsuranceOverview.class);
			intent.putExtra("carport_info", carPortInfo3);
			mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_INSURANCE, intent);
			break;
		case R.id.view_reserve:
			CarPortInfo carport = list.get((Integer) v.getTag());
			intent.setClass(mContext, MaintenanceReserveActivity.class);
			intent.putExtra("carport_info", carport);
			mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_RESERVE, intent);
			break;
		case R.id.tv_item_carport_insurance_company:
			CarPortInfo info = list.get((Integer) v.getTag());
			// Only the entry is passed; the listener reads the phone number from it.
			intent.putExtra("carport_info", info);
			mInterfaceCarPort.carportOperate(InterfaceCarPort.ACTION_DIAL_PHONE, intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Wraps str in a font tag whose color attribute is the resolved colour int written in decimal,
	 * for later rendering with Html.fromHtml.
	 */
	public static String getColoredString(Context context, String str, int colorId) {
		return "<font color= '" + context.getResources().getColor(colorId) + "'>" + str + "</font>";
	}
	
	/**
	 * Only the path is stored; the next getView decodes it. index must be within the list.
	 */
	public void setImageLocal(int index, String imagePath) {
		list.get(index).setSeriesImageLocal(imagePath);
		notifyDataSetChanged();
	}
	
	/**
	 * Recycles each non-null bitmap that isn't already recycled, but keeps the entries, so a
	 * second call skips them. A recycled bitmap can't be drawn, so this belongs after these rows
	 * stop being shown.
	 */
	public void clearBitmap() {
		if (bitmapList != null) {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		
	}
	
	/**
	 * Remove followed by insert at the same index keeps the order of the other entries; position
	 * must be within the list.
	 */
	public void replace(int position, CarPortInfo info) {
		if (list != null) {
			list.remove(position);
			list.add(position, info);
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Creates the list when it is null, then appends the entry and refreshes.
	 */
	public void add(CarPortInfo info) {
		if (list == null) {
			list = new ArrayList<CarPortInfo>();
		}
		list.add(info);
		notifyDataSetChanged();
	}
	
	/**
	 * 数据完整性检查。<br>
	 * 检查内容有：<br>
	 * 1.省 <br>
	 * 2.市 <br>
	 * 3.车牌 <br>
	 * 4.发动机号、车架号（需要时）
	 * @param carPortInfo 待检查的车辆信息
	 * @return true,数据合法；false，数据不合法
	 */
	public static boolean isValid(CarPortInfo carPortInfo) {		
		// A province or city id of -1 counts as unset. The engine and frame numbers are required
		// only when their length field is non-zero: with getEngineNumberLen() 0, an empty engine
		// number still passes, but with a length of 6 it fails.
		int provinceId = carPortInfo.getProvinceIdForQuery();
		int cityId = carPortInfo.getCityIdForQuery();
		String carNumber = carPortInfo.getCarNumber();
		String engineNum = carPortInfo.getEngineNumber();
		String carFrameNum = carPortInfo.getFrameNumber();		
		return provinceId != -1 
				&& cityId != -1
				&& !TextUtils.isEmpty(carNumber)
				&& (carPortInfo.getEngineNumberLen() == 0 || !TextUtils.isEmpty(engineNum))
				&& (carPortInfo.getFrameNumberLen() == 0 || !TextUtils.isEmpty(carFrameNum));
	}
	
}
