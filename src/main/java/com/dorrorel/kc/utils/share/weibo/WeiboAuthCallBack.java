/*
 * Notified by KcWeibo after a successful authorization or a successful logout.
 */
package com.dorrorel.kc.utils.share.weibo;

public interface WeiboAuthCallBack {
    void onAuthSuccess();
    void onLogoutSuccess();
}
