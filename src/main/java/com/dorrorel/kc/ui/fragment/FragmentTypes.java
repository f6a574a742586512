/*
 * Shows the product types as an action bar drop-down list and swaps a child FragmentProducts in
 * for the selected type. On the first load, with no adapter cached in ActivityMain, TimeCallBack
 * fetches a timestamp, asks ProductTypeTimeController whether the types changed, and starts
 * ProductTypeController with that flag. TaskCallBack then builds the drop-down from the loaded
 * types, or from resource arrays if loading failed. It caches the adapter in ActivityMain and
 * preselects the type saved in the position store. Later rebuilds reuse the cached adapter and the
 * index saved in ActivityMain.args, and each selection replaces the child fragment and records its
 * position.
 */
package com.dorrorel.kc.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProductTypeSet;
import com.dorrorel.kc.controller.ProductTypeController;
import com.dorrorel.kc.controller.ProductTypeTimeController;
import com.dorrorel.kc.task.GetProductTypeTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.ActivityMain;
import com.dorrorel.kc.ui.adapter.DropDownAdapter;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.preferences.PositionUtils;
import com.dorrorel.kc.utils.preferences.PreferencesUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class FragmentTypes extends SimpleFragment {
	public static final String TAG = FragmentTypes.class.getSimpleName();
	public static final String ARGS_POSITION = "args_pos";

	/**
	 * -1 means nothing selected yet; changeFragment uses it to tell the first selection from a
	 * later switch.
	 */
	private int mSelectedIndex = -1;
	private DropDownAdapter mDropDownAdapter;
	private TaskCallBack mCallBack;
	private TimeCallBack mTimeCallBack;
	private FragmentProducts mFragment;
	private View mContentView;
	private View mLoadingView;
	/**
	 * Set only when the drop-down is rebuilt from the cached adapter, so the next changeFragment
	 * passes false as the products fragment's third argument; changeFragment then clears it.
	 */
	private boolean isResume;

	/**
	 * Opened lazily in onActivityCreated and read by setSelectedDropDownIndex when the types
	 * arrive.
	 */
	private PositionUtils mPositionUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mCallBack = new TaskCallBack();
		mTimeCallBack = new TimeCallBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = setContentView(inflater.inflate(R.layout.fragment_types, container, false));
		mContentView = findViewById(R.id.fragment_container);
		mLoadingView = findViewById(R.id.progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The null check opens the store once per fragment instance, even when the view is
		// recreated.
		if (mPositionUtils == null) {
			mPositionUtils = PreferencesUtils.POSITION();
			mPositionUtils.open(getActivity(), "position_store");
		}
		
		// A cached static adapter means the types were already loaded in this process, so no
		// request is made and the saved selection is restored instead.
		if (ActivityMain.dropDownAdapter == null) {
			getTimeController().start();
		} else {
			mSelectedIndex = ActivityMain.args.getInt(ARGS_POSITION);
			mDropDownAdapter = ActivityMain.dropDownAdapter;
			isResume = true;
			setDropDownListMode();
			getParentActivity().getSupportActionBar().setListNavigationCallbacks(mDropDownAdapter, mCallBack);
			// Index 0, the first entry, is not set explicitly; only a nonzero saved index is
			// applied.
			if (mSelectedIndex != 0) {
				getParentActivity().getSupportActionBar().setSelectedNavigationItem(mSelectedIndex);
			}
		}

	}

	private void setDropDownListMode() {
		ActionBar actionBar = getSupportActionBar();
		// The guard skips resetting the display options when the bar is already in list mode,
		// since this runs from several callbacks and from setDrawerOpened.
		if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}
	}

	/**
	 * Both controller getters pass this fragment's callback objects on every call.
	 */
	private ProductTypeTimeController getTimeController() {
		return ProductTypeTimeController.getInstance(mTimeCallBack);
	}

	private ProductTypeController getTypeController() {
		return ProductTypeController.getInstance(mCallBack);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the type loading that TimeCallBack starts.
		getTypeController().stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result forwarding is needed because the products fragment is added through the child
		// fragment manager.
		if (mFragment != null) {
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onPrepareOptionsMenu(menu);
		inflater.inflate(R.menu.fragment_products, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.action_refresh:
			// With the drawer open, the refresh action only closes the drawer and counts as
			// handled; otherwise the child list scrolls to the top to refresh.
			if (isDrawerOpened()) {
				DrawerLayout layout = getDrawerLayout();
				if (layout != null) {
					layout.closeDrawers();
				}
				result = true;
			} else {
				scrollTopToRefresh();
				result = super.onOptionsItemSelected(item);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void scrollTopToRefresh() {
		if (mFragment != null) {
			mFragment.scrollTopToRefresh();
		}
	}

	@Override
	public void setDrawerOpened(boolean isDrawerOpened) {
		super.setDrawerOpened(isDrawerOpened);
		// List mode is reapplied on close only once an adapter exists to show.
		if (!isDrawerOpened && mDropDownAdapter != null) {
			setDropDownListMode();
		}
	}

	/**
	 * One instance serves as both the task listener and the navigation listener, so `this` is
	 * passed to setListNavigationCallbacks.
	 */
	private class TaskCallBack extends SimpleTaskListener<ProductTypeSet> implements ActionBar.OnNavigationListener {
		@Override
		public void onTaskCompleted(String taskName, ProductTypeSet data) {
			Logger.i(TAG, "onTaskCompleted");
			super.onTaskCompleted(taskName, data);
			// Results are ignored for other task names (compared case-insensitively) or once the
			// fragment is no longer added.
			if (taskName.equalsIgnoreCase(GetProductTypeTask.TAG) && isAdded()) {
				ActionBarActivity activity = (ActionBarActivity) getActivity();
				if (activity != null) {
					ActionBar actionBar = activity.getSupportActionBar();
					mDropDownAdapter = new DropDownAdapter(activity, actionBar, data);
					ActivityMain.dropDownAdapter = mDropDownAdapter;
					setDropDownListMode();
					getParentActivity().getSupportActionBar().setListNavigationCallbacks(mDropDownAdapter, this);
					setSelectedDropDownIndex(data);
				}
			}
		}

		@Override
		public void onTaskFailed(String taskName, Exception e) {
			Logger.w(TAG, "onTaskFailed");
			// On failure the list falls back to the bundled resources. Names and ids pair by
			// index, and the loop length comes from names, so the ids array needs at least as many
			// entries.
			if (taskName.equalsIgnoreCase(GetProductTypeTask.TAG) && isAdded()) {
				ProductTypeSet set = new ProductTypeSet();
				Resources resource = getResources();
				String[] names = resource.getStringArray(R.array.product_type_names);
				int[] ids = resource.getIntArray(R.array.product_type_ids);
				int size = names.length;
				for (int i = 0; i < size; i++) {
					ProductTypeSet.ProductType type = set.new ProductType();
					type.setId(ids[i]);
					type.setName(names[i]);
					set.add(type);
				}
				ActionBarActivity activity = (ActionBarActivity) getActivity();
				if (activity != null) {
					ActionBar actionBar = activity.getSupportActionBar();
					mDropDownAdapter = new DropDownAdapter(activity, actionBar, set);
					ActivityMain.dropDownAdapter = mDropDownAdapter;
					setDropDownListMode();
					getParentActivity().getSupportActionBar().setListNavigationCallbacks(mDropDownAdapter, this);
					setSelectedDropDownIndex(set);
				}
			}
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			MobclickAgent.onEvent(getActivity(), "fenleixinxi");
			if (isAdded()) {
				ProductTypeSet.ProductType type = mDropDownAdapter.getItem(itemPosition);
				changeFragment(type.getId(), type.getName());
				mSelectedIndex = itemPosition;
				// Stored in ActivityMain.args so that onActivityCreated can restore this selection
				// when the fragment is rebuilt.
				ActivityMain.args.putInt(ARGS_POSITION, itemPosition);
				mDropDownAdapter.notifyDataSetChanged();
				Logger.i(TAG, "onNavigationItemSelected = " + itemPosition);
			}
			return false;
		}

	}

	private void changeFragment(long id, String name) {
		// Example: on the first selection mSelectedIndex is still -1, so isChange is false and the
		// cached product adapter is cleared. Any later selection gives isChange true.
		boolean isChange = mSelectedIndex != -1;
		if (mSelectedIndex == -1) {
			ActivityMain.productAdapter = null;
		}
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentProducts fragmentProducts = new FragmentProducts(id, name, isChange && !isResume);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container, fragmentProducts, FragmentProducts.TAG);
		transaction.commit();
		// Cross-fades between the content container and the progress view while the new child
		// loads.
		AnimationUtils.crossFade(getActivity(), mContentView, mLoadingView, true);
		mFragment = fragmentProducts;
		isResume = false;
	}

	private void setSelectedDropDownIndex(ProductTypeSet set) {
		// Compares the saved type id with each type's id and selects the matching index. If
		// several match, the last one wins; if none match, the current selection stays.
		PositionUtils.Position oPosition = mPositionUtils.getPosition("product_position");
		long oldCarId = oPosition.getType();
		int w = set.getCount();
		for (int i = 0; i < w; i++) {
			ProductTypeSet.ProductType type = set.get(i);
			long carId = type.getId();
			if (oldCarId == carId) {
				getSupportActionBar().setSelectedNavigationItem(i);
			}
		}
	}

	/**
	 * Either outcome starts type loading. Success passes whether the fetched string shows a
	 * change, and failure passes false.
	 */
	private class TimeCallBack extends AjaxCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			Logger.i(TAG, "时间戳读取开始!");
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			ProductTypeTimeController controller = getTimeController();
			boolean isChanged = controller.isChanged(getActivity(), t);
			getTypeController().start(isChanged);
			Logger.i(TAG, "时间戳读取成功!");
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			getTypeController().start(false);
			Logger.i(TAG, "时间戳读取失败!");
		}
	}

}
