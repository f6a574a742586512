/*
 * Loads the logged-in user's address list from the server through the shared AddressController and
 * lets the user pick one. The choice goes back to the caller as the "address" extra with
 * RESULT_OK. onCreate runs initReceive, initView and initDisplay in that order. initDisplay starts
 * the request, and the callback, created once, decides which of the loading, refresh, list and
 * placeholder views is visible. The previously chosen address arrives as an extra and is matched
 * against each freshly loaded list. Adding and managing addresses open other screens, and
 * returning from them reloads the list.
 */
package com.dorrorel.kc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AddressSetSubstance;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.AddressController;
import com.dorrorel.kc.task.AddressTask;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.ui.adapter.AddressSelectorAdapter;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.LoginInfoUtils;

import de.timroes.android.listview.EnhancedListView;

import net.tsz.afinal.http.AjaxParams;

public class ActivityAddressSelector extends BasicSwipeBackActionBarActivity 
								implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**------------------------------------------------*/
	
	public static final String TAG = ActivityAddressSelector.class.getSimpleName();
	
	/**------------------------------------------------*/
	
	protected boolean                       isAddressExists;
	protected EnhancedListView 				mListView;
	protected AddressSelectorAdapter 		mAdapter;
	/**
	 * The last loaded set, replaced on every completed load even when its status is not 1.
	 */
	protected AddressSetSubstance 			mAddressSetSubstance;
	protected View 							mLoadingView;
	protected View 							mViewRefresh;
	protected View							mViewAdd;			// 添加地址按钮的layout
	/**
	 * Placeholder for an empty list. It may be absent from the layout, in which case mViewAdd
	 * serves as the placeholder.
	 */
	protected View							mViewEmpty;
	private ActivityAddressSelector.CallBack 		mCallBack;
	/**
	 * Address returned to the caller. It is seeded from the "address" extra and reconciled with
	 * each loaded list.
	 */
	private AddressSubstance 				mSelectedAddress;
	
	/**------------------------------------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_selector);

		// Order matters: initView must bind the views before initDisplay hides them and starts the
		// request. Subclasses override these hooks, so the subclass versions run from here.
		initReceive();
		initView();
		initDisplay();
	}
	
	/**------------------------------------------------*/
	
	protected void initView() {
		mViewRefresh	= findViewById(R.id.layout_refresh);
		mViewAdd		= findViewById(R.id.view_add);
		mListView 		= (EnhancedListView) findViewById(R.id.enhanced_listview);
		mLoadingView 	= findViewById(R.id.progress);
		// findViewById gives null when the current layout lacks this id, which is why this view is
		// null-checked here and in checkAddressExists.
		mViewEmpty		= findViewById(R.id.text_no_address_selector);
		
		findViewById(R.id.button_add).setOnClickListener(this);
		mViewRefresh.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		// Everything starts hidden; the request callbacks decide what to show.
		mViewRefresh.setVisibility(View.GONE);
		mViewAdd.setVisibility(View.GONE);

		if (mViewEmpty != null) {			
			mViewEmpty.setVisibility(View.GONE);
		}
		mListView.setVisibility(View.GONE);
	}
	
	/**------------------------------------------------*/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_address_selector, menu);
		return true;
	}
	
	/**------------------------------------------------*/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        // finish is overridden, so leaving through home also returns the current selection.
	        finish();
			break;
		case R.id.action_manage:
	        toManageAddress();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**------------------------------------------------*/
	
	// [点击事件]------------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.button_add:
	        	// Opens the add form with request code 1011, so a RESULT_OK return reloads the
	        	// list.
	        	Intent intent	= new Intent(this, ActivityAddAddress.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivityForResult(intent, Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS);
	        	
	        	break;
	        case R.id.layout_refresh:
	    		// The refresh view is shown after a failed load; tapping it repeats the same
	    		// request with the same parameters and callback.
	    		AddressController.getInstance()
	    				.setClass(AddressSetSubstance.class)
	    				.setAjaxParams(buildParams())
	    				.setCallBack(createCallBack())
	    				.setTag(null)
	    				.start();
	        	break;
	        default:
	            break;
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {

		// Records the tapped address and closes. The result Intent itself is built in finish.
		AddressSubstance addressSubstance = (AddressSubstance) parent.getItemAtPosition(position);
    	if (addressSubstance != null) {
			Intent data = new Intent();
	        selectAddress(addressSubstance, data);
			finish();
		}
	}
	
	/**------------------------------------------------*/

	@Override
	public void finish() {
		// Every exit that goes through finish reports RESULT_OK. The "address" extra is null when
		// nothing was selected.
		passBackChangedAddress();
		super.finish();
	}
	
	private void passBackChangedAddress() {
		Intent data = new Intent();
		data.putExtra("address", mSelectedAddress);
		setResult(Activity.RESULT_OK, data);
	}
	
	/**------------------------------------------------*/
	
	private void toManageAddress() {
		// The empty Bundle means the manager screen starts with no selected address.
		Intent intent	= new Intent(this, ActivityAddressManager.class);
		Bundle args		= new Bundle();
		intent.putExtras(args);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1013 triggers a reload on return whatever the result code.
		startActivityForResult(intent, Constants.CODE.REQUEST_CODE_ADDRESS_SELECTOR_TO_MANAGER);
	}
	
	/**------------------------------------------------*/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS:
			// After the add or edit form, the list is reloaded only on RESULT_OK; any other result
			// leaves the list as it is.
			if (resultCode == Activity.RESULT_OK) {
				AddressController.getInstance()
						.setClass(AddressSetSubstance.class)
						.setAjaxParams(buildParams())
						.setCallBack(createCallBack())
						.setTag(null)
						.start();
			}
			break;
		case Constants.CODE.REQUEST_CODE_ADDRESS_SELECTOR_TO_MANAGER:
			// Always reloads after the manager closes, since addresses may have been added,
			// edited, deleted or made default there.
			AddressController.getInstance()
					.setClass(AddressSetSubstance.class)
					.setAjaxParams(buildParams())
					.setCallBack(createCallBack())
					.setTag(null)
					.start();
			break;
		default:
			break;
		}
	}
	
	/**------------------------------------------------*/
	
	@SuppressWarnings("unchecked")
	protected void initReceive() {
		// A missing bundle or extra leaves mSelectedAddress null, which makes the first loaded
		// address the choice.
		Bundle bundle			= getIntent().getExtras();
		if (bundle != null) {
			mSelectedAddress 	= (AddressSubstance) bundle.getSerializable("address");
		}
	}

	protected void initDisplay() {
		setTitle(R.string.text_select_address);
		
		mViewRefresh.setVisibility(View.GONE);
		mViewAdd.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		
		// The only load started automatically. Later loads come from the refresh view and
		// onActivityResult, all with the same parameters and the shared callback.
		AddressController.getInstance()
			.setClass(AddressSetSubstance.class)
			.setAjaxParams(buildParams())
			.setCallBack(createCallBack())
			.setTag(null)
			.start();
	}
	
	/**------------------------------------------------*/
	
	private void selectAddress(AddressSubstance addressSubstance, Intent data) {
        mSelectedAddress = addressSubstance;
	}
	
	/**------------------------------------------------*/

	protected void onSucceed() {
		// Builds a new adapter over the latest set on every successful load instead of updating
		// the old one.
		mAdapter	= new AddressSelectorAdapter(ActivityAddressSelector.this, mAddressSetSubstance);

		mListView.setAdapter(mAdapter);
	}
	
	/**------------------------------------------------*/
	
	private void onEmpty() {
		// Only logs. The visible empty state is set by checkAddressExists.
		Logger.i(TAG, "地址列表为空!");
	}
	
	/**------------------------------------------------*/
	
	protected AjaxParams buildParams() {
		// The request is scoped to the logged-in user's id and the "address_all" action.
		AjaxParams params	= new AjaxParams();
		params.put("uId", LoginInfoUtils.getUid());
		params.put("action", "address_all");
		return params;
	}
	
	/**------------------------------------------------*/

	// [CallBack 实现类]------------------------------------------------

    protected ActivityAddressSelector.CallBack createCallBack() {
        // One callback per activity, created on first use. Subclasses override this to supply
        // their own callback type.
        if (mCallBack == null) {
            mCallBack = new ActivityAddressSelector.CallBack();
        }
        return mCallBack;
    }

	/**
	 * Reacts only to AddressTask.TAG. Other tags pass to SimpleTaskListener untouched, which
	 * leaves them to subclasses.
	 */
	public class CallBack extends SimpleTaskListener<SimpleSubstance> {
	    @Override
		public void onTaskStart(String tag) {
			super.onTaskStart(tag);
			if (tag.equalsIgnoreCase(AddressTask.TAG)) {
				// While loading, only the progress view is faded in.
				AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mViewRefresh, false);
				AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mLoadingView, true);			
				AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mListView, false);
			}
		}

	    @Override
		public void onTaskCompleted(String tag, SimpleSubstance data) {
			super.onTaskCompleted(tag, data);

            if (tag.equalsIgnoreCase(AddressTask.TAG)) {
                AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mLoadingView, false);
                AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mViewRefresh, false);
                // Stored before the status check, so a response with another status still replaces
                // the previous set.
                mAddressSetSubstance	= (AddressSetSubstance) data;
                // Status 1 is success. With no prior selection and, say, three addresses, the
                // first becomes selected. With zero addresses the selection stays null, but
                // isAddressExists is still true and the empty list is shown.
                if (data.getStatus() == 1) {
					isAddressExists	= true;
	                if (mSelectedAddress != null) {
	                	// 1、如果“没”有（曾经）选择的地址，默认选择第一项；
	                	// 2、如果“有”被选择的地址，在刷新后必须要有，否则取第一项
	                	mSelectedAddress = mAddressSetSubstance.setChecked(mSelectedAddress);
	    			} else if (mAddressSetSubstance.size() > 0) {
	    				mSelectedAddress	= mAddressSetSubstance.get(0);
	    			}
	                onSucceed();
                } else {
					// Any other status counts as no addresses. The selection is dropped so finish
					// returns none.
					isAddressExists	= false;
					mSelectedAddress = null;
                	onEmpty();
                }
				// Runs for both outcomes and chooses between the list and the placeholder.
				checkAddressExists();
            }
		}

	    @Override
		public void onTaskFailed(String tag, Exception exception) {
			if (tag.equalsIgnoreCase(AddressTask.TAG)) {
				// super is called only for the list tag here, unlike in the other two callbacks.
				super.onTaskFailed(tag, exception);
				
				AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mLoadingView, false);
				// On failure the refresh view is shown so the user can retry by tapping it.
				AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mViewRefresh, true);
				AnimationUtils.crossFadeCompat(ActivityAddressSelector.this, mListView, false);
			}
		}
		
	}

	/**
	 * Fades the list in and the placeholder out when addresses exist, or the reverse when they do
	 * not. The placeholder is mViewEmpty, or mViewAdd when the layout has no empty view.
	 */
	protected void checkAddressExists() {
		if(isAddressExists) {
            AnimationUtils.crossFadeCompat(this, mListView, true);
            AnimationUtils.crossFadeCompat(this, mViewEmpty == null ? mViewAdd : mViewEmpty, false);
        } else {
            AnimationUtils.crossFadeCompat(this, mListView, false);
            AnimationUtils.crossFadeCompat(this, mViewEmpty == null ? mViewAdd : mViewEmpty, true);
        }
	}
	/**
	 * ------------------------------------------------
	 */

}
