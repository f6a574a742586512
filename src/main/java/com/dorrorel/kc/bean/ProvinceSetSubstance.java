/*
 * Collects provinces parsed from a "provinces" JSON array into a map keyed by province name.
 * analyse hands each array entry to ProvinceSubstance.analyse, which also parses that province's
 * cities, and stores the result through put. The map keeps insertion order, so iteration follows
 * the order of the JSON array.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceSetSubstance extends SimpleSubstance {
    public static final String TAG_PROVINCES = "provinces";

    /**
     * Created in the constructor, but setProvinceMap can replace it with null, so put, get and
     * getCount each check for null.
     */
    private LinkedHashMap<String, ProvinceSubstance> mProvinceMap;

    public ProvinceSetSubstance() {
        super();
        mProvinceMap = new LinkedHashMap<String, ProvinceSubstance>();
    }

    public LinkedHashMap<String, ProvinceSubstance> getProvinceMap() {
        return mProvinceMap;
    }

    public void setProvinceMap(LinkedHashMap<String, ProvinceSubstance> provinceMap) {
        mProvinceMap = provinceMap;
    }

    /**
     * A null province is ignored. Reusing a name replaces the stored value but keeps its first
     * position, since LinkedHashMap does not reorder on re-insertion.
     */
    public void put(String name, ProvinceSubstance province) {
        if (mProvinceMap == null) {
            mProvinceMap = new LinkedHashMap<String, ProvinceSubstance>();
        }
        if (province != null) {
            mProvinceMap.put(name, province);
        }
    }

    public ProvinceSubstance get(String name) {
        return mProvinceMap == null ? null : mProvinceMap.get(name);
    }

    public int getCount() {
        return mProvinceMap == null ? 0 : mProvinceMap.size();
    }


    @Override
    public String toString() {
        return "ProvinceSetSubstance{" +
                "mProvinceMap=" + mProvinceMap +
                '}';
    }

    @Override
    public ProvinceSetSubstance analyse(Object... args) throws JSONException {
        String data = (String) args[0];
        if (!TextUtils.isEmpty(data)) {
            JSONObject parent = new JSONObject(data);
            JSONArray provincesArray = parent.isNull(TAG_PROVINCES) ? null : parent.getJSONArray(TAG_PROVINCES);
            // Entries are added to the existing map, so repeated calls accumulate. Provinces
            // without a name all map to the key "" and overwrite each other, because
            // ProvinceSubstance.getName returns "" for them.
            for (int i = 0; provincesArray != null && i < provincesArray.length(); i++) {
                JSONObject obj = provincesArray.getJSONObject(i);
                ProvinceSubstance province = new ProvinceSubstance().analyse(obj);
                if (province != null) {
                    put(province.getName(), province);
                }
            }
        }
        return this;
    }
}
