package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The districts of one city, kept as a list in file or table order.
 */
public class AreaSetSubstance extends SimpleSubstance {

	private ArrayList<AreaSubstance> mAreas;

	public AreaSetSubstance() {
		mAreas = new ArrayList<AreaSubstance>();
	}

	public ArrayList<AreaSubstance> getAreas() {
		return mAreas;
	}

	public void setAreas(ArrayList<AreaSubstance> areas) {
		this.mAreas = areas;
	}

	@Override
	public AreaSetSubstance analyse(Object... params) throws JSONException {
		// Expects the "xian" JSONArray of a city; a null array leaves the set empty.
		JSONArray rootArray = (JSONArray) params[0];
		if (null != rootArray) {
			for (int i = 0; i < rootArray.length(); i++) {
				mAreas.add(new AreaSubstance().analyse(rootArray.getJSONObject(i)));
			}
		}
		return this;
	}
}
