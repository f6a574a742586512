/*
 * Builds the pages of a pager: favorites, comments and posts fragments at positions 0, 1 and 2.
 * Each gets a Bundle holding the page type and user id, plus the shared InterfaceMine callback.
 * Titles and page count both come from the array passed in, so its length decides how many
 * positions the pager requests.
 */
package com.dorrorel.kc.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.interfaces.InterfaceMine;
import com.dorrorel.kc.ui.fragment.FragmentMineComment;
import com.dorrorel.kc.ui.fragment.FragmentMineFavorite;
import com.dorrorel.kc.ui.fragment.FragmentMinePost;
import com.dorrorel.kc.ui.fragment.SimpleFragment;

public class MinePageAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = MinePageAdapter.class.getSimpleName();
    private String[] array;
    private int mPageType;
    private String uid;
    private InterfaceMine interfaceMine;

    /**
     * With this constructor array stays null, so getCount reports 0 pages and every title is
     * empty.
     */
    public MinePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public MinePageAdapter(FragmentManager fm,
                           String[] array,
                           int pageType,
                           String uid,
                           InterfaceMine interfaceMine) {
        super(fm);
        this.array = array;
        this.mPageType = pageType;
        this.uid=uid;
        this.interfaceMine=interfaceMine;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A fresh Bundle per call, so no two fragments share an arguments object.
        Bundle bundle=new Bundle();
        bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY,mPageType);
        bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY,uid);
        if (position == 0) {
            fragment = new FragmentMineFavorite();
            ((FragmentMineFavorite)fragment).setmInterfaceMine(interfaceMine);
            fragment.setArguments(bundle);
        } else if (position == 1) {
            fragment = new FragmentMineComment();
            fragment.setArguments(bundle);
            ((FragmentMineComment)fragment).setInterfaceMine(interfaceMine);

        } else if (position == 2) {

            fragment = new FragmentMinePost();
            fragment.setArguments(bundle);
            ((FragmentMinePost)fragment).setmInterfaceMine(interfaceMine);
        }
        // Positions other than 0, 1 and 2 return null.
        return (SimpleFragment) fragment;
    }


    @Override
    public int getCount() {
        return array == null ? 0 : array.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return array == null ? "" : array[position];
    }
    /**
     * Writes into the same array the caller passed to the constructor, since it is held by
     * reference; with a null array the call does nothing.
     */
    public void setPageTitle(int position,String text){
        if(array!=null){
            array[position]=text;
        }
    }
}
