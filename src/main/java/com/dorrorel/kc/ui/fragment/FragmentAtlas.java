/*
 * Pages through the images of one atlas in a ViewPager, showing a "page of total" label and a
 * bottom bar with a save button. Each page is an image fragment, and a tap there arrives as a
 * local broadcast on INTENT_FILTER. The receiver is live only between onStart and onStop. It
 * toggles between normal mode (light background, action bar shown) and full-screen mode (black
 * background, action bar hidden, bottom bar slid out by its measured height). mCurrentPosition is
 * updated by the page listener and saved across recreation, and the save button downloads that
 * image and writes it to the gallery.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AtlasSubstance;
import com.dorrorel.kc.ui.adapter.AtlasAdapter;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentAtlas extends SimpleFragment implements View.OnClickListener {
    public static final String TAG = FragmentAtlas.class.getSimpleName();
    public static final String ARGS_ATLAS = "args_atlas";
    public static final String ARGS_ACTION = "args_action";
    public static final String ARGS_POSITION = "args_position";
    /**
     * Serves both as this receiver's filter action and as the broadcast action FragmentAtlasImage
     * sends, so the two must stay equal.
     */
    public static final String INTENT_FILTER = FragmentAtlas.TAG;

    public static final String IMAGE_NAME_FORMAT = "yyyyMMdd_HHmmss";
    public static final String IMAGE_NORMAL_PREFIX = "image_";
    public static final String IMAGE_PATH_MASK = "%1$s.jpg";

    /**
     * Value carried in ARGS_ACTION; 0, the default when the extra is missing, matches no case.
     */
    public static final int ACTION_CHANGE = 1;

    private int mTotalPage;
    private int mCurrentPosition;

    private AtlasSubstance mAtlas;

    private ViewPager mViewPager;
    private TextView mTextPage;
    private View mViewBottom;

    private boolean isFullScreenMode;
    private int mHeightBottom;

    private LocalBroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Retained across configuration changes, so onCreate and initReceive are not repeated on
        // rotation and mAtlas, mCurrentPosition and mTotalPage survive; onCreateView and
        // onActivityCreated still run again for the new views.
        setRetainInstance(true);
        mReceiver = new LocalBroadcastReceiver();

        initReceive();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(INTENT_FILTER));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_atlas, container, false);
        setContentView(rootView);

        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mTextPage = (TextView)findViewById(R.id.text_page);
        mViewBottom = findViewById(R.id.bottom);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mViewPager.setOnPageChangeListener(new AtlasOnPageChangedListener());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the ARGS_ATLAS argument, because mAtlas is only set in initReceive when
        // arguments exist.
        if(mAtlas.isAuthor()) {
            getActivity().setTitle(R.string.text_atlas_of_author);
        } else {
            getActivity().setTitle(null);
        }

        AtlasAdapter adapter = new AtlasAdapter(getFragmentManager(), mAtlas);
        mViewPager.setAdapter(adapter);
        // A saved position overrides the start index taken from the atlas arguments.
        if(savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARGS_POSITION);
        }
        mViewPager.setCurrentItem(mCurrentPosition);
        setPageOf();

        // The bottom bar is measured before any mode change so mHeightBottom holds its full
        // height, which full-screen mode uses as the slide distance.
        CommonUtils.measureView(mViewBottom);
        mHeightBottom = mViewBottom.getMeasuredHeight();

        // Landscape always starts in full-screen mode and portrait in normal mode; after that,
        // taps toggle freely until the next recreation resets the mode by orientation.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeModeFullScreen();
        } else {
            changeModeNormal();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_POSITION, mCurrentPosition);
    }

    private void initReceive() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mAtlas = (AtlasSubstance)bundle.getSerializable(ARGS_ATLAS);
            mCurrentPosition = mAtlas.getIndex();
            mTotalPage = mAtlas.size();
        }
    }

    private void setPageOf() {
        // Positions are zero-based, so position 2 of a 10-image atlas shows page 3 of 10.
        int page = mCurrentPosition + 1;
        mTextPage.setText(getString(R.string.text_page_of, String.valueOf(page), String.valueOf(mTotalPage)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                storeImage();
                break;
        }
    }

    private void changeModeFullScreen() {
        mViewPager.setBackgroundResource(R.drawable.image_000000);
        getSupportActionBar().hide();
        AnimationUtils.fadeFromBottom(getActivity(), mViewBottom, mHeightBottom);
        isFullScreenMode = true;
    }

    private void changeModeNormal() {
        mViewPager.setBackgroundResource(R.drawable.image_ececec);
        getSupportActionBar().show();
        AnimationUtils.fadeFromBottom(getActivity(), mViewBottom, 0.0f);
        isFullScreenMode = false;
    }

    public void storeImage() {
        // Loads the current page's image again, scaled to fit within the screen size, into mTarget
        // instead of a view; the result arrives asynchronously in mTarget's callbacks.
        Picasso.with(KCApplication.getContext()).load(mAtlas.get(mCurrentPosition)).resize(CommonUtils.getScreenWidth(), CommonUtils.getScreenHeight()).centerInside().into(mTarget);
    }

    /**
     * Held in a final field so the same target object lives as long as the fragment while Picasso
     * loads into it.
     */
    private final Target mTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // The name is IMG_ followed by the current local time in yyyyMMdd_HHmmss form and
                // .jpg.
                String imageName = "IMG_" +
                        new SimpleDateFormat(IMAGE_NAME_FORMAT).format(new Date()) +
                        ".jpg";

                boolean success = ImageUtils.storeImageToGallery(bitmap, imageName);

                // A false result from storeImageToGallery is reported to the user as lack of
                // external storage space.
                if (success) {
                    WidgetUtils.toast(getActivity(), R.string.text_image_saved);
                } else {
                    WidgetUtils.toast(getActivity(), R.string.text_external_has_not_enough);
                }
            } else {
                // A null or recycled bitmap and a failed load both show the same failure toast.
                WidgetUtils.toast(getActivity(), R.string.text_image_save_failed);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            WidgetUtils.toast(getActivity(), R.string.text_image_save_failed);
        }
    };

    private class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra data included in the Intent
            int action = intent.getIntExtra(ARGS_ACTION, 0);

            // Flips the mode on every ACTION_CHANGE broadcast, with isFullScreenMode as the only
            // record of which mode is current.
            switch(action) {
                case ACTION_CHANGE:
                    if(isFullScreenMode) {
                        changeModeNormal();
                    } else {
                        changeModeFullScreen();
                    }
                    break;
            }
        }
    }

    private class AtlasOnPageChangedListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Keeps mCurrentPosition in step with swipes so the label, the save button and
            // onSaveInstanceState all use the visible page.
            mCurrentPosition = position;
            setPageOf();
        }
    }
}
