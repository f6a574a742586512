/*
 * Parses the city-picker JSON into a list of AreaInfo provinces, each with its CityInfo entries,
 * and keeps the file order throughout. Every analyse call builds a new list, so a second call
 * replaces the earlier result instead of adding to it. getList returns null until analyse has run.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provinces and cities of cities.txt for the city picker:
 * {"area":[{"areaId":1,"name":"北京","cities":[{"cityId":475,"cityName":"北京"}]}]}.
 */
public class AreaSelectorSubstance extends SimpleSubstance {

	public static final String TAG_AREA = "area";
	public static final String TAG_AREA_ID = "areaId";
	public static final String TAG_AREA_NAME = "name";
	public static final String TAG_CITIES = "cities";

	private List<AreaInfo> list;

	public List<AreaInfo> getList() {
		return list;
	}

	/**
	 * Each city also gets the id and name of its province, so a picked city can be returned on
	 * its own.
	 */
	@Override
	public AreaSelectorSubstance analyse(Object... params) throws JSONException {
		// params[0] must be the JSON text. A missing "area", "areaId", "name" or "cities" key, or
		// a city without "cityId" or "cityName", makes the get calls throw JSONException.
		JSONArray areaArray = new JSONObject((String) params[0]).getJSONArray(TAG_AREA);
		list = new ArrayList<AreaInfo>();
		for (int i = 0; i < areaArray.length(); i++) {
			JSONObject obj = areaArray.getJSONObject(i);
			AreaInfo area = new AreaInfo();
			area.setProId(obj.getInt(TAG_AREA_ID));
			area.setProName(obj.getString(TAG_AREA_NAME));
			List<CityInfo> cities = new ArrayList<CityInfo>();
			JSONArray cityArray = obj.getJSONArray(TAG_CITIES);
			for (int j = 0; j < cityArray.length(); j++) {
				JSONObject cityObj = cityArray.getJSONObject(j);
				CityInfo city = new CityInfo();
				city.setCityId(cityObj.getInt(CityInfo.TAG_CITY_ID));
				city.setCityName(cityObj.getString(CityInfo.TAG_CITY_NAME));
				// Uses the values set on area just above, so in the example every Beijing city
				// gets proId 1 and proName 北京.
				city.setProId(area.getProId());
				city.setProName(area.getProName());
				cities.add(city);
			}
			area.setCities(cities);
			list.add(area);
		}
		return this;
	}
}
