/*
 * Shows one page of smiley images in a grid and turns cell clicks into global smiley indices.
 * mStartPosition is the index of the page's first smiley, and the adapter reads it on every
 * getCount and getView call. Changing it on a grid that already holds a start refreshes the
 * existing adapter, which lets SmileyViewPager recycle grids between pages. Clicks are passed on
 * as mStartPosition plus the cell position.
 */
package com.dorrorel.kc.view.smileydisplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorrorel.kc.R;

public class SmileyGridView extends GridView implements AdapterView.OnItemClickListener {
	/**
	 * -1 means no start has been set yet; the adapter treats it as 0.
	 */
	private int mStartPosition = -1;
	private int mPageSize = 24;
	private SmileyGridViewListener mSmileyGridViewListener;
	
	/**
	 * Constructor used by SmileyViewPager. The adapter is attached later by
	 * setSmileyStartPosition.
	 */
	public SmileyGridView(Context context, int pageSize, int numberColumns) {
		super(context);
		mPageSize = pageSize;
		setNumColumns(numberColumns);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		setOnItemClickListener(this);
	}
	
    /**
     * Inflated from XML, so page size stays 24 and the column count comes from the attributes.
     */
    public SmileyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new SmileyGridViewAdapter());
		setOnItemClickListener(this);
	}
    
    public void registerSmileyGridViewListener(SmileyGridViewListener smileyGridViewListener) {
    	mSmileyGridViewListener = smileyGridViewListener;
   	}
    
	/**
	 * A recycled grid with an old start and an adapter is refreshed in place, for example 24 to
	 * 48. A first call, or a call with an unchanged start, installs a fresh adapter instead.
	 */
	public void setSmileyStartPosition(int startPosition) {
		boolean isReload = false;
		if (startPosition != mStartPosition && mStartPosition != -1) {
			isReload = true;
		}
		mStartPosition = startPosition;
		if (getAdapter() != null && isReload) {
			reload();
		} else {
			setAdapter(new SmileyGridViewAdapter());
		}
	}
	
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
	
	public void reload() {
		if (getAdapter() != null) {
			SmileyGridViewAdapter smileyGridViewAdapter = (SmileyGridViewAdapter) getAdapter();
			smileyGridViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mSmileyGridViewListener != null) {
			mSmileyGridViewListener.onClickItem(mStartPosition + position);
		}
	}
	
	private class SmileyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Lazily turns the unset marker into 0 so the arithmetic below works.
			if (mStartPosition == -1) mStartPosition = 0;
			// The last page may be partial. For example, with 50 smileys and start 48, the count
			// is 2 instead of 24.
			if (mStartPosition + mPageSize > SmileyResource.getInstance().getSmileySize()) {
				return SmileyResource.getInstance().getSmileySize() - mStartPosition;
			} else {
				return mPageSize;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell view when given one; the image is set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_face);
			if (mStartPosition == -1) mStartPosition = 0;
			imageView.setBackgroundResource(SmileyResource.getInstance().getSmileyResourceIdByPosition(mStartPosition + position));
			
			return convertView;
		}
	}

	public interface SmileyGridViewListener {
		
		void onClickItem(int smileyPosition);
	}
}
