// Stand-in for ViewPagerIndicator's TabPageIndicator, served only as sources that do not compile against SDK 35.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ViewPagerIndicator's TabPageIndicator, which is served only as sources that do not
 * compile against the current SDK: a horizontally scrolling strip of text tabs bound to a
 * ViewPager. The titles come from the adapter's getPageTitle, a tap on a tab selects its page, and
 * the selected tab follows the pager. notifyDataSetChanged rebuilds the tabs from the pager's
 * current adapter.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * These colours are fixed here and in createTab; the library's TabPageIndicator instead styles
     * its tabs from the theme attribute vpiTabPageIndicatorStyle.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#2A7FD4");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @throws IllegalStateException if the pager has no adapter yet
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) return;
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // This adds the indicator beside any other pager listeners, whereas the library's version
        // calls setOnPageChangeListener, which replaces the pager's single listener.
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            mTabLayout.addView(createTab(i, title == null ? "" : title),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(mViewPager.getCurrentItem());
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            final View tab = mTabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            if (selected) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    private TextView createTab(int index, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setTag(index);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int hPadding = (int) (16 * getResources().getDisplayMetrics().density);
        int vPadding = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(hPadding, vPadding, hPadding, vPadding);
        tab.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{COLOR_SELECTED, COLOR_NORMAL}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor("#E3EEF9")));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        tab.setBackgroundDrawable(background);
        tab.setOnClickListener(mTabClickListener);
        return tab;
    }

    /**
     * The body is empty here, as is onPageScrollStateChanged; the library's TabPageIndicator
     * passes these and onPageSelected on to a listener set with setOnPageChangeListener, which
     * this stub lacks.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
