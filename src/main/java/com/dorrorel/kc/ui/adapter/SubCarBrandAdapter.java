/*
 * Flattens a car brand's sub-brands into one sectioned list, where each sub-brand becomes a
 * section titled by its name and holds its car series. Flat positions run through the sections in
 * order, so getCount, getItem, getSectionForPosition and getPositionForSection each walk the pair
 * list while adding up section sizes. The row header and the pinned header both take their titles
 * from getSections at the section of the position. The pair list is built once in the constructor,
 * and every lookup depends on it.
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
import com.dorrorel.kc.bean.CarBrandSubstance;
import com.dorrorel.kc.bean.CarSeriesSubstance;
import com.dorrorel.kc.bean.CarSubBrandSubstance;
import com.dorrorel.kc.bean.CustomPair;
import com.dorrorel.kc.view.amazinglistview.AmazingAdapter;

import java.util.ArrayList;

import net.tsz.afinal.bitmap.display.SimpleDisplayer;

public class SubCarBrandAdapter extends AmazingAdapter {
    private Context mContext;
    /**
     * One pair per sub-brand, holding the name and its series list, kept in the order the
     * sub-brands are returned.
     */
    private ArrayList<CustomPair<String, ArrayList<CarSeriesSubstance>>> mCustomPairs;
    private int mCount;

    /**
     * 二级品牌列表条目的构造方法
     *
     * @param context 上下文
     * @param carBrandSubstance 一级品牌实体类
     */
    public SubCarBrandAdapter(Context context, CarBrandSubstance carBrandSubstance) {
        mContext = context;

        // Must run before any count or item query, since all of them iterate mCustomPairs.
        buildCustomPairs(carBrandSubstance);
    }

    /**
     * Runs the default failure handling first and then puts the default car image into the
     * sub-brand image view.
     */
    private class SubCarBrandDisplayer extends SimpleDisplayer {
        @Override
        public void loadFailDisplay(View imageView, Bitmap bitmap) {
            super.loadFailDisplay(imageView, bitmap);

            if (imageView.getId() == R.id.image_sub_car_brand) {
                ((ImageView) imageView).setImageResource(R.drawable.image_car_defualt);
            }
        }
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The in-row header is shown with the section title only when the base adapter asks for it
        // on this row.
        View viewPinner = view.findViewById(R.id.view_pinner);

        if (displaySectionHeader) {
            TextView textPinner = (TextView) view.findViewById(R.id.text_pinner);
            textPinner.setText(getSections()[getSectionForPosition(position)]);

            viewPinner.setVisibility(View.VISIBLE);
        } else {
            viewPinner.setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_car_brand, null);
        }

        if (view != null) {
            TextView text = (TextView) view.findViewById(R.id.text);
            ImageView image = (ImageView) view.findViewById(R.id.image_sub_car_brand);

            // The flat position is mapped to its section's series; with section sizes [3, 2, 4],
            // position 4 gives the second series of section 1.
            CarSeriesSubstance series = getItem(position);

            text.setText(series.getName());


            Picasso.with(KCApplication.getContext())
                    .load(series.getIcon())
                    .placeholder(R.drawable.img_load_small)
                    .error(R.drawable.image_car_defualt)
                    .fit()
                    .into(image);
        }


        return view;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textPinner = (TextView) header.findViewById(R.id.text_pinner);
        // When the position falls outside all sections the result is -1, and the header keeps its
        // previous text; alpha is not used.
        int sectionPosition = getSectionForPosition(position);

        if (sectionPosition != -1) {
            textPinner.setText(getSections()[sectionPosition]);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // The section is clamped into range: with sizes [3, 2, 4], section 2 gives 5, section 7 is
        // clamped to 2 and also gives 5, and a negative section gives 0; with no sections the loop
        // never runs and the method returns 0.
        if (section < 0) {
            section = 0;
        }
        if (section >= mCustomPairs.size()) {
            section = mCustomPairs.size() - 1;
        }
        int c = 0;

        for (int i = 0; i < mCustomPairs.size(); i++) {
            if (section == i) {
                return c;
            }
            c += mCustomPairs.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // With sizes [3, 2, 4], position 4 fails for section 0 (0..2), matches section 1 (3..4)
        // and returns 1; position 9 matches none and returns -1.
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
        String[] res = new String[mCustomPairs.size()];

        for (int i = 0; i < mCustomPairs.size(); i++) {
            res[i] = mCustomPairs.get(i).first;
        }

        return res;
    }

    @Override
    public int getCount() {
        // The total is the sum of all section sizes, for example 3 + 2 + 4 = 9.
        int res = 0;

        for (CustomPair<String, ArrayList<CarSeriesSubstance>> aData : mCustomPairs) {
            res += aData.second.size();
        }

        return res;
    }

    @Override
    public CarSeriesSubstance getItem(int position) {
        int c = 0;

        for (CustomPair<String, ArrayList<CarSeriesSubstance>> aData : mCustomPairs) {
            // With sizes [3, 2, 4], position 4 returns the series at index 1 of section 1;
            // positions outside 0..8 return null.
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

    private void buildCustomPairs(CarBrandSubstance carBrandSubstance) {
        // An existing non-empty list is cleared and reused, and otherwise a new list is made; a
        // null brand leaves the list empty, so the count is 0.
        if(mCustomPairs != null && mCustomPairs.size() > 0) {
            mCustomPairs.clear();
        } else{
            mCustomPairs = new ArrayList<CustomPair<String, ArrayList<CarSeriesSubstance>>>();
        }

        if (carBrandSubstance != null) {
            ArrayList<CarSubBrandSubstance> subBrands = carBrandSubstance.getSubBrands();

            for (CarSubBrandSubstance substance : subBrands) {
                String name = substance.getName();
                ArrayList<CarSeriesSubstance> series = substance.getSeries();

                CustomPair<String, ArrayList<CarSeriesSubstance>> pair =
                        new CustomPair<String, ArrayList<CarSeriesSubstance>>(name, series);

                mCustomPairs.add(pair);
                mCount++;
            }
        }
    }

    /**
     * When no context was passed in, the application context is used and cached.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }

        return mContext;
    }
}
