package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address list of the logged-in user, in server order. Entries are matched by id, so an
 * address passed back from another screen finds its counterpart in a freshly loaded list.
 */
public class AddressSetSubstance extends SimpleSubstance {

    public static final String TAG_ADDRESS_LIST = "aList";

    private ArrayList<AddressSubstance> mAddresses = new ArrayList<AddressSubstance>();

    public int size() {
        return mAddresses.size();
    }

    public AddressSubstance get(int index) {
        return mAddresses.get(index);
    }

    public void add(AddressSubstance address) {
        mAddresses.add(address);
    }

    public boolean remove(AddressSubstance address) {
        int index = indexOf(address);
        if (index != -1) {
            mAddresses.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Puts the given address in the place of the entry with the same id.
     */
    public void replace(AddressSubstance address) {
        int index = indexOf(address);
        if (index != -1) {
            mAddresses.set(index, address);
        }
    }

    /**
     * Makes the given address the only default one.
     *
     * @return whether any entry changed
     */
    public boolean changeDefault(AddressSubstance address) {
        boolean changed = false;
        for (AddressSubstance item : mAddresses) {
            boolean isDefault = item.getId() == address.getId();
            if (item.isDefault() != isDefault) {
                item.setDefault(isDefault);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Checks the entry with the id of the given address and unchecks the others. When the list
     * lacks it, the first entry is checked instead.
     *
     * @return the checked entry, or null for an empty list
     */
    public AddressSubstance setChecked(AddressSubstance selected) {
        if (mAddresses.isEmpty()) {
            return null;
        }
        int index = indexOf(selected);
        if (index == -1) {
            index = 0;
        }
        for (int i = 0; i < mAddresses.size(); i++) {
            mAddresses.get(i).setChecked(i == index);
        }
        return mAddresses.get(index);
    }

    private int indexOf(AddressSubstance address) {
        if (address != null) {
            for (int i = 0; i < mAddresses.size(); i++) {
                if (mAddresses.get(i).getId() == address.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public AddressSetSubstance analyse(Object... params) throws JSONException {
        super.analyse(params);
        String json = (String) params[0];
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.isNull(TAG_ADDRESS_LIST) ? null : obj.getJSONArray(TAG_ADDRESS_LIST);
            for (int i = 0; array != null && i < array.length(); i++) {
                add(new AddressSubstance().analyse(array.getJSONObject(i)));
            }
        }
        return this;
    }
}
