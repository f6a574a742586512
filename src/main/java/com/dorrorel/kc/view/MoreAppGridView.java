package com.dorrorel.kc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows instead of scrolling, so it can sit inside a
 * ScrollView (the "more apps" section of the settings screen).
 */
public class MoreAppGridView extends GridView {

    public MoreAppGridView(Context context) {
        super(context);
    }

    public MoreAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreAppGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
