/*
 * Implements both WeiboAuthCallBack methods as no-ops, so subclasses override only the ones they
 * need.
 */
package com.dorrorel.kc.utils.share.weibo;

public abstract class SimpleWeiboAuthCallBack implements WeiboAuthCallBack {
    @Override
    public void onAuthSuccess() {

    }

    @Override
    public void onLogoutSuccess() {

    }
}
