/*
 * Supplies a list view with the avatars of users who favorited a product, showing at most seven of
 * them. Each row is inflated from the favorite item layout and its image is loaded from the
 * entry's icon URL with Picasso. The Displayer field shows a bitmap when loading completes and
 * falls back to the default user icon when loading fails.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProductDetailInfo;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class ProductDetailFavoriteAdapter extends BaseAdapter {
    private static final String TAG = ProductDetailFavoriteAdapter.class.getSimpleName();

    private Context mContext;
    private List<ProductDetailInfo.FavoriteInfo> mList;
    public ProductDetailFavoriteAdapter(Context mContext,List<ProductDetailInfo.FavoriteInfo> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The count is capped at seven, so a list of 10 entries shows positions 0 to 6 and a list
        // of 3 shows all three; mList must not be null because the constructor stores it
        // unchecked.
        if(mList.size()<=7){
            return mList.size();
        }else {
            return 7;
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; inflating with the parent but without attaching lets the
        // parent's layout params apply while the adapter still returns the row itself.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_favorite,parent,false);
        }
        ImageView userIcon = (ImageView) convertView.findViewById(R.id.image_icon);
        ProductDetailInfo.FavoriteInfo info = mList.get(position);
        // Picasso is given the application context, shows a small placeholder while loading and
        // the default user icon on error, and fit() scales the image to the ImageView's measured
        // size.
        Picasso.with(KCApplication.getContext())
                .load(info.getuIcon())
                .placeholder(R.drawable.img_load_small)
                .error(R.drawable.image_user_icon_default)
                .fit()
                .into(userIcon);
        return convertView;
    }

    Displayer displayer = new Displayer() {
        @Override
        public void loadCompletedisplay(View imageView, Bitmap bitmap,
                BitmapDisplayConfig config) {
            ((ImageView) (imageView)).setImageBitmap(bitmap);
        }

        @Override
        public void loadFailDisplay(View imageView, Bitmap bitmap) {
            // Only a view with the image_icon id gets the default icon on failure; any other view
            // is left unchanged.
            if (imageView.getId() == R.id.image_icon) {
                ((ImageView) imageView).setImageResource(R.drawable.image_user_icon_default);
            }
        }
    };
}
