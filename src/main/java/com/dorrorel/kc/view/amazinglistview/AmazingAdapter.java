package com.dorrorel.kc.view.amazinglistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Sectioned adapter for AmazingListView. Subclasses build the rows in getAmazingView and show or
 * hide the section header of a row in bindSectionHeader; the list asks configurePinnedHeader to
 * fill the header pinned on top.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * States of the pinned header for the first visible position.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * The pinned header is pushed up by the next section when the first visible row is the last
	 * one of its section.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0 || getSectionForPosition(position) < 0) {
			return PINNED_HEADER_GONE;
		}
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextSectionPosition > position && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * A row shows its section header when it is the first row of its section.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	/**
	 * Hook for lists that load their data page by page.
	 */
	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills the pinned header for the given first visible position; alpha is 0-255.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
