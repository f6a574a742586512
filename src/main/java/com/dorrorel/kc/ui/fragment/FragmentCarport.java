package com.dorrorel.kc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import com.dorrorel.kc.bean.CarPortSet.CarPortInfo;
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
 * Fragment that serves as its own click, dialog-button and pull-to-refresh listener, so one
 * instance handles view clicks, the phone dialog's choices and refresh gestures.
 */
public class FragmentCarport extends SimpleFragment implements View.OnClickListener, InterfaceCarPort,
        OnRefreshListener, android.content.DialogInterface.OnClickListener {

    /**
     * Simple class name, usable as a log tag or fragment tag.
     */
    public static final String TAG = FragmentCarport.class.getSimpleName();
    /**
     * Positions of the phone dialog's items: the dialog click callback receives the chosen index,
     * so these values must stay 0, 1 and 2 in the order the items are listed.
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
     * Path of the picture chosen for a car, kept between starting the crop screen and handling its
     * result.
     */
    private String mPicturePath;
    private CarportAdapter mCarportAdapter;
    /**
     * Dialog kept as a field so it can be dismissed or reused later.
     */
    private AlertDialog mDialog;

    private CarInfoHolder unused;
}
