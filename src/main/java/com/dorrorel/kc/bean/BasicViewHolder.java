/*
 * Subclasses have their annotated view fields injected from the passed view when constructed.
 */
package com.dorrorel.kc.bean;

import android.view.View;

import butterknife.ButterKnife;

/**
 * 通用ViewHolder通过ButterKnife注入
 */
public abstract class BasicViewHolder {
	public BasicViewHolder(View view) {
		ButterKnife.inject(this, view);
	}
}
