package com.dorrorel.kc.utils;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener whose methods do nothing, so subclasses override only what they
 * need.
 */
public abstract class SimplePagerListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
