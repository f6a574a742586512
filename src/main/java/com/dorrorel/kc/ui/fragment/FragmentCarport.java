/*
 * Shows the user's saved cars in a pull-to-refresh list and routes each car action from
 * CarportAdapter to another screen, a phone dialog or a picture picker. Cars are read from
 * CarPortDbController into mCars, the list the adapter shares. refreshIllegal marks the queryable
 * cars as checking and starts the shared GetIllegalListController, whose completion callback
 * reloads the list and ends the pull indicator. Results of started screens return through
 * onActivityResult, which reloads the list, replaces one item or stores a cropped picture. The
 * picture flow runs dialog, camera or album, crop, then database update, with the item position
 * and chosen path kept across these steps in the fragment's intent and mPicturePath.
 */
package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.CarPortSet.CarPortInfo;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.IllegalSetSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.GetIllegalInfoController;
import com.dorrorel.kc.controller.GetIllegalListController;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;
import com.dorrorel.kc.interfaces.InterfaceCarPort;
import com.dorrorel.kc.location.LocationHolder;
import com.dorrorel.kc.task.GetIllegalInfoTask;
import com.dorrorel.kc.task.GetIllegalListTask;
import com.dorrorel.kc.task.GetNewBreakRuleTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityCarInfo;
import com.dorrorel.kc.ui.ActivityIllegal;
import com.dorrorel.kc.ui.ActivityImageCrop;
import com.dorrorel.kc.ui.ActivityInsuranceOverview;
import com.dorrorel.kc.ui.adapter.CarportAdapter;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.ImageUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.WidgetUtils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own listener for the two add views, the pull gesture, the adapter's car actions and
 * the phone dialog; the two onClick methods are told apart only by their parameters.
 */
