/*
 * Shows the sub-brands and series of one car brand in a pinned-header list, with a progress bar
 * cross-faded away once the adapter is set. The brand arrives either in the "car_brand" argument
 * read in onCreate or later through setArgs, which rebuilds the adapter if the list already
 * exists. Tapping a series opens ActivityCarList for a result. When that screen returns data, the
 * data is handed straight back as the host activity's own result and the host finishes, so the
 * choice flows through two screens to the original caller.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarBrandSubstance;
import com.dorrorel.kc.bean.CarSeriesSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.ui.ActivityCarList;
import com.dorrorel.kc.ui.adapter.SubCarBrandAdapter;
import com.dorrorel.kc.ui.basic.BasicFragment;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.view.amazinglistview.AmazingListView;

public class FragmentAbove extends BasicFragment implements AdapterView.OnItemClickListener {
    public static String TAG = FragmentAbove.class.getSimpleName();

    private CarBrandSubstance mCarBrandSubstance;

    private AmazingListView mListView;
    private ProgressBar mProgress;

    private SubCarBrandAdapter mAdapter;

    private int mMaxWidth;
    private int mMaxHeight;

    private View mPinnerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeReceive();
        Resources resources = getResources();
        mMaxWidth = resources.getDimensionPixelSize(R.dimen.size_70);
        mMaxHeight = resources.getDimensionPixelSize(R.dimen.size_50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_above, container, false);
        setContentView(rootView);

        mListView = (AmazingListView)findViewById(R.id.amazing_listview);
        mProgress = (ProgressBar)findViewById(R.id.progressbar);

        // Inflated against the list only for its layout params (attachToRoot is false);
        // AmazingListView receives it as the pinned header in onActivityCreated.
        mPinnerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pinner_sub_carbrand, mListView, false);

        mListView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mListView exists; mCarBrandSubstance can still be null here
        // if no argument was given and setArgs has not run.
        AnimationUtils.crossFade(getActivity(), mListView, mProgress, true);

        mAdapter = new SubCarBrandAdapter(getActivity(), mCarBrandSubstance);
        mListView.setAdapter(mAdapter);
        mListView.setPinnedHeaderView(mPinnerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Before onActivityCreated mAdapter is null, so only the brand is stored and onActivityCreated
     * builds the adapter from it; afterwards a fresh adapter replaces the old one rather than
     * updating it.
     */
    public void setArgs(CarBrandSubstance carBrand) {
        this.mCarBrandSubstance = carBrand;
        if(mAdapter != null) {
            AnimationUtils.crossFade(getActivity(), mListView, mProgress, true);
            mAdapter = new SubCarBrandAdapter(getActivity(), mCarBrandSubstance);
            mListView.setAdapter(mAdapter);
        }
    }

    private void initializeReceive() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCarBrandSubstance = (CarBrandSubstance)bundle.getSerializable("car_brand");
        }
    }

    /**
     * A callback method executed when an item in the AdapterView is clicked.
     *
     * @param adapterView The {@link AdapterView} where the click happened.
     * @param view A view within the AdapterView that was clicked.
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object object = adapterView.getItemAtPosition(position);
        // Only CarSeriesSubstance items start navigation; a null item or any other item type is
        // ignored.
        if (object != null) {
            if(object instanceof CarSeriesSubstance) {
                CarSeriesSubstance carSeries = (CarSeriesSubstance)object;
                //跳转车款页面
                long id1 = carSeries.getId();
                String icon = carSeries.getIcon();
                Intent intent = new Intent(getActivity(), ActivityCarList.class);
                intent.putExtra("carport_series_id", id1);
                intent.putExtra("carport_series_image_url", icon);
                // Goes through BasicFragment.startActivityForResult, so the shared transition
                // animation is applied as well; 1008 is the code matched in onActivityResult.
                startActivityForResult(intent, Constants.CODE.REQUEST_CODE_CHOOSEDCAR_TO_CARLIST);
                Logger.i(TAG, "position = " + position + ",data = " + carSeries.toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is forwarded as RESULT_OK as long as data is non-null; a return with no
        // data leaves this screen open.
        if(requestCode == Constants.CODE.REQUEST_CODE_CHOOSEDCAR_TO_CARLIST && data != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
