/*
 * Backs an address-management list: each row reuses the base address row, then adds a delete
 * button, a default-address marker with its label, and a right arrow. Deleting takes two steps.
 * The delete button opens a confirm dialog, and confirming sends a "del" request through
 * AddressController while remembering the address. The adapter only removes that address once
 * deleteCompleted is called from outside. Setting a default goes through onCheckedChanged, which
 * sends the request and updates the local set at once. Both paths refresh the list and tell the
 * InterfaceAddress callback, if one is set, that the set changed.
 */
package com.dorrorel.kc.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.AddressSetSubstance;
import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.AddressController;
import com.dorrorel.kc.interfaces.InterfaceAddress;
import com.dorrorel.kc.ui.ActivityAddressManager;
import com.dorrorel.kc.utils.ComponentUtils;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

/**
 * This Adapter will add some gadgets and logic to control address . such as
 * delete address . set default address .
 *
 */

public class AddressManagerAdapter extends AddressSelectorAdapter implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = AddressManagerAdapter.class
			.getSimpleName();
	/**
	 * Optional listener; onCheckedChanged and deleteCompleted notify it only when it is non-null.
	 */
	private InterfaceAddress mAddressChangedCallBack;
	/**
	 * Address whose delete request is in flight; set when the user confirms and cleared by
	 * deleteCompleted. Only one is held, so a second confirm before completion replaces the first.
	 */
	private AddressSubstance mDeleteSubstance;
	/**
	 * Kept so that an earlier confirm dialog still showing is dismissed before a new one is
	 * created.
	 */
	private AlertDialog mConfirmDialog;
	public AddressManagerAdapter(Context context, AddressSetSubstance addressSet) {
		super(context, addressSet);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflating the manager layout here, before calling super, makes the base getView
			// reuse this view instead of inflating its plain row layout.
			convertView = View.inflate(getContext(), R.layout.item_address_manager, null);
		}
		// Fills the name, address, colours and image_side state shared with the selector; the
		// lines below then override image_side.
		super.getView(position, convertView, parent);
		
		if(convertView != null){
			View imageRightArrow = convertView.findViewById(R.id.image_side);
			TextView textSetDefault = (TextView) convertView.findViewById(R.id.text_default);
			ImageView imageCheckBox = (ImageView) convertView.findViewById(R.id.checkbox);
			Button buttonDelete = (Button) convertView.findViewById(R.id.button_delete);
			// Replaces the base class's checked mark with an always-visible right arrow, whatever
			// the item's checked flag.
			imageRightArrow.setVisibility(View.VISIBLE);
			imageRightArrow.setBackgroundResource(R.drawable.image_right_arrow);
			
			buttonDelete.setOnClickListener(this);
			
			AddressSubstance currentAddressSubstance = getItem(position);
			imageCheckBox.setTag(currentAddressSubstance);
			// The checkbox image's click is handled by the hosting activity, which reads the
			// address from the tag, so mContext must be an ActivityAddressManager.
			imageCheckBox.setOnClickListener((ActivityAddressManager)mContext);
			
			buttonDelete.setTag(currentAddressSubstance);
			if(currentAddressSubstance.isDefault()){
				imageCheckBox.setBackgroundResource(R.drawable.image_checked_blue);
				textSetDefault.setText(R.string.text_address_default);
			} else {
				imageCheckBox.setBackgroundResource(R.drawable.image_unchecked_blue);
				textSetDefault.setText(R.string.text_set_default);
			}
			View viewClick = convertView.findViewById(R.id.item_manager);
			// Clears any click listener left on the item container, so that area does not react to
			// taps.
			viewClick.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			AddressSubstance substance = (AddressSubstance) buttonView.getTag();
			if(substance != null){
				// The request is sent before the local check, so it goes out even if the address
				// is already the default.
				AddressController.getInstance().setDefaultAddress(substance);
				
				AddressSetSubstance addressSet = getAddressSet();
				if(addressSet != null && !substance.isDefault()){
					// Local state is changed without waiting for the request's result; the
					// callback fires only if changeDefault reports a change.
					boolean changed = addressSet.changeDefault(substance);
					notifyDataSetChanged();
					
					//call back ..
					if(mAddressChangedCallBack != null && changed){
						mAddressChangedCallBack.onAddressSetChanged(true);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_delete:// show delete confirm dialog
			AddressSubstance substance = (AddressSubstance) v.getTag();
			if(substance != null){
				deleteConfirm(substance);
			}
			break;

		default:
			break;
		}
	}

	public AddressManagerAdapter setAddressChangedCallBack(InterfaceAddress callback) {
		mAddressChangedCallBack = callback;
		return this;
	}
	
	/**
	 * delete confirm dialog
	 */
	private void deleteConfirm(final AddressSubstance substance) {
		String message = getContext().getString(R.string.text_delete_address_confirm);
		String ok = getContext().getString(R.string.text_sure);
		String cancel = getContext().getString(R.string.text_cancel);
		
		// Runs only when the user confirms; cancelling leaves mDeleteSubstance untouched.
		DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AddressSetSubstance currentAddressSubstance = getAddressSet();
				// Stored before the request so deleteCompleted knows which entry to remove once
				// the request succeeds.
				mDeleteSubstance = substance;
				
				AddressController.getInstance().setClass(
						SimpleSubstance.class).setAjaxParams(
						buildParams(substance, "del")).setTag("del")
						.deleteAddress();
			}
		};
		if(mConfirmDialog != null && mConfirmDialog.isShowing()){
			mConfirmDialog.dismiss();
		}
		
		mConfirmDialog = ComponentUtils.createAlertDialog(getContext(), null, message, ok, cancel, okClickListener, null, null);
		mConfirmDialog.show();
	}
	
	/**
	 * after request success , delete this substance. In onSuccess method. notify this adapter delete completed.
	 */
	public void deleteCompleted(){
		// Does nothing if no delete is pending; clearing mDeleteSubstance makes a repeated call a
		// no-op.
		AddressSetSubstance addressSet = getAddressSet();
		if(addressSet != null && mDeleteSubstance != null){
			addressSet.remove(mDeleteSubstance);
			mDeleteSubstance = null;
			notifyDataSetChanged();
			if(mAddressChangedCallBack != null){
				mAddressChangedCallBack.onAddressSetChanged(true);
			}
		}
	}
	
	/**
	 * Builds the request body from the address id, the logged-in user id and the action, for
	 * example action "del" for a delete.
	 */
	private AjaxParams buildParams(AddressSubstance currentAddressSubstance,
			String action) {
		AjaxParams params = new AjaxParams();
		params.put("aId", currentAddressSubstance.getIdStr());
		params.put("uId", LoginInfoUtils.getUid());
		params.put("action", action);
		return params;
	}
	

}