public class FragmentCarport extends SimpleFragment implements View.OnClickListener, InterfaceCarPort,
        OnRefreshListener, android.content.DialogInterface.OnClickListener {

    public static final String TAG = FragmentCarport.class.getSimpleName();
    /**
     * These must match the order of the items array built for the phone dialog in carportOperate;
     * reordering that array alone would make a tap on copy dial the number instead.
     */
    private static final int CALL_PHONE = 0;
    private static final int COPY_PHONE = 1;
    private static final int CANCEL = 2;
    /**
     * FooterView上的添加按钮
     */
    private Button mBtnFooterViewAddCar;
    private ListView mListView;

    private LinearLayout mLinearLayoutAdd;
    private View mFooterView;
    /**
     * Path of the picture being taken or chosen. It is set before the camera starts, so the camera
     * result can be cropped without reading its data, and it is written to the saved state.
     */
    private String mPicturePath;
    private CarportAdapter mCarportAdapter;
    /**
     * The adapter's list: CarportAdapter keeps it, so a reload refills it in place.
     */
    private ArrayList<CarPortInfo> mCars = new ArrayList<CarPortInfo>();
    /**
     * Holds whichever dialog was shown last, the picture choice or the phone choice.
     */
    private AlertDialog mDialog;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * A single listener created in onActivityCreated and handed to the shared controller again on
     * every refresh.
     */
    private CallBack mCallBack;

    /**
     * Answers {"time": "..."}, the date of the newest violation query rules.
     */
    private static final String URL_BREAK_RULE_TIME = "http://mi.autoforum.example/interface/kc/GetBreakRuleTime.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater.inflate(R.layout.fragment_carport, container, false));
        mListView = (ListView) findViewById(R.id.lv_carport);
        mLinearLayoutAdd = (LinearLayout) findViewById(R.id.ll_carport_add);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_carport_layout);
        // Inflated with the list as parent only for layout parameters, then added as a
        // non-selectable footer; this happens before the adapter is set in onActivityCreated, the
        // order older ListView versions require.
        mFooterView = inflater.inflate(R.layout.layout_carport_footer, mListView, false);
        mBtnFooterViewAddCar = (Button) mFooterView.findViewById(R.id.btn_carport_footer_add);
        mListView.addFooterView(mFooterView, null, false);
        mBtnFooterViewAddCar.setOnClickListener(this);
        mLinearLayoutAdd.setOnClickListener(this);
        // The scroll distance from Constants sets how far the user must pull; every child of the
        // layout can start the pull, which arrives in onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(Constants.PULL_TO_REFRESH_DISTANCE).build())
                .allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the path when the fragment is recreated, for instance while the camera app was
        // in front, so the returning camera result can still be cropped.
        if (savedInstanceState != null) {
            mPicturePath = savedInstanceState.getString("picture_path");
        }
        mCallBack = new CallBack();
        // The adapter is built only here, once the views exist; it shares mCars and reports car
        // actions through carportOperate.
        mCarportAdapter = new CarportAdapter(getActivity(), mCars, this);
        mListView.setAdapter(mCarportAdapter);
        // Loading must come first: refreshIllegal marks the items it reads through the adapter, so
        // with an empty list it marks nothing and only starts the query.
        loadCarport();
        refreshIllegal();
        // The query rules (engine and frame number lengths per city) are checked once per run.
        if (!KCApplication.isUpdateDb) {
            new GetNewBreakRuleTask(URL_BREAK_RULE_TIME, GetNewBreakRuleTask.TAG, null).start();
        }
        // Locates the user early, so the maintenance reservation starts in the user's city.
        if (LocationHolder.city == null) {
            new LocationHolder(getActivity()).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is shared, so it is stopped when the views go; the callback also checks
        // getActivity before touching views.
        GetIllegalListController.getInstance().stop();
        if (mCarportAdapter != null) {
            // The adapter is null when the view is destroyed before onActivityCreated ran.
            mCarportAdapter.clearBitmap();
        }
    }

    /**
     * Reloads every car from the database; the add view replaces the list when there is none.
     */
    private void loadCarport() {
        mCars.clear();
        // Null selection and arguments read the whole table; the returned order becomes the list
        // order.
        mCars.addAll(new CarPortDbController().queryByClause(null, null));
        mCarportAdapter.notifyDataSetChanged();
        mListView.setVisibility(mCars.isEmpty() ? View.GONE : View.VISIBLE);
        mLinearLayoutAdd.setVisibility(mCars.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the cars that can be queried as being checked, then queries their violations; the list
     * is reloaded from the database when the query ends.
     */
    private void refreshIllegal() {
        // Only cars that pass CarportAdapter.isValid are marked; with three cars of which one
        // fails the check, two show the checking state and the third keeps its status.
        for (int i = 0; i < mCarportAdapter.getCount(); i++) {
            CarPortInfo info = mCarportAdapter.getItem(i);
            if (CarportAdapter.isValid(info)) {
                info.setIllegalStatus(CarPortSet.ILLEGAL_CHECKING);
            }
        }
        mCarportAdapter.notifyDataSetChanged();
        // The callback is set before start so that the completion of this run reaches mCallBack.
        GetIllegalListController.getInstance().setCallBack(mCallBack).start();
    }

    private void addCar() {
        Intent intent = new Intent(getActivity(), ActivityCarInfo.class);
        // The action extra makes ActivityCarInfo add a new car; its result returns under the
        // add-car code handled in onActivityResult.
        intent.putExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_ACTION, Constants.CARPORT_KEY_AND_TYPE.TYPE_CARPORT_ACTION_ADD);
        startActivityForResult(intent, Constants.CODE.REQUEST_CODE_CARPORT_TO_ADD_CAR);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnFooterViewAddCar || v == mLinearLayoutAdd) {
            addCar();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshIllegal();
    }

    /**
     * The intent built by CarportAdapter is also kept as this fragment's scratch intent, so the
     * car and its position are still known when a dialog or a picture result comes back.
     */
    @Override
    public void carportOperate(int action, Intent data) {
        getIntent().replaceExtras(data);
        // For most actions the adapter's intent already names the target screen, so it is started
        // as is; the request code chosen here decides how onActivityResult treats the result.
        switch (action) {
            case ACTION_ADD_CAR_INFO:
                startActivityForResult(data, Constants.CODE.REQUEST_CODE_CARPORT_TO_ADD_CAR);
                break;
            case ACTION_TAKE_CAR_PICTURE:
                mDialog = ImageUtils.showSelectDialog(getActivity(), new PictureListener());
                mDialog.show();
                break;
            case ACTION_BREAK_RULES_CHECK:
                startActivityForResult(data, Constants.CODE.REQUEST_CODE_CARPORT_TO_ILLEGAL);
                break;
            case ACTION_INSURANCE:
                startActivityForResult(data, Constants.CODE.REQUEST_CODE_CARPORT_TO_INSURANCE);
                break;
            case ACTION_DIAL_PHONE:
                CarPortInfo info = (CarPortInfo) data.getSerializableExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_INFO);
                // A car without an insurance company phone number gets no dialog, and the action
                // does nothing.
                if (!TextUtils.isEmpty(info.getInsuranceCompayTel())) {
                    String[] items = {getString(R.string.text_call_number), getString(R.string.text_copy_content),
                            getString(R.string.text_cancel_operate)};
                    mDialog = ComponentUtils.createAlertDialog(getActivity(), items, this);
                    mDialog.show();
                }
                break;
            case ACTION_COMPLETE_CAR_INFO:
                startActivityForResult(data, Constants.CODE.REQUEST_CODE_TO_COMPLETE_CAR_INFO);
                break;
            case ACTION_RESERVE:
                startActivityForResult(data, Constants.CODE.REQUEST_CODE_CARPORT_TO_RESERVE);
                break;
            default:
                break;
        }
    }

    /**
     * Choices of the phone dialog, in the order of CALL_PHONE, COPY_PHONE and CANCEL.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The car comes from the extras stored by carportOperate before the dialog opened.
        // ACTION_DIAL only opens the dialer with the number filled in, without placing a call.
        CarPortInfo info = (CarPortInfo) getIntent().getSerializableExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_INFO);
        String tel = info.getInsuranceCompayTel();
        switch (which) {
            case CALL_PHONE:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                break;
            case COPY_PHONE:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tel);
                break;
            case CANCEL:
                dialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Camera or album for the car's picture, checked as the other picture pickers do.
     */
    private class PictureListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both sources need writable external storage, so that is checked first; the camera
            // further needs both the hardware and an app that can take pictures, each failing with
            // its own toast.
            if (!ImageUtils.isExternalStorageWritable()) {
                WidgetUtils.toast(getActivity(), R.string.text_external_storege_disabled);
                return;
            }
            if (which == ImageUtils.WHICH_CAMERA) {
                if (!ImageUtils.isCarmeraInside(getActivity())) {
                    WidgetUtils.toast(getActivity(), R.string.text_camera_hardware_missing);
                    return;
                }
                if (!ImageUtils.isCameraAppInside(getActivity())) {
                    WidgetUtils.toast(getActivity(), R.string.text_camera_software_missing);
                    return;
                }
                // The path is returned before the photo exists; onActivityResult crops it once the
                // camera answers RESULT_OK.
                mPicturePath = ImageUtils.callCamera(FragmentCarport.this);
            } else if (which == ImageUtils.WHICH_ALBUM) {
                ImageUtils.callAlbum(FragmentCarport.this);
            }
        }
    }

    private void cropPicture() {
        Intent intent = new Intent(getActivity(), ActivityImageCrop.class);
        // Crops as the portrait image type; the crop screen returns the cropped file's path under
        // the same data key.
        intent.putExtra(FragmentImageCrop.ARGS_IMAGE_TYPE, FragmentImageCrop.IMAGE_PORTRAIT);
        intent.putExtra(FragmentImageCrop.ARGS_IMAGE_DATA, mPicturePath);
        startActivityForResult(intent, Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP);
    }

    /**
     * Only the exact request codes are handled: ActivityMain passes every result on once more
     * with the code it received from the system.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picture_path", mPicturePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);
        // Evaluates to false when there is no result intent, so a result without data never
        // triggers a reload in the branches below.
        boolean saved = data != null && data.getBooleanExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_SAVE_UPDATE, false);
        switch (requestCode) {
            case Constants.CODE.REQUEST_CODE_CARPORT_TO_ADD_CAR:
                // The saved car is read back from the database: an added car only gets its id there.
                if (resultCode == Activity.RESULT_OK && saved) {
                    loadCarport();
                    refreshIllegal();
                }
                break;
            case Constants.CODE.REQUEST_CODE_CARPORT_TO_ILLEGAL:
            case Constants.CODE.REQUEST_CODE_CARPORT_TO_INSURANCE:
                // The insurance overview answers RESULT_CANCELED even when it saved.
                if (saved) {
                    loadCarport();
                }
                break;
            case Constants.CODE.REQUEST_CODE_TO_COMPLETE_CAR_INFO:
                // Here the position and the car come from the result itself; the bounds check
                // skips a missing extra, which gives -1, and a position past a list that shrank on
                // reload.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int position = data.getIntExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_ITEM_POSITION, -1);
                    CarPortInfo info = (CarPortInfo) data.getSerializableExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_INFO);
                    if (position >= 0 && position < mCarportAdapter.getCount() && info != null) {
                        mCarportAdapter.replace(position, info);
                    }
                    // The completed car can be queried now.
                    refreshIllegal();
                }
                break;
            case ImageUtils.CALL_CAMERA:
                // Checks the stored path rather than data, because the camera wrote to the path
                // given before it started and its result may carry no intent.
                if (resultCode == Activity.RESULT_OK && mPicturePath != null) {
                    cropPicture();
                }
                break;
            case ImageUtils.CALL_ALBUM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ContentResolver resolver = getActivity().getContentResolver();
                    // Turns the album's content URI into a file path that the crop screen can
                    // open.
                    mPicturePath = ImageUtils.getImagePath(resolver, data.getData());
                    cropPicture();
                }
                break;
            case Constants.CODE.REQUEST_CODE_TO_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra(FragmentImageCrop.ARGS_IMAGE_DATA);
                    // The position comes from the extras stored by carportOperate when the picture
                    // action began; the new image is set on that item and then written to the
                    // database so the next loadCarport keeps it.
                    int position = getIntent().getIntExtra(Constants.CARPORT_KEY_AND_TYPE.KEY_CARPORT_ITEM_POSITION, -1);
                    if (path != null && position >= 0 && position < mCarportAdapter.getCount()) {
                        mCarportAdapter.setImageLocal(position, path);
                        new CarPortDbController().update(mCarportAdapter.getItem(position));
                    }
                }
                break;
            default:
                break;
        }
    }

    private class CallBack extends SimpleTaskListener<SimpleSubstance> {
        @Override
        public void onTaskCompleted(String tag, SimpleSubstance data) {
            super.onTaskCompleted(tag, data);
            // Results with other tags are ignored, and a null activity means the fragment is
            // detached and its views must not be touched; setRefreshComplete also runs when the
            // refresh was started from code rather than by a pull.
            if (GetIllegalListTask.TAG.equals(tag) && getActivity() != null) {
                loadCarport();
                mPullToRefreshLayout.setRefreshComplete();
            }
        }
    }
}
