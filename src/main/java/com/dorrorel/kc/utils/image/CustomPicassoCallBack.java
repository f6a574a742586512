/*
 * Picasso Callback whose success, error and Bitmap success handlers all do nothing.
 */
package com.dorrorel.kc.utils.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Callback;

public class CustomPicassoCallBack implements Callback {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    public void onSuccess(Bitmap bitmap) {
    }
}
