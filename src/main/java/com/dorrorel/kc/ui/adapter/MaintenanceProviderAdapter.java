/*
 * Lists maintenance providers from a MaintenanceProviderSet and lets the user call or map each
 * one. getView binds the name, address, an optional telephone line, a VIP marker and a distance
 * label. It then tags the map image and the telephone view with the provider shown. The
 * ViewHolder's click handlers read that tag, either to build a call-or-copy dialog or to open
 * MapActivity. sort reorders the set and redraws.
 */
package com.dorrorel.kc.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.BasicViewHolder;
import com.dorrorel.kc.bean.MaintenanceProviderSet;
import com.dorrorel.kc.bean.MaintenanceProviderSet.MaintenanceProvider;
import com.dorrorel.kc.ui.MapActivity;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.NetUtils;
import com.dorrorel.kc.utils.NumberUtils;
import com.dorrorel.kc.utils.PhoneUtils;

public class MaintenanceProviderAdapter extends BaseAdapter {

    private static final String TAG = "MaintenanceReserveAdapter";

    private Context mContext;
    private MaintenanceProviderSet mDealers;

    public MaintenanceProviderAdapter(Context context, MaintenanceProviderSet dealers) {
        mContext = context;
        mDealers = dealers;
    }

    @Override
    public int getCount() {
        return mDealers.size();
    }

    @Override
    public MaintenanceProvider getItem(int position) {
        return mDealers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the list attaches it itself.
            convertView = inflater.inflate(R.layout.item_maintenance, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MaintenanceProvider dealer = getItem(position);
        holder.textName.setText(dealer.getName());
        holder.textAddress.setText(mContext.getString(R.string.label_address_mask, dealer.getAddress()));
        String telephone = dealer.getTelephone();
        // With no telephone, both the number and the reservation view are hidden, so that row
        // offers no call dialog.
        if (!TextUtils.isEmpty(telephone)) {
            holder.textTelephone.setText(mContext.getString(R.string.label_telephone_mask, telephone));
            holder.textTelephone.setVisibility(View.VISIBLE);
            holder.viewReserveByTelephone.setVisibility(View.VISIBLE);
        }else {
            holder.textTelephone.setVisibility(View.GONE);
            holder.viewReserveByTelephone.setVisibility(View.GONE);
        }
        // The right-side drawable and its padding are captured on the holder's first bind, while
        // the view still has the layout's original state. Later binds clear them for non-VIP
        // providers, and the cached copies let a reused row show them again for a VIP one. If the
        // layout has no right drawable, the capture repeats on every bind.
        if (holder.drawable == null) {
            holder.drawable = holder.textTelephone.getCompoundDrawables()[2];
            holder.drawablePadding = holder.textTelephone.getCompoundDrawablePadding();
        }
        if (dealer.isVIP()) {
            holder.textTelephone.setCompoundDrawables(null, null, holder.drawable, null);
            holder.textTelephone.setCompoundDrawablePadding(holder.drawablePadding);
        }else {
            holder.textTelephone.setCompoundDrawables(null, null, null, null);
            holder.textTelephone.setCompoundDrawablePadding(0);
        }
        Float distance = dealer.getDistance();
        if (distance != null) {
            String distanceText = "";
            // A value from 1 to 999 goes through NumberUtils.getRoundString with 1 into the
            // distance mask, and a value above 999 gets the overflow label. Anything below 1 is
            // scaled by 1000 and shown as a whole number with the by-meter label, so 0.5 becomes
            // 500.
            if ((distance <= 999 && distance >= 1)) {
                distanceText = NumberUtils.getRoundString(distance, 1);
                distanceText = mContext.getString(R.string.label_distance_mask, distanceText);
            } else if (distance > 999) {
                distanceText = mContext.getString(R.string.label_distance_overflow);
            } else {
                distance *= 1000;
                distanceText = mContext.getString(R.string.label_distance_by_meter, String.valueOf(distance.intValue()));
            }
            holder.textDistance.setText(distanceText);
            holder.textDistance.setVisibility(View.VISIBLE);
        }else {
            holder.textDistance.setVisibility(View.GONE);
        }
        // Both clickable views are tagged on every bind, so a recycled row's handlers act on the
        // provider now shown there.
        holder.viewReserveByTelephone.setTag(dealer);
        holder.imageMap.setTag(dealer);
        return convertView;
    }

    /**
     * Does nothing when no set was given; otherwise the set reorders itself by type and the list
     * redraws.
     */
    public void sort(MaintenanceProviderSet.Sort type) {
        if (mDealers != null) {
            mDealers.setSort(type);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views, which MaintenanceProviderAdapter$ViewHolder$$ViewInjector assigns
     * from the IDs below, plus the telephone drawable cached by getView. As an inner class, it
     * uses the adapter's context for its dialog and activity.
     */
    public class ViewHolder extends BasicViewHolder {

        @InjectView(R.id.text_name)
        TextView textName;
        @InjectView(R.id.text_address)
        TextView textAddress;
        @InjectView(R.id.text_telephone)
        TextView textTelephone;
        @InjectView(R.id.text_distance)
        TextView textDistance;
        @InjectView(R.id.image_map)
        ImageView imageMap;
        @InjectView(R.id.view_reserve_by_telephone)
        View viewReserveByTelephone;

        Drawable drawable;//来自 textTelephone 的前景图
        int drawablePadding;//来自 textTelephone 的前景图的间隔

        public ViewHolder(View rootView) {
            super(rootView);
        }

        @OnClick(R.id.view_reserve_by_telephone)
        public void reserveByTelephone(View view) {
            // The provider comes from the tag set in getView, not from a position.
            final MaintenanceProvider dealer = (MaintenanceProvider) view.getTag();
            // 准备AlertDialog提示
            String[] btnTxt = {mContext.getString(R.string.text_call_number),
                    mContext.getString(R.string.text_copy_content),
                    mContext.getString(R.string.text_cancel_operate)};
            AlertDialog.Builder conselDialog = new AlertDialog.Builder(mContext);
            // Cases 0, 1 and 2 follow the order of btnTxt: call, copy, cancel.
            conselDialog.setItems(btnTxt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Any extension other than NONE tells the dialer helper that an
                            // extension is present.
                            PhoneUtils.dialWithExtension(mContext, dealer.getTelephone(), dealer.getExt() != MaintenanceProvider.Ext.NONE);
                            break;
                        case 1:
                            CommonUtils.copyToClipBoard(mContext, dealer.getTelephone());
                            break;
                        case 2:
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            break;
                        default:
                            break;                    
                    }
                }
            });
            conselDialog.create().show();
        }

        @OnClick(R.id.image_map)
        public void map(View view) {
            // Without a connection, only the network error is shown and the map is not opened.
            if (!NetUtils.checkConnection()) {
                NetUtils.showNetError();
            }else {
                MaintenanceProvider dealer = (MaintenanceProvider) view.getTag();
                Intent intent = new Intent(mContext, MapActivity.class);
                // MapActivity must read the provider back under the key "dealer".
                intent.putExtra("dealer", dealer);
                mContext.startActivity(intent);                
            }
            
        }
    }
}
