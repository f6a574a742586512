/*
 * Shows one image loaded from a URL with Picasso in a full-size ImageView, and turns two taps
 * within DOUBLE_CLICK_DELAY milliseconds into a double-click callback. newInstance stores the URL
 * in the arguments. setImageSize must be called before onActivityCreated, which applies the stored
 * size to the view. setOnDoubleClick supplies the listener that onClick notifies.
 */
package com.dorrorel.kc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.basic.BasicFragment;

public class FragmentImageView extends BasicFragment implements View.OnClickListener {

    public static final String TAG = FragmentImageView.class.getSimpleName();
    private static final int DOUBLE_CLICK_DELAY = 300;
    private static final String ARGS_IMAGE_POSITION = "image_position";
    private static final String ARGS_IMAGE_URL = "image_url";
    private int mImageWidth;
    private int mImageHeight;
    /**
     * True for DOUBLE_CLICK_DELAY ms after a first tap; a tap while it is true counts as the
     * second tap of a double click.
     */
    private boolean isDoubleClickReady;
    private Runnable mDoubleClickReset;
    private DoubleClickListener mDoubleClickListener;

    public static FragmentImageView newInstance(String url, int position) {
        FragmentImageView fragment = new FragmentImageView();
        Bundle args = new Bundle();
        args.putString(ARGS_IMAGE_URL, url);
        args.putInt(ARGS_IMAGE_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Values are in pixels and replace the match-parent size in onActivityCreated; if this is
     * never called, both stay 0 and the view gets zero width and height.
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setId(R.id.imageview_large);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        return setContentView(imageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView imageView = (ImageView) getContentView();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutParams.width = mImageWidth;
        layoutParams.height = mImageHeight;
        imageView.setLayoutParams(layoutParams);
        // fit() scales the downloaded image to the view's measured size, which is why the size is
        // applied before loading.
        Picasso.with(KCApplication.getContext())
                .load(getArguments().getString(ARGS_IMAGE_URL))
                .placeholder(R.drawable.img_load_xlarge)
                .error(R.drawable.img_failed_xlarge)
                .fit()
                .into(imageView);
    }

    @Override
    public void onClick(final View v) {
        if (v == getContentView()) {
            // Second tap: notify the listener if one is set, cancel the pending reset and disarm,
            // so a third tap starts a new pair.
            if (isDoubleClickReady) {
                if (mDoubleClickListener != null) {
                    mDoubleClickListener.onDoubleClick(v);
                }
                v.removeCallbacks(mDoubleClickReset);
                isDoubleClickReady = false;
            } else {
                isDoubleClickReady = true;
                // First tap: arm, and post a reset that disarms after DOUBLE_CLICK_DELAY ms; the
                // runnable is kept so a second tap can cancel it. Taps at 0 and 250 ms fire the
                // callback; taps at 0 and 350 ms are two single taps, and the second one opens a
                // new window.
                v.postDelayed(mDoubleClickReset = new Runnable() {
                    @Override
                    public void run() {
                        isDoubleClickReady = false;
                        v.removeCallbacks(this);
                    }
                }, DOUBLE_CLICK_DELAY);
            }
        }
    }

    public void setOnDoubleClick(DoubleClickListener l) {
        mDoubleClickListener = l;
    }

    public interface DoubleClickListener {

        void onDoubleClick(View v);
    }
}
