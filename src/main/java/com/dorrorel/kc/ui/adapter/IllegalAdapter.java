/*
 * Shows the records of one IllegalSetSubstance as list rows, each with time, reason, place, paid
 * amount and mark, and the set's totals as a header on the first row only. getView reuses rows
 * through ViewHolder and builds the paid and mark texts as two-colour spans.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.IllegalSetSubstance;

public class IllegalAdapter extends BaseAdapter {

    private static final String TAG = IllegalAdapter.class.getSimpleName();

    private Context mContext;
    private IllegalSetSubstance setSubstance;

    public IllegalAdapter(IllegalSetSubstance data, Context context) {
        this.mContext = context;
        this.setSubstance = data;
    }

    /**
     * Reads the list on every call, so changes to it show after notifyDataSetChanged; getList()
     * must not return null.
     */
    @Override
    public int getCount() {
        return setSubstance.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return setSubstance.getList().get(position);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout root's own layout params are
            // not applied. The ViewHolder caches the lookups for later reuse.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_illegal, null);
            holder = new ViewHolder();
            holder.tvHeader = (TextView) convertView.findViewById(R.id.tv_illegal_header);
            holder.rlItemIllegal = (LinearLayout) convertView.findViewById(R.id.rl_item_illegal);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_illegal_date);
            holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_item_illegal_place);
            holder.tvPaid = (TextView) convertView.findViewById(R.id.tv_item_illegal_paid);
            holder.tvMark = (TextView) convertView.findViewById(R.id.tv_item_illegal_mark);
            holder.tvReason = (TextView) convertView.findViewById(R.id.tv_item_illegal_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IllegalSetSubstance.IllegalInfoSubstance infoSubstance = (IllegalSetSubstance.IllegalInfoSubstance) getItem(position);
        // The header is hidden on every other row because a recycled row that was once position 0
        // would still show it.
        if (position == 0) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(mContext.getString(R.string.text_carport_illegal_record_total, setSubstance.getbTotalPaid(), setSubstance.getbTotalMark()));
        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }
        holder.tvDate.setText(infoSubstance.getbTime());
        holder.tvReason.setText(infoSubstance.getbReason());
        holder.tvPlace.setText(infoSubstance.getbPlace());

        // The amount gets a leading minus sign. In the formatted string, every character but the
        // last takes color_3ba1d9 and the last takes color_454545. Example: a 6-character result
        // colours indices 0–4 with the first span and index 5 with the second.
        String priceStr = mContext.getString(R.string.text_carport_illegal_record_paid, "-" + String.valueOf(infoSubstance.getbPaid()));
        SpannableStringBuilder coloredPrice = new SpannableStringBuilder(priceStr);
        coloredPrice.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_3ba1d9)),
                0, priceStr.length() - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        coloredPrice.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_454545)),
                priceStr.length() - 1, priceStr.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The mark text is built the same way as the paid text, with the same split before its
        // last character.
        String priceStrMark = mContext.getString(R.string.text_carport_illegal_record_mark, "-" + String.valueOf(infoSubstance.getbMark()));
        SpannableStringBuilder coloredPriceMark = new SpannableStringBuilder(priceStrMark);
        coloredPriceMark.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_3ba1d9)),
                0, priceStrMark.length() - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        coloredPriceMark.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_454545)),
                priceStrMark.length() - 1, priceStrMark.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.tvPaid.setText(coloredPrice);
        holder.tvMark.setText(coloredPriceMark);

        return convertView;
    }

    /**
     * Falls back to the application context when none was passed. Only the inflater goes through
     * this method; the other lookups read mContext directly.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }

    private class ViewHolder {
        LinearLayout rlItemIllegal;
        TextView tvHeader;
        TextView tvDate;
        TextView tvPlace;
        TextView tvPaid;
        TextView tvMark;
        TextView tvReason;
    }
}
