/*
 * Displays a paged smiley picker over an EditText and keeps a row of page-indicator dots in step
 * with it. The constructor builds a SmileyViewPager and one dot per page, then starts out hidden.
 * show, dismiss and switchDisplay toggle visibility and report it to a SmileyDisplayerListener.
 * Clicks travel from SmileyGridView through SmileyViewPager to onClickItem here, which either
 * deletes a character or inserts a smiley through SmileyParser. Page changes come back through
 * onPageChange, which moves the highlight. The EditText and listener given to the latest show call
 * are kept until the next one.
 */
package com.dorrorel.kc.view.smileydisplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrorel.kc.R;
import com.dorrorel.kc.utils.CommonUtils;

public class SmileyDisplayer extends FrameLayout implements SmileyViewPager.SimileyViewPagerListener {
	/**
	 * Set by registerSmileyDisplayerListener and replaced by each show call.
	 */
	private SmileyDisplayerListener mSmileyDisplayerListener;
	/**
	 * Target for inserts and deletes; it stays null until show runs, and clicks then only reach
	 * the listener.
	 */
	private EditText mEditText;
	
	private final SmileyViewPager mSmileyViewPager;
	private final LinearLayout mPagerNumberLayout;
	/**
	 * The dot currently drawn with image_focus_a, so the next page change can reset it.
	 */
	private View mPrePagerNumberView;
	
	public SmileyDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.image_transparent);	
		
		mSmileyViewPager = new SmileyViewPager(getContext());
		mSmileyViewPager.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSmileyViewPager.registerSmileyPanelListener(this);
		
		mPagerNumberLayout = new LinearLayout(getContext());
		mPagerNumberLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));	
		LayoutParams fLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		fLp.bottomMargin = CommonUtils.dip2px(getContext(), 3);
		// One dot per page, all unselected at first; every dot after the first gets a 5dp left
		// margin.
		for (int i = 0; i < mSmileyViewPager.getToalPage(); i++) {
			LinearLayout.LayoutParams spotLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ImageView pageNumberImageView = (ImageView)(LayoutInflater.from(context).inflate(R.layout.layout_image, null));
			if(i >= 1) {
				spotLp.leftMargin = CommonUtils.dip2px(getContext(), 5);
			}
			pageNumberImageView.setLayoutParams(spotLp);
			pageNumberImageView.setBackgroundResource(R.drawable.image_focus_b);
			mPagerNumberLayout.addView(pageNumberImageView);
		}
		// Page 0 is the initial page, so its dot starts highlighted.
		mPrePagerNumberView = mPagerNumberLayout.getChildAt(0);
		mPrePagerNumberView.setBackgroundResource(R.drawable.image_focus_a);
		
		addView(mSmileyViewPager);
		addView(mPagerNumberLayout, fLp);
		// Starts hidden; no listener is registered yet, so no dismiss callback fires here.
		dismiss();
	}
	
	public void registerSmileyDisplayerListener(SmileyDisplayerListener smileyDisplayerListener) {
		mSmileyDisplayerListener = smileyDisplayerListener;
	}
	
	/**
	 * Replaces any listener set through registerSmileyDisplayerListener before notifying it.
	 */
	public void show(EditText editText, SmileyDisplayerListener smileyDisplayerListener) {
		mEditText = editText;
		mSmileyDisplayerListener = smileyDisplayerListener;
		setVisibility(VISIBLE);
		if (mSmileyDisplayerListener != null) {
			mSmileyDisplayerListener.smileyDisplayerShowCallback();
		}
	}
	
	/**
	 * Also rewinds the pager to the first page, so the next show opens on page 1.
	 */
	public void dismiss() {
		setVisibility(GONE);
		mSmileyViewPager.setCurrentItem(0);
		if (mSmileyDisplayerListener != null) {
			mSmileyDisplayerListener.smileyDisplayerDismissCallback();
		}
	}
	
	public void switchDisplay(EditText editText, SmileyDisplayerListener smileyDisplayerListener) {
		if (getVisibility() == VISIBLE) {
			dismiss();
		} else {
			show(editText, smileyDisplayerListener);
		}
	}
	
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
	
	@Override
	public void onClickItem(int smileyPosition) {
		// 24 matches the pager's page size, so the last cell of every full page is hit. For
		// example, positions 23 and 47 delete, and with 50 smileys position 49 deletes as the
		// final cell.
		if (mEditText != null) {
			// the last cell of each page and the very last cell act as a delete key
			boolean delete = false;
			if (((smileyPosition + 1) % 24) == 0) {
				delete = true;
			}
			if (smileyPosition + 1 == SmileyResource.getInstance().getSmileySize()) {
				delete = true;
			}
			if (delete) {
				// delete
				mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			} else {
				// Insert Smiley
				SmileyParser.getInstance().addSmileyByPosition(getContext(), mEditText, smileyPosition);
			}
		}
		
		// The listener is told of every click, whether it deleted, inserted, or did nothing
		// because no EditText is set.
		if (mSmileyDisplayerListener != null) {
			mSmileyDisplayerListener.onClickItem(smileyPosition);
		}
	}

	/**
	 * pageNumber is 1-based (pager position + 1), so dot index is pageNumber - 1. The old dot is
	 * reset before the new one is highlighted.
	 */
	@Override
	public void onPageChange(int pageNumber) {
		if(mPrePagerNumberView != null) {
			mPrePagerNumberView.setBackgroundResource(R.drawable.image_focus_b);
		}
		
		mPrePagerNumberView = mPagerNumberLayout.getChildAt(pageNumber - 1);
		mPrePagerNumberView.setBackgroundResource(R.drawable.image_focus_a);
	}

	public interface SmileyDisplayerListener {
		
		void onClickItem(int smileyPosition);
		
		void smileyDisplayerShowCallback();
		
		void smileyDisplayerDismissCallback();
	}
}
