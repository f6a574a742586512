/*
 * Shows one zoomable atlas page. newInstance packs the image URL and position into the arguments,
 * and onActivityCreated loads the URL into the TouchImageView with Picasso. A tap on the image
 * sends ACTION_CHANGE as a local broadcast so FragmentAtlas toggles full-screen mode.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.view.TouchImageView;

public class FragmentAtlasImage extends SimpleFragment implements View.OnClickListener {
    public static final String TAG = "FragmentAtlasImage";

    public static final String ARGS_IMAGE_URL = "image_url";
    public static final String ARGS_IMAGE_POSITION = "image_position";

    private int mMaxWidth;
    private int mMaxHeight;

    private TouchImageView mImageView;

    private Bitmap mBitmap;

    /**
     * Use this factory instead of the constructor so the URL and position stay in the arguments
     * when the fragment is recreated.
     */
    public static FragmentAtlasImage newInstance(String imageUrl, int position) {
        FragmentAtlasImage fragment = new FragmentAtlasImage();

        Bundle bundle = new Bundle();
        bundle.putString(ARGS_IMAGE_URL, imageUrl);
        bundle.putInt(ARGS_IMAGE_POSITION, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
        mMaxWidth = CommonUtils.getScreenWidth();
        mMaxHeight = CommonUtils.getScreenHeight();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_touch_image, container, false);
        setContentView(rootView);

        // The layout's root must itself be the TouchImageView, since the root view is cast
        // directly.
        mImageView = (TouchImageView) rootView;

        mImageView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fit() waits until the view is measured and scales to its size, and centerInside keeps
        // the whole image visible; the placeholder and error drawables cover the loading and
        // failure states.
        Picasso.with(KCApplication.getContext()).load(getArguments().getString(ARGS_IMAGE_URL)).placeholder(R.drawable.img_load_xlarge).error(R.drawable.img_failed_xlarge).centerInside().fit().into(mImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The root view's id must be touch_image for taps to be handled; the broadcast reaches
            // FragmentAtlas only while it is started and its receiver is registered.
            case R.id.touch_image:
                Intent intent = new Intent(FragmentAtlas.INTENT_FILTER);
                intent.putExtra(FragmentAtlas.ARGS_ACTION, FragmentAtlas.ACTION_CHANGE);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
        }
    }

    public Bitmap getImage() {
        return mBitmap;
    }
}
