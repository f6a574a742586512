package com.dorrorel.kc.utils.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.WidgetUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares web pages to WeChat through the WeChat SDK, registered with Constants.SOCIAL_SHARE.WX_APP_ID.
 */
public class KcWeixin {

    private static final String TAG = KcWeixin.class.getSimpleName();
    /**
     * The largest thumbnail the SDK takes, in bytes.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int THUMB_SIZE = 150;

    private Context mContext;
    private IWXAPI mApi;

    /**
     * Registers the app id of the WeChat share.
     */
    public void register(Activity activity) {
        mContext = activity;
        mApi = WXAPIFactory.createWXAPI(activity, Constants.SOCIAL_SHARE.WX_APP_ID, false);
        mApi.registerApp(Constants.SOCIAL_SHARE.WX_APP_ID);
    }

    /**
     * Shares a web page to a WeChat chat, or to the Moments timeline when toTimeline is true.
     * Without the WeChat client the share cannot be made, and the user is told so.
     *
     * @param type the message type, "webpage"
     */
    public void share(String title, String description, Bitmap thumb, String webpageUrl, String type,
                      boolean toTimeline) {
        if (!mApi.isWXAppInstalled()) {
            WidgetUtils.toast(mContext, R.string.text_weixin_not_installed, Toast.LENGTH_SHORT);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.thumbData = thumbData(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = mApi.sendReq(req);
        Logger.d(TAG, "share " + type + " to " + (toTimeline ? "timeline" : "session") + ": " + sent);
        WidgetUtils.toast(mContext, sent ? R.string.text_weixin_share_sent : R.string.text_weixin_share_failed,
                Toast.LENGTH_SHORT);
    }

    /**
     * The thumbnail scaled to THUMB_SIZE wide and compressed until the SDK takes it.
     */
    private static byte[] thumbData(Bitmap thumb) {
        int height = Math.max(1, thumb.getHeight() * THUMB_SIZE / Math.max(1, thumb.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_MAX_BYTES && quality > 0);
        return out.toByteArray();
    }
}
