/*
 * Turns the address picker into an editing screen. Tapping a row opens the edit form instead of
 * returning a choice. A row checkbox asks the server to make that address the default. The add
 * action opens a blank form, up to ten entries. The inherited list load, result handling and
 * visibility switching are reused. This class swaps the layout, adapter and menu, and adds a
 * callback that also handles the "is_default" and "del" requests behind a full-screen loading
 * overlay.
 */
package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.AddressController;
import com.dorrorel.kc.interfaces.impl.SimpleAddressChangeListener;
import com.dorrorel.kc.ui.adapter.AddressManagerAdapter;
import com.dorrorel.kc.utils.WidgetUtils;

import java.io.Serializable;

public class ActivityAddressManager extends ActivityAddressSelector {

	/**------------------------------------------------*/
	
	public static final String TAG = ActivityAddressManager.class.getSimpleName();
	
	/**------------------------------------------------*/
	
	private ActivityAddressManager.CallBack 		mCallBack;
	/**
	 * Full-screen overlay shown only while an "is_default" or "del" request runs. It stays null
	 * until super.onCreate has returned.
	 */
	private View                                    mFullScreenLoading;
    /**
     * Listener handed to the adapter. It acts only when the address set becomes empty.
     */
    private NativeAddressChangeListener             mAddressChangedCallBack;
    /**
     * The address whose checkbox was tapped. The "is_default" completion uses it to know which
     * entry to mark as default.
     */
    private AddressSubstance                        mChangeDefaultSubstance;



    @SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate already sets the selector layout and binds its views. Through the
		// overridden initDisplay and createCallBack, it also starts the list request with this
		// class's callback.
		super.onCreate(savedInstanceState);
		
		// Replacing the layout discards the views the parent bound, so initReceive and initView
		// run again below to point every view field at this layout. initDisplay is not repeated,
		// so the request started by the parent is the only initial load.
		setContentView(R.layout.activity_address_manager);

		mFullScreenLoading	= findViewById(R.id.layout_loading);
		mFullScreenLoading.setVisibility(View.GONE);

		initReceive();
		initView();

