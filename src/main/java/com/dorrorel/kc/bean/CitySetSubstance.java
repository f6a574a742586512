/*
 * Collects cities keyed by name in insertion order. analyse parses a JSONArray of city objects
 * through CitySubstance.analyse and stores each result with put.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySetSubstance extends SimpleSubstance {

	/**
	 * Iteration follows the order in which names were first put; a later city with the same name
	 * replaces the value but keeps the original position.
	 */
	private LinkedHashMap<String, CitySubstance> mCityMap;

	public CitySetSubstance(){
		mCityMap = new LinkedHashMap<String, CitySubstance>();
	}
	
	public LinkedHashMap<String, CitySubstance> getCityMap() {
		return mCityMap;
	}

	public void setCityMap(LinkedHashMap<String, CitySubstance> cityMap) {
		this.mCityMap = cityMap;
	}
	
	public void put(String key, CitySubstance city) {
		// setCityMap may have stored null, so the map is rebuilt here on demand.
		if (null == mCityMap) {
			mCityMap = new LinkedHashMap<String, CitySubstance>();
		}
		// A null city is dropped, so getCount counts only non-null entries.
		if (null != city) {
			mCityMap.put(key, city);
		}
	}
	
	public CitySubstance get(String key) {
		return null == mCityMap ? null : mCityMap.get(key);
	}
	
	public int getCount() {
		return null == mCityMap ? 0 : mCityMap.size();
	}
	
	@Override
	public CitySetSubstance analyse(Object... params) throws JSONException {
		JSONArray rootArray = (JSONArray) params[0];
		if (null != rootArray) {
			for (int i = 0; i < rootArray.length(); i++) {
				JSONObject data = rootArray.getJSONObject(i);
				CitySubstance substance = new CitySubstance();
				substance = substance.analyse(data);
				if (null != substance) {
					put(substance.getName(), substance);
				}
			}
		}
		return this;
	}
}
