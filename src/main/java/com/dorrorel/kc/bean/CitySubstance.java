/*
 * Holds one city with its numeric id and its set of areas, filled from a JSONObject by analyse,
 * which passes the area array to AreaSetSubstance.analyse.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySubstance extends SimpleSubstance {
	
	public static final String TAG_NAME = "Sname";
	public static final String TAG_AREA = "xian";
	public static final String TAG_ID = "id";
	private AreaSetSubstance mAreaSet;

	public AreaSetSubstance getAreaSet() {
		return mAreaSet;
	}

	public void setAreaSet(AreaSetSubstance areaSet) {
		this.mAreaSet = areaSet;
	}
	
	@Override
	public String getName() {
		// Both an empty name and the literal text "null" are reported as an empty string; any
		// other name comes from the superclass.
		return (TextUtils.isEmpty(name) || name.equals("null")) ? "" : super.getName();
	}

	@Override
	public CitySubstance analyse(Object... params) throws JSONException {
		JSONObject data = (JSONObject)params[0];
		if (null != data) {
			setName(data.isNull(TAG_NAME) ? "" :  data.getString(TAG_NAME));//Sname
			String idValue = data.isNull(TAG_ID) ? "" :  data.getString(TAG_ID);//id
			// The id is sent as a string; a missing or empty value maps to -1, and "42" becomes
			// 42.
			this.id = TextUtils.isEmpty(idValue) ? -1 : Long.parseLong(idValue);
			JSONArray areaArray = data.isNull(TAG_AREA) ? null :  data.getJSONArray(TAG_AREA);//xian
			AreaSetSubstance areaSet = new AreaSetSubstance();
			areaSet = areaSet.analyse(areaArray);
			setAreaSet(areaSet);
		}
		return this;
	}

}
