/*
 * Holds one sub-brand with its declared series count and its list of series, parsed from a
 * JSONObject by analyse. Each element of the series array is handed to CarSeriesSubstance.analyse
 * and appended in array order.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSubBrandSubstance extends SimpleSubstance {
	
	public static final String TAG_SUBBRANDID = "subBrandId";
	public static final String TAG_SUBBRANDNAME = "subBrandName";
	public static final String TAG_SERIESNUM = "seriesNum";
	public static final String TAG_SERIES = "series";
	private String name;
	private int seriesNumber;
	private ArrayList<CarSeriesSubstance> series;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public int getSeriesNumber() {
		return seriesNumber;
	}

	public void setSeriesNumber(int seriesNumber) {
		this.seriesNumber = seriesNumber;
	}
	
	public ArrayList<CarSeriesSubstance> getSeries() {
		return series;
	}

	public void setSeries(ArrayList<CarSeriesSubstance> series) {
		this.series = series;
	}

	@Override
	public CarSubBrandSubstance analyse(Object... params) throws JSONException {
		JSONObject data = (JSONObject)params[0];
		if (data != null) {
			// The sub-brand id arrives as a string and is parsed with Long.parseLong, so
			// non-numeric text throws NumberFormatException; a JSON null gives -1.
			id = data.isNull(TAG_SUBBRANDID) ? -1 : Long.parseLong(data.getString(TAG_SUBBRANDID));
			name = data.isNull(TAG_SUBBRANDNAME) ? "" :  data.getString(TAG_SUBBRANDNAME);
			// The count is taken as sent and is not derived from the series array, so it can
			// differ from series.size().
			seriesNumber = data.isNull(TAG_SERIESNUM) ? -1 : data.getInt(TAG_SERIESNUM);
			JSONArray _series = data.isNull(TAG_SERIES) ? null : data.getJSONArray(TAG_SERIES);
			// A fresh list replaces the old one on every call, so a missing series array yields an
			// empty list rather than null, and repeated calls never accumulate entries.
			series = new ArrayList<CarSeriesSubstance>();
			for (int i = 0; null != _series && i < _series.length(); i++) {
				JSONObject arrayData = _series.getJSONObject(i);
				CarSeriesSubstance carSeries = new CarSeriesSubstance();
				carSeries = carSeries.analyse(arrayData);
				series.add(carSeries);
			}
		}
		return this;
	}

}
