/*
 * Pages through a list of image URLs as an endlessly cycling pager. With more than one image it
 * reports 1000 pages and maps each page to a real image index; with one or no image it reports the
 * real count. getMidCount returns page 500, which maps to the first image and leaves room to swipe
 * both ways.
 */
package com.dorrorel.kc.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrorel.kc.ui.fragment.FragmentImageView;
import com.dorrorel.kc.utils.CommonUtils;

import java.util.ArrayList;

public class CycleImageAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "CycleImageAdapter";

    private ArrayList<String> mImages;
    private int TOTAL_COUNT = 1000;
    private int MID_COUNT = TOTAL_COUNT / 2;
    private FragmentImageView.DoubleClickListener mDoubleClickListener;

    public CycleImageAdapter(FragmentManager fm) {
        super(fm);
    }

    public CycleImageAdapter(FragmentManager fm, ArrayList<String> images) {
        this(fm);
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size() > 1 ? TOTAL_COUNT : mImages.size();
    }

    public int getMidCount() {
        return mImages.size() > 1 ? MID_COUNT : 0;
    }

    @Override
    public FragmentImageView getItem(int position) {
        int pos = calculateRealityPosition(position);
        String url = mImages.get(pos);
        FragmentImageView fragmentImageView = FragmentImageView.newInstance(url, pos);
        // Each page is sized as a square whose side is the screen width, and it carries the real
        // index. The double-click listener reaches only fragments created after it is set.
        fragmentImageView.setImageSize(CommonUtils.getScreenWidth(), CommonUtils.getScreenWidth());
        fragmentImageView.setOnDoubleClick(mDoubleClickListener);
        return fragmentImageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page fragment on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * 计算真实对应的位置
     *
     * @param position
     */
    public int calculateRealityPosition(int position) {
        // Pages below the middle count back from the last image, and pages at or above it count
        // forward. With 3 images, page 500 gives 0, 502 gives 2, 499 gives 3 - 1 = 2, and 497
        // gives 3 - 0 = 3, which the final modulo turns into 0.
        int s;
        if (position < MID_COUNT) {
            s = mImages.size() - Math.abs(position - MID_COUNT) % mImages.size();
        } else {
            s = position - MID_COUNT;
        }
        return s % mImages.size();
    }

    public int getRealityCount() {
        return mImages.size();
    }

    public void setOnDoubleClick(FragmentImageView.DoubleClickListener listener) {
        mDoubleClickListener = listener;
    }
}