		mListView.setHeaderDividersEnabled(true);

	}

	/**------------------------------------------------*/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates this screen's own menu resource; super is not called, so the selector's menu is
		// not added.
		getMenuInflater().inflate(R.menu.activity_address_manager, menu);
		return true;
	}
	
	/**------------------------------------------------*/
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initReceive() {
	    // Only the parent's read of the "address" extra. The selector opens this screen with an
	    // empty Bundle, so the selection stays null in that case.
	    super.initReceive();

	}
	
	/**------------------------------------------------*/

	@Override
	protected void initDisplay() {
        super.initDisplay();

        // Runs inside the parent's onCreate after the parent set the selector title, so this title
        // replaces it.
        setTitle(R.string.text_manager_address);
	}
	
	/**------------------------------------------------*/
	
	@Override
	public void finish() {
		// The parent finish still stores RESULT_OK with the current selection before closing.
		super.finish();
	}
	
	/**------------------------------------------------*/
	
	// [点击事件]------------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.checkbox:
	        	// The checkbox tag carries the row's AddressSubstance. A missing tag means no
	        	// request is sent.
	        	mChangeDefaultSubstance = (AddressSubstance) v.getTag();
	        	if (mChangeDefaultSubstance != null) {
	        		// The controller is a single shared instance, so the callback is set again
	        		// before each request to route the "is_default" result here.
	        		AddressController.getInstance()
	        		.setCallBack(createCallBack())
	        		.setDefaultAddress(mChangeDefaultSubstance);
	        	}
	        	break;
	        default:
	            break;
        }
		// Still forwarded so the add button and the refresh view keep the parent behaviour.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
		
		// Replaces the parent's select-and-finish. A tapped row opens the edit form, and because
		// it uses request code 1011, a RESULT_OK return makes the inherited onActivityResult
		// reload the whole list.
		AddressSubstance addressSubstance = (AddressSubstance) parent.getItemAtPosition(position);
    	if (addressSubstance != null) {
			toEditAddress(addressSubstance);
		}
	}
	
	/**------------------------------------------------*/

	// [Options Menu 事件]------------------------------------------------
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		case R.id.action_add:
	        // Caps the list at ten entries: with 10 or more rows loaded, only a toast appears.
	        // Before any adapter exists, the add form always opens.
	        if (mAdapter != null && mAdapter.getCount() >= 10) {
	        	WidgetUtils.toast(this, R.string.text_address_number_exceed);
	        	break;
			}
	        toAddAddress();
	        break;
		default:
			break;
		}
		// The parent still handles the home item, which finishes the screen.
		return super.onOptionsItemSelected(item);
	}
	
	/**------------------------------------------------*/
	
	@Override
	protected void onSucceed() {
		// Swaps in the manager adapter and gives it the listener that reacts to an emptied set. It
		// is assignable to mAdapter, so it extends AddressSelectorAdapter, which the "del" branch
		// relies on when casting back.
		mAddressChangedCallBack = new NativeAddressChangeListener();
		mAdapter	= new AddressManagerAdapter(ActivityAddressManager.this, mAddressSetSubstance)
		.setAddressChangedCallBack(mAddressChangedCallBack);
		mListView.setAdapter(mAdapter);
	}
	
	/**------------------------------------------------*/
	
	private void toEditAddress(AddressSubstance addressSubstance) { 
		// Passes the row's address under "address" for editing. It shares request code 1011 with
		// adding, so both paths reload the list the same way.
		Intent intent	= new Intent(this, ActivityAddAddress.class);
		intent.putExtra("address", addressSubstance);
		startActivityForResult(intent, Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS);
	}
	
	private void toAddAddress() {
		Intent intent	= new Intent(this, ActivityAddAddress.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, Constants.CODE.REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS);
	}
	
	private void addSuccess(Intent data) {
		if (data == null) {
			return;
		}
		
		Serializable addressSubstance	= data.getSerializableExtra("address");
		if (addressSubstance == null) {
			return;
		}
		
		if (!(addressSubstance instanceof AddressSubstance)) {
			return;
		}
		
		mAddressSetSubstance.add((AddressSubstance) addressSubstance);
		if (mAdapter == null) {			
			onSucceed();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**------------------------------------------------*/

	// [CallBack 实现类]------------------------------------------------

	@Override
    protected ActivityAddressManager.CallBack createCallBack() {
        // Creates one callback on first use and reuses it. Because the parent calls this
        // overridable method, its list requests also report to the manager's CallBack.
        if (mCallBack == null) {
            mCallBack   = new ActivityAddressManager.CallBack();
        }
        return mCallBack;
    }

	/**
	 * Adds overlay and toast handling for the "is_default" and "del" tags. The parent's list-load
	 * handling always runs first through each super call.
	 */
	public class CallBack extends ActivityAddressSelector.CallBack {

		@Override
		public void onTaskStart(String tag) {
			super.onTaskStart(tag);
			if (tag.equalsIgnoreCase("is_default") || tag.equalsIgnoreCase("del")) {
				mFullScreenLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTaskCompleted(String tag, SimpleSubstance data) {
			super.onTaskCompleted(tag, data);
			if (tag.equalsIgnoreCase("is_default")) {
                mFullScreenLoading.setVisibility(View.GONE);
                // Status 1 is the success case; any other status shows the server's message.
                if (data.getStatus() == 1) {
                    // Skips the local change when the tapped address is already the default.
                    // changeDefault reports whether anything changed, and only then is the
                    // listener told.
                    if(mAddressSetSubstance != null
                            && mChangeDefaultSubstance != null
                            && !mChangeDefaultSubstance.isDefault()) {
                        boolean changed = mAddressSetSubstance.changeDefault(mChangeDefaultSubstance);
                        if(mAddressChangedCallBack != null && changed) {
                            mAddressChangedCallBack.onAddressSetChanged(true);
                        }
                    }
                    // The adapter is refreshed on every successful response, whether or not the
                    // set changed.
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    WidgetUtils.toast(ActivityAddressManager.this, data.getMessage());
                }
            } else if (tag.equalsIgnoreCase("del")) {
			    mFullScreenLoading.setVisibility(View.GONE);
			    // On success the adapter completes its pending removal. The server message is
			    // toasted whether or not the delete succeeded.
			    if(data.getStatus() == 1) {
                    if(mAdapter != null) {
                        ((AddressManagerAdapter)mAdapter).deleteCompleted();
                    }
                }
                WidgetUtils.toast(ActivityAddressManager.this, data.getMessage());
			}
		}

		@Override
		public void onTaskFailed(String tag, Exception exception) {
			super.onTaskFailed(tag, exception);
			// Failures show fixed strings, not the exception's message. Other tags are left to the
			// parent.
			if (tag.equalsIgnoreCase("is_default")) {
				mFullScreenLoading.setVisibility(View.GONE);
				WidgetUtils.toast(ActivityAddressManager.this, R.string.text_net_error);
			} else if(tag.equalsIgnoreCase("del")) {
                mFullScreenLoading.setVisibility(View.GONE);
                WidgetUtils.toast(ActivityAddressManager.this, R.string.text_delete_failed);
            }
		}
		
	}

    /**
     * Handles only the emptied case: when the last address is gone, it clears the flag and calls
     * checkAddressExists, which fades the list out and the placeholder in. The isDefault argument
     * is not read.
     */
    public class NativeAddressChangeListener extends SimpleAddressChangeListener {

        @Override
        public void onAddressSetChanged(boolean isDefault) {
            if(mAddressSetSubstance.size() == 0) {
                isAddressExists = false;
                checkAddressExists();
            }
        }
    }

	/**------------------------------------------------*/

}
