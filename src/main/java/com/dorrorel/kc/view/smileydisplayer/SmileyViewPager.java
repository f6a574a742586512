/*
 * Pages through every smiley as grids of 24 cells in 6 columns. The page count is derived from
 * SmileyResource's total when the pager is created. Its adapter recycles destroyed SmileyGridViews
 * from a queue and points each one at its page's first index. Grid clicks and page selections are
 * forwarded to the single registered SimileyViewPagerListener, with page numbers reported from 1.
 */
package com.dorrorel.kc.view.smileydisplayer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

public class SmileyViewPager extends ViewPager implements SmileyGridView.SmileyGridViewListener {
	private int mPageSize = 24;
	private int mNumberColumns = 6;
	/**
	 * Field initializers run before the constructor, so these counts are fixed when the pager is
	 * created.
	 */
	private int mTotalCount = SmileyResource.getInstance().getSmileySize();
	/**
	 * Ceiling of total over page size. For example, 50 smileys give 2 full pages plus a remainder
	 * of 2, so 3 pages; 48 give exactly 2.
	 */
	private int mTotalPage = (mTotalCount % mPageSize) > 0 ? ((mTotalCount / mPageSize) + 1) : (mTotalCount / mPageSize);	
	private SimileyViewPagerListener mSimileyViewPagerListener;
	
	public SmileyViewPager(Context context, AttributeSet attrs){
		super(context, attrs); 
		setAdapter(new SmileyViewPagerAdapter());
        setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// page numbers passed to the listener start at 1
				if (mSimileyViewPagerListener != null) {
					mSimileyViewPagerListener.onPageChange(position + 1);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	public SmileyViewPager(Context context){
		this(context, null);
	}
	
	public int getToalPage() {
		return mTotalPage;
	}
	
	public void registerSmileyPanelListener(SimileyViewPagerListener simileyViewPagerListener) {
		mSimileyViewPagerListener = simileyViewPagerListener;
	}
	
	@Override
	public void onClickItem(int smileyPosition) {
		if (mSimileyViewPagerListener != null) {
			mSimileyViewPagerListener.onClickItem(smileyPosition);
		}	
	}
	
	/**
	 * Every page is a SmileyGridView. Destroyed grids are queued in mCacheViews and taken back out
	 * before any new grid is built.
	 */
	private class SmileyViewPagerAdapter extends PagerAdapter {
		private LinkedList<SmileyGridView> mCacheViews;
		
		public SmileyViewPagerAdapter() {
			mCacheViews = new LinkedList<SmileyGridView>();
		}

		@Override
		public void destroyItem(View container, int position, Object itemView) {
			if (itemView != null && itemView instanceof View) {
				// Queued for reuse before being detached from the pager.
				mCacheViews.add((SmileyGridView) itemView);
				((ViewPager) container).removeView((SmileyGridView) itemView);
			}
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mTotalPage;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			SmileyGridView smileyGridView = null;
			if (!mCacheViews.isEmpty()) {
				// A recycled grid already has this pager as its listener, so only new grids
				// register below.
				smileyGridView = mCacheViews.removeFirst();
				Log.d("Test", "use cache gridview" + mCacheViews.size());
			} else {
				smileyGridView = new SmileyGridView(getContext(), mPageSize, mNumberColumns);
				smileyGridView.registerSmileyGridViewListener(SmileyViewPager.this);
			}
			// Page n starts at 24 * n. The page-0 branch also yields 0, so starts go 0, 24, 48 and
			// so on.
			smileyGridView.setSmileyStartPosition((((mPageSize * position) - 1) < 0? 0 : (mPageSize * position)));
			((ViewPager) container).addView(smileyGridView, 0);
			return smileyGridView ;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
            return view == ((View)object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		  
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}

	public interface SimileyViewPagerListener {
		 
		 void onClickItem(int smileyPosition);
		
		 void onPageChange(int pageNumber);
	}
}
