/*
 * Lays out every item of a ProductDetailCommentAdapter as fixed child views of this LinearLayout,
 * with no recycling or scrolling. setCommentAdapter clears the old children, stores the adapter
 * and adds the rows in adapter order.
 */
package com.dorrorel.kc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrorel.kc.ui.adapter.ProductDetailCommentAdapter;

public class KCLinearLayout extends LinearLayout {

	private ProductDetailCommentAdapter commentAdapter;

	public KCLinearLayout(Context context) {
		super(context);
	}

	public KCLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends without clearing, so a second direct call duplicates the rows; an adapter must be
	 * set first.
	 */
	public void bindLinearLayout() {
		int count = commentAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = commentAdapter.getDropDownView(i, null, null);
			addView(v, i);
		}
	}

	public ProductDetailCommentAdapter getCommentAdapter() {
		return commentAdapter;
	}

	public void setCommentAdapter(ProductDetailCommentAdapter commentAdapter) {
		this.removeAllViews();
		this.commentAdapter = commentAdapter;
		bindLinearLayout();
	}

}
