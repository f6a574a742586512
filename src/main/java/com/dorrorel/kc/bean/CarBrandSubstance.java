/*
 * Parses one brand from a JSONObject into its icon, id, name, keyword, declared sub-brand count
 * and sub-brand list. The sub-brand list is built by running CarSubBrandSubstance.analyse on each
 * element of the subBrands array. CarBrandSetSubstance creates one instance for each entry of a
 * letter group's brands array. A null argument leaves every field at its current value.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌信息Bean
 */
public class CarBrandSubstance extends SimpleSubstance{

	public static final String TAG_ID = "id";
	public static final String TAG_ICON = "icon";
	public static final String TAG_KEYWORD = "keyword";
	public static final String TAG_NAME = "name";
	public static final String TAG_SUBBRANDNUM = "subBrandNum";
	public static final String TAG_SUBBRANDS = "subBrands";
	
	private String icon;
	private String keyword;
	private String name;
	private int subBrandNumber;
	private ArrayList<CarSubBrandSubstance> subBrands;
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * Reads and writes this class's own name field, which analyse fills with "" when the key is
	 * absent.
	 */
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public int getSubBrandNumber() {
		return subBrandNumber;
	}
	
	public void setSubBrandNumber(int subBrandNumber) {
		this.subBrandNumber = subBrandNumber;
	}
	
	public ArrayList<CarSubBrandSubstance> getSubBrands() {
		return subBrands;
	}
	
	public void setSubBrands(ArrayList<CarSubBrandSubstance> subBrands) {
		this.subBrands = subBrands;
	}

	@Override
	public CarBrandSubstance analyse(Object... obj) throws JSONException {
		
		JSONObject json = (JSONObject) obj[0];
		if(json != null){
			
			icon = json.isNull(TAG_ICON) ? "" : json.getString(TAG_ICON);
			// The id is read as a string and then parsed as a long, so text that is not a decimal
			// long throws NumberFormatException. A missing or JSON-null id gives -1.
			id = json.isNull(TAG_ID) ? -1 : Long.parseLong(json.getString(TAG_ID));
			name = json.isNull(TAG_NAME) ? "" : json.getString(TAG_NAME);
			keyword = json.isNull(TAG_KEYWORD) ? "" : json.getString(TAG_KEYWORD);
			subBrandNumber = json.isNull(TAG_SUBBRANDNUM) ? -1 : json.getInt(TAG_SUBBRANDNUM);
			JSONArray subBrandArray = json.isNull(TAG_SUBBRANDS) ? null : json.getJSONArray(TAG_SUBBRANDS);
			// Replaced with a fresh list on every call, and left empty when subBrands is missing.
			// A second analyse call therefore discards earlier sub-brands instead of appending to
			// them.
			subBrands = new ArrayList<CarSubBrandSubstance>();
			for(int i=0; subBrandArray != null && i<subBrandArray.length(); i++){
				JSONObject subBrandJson = subBrandArray.getJSONObject(i);
				CarSubBrandSubstance subBrand = new CarSubBrandSubstance().analyse(subBrandJson);
				subBrands.add(subBrand);
			}
		}
		return this;
	}

	@Override
	public String toString() {
		// Leaves out id. Sub-brands print through their own toString via the list's formatting.
		return "CarBrandSubstance{" +
				"icon='" + icon + '\'' +
				", keyword='" + keyword + '\'' +
				", name='" + name + '\'' +
				", subBrandNumber=" + subBrandNumber +
				", subBrands=" + subBrands +
				'}';
	}
}
