package com.dorrorel.kc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话相关工具类
 */
public class PhoneUtils {

    /**
     * Opens the dialer with the number. A number with an extension is written as
     * "main转extension"; the separator becomes a pause (","), so the dialer dials the extension
     * after the call connects.
     */
    public static void dialWithExtension(Context context, String tel, boolean hasExtension) {
        String number = hasExtension ? tel.replace("转", ",") : tel;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }
}
