/*
 * Shows the items of an insurance premium calculation as list rows and keeps their selection rules
 * consistent. getView paints each row from its InsuranceCalculateInfo and uses isEnabled to choose
 * between the real price and 0, and between two backgrounds. A tap on a row's checkbox area goes
 * to onClick. It flips that item, makes the items that depend on item 1 or item 2 follow, and then
 * calls notifyDataSetChanged, which redraws the list and tells the InterfaceInsuranceDataChange
 * listener.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.InsuranceCalculateInfo;
import com.dorrorel.kc.interfaces.InterfaceInsuranceDataChange;
import com.dorrorel.kc.utils.InsuranceCalculateUtils;
import com.dorrorel.kc.utils.Logger;

import java.util.List;

/**
 * Row meaning is tied to fixed positions: items 3, 4, 6, 7 and 9 depend on items 1 and 2, and row
 * 0 cannot be toggled, so the list order must match these indexes.
 */
public class InsuranceCalculateAdapter extends BaseAdapter implements
        View.OnClickListener {

    private static final String TAG = "保险计算";

    private List<InsuranceCalculateInfo> mInfos;
    private Context mContext;

    /**
     * Told after every data change; a null listener makes the call throw, and notifyDataSetChanged
     * only logs that.
     */
    private InterfaceInsuranceDataChange mInterface;

    public InsuranceCalculateAdapter(Context context, List<InsuranceCalculateInfo> infos, InterfaceInsuranceDataChange listener) {
        mInfos = infos;
        mContext = context;
        mInterface = listener;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        InsuranceCalculateInfo info = (InsuranceCalculateInfo) getItem(position);
        // A new row is inflated and its views looked up once; a reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insurance_calculate, null);
            holder = new ViewHolder();
            //init holder
            initViewHolder(convertView, holder);
            //set holder
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkBox.setChecked(info.isSelected());
        holder.tvName.setText(info.getName());
        // A disabled row shows 0 instead of the item's rounded price.
        String priceMask = String.format(mContext.getString(R.string.text_price_mask_calculator), isEnabled(position) ? InsuranceCalculateUtils.dealWithPrice(info.getPriceWithRound()) : String.valueOf(0));
        SpannableStringBuilder style = new SpannableStringBuilder(priceMask);
        // All characters but the last take the first color, and the last character takes the
        // second; for a 6-character text, indexes 0 to 4 get the first color and index 5 the
        // second.
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_3ba1d9)), 0, priceMask.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_989898)), priceMask.length() - 1, priceMask.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.tvPrice.setText(style);
        if (info.isHasLevels()) {
            holder.arrowLayout.setVisibility(View.VISIBLE);
        } else {
            holder.arrowLayout.setVisibility(View.INVISIBLE);
        }
        if (isEnabled(position)) {
            holder.rootLayout.setBackgroundResource(R.drawable.drawable_btn_ffffff_e7e7e7_sel);
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.drawable_background_pinner);
        }
        // The position is stored again on each bind because recycled rows move to new positions;
        // onClick reads it back.
        holder.rootCheckBox.setOnClickListener(this);
        holder.rootCheckBox.setTag(position);
        if(position == 0) {
        	holder.rootCheckBox.setVisibility(View.INVISIBLE);
        } else {
        	holder.rootCheckBox.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Replaces the BaseAdapter default of always true. Row 6 needs both items 1 and 2 selected,
     * row 7 needs item 1, and rows 3, 4 and 9 need item 2; every other row is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean result = true;
        switch (position) {
            case 6:
                result = mInfos.get(1).isSelected() && mInfos.get(2).isSelected();
                break;
            case 7:
                result = mInfos.get(1).isSelected();
                break;
            case 3:
            case 4:
            case 9:
                result = mInfos.get(2).isSelected();
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cb_layout_item_insurance: // root
                Integer position = (Integer) v.getTag();
                // 选装机动车辆损失险不可选择
                if(position != 0) {
                	InsuranceCalculateInfo info = (InsuranceCalculateInfo) getItem(position);
                	// A disabled row ignores the tap, so a dependent item cannot be switched on
                	// while the item it needs is off.
                	if (isEnabled(position)) {
                		info.setSelected(!info.isSelected());
                		// Dependents are set to match, not toggled. For example, with item 1
                		// selected and item 2 off, selecting item 2 turns items 3, 4 and 9 on, and
                		// item 6 on because 1 and 2 are now both selected. Toggling item 2 reads
                		// getItem(9), so the list must hold at least ten items.
                		if (position == 1) {
                			((InsuranceCalculateInfo) getItem(6)).setSelected(((InsuranceCalculateInfo) getItem(1)).isSelected() && ((InsuranceCalculateInfo) getItem(2)).isSelected());
                			((InsuranceCalculateInfo) getItem(7)).setSelected(((InsuranceCalculateInfo) getItem(1)).isSelected());
                		} else if (position == 2) {
                			((InsuranceCalculateInfo) getItem(3)).setSelected(((InsuranceCalculateInfo) getItem(2)).isSelected());
                			((InsuranceCalculateInfo) getItem(4)).setSelected(((InsuranceCalculateInfo) getItem(2)).isSelected());
                			((InsuranceCalculateInfo) getItem(6)).setSelected(((InsuranceCalculateInfo) getItem(2)).isSelected() && ((InsuranceCalculateInfo) getItem(1)).isSelected());
                			((InsuranceCalculateInfo) getItem(9)).setSelected(((InsuranceCalculateInfo) getItem(2)).isSelected());
                		}
                		// Every row is redrawn because other rows' enabled state may have changed
                		// too.
                		notifyDataSetChanged();
                	}
                }
                break;
        }
    }

    private void initViewHolder(View view, ViewHolder holder) {
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check_item_insurance);
        holder.tvName = (TextView) view.findViewById(R.id.tv_name_item_insurance);
        holder.tvPrice = (TextView) view.findViewById(R.id.tv_price_item_insurance);
        holder.ivArrow = (ImageView) view.findViewById(R.id.iv_right_arrow_item_insurance);
        holder.arrowLayout = view.findViewById(R.id.ll_right_arrow_item_insurance);
        holder.rootLayout = view.findViewById(R.id.rl_root_item_insurance);
        holder.rootCheckBox = view.findViewById(R.id.rl_cb_layout_item_insurance);
    }

    /**
     * Runs on every refresh; any exception from the listener is caught and logged, so the list
     * still updates.
     */
    @Override
    public void notifyDataSetChanged() {
        Logger.i(TAG, "---notifyDataSetChanged---");
        super.notifyDataSetChanged();
        try {
            mInterface.onDataChanged();
        } catch (Exception e) {
            Logger.e(TAG, "---DataChangedListener为空：" + e.toString());
        }
    }

    private class ViewHolder {
        CheckBox checkBox;
        TextView tvName;
        TextView tvPrice;
        ImageView ivArrow;
        View arrowLayout;
        View rootLayout;
        View rootCheckBox;
    }
}
