/*
 * Stands in for the WeChat SDK, which the app cannot reach: register keeps the app id
 * (Constants.SOCIAL_SHARE.WX_APP_ID), and share sends nothing but tells the user that no WeChat
 * client can take the share.
 */
package com.dorrorel.kc.utils.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.WidgetUtils;

public class KcWeixin {

    private static final String TAG = KcWeixin.class.getSimpleName();

    private Context mContext;
    private String mAppId;

    /**
     * Registers the app id of the WeChat share.
     */
    public void register(Activity activity) {
        mContext = activity;
        mAppId = Constants.SOCIAL_SHARE.WX_APP_ID;
    }

    /**
     * Shares a web page to a WeChat chat, or to the Moments timeline when toTimeline is true.
     * Without the WeChat client the share cannot be made, and the user is told so.
     *
     * @param type the message type, "webpage"
     */
    public void share(String title, String description, Bitmap thumb, String webpageUrl, String type,
                      boolean toTimeline) {
        Logger.d(TAG, "share " + type + " to " + (toTimeline ? "timeline" : "session") + " with app id "
                + mAppId + ": " + title + " " + webpageUrl);
        WidgetUtils.toast(mContext, R.string.text_weixin_not_installed, Toast.LENGTH_SHORT);
    }
}
