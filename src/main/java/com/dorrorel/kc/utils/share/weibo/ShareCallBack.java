/*
 * Declares one share callback for each of the three targets its methods name.
 */
package com.dorrorel.kc.utils.share.weibo;

public interface ShareCallBack {
    void share2Weibo();

    void share2Weixin();

    void share2WeixinTimeLine();
}
