/*
 * Creates one FragmentCommunityContent page per forum type, titled by that type's name, with the
 * type and the club passed in its arguments. Fragments are cached in mFragmentMap by title, so
 * getItem returns the same instance when asked again for a title.
 */
package com.dorrorel.kc.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.ForumTypeSetSubstance;
import com.dorrorel.kc.ui.fragment.FragmentCommunityContent;

import java.util.HashMap;
import java.util.Map;

public class PostPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = PostPagerAdapter.class.getSimpleName();

    private ForumTypeSetSubstance mTypeSet;
    private ClubSetSubstance.ClubSubstance mClub;
    private Map<String, FragmentCommunityContent> mFragmentMap;

    /**
     * Leaves the type set and map null; getCount then reports 0 pages.
     */
    public PostPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public PostPagerAdapter(FragmentManager fm, ForumTypeSetSubstance typeSet, ClubSetSubstance.ClubSubstance club) {
        super(fm);
        mFragmentMap = new HashMap<String, FragmentCommunityContent>();
        mTypeSet = typeSet;
        mClub = club;
    }

    @Override
    public FragmentCommunityContent getItem(int i) {
        // Keying by title means two types with the same name, or two with empty titles, share one
        // fragment built with the first one's type.
        String key = (String) getPageTitle(i);
        FragmentCommunityContent fragment = mFragmentMap.get(key);
        if (fragment == null) {
            fragment = new FragmentCommunityContent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", mTypeSet.get(i));
            bundle.putSerializable("forum", mClub);
            fragment.setArguments(bundle);

            mFragmentMap.put(key, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTypeSet == null ? 0 : mTypeSet.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTypeSet == null) {
            return "";
        } else {
            ForumTypeSetSubstance.ForumTypeSubstance type = mTypeSet.get(position);
            // A null entry in the set gets an empty title.
            return type == null ? "" : type.getName();
        }
    }
}
