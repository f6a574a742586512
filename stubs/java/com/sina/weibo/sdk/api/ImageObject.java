// Plain stand-in for a microblog share SDK's ImageObject, which no registry serves; sharing is not rebuilt.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the microblog share SDK's ImageObject; neither microblog SDK is served by any
 * registry, and sharing is not rebuilt. The image of a share, copied as JPEG bytes so the caller
 * may recycle its bitmap.
 */
public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
