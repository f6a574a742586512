/*
 * Implements every InterfaceMine callback with an empty body, so it can be passed wherever no
 * reaction to tab, count or user-info events is wanted.
 */
package com.dorrorel.kc.interfaces.impl;

import com.dorrorel.kc.interfaces.InterfaceMine;

/**
 * 帖子的类型action
 */
public class SimpleMinePostTabChange implements InterfaceMine {
    @Override
    public void setTabNumber(int action, String number) {

    }

    @Override
    public void setPostTabShow(boolean isShow, int resId, int position) {

    }

    @Override
    public void TabChange(int tabType) {

    }

    @Override
    public void loadUserInfo() {

    }
}
