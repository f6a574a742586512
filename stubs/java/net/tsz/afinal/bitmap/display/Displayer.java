// Stand-in for afinal's Displayer, which no registry serves (it does the real work).
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Stand-in for afinal's Displayer, which no registry serves: shows a loaded bitmap, or the
 * failure bitmap, on a view.
 */
public interface Displayer {

    void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);

    void loadFailDisplay(View imageView, Bitmap bitmap);
}
