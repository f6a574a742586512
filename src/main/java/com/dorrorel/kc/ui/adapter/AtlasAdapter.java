/*
 * Feeds a ViewPager with one FragmentAtlasImage per atlas entry, building each page fresh from the
 * entry and its index. With no atlas the pager has zero pages.
 */
package com.dorrorel.kc.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrorel.kc.bean.AtlasSubstance;
import com.dorrorel.kc.ui.fragment.FragmentAtlasImage;

public class AtlasAdapter extends FragmentStatePagerAdapter {
	private AtlasSubstance mAtlas;

	public AtlasAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public AtlasAdapter(FragmentManager fm, AtlasSubstance atlas){
		this(fm);
		mAtlas = atlas;
	}

	@Override
	public Fragment getItem(int i) {
		// Called only for indexes below getCount, which is zero when the atlas is null.
		return FragmentAtlasImage.newInstance(mAtlas.get(i), i);
	}

	@Override
	public int getCount() {
		return mAtlas == null ? 0 : mAtlas.size();
	}
}
