package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * District ("xian") level of the area hierarchy: the child of a city in areas.txt and in the
 * areas table.
 */
public class AreaSubstance extends SimpleSubstance {

	public static final String TAG_NAME = "Xname";
	public static final String TAG_ID = "id";

	@Override
	public String getName() {
		// Same rule as CitySubstance: an empty name or the literal text "null" reads back as "".
		return (TextUtils.isEmpty(name) || name.equals("null")) ? "" : super.getName();
	}

	@Override
	public AreaSubstance analyse(Object... params) throws JSONException {
		JSONObject data = (JSONObject) params[0];
		if (null != data) {
			setName(data.isNull(TAG_NAME) ? "" : data.getString(TAG_NAME));
			String idValue = data.isNull(TAG_ID) ? "" : data.getString(TAG_ID);
			// A missing id becomes -1, as for provinces and cities.
			setId(TextUtils.isEmpty(idValue) ? -1 : Long.parseLong(idValue));
		}
		return this;
	}
}
