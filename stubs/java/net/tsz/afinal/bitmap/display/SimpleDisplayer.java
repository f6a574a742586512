// Stand-in for afinal's SimpleDisplayer, which no registry serves (it does the real work).
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Stand-in for afinal's SimpleDisplayer, which no registry serves: puts the bitmap into an
 * ImageView, or as the background of any other view.
 */
public class SimpleDisplayer implements Displayer {

    @Override
    public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        show(imageView, bitmap);
    }

    @Override
    public void loadFailDisplay(View imageView, Bitmap bitmap) {
        show(imageView, bitmap);
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
