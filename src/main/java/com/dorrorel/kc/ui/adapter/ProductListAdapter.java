/*
 * Binds a paged ProductSet to product rows that show a square image half the screen wide, the
 * name, the introduction, the price and a favorite count. Tapping a row's favorite button goes
 * through onClick to the InterfaceProducts callback, together with the row's position and product.
 * setPbShow and setFavoriteStatus let the caller change that same Product in place and redraw the
 * list. addAll appends a further page to the current set, and setFinal and isFinal record whether
 * that set is complete.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.interfaces.InterfaceProducts;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.NumberUtils;

public class ProductListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private ProductSet mProductSet;
    public static final String TAG = ProductListAdapter.class.getSimpleName();
    private InterfaceProducts mInterface;
    /**
     * Side length in pixels of the square product image, computed once in the constructor and not
     * recomputed afterwards.
     */
    private int mImageLength;


    /**
     * 创建adatper的时候添加数据源
     *
     * @param context    上下文
     * @param productSet 商品数据
     */
    public ProductListAdapter(Context context, ProductSet productSet,InterfaceProducts irface) {
        mContext = context;
        mProductSet = productSet;
        mInterface =irface;
        mImageLength = getImageLength();
    }

    public ProductSet getData() {
        return mProductSet;
    }

    /**
     * onClick only forwards a favorite tap while this value equals
     * ProductSet.TYPE_PROGRESS_BAR_HIDEN, so any other value makes the button ignore taps; this
     * needs a loaded set, because getItem returns null without one.
     */
    public void setPbShow(int location, int isShow) {
        getItem(location).setIsPbShow(isShow);
        notifyDataSetChanged();
    }

    /**
     * 设置收藏状态
     *
     * @param position 参数1：位置
     * @param action   参数2：是否收藏  true/false
     * @param isRepeat 参数3：为true时不修改收藏数
     */
    public void setFavoriteStatus(int position, boolean isFavorite , boolean isRepeat) {
        // The flag is always set, but the count changes only when isRepeat is false: with
        // favoriteNum 5, a favorite gives 6 and an unfavorite gives 4.
        getItem(position).setFavorite(isFavorite);
        if(!isRepeat) {
            if (isFavorite) {
                getItem(position).setFavoriteNum(getItem(position).getFavoriteNum() + 1);
            } else {
                getItem(position).setFavoriteNum(getItem(position).getFavoriteNum()- 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mProductSet == null ? 0 : mProductSet.getCount();
    }

    @Override
    public ProductSet.Product getItem(int position) {
        // Returns null when no set is attached; otherwise the lookup is delegated to the set.
        return mProductSet == null ? null : mProductSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field is written again on each call, so a recycled row never keeps text, colours
        // or state from the product it showed before.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
        }

        if (view != null) {
            ImageView ivProduct = (ImageView) view.findViewById(R.id.image);
            ImageView ivEdge = (ImageView) view.findViewById(R.id.image_edge);
            TextView textName = (TextView) view.findViewById(R.id.text_name);
            TextView textIntroduce = (TextView) view.findViewById(R.id.text_introduce);
            TextView textPrice = (TextView) view.findViewById(R.id.text_price);
            ImageView ivFree = (ImageView) view.findViewById(R.id.iv_free);
            ProductSet.Product item = getItem(position);

            // Applied on each bind because a freshly inflated row still has the size its layout
            // gives it.
            setLayoutParams(ivProduct, ivEdge, mImageLength);

            textName.setText(item.getName());
            textIntroduce.setText(item.getIntroduce());
            // The favorite button carries its row position for onClick and shows the row's state.
            TextView textFavorite = (TextView) view.findViewById(R.id.layout_favorite);
            textFavorite.setTag(position);
            textFavorite.setOnClickListener(this);
            textFavorite.setSelected(item.isFavorite());
            textFavorite.setText(String.valueOf(item.getFavoriteNum()));
            // The normal price is formatted first, and the branches below may then overwrite it.
            double priceDouble = item.getPrice();
            textPrice.setText(getContext().getString(R.string.text_price_mask, getPriceString(priceDouble)));
            // Colours and badge visibility are set in both branches because a recycled row may
            // still carry the other style.
            if (item.getType() == ProductSet.Product.TYPE_FREE) {//免费的,价格显示为0
                textName.setTextColor(getContext().getResources().getColor(R.color.color_f18c71));
                textPrice.setText(getContext().getString(R.string.text_price_mask, 0));
                textPrice.setTextColor(getContext().getResources().getColor(R.color.color_ea6052));
                ivFree.setVisibility(View.VISIBLE);
            } else {
                // A price of exactly -1 replaces the formatted price with the failed-to-get-price
                // text.
                if(priceDouble == -1) {
                    textPrice.setText(R.string.text_get_price_failed);
                }
                textName.setTextColor(getContext().getResources().getColor(R.color.color_454545));
                textPrice.setTextColor(getContext().getResources().getColor(R.color.color_3ba1d9));
                ivFree.setVisibility(View.GONE);
            }

            // 通过Picasso加载商品图片

            Picasso.with(KCApplication.getContext())
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.img_load_middle)
                    .error(R.drawable.img_failed_middle)
                    .fit()
                    .into(ivProduct);

        }

        return view;
    }

    /**
     * 追加一页数据
     *
     * @param productSet ，每次分页获得的数据
     */
    public void addAll(ProductSet productSet) {
        // Unlike the other methods, this one has no null guard, so mProductSet must already be set
        // before a page is appended.
        mProductSet.addAll(productSet);
        notifyDataSetChanged();// 这句代码别忘了
    }

    /**
     * 设置当前集合是否为最终集合
     *
     * @param isFinal 当前获得的数据如果是最终的集合，哪怕只有空数也是TRUE
     */
    public void setFinal(boolean isFinal) {
        // Nothing happens when there is no set, and isFinal then reports false.
        if (mProductSet != null)
            mProductSet.setFinal(isFinal);
    }

    public boolean isFinal() {
        return mProductSet != null && mProductSet.isFinal();
    }

    /**
     * 保留两位小数
     */
    private float getPriceFloat(double price) {
        return NumberUtils.getRoundFloat(price, 2);
    }

    /**
     * 保留两位小数,并转成String
     */
    private String getPriceString(double priceDouble) {
        String priceString;
        // Zero becomes just "0"; any other value is rounded to two places as a float and then
        // formatted with two places.
        if(priceDouble == 0){
            priceString = "0";
        }else{
            float priceFloat = getPriceFloat(priceDouble);
            priceString = NumberUtils.getRoundString(priceFloat, 2);
        }
        return priceString;
    }

    private int getImageLength() {
        // With a width of 1080 this gives 540; integer division drops the remainder, so 1081 also
        // gives 540.
        int w = CommonUtils.getScreenWidth();

        return w / 2;
    }

    /**
     * 设置布局参数
     */
    private void setLayoutParams(ImageView imageProduct, ImageView imageEdge, int imageLength) {
        ViewGroup.LayoutParams imageProParams = imageProduct.getLayoutParams();
        ViewGroup.LayoutParams imageEdgeParams = imageEdge.getLayoutParams();
        // Default MATCH_PARENT/WRAP_CONTENT params are created only when a view has none, and
        // their width and height are overwritten at once, so both views become squares of
        // imageLength.
        if (imageProParams == null) {
            imageProParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (imageEdgeParams == null) {
            imageEdgeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        imageProParams.width = imageLength;
        imageProParams.height = imageLength;
        imageEdgeParams.width = imageLength;
        imageEdgeParams.height = imageLength;
        imageProduct.setLayoutParams(imageProParams);
        imageEdge.setLayoutParams(imageEdgeParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_favorite:
                // The tag is the row position set in getView; the cast unboxes it back to an index
                // into the set.
                int p = (Integer) v.getTag();
                ProductSet.Product product = getItem(p);
                Logger.d(TAG, "喜爱/取消喜爱的位置：" + p + "标题：" + product.getName()+" id=="+product.getId());
                // A tap while the item's progress indicator is not in the hidden state does
                // nothing.
                if (product.getIsPbShow() == ProductSet.TYPE_PROGRESS_BAR_HIDEN) {
                    mInterface.setMyFavoriteFromItem(p,product);
                }

                break;
        }
    }


    /**
     * Falls back lazily to the application context when the constructor was given null, and the
     * result is cached for later calls.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }

        return mContext;
    }


}
