package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city with its province and, once located, its coordinates. Entries of cities.txt carry only
 * ids and names; a located city also carries latitude and longitude.
 */
public class CityInfo extends SimpleSubstance {

	public static final String TAG_CITY_ID = "cityId";
	public static final String TAG_CITY_NAME = "cityName";

	private int cityId;
	private String cityName;
	private int proId;
	private String proName;
	private String latitude;
	private String longitude;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Reads the city of a reverse-geocode answer, {"cityId":475,"cityName":"北京"}, into this
	 * object; coordinates set before are kept.
	 */
	@Override
	public CityInfo analyse(Object... params) throws JSONException {
		JSONObject obj = new JSONObject((String) params[0]);
		cityId = obj.getInt(TAG_CITY_ID);
		cityName = obj.isNull(TAG_CITY_NAME) ? "" : obj.getString(TAG_CITY_NAME);
		return this;
	}

	@Override
	public CityInfo clone() {
		try {
			return (CityInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Two cities are the same when their city ids match, so an entry of cities.txt equals the
	 * located city it names.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CityInfo && ((CityInfo) o).cityId == cityId;
	}

	@Override
	public int hashCode() {
		return cityId;
	}
}
