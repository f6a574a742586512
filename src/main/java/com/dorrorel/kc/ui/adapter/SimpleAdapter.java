package com.dorrorel.kc.ui.adapter;

import android.widget.BaseAdapter;

/**
 * Narrows getItem's return type to T, so subclasses return typed items.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
    @Override
    public abstract T getItem(int position);
}
