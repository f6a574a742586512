/*
 * Holds one car series (id, name and icon) and fills it from JSON through analyse, which
 * dispatches on the type of its first argument. A JSONObject is read field by field, with a JSON
 * null mapped to -1 for the id and to an empty string for the text fields.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesSubstance extends SimpleSubstance {
	
	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "name";
	public static final String TAG_ICON = "icon";
	private String name;
	private String icon;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}


	@Override
	public String toString() {
		return "CarSeriesSubstance{" +
				"name='" + name + '\'' +
				", icon='" + icon + '\'' +
				'}';
	}

	@Override
	public CarSeriesSubstance analyse(Object... params) throws JSONException {
		// Only params[0] is examined and further arguments are ignored; an argument that is
		// neither a JSONObject nor a String leaves every field untouched.
		if (params != null) {
			Object object = params[0];
			if (object instanceof JSONObject) {
				analyseFromJsonObject((JSONObject)object);
			} else if (object instanceof String) {
				analyseFromString((String)object);
			}
		}
		return this;
	}
	
	private void analyseFromString(String data) throws JSONException {
		
	}
	
	private void analyseFromJsonObject(JSONObject data) throws JSONException {
		if (data != null) {
			id = data.isNull(TAG_ID) ? -1 : data.getLong(TAG_ID);
			name = data.isNull(TAG_NAME) ? "" : data.getString(TAG_NAME);
			icon = data.isNull(TAG_ICON) ? "" : data.getString(TAG_ICON);
		}
	}
}
