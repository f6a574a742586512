/*
 * Parses one letter group of a brand catalogue: the group's letter, its declared brand count and
 * its brands. Each brand is parsed by CarBrandSubstance.analyse. CarLetterSubstance creates one of
 * these for every element of its letters array.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌数据集
 */
public class CarBrandSetSubstance extends SimpleSubstance{

	public static final String TAG_BRANDNUM = "brandNum";
	public static final String TAG_LETTER = "letter";
	public static final String TAG_BRANDS = "brands";
	
	private int brandNumber;
	private String letter;
	private ArrayList<CarBrandSubstance> brands;
	
	public int getBrandNumber() {
		return brandNumber;
	}

	public void setBrandNumber(int brandNumber) {
		this.brandNumber = brandNumber;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public ArrayList<CarBrandSubstance> getBrands() {
		return brands;
	}

	public void setBrands(ArrayList<CarBrandSubstance> brands) {
		this.brands = brands;
	}

	@Override
	public CarBrandSetSubstance analyse(Object... obj) throws JSONException {
		
		JSONObject json = (JSONObject) obj[0];
		if(json != null){
			
			// An absent or JSON-null key falls back to -1 for the count and to an empty letter, so
			// a group without a letter reads as "" and not as null.
			brandNumber = json.isNull(TAG_BRANDNUM) ? -1 : json.getInt(TAG_BRANDNUM);
			letter = json.isNull(TAG_LETTER) ? "" : json.getString(TAG_LETTER);
			JSONArray brandArray = json.isNull(TAG_BRANDS) ? null : json.getJSONArray(TAG_BRANDS);
			// The list is rebuilt on each call and stays empty, not null, when brands is missing.
			// brandNumber is copied from the JSON and is not checked against the list size.
			brands = new ArrayList<CarBrandSubstance>();
			for(int i=0; brandArray != null && i<brandArray.length(); i++){
				JSONObject brandJson = brandArray.getJSONObject(i);
				CarBrandSubstance brand = new CarBrandSubstance().analyse(brandJson);
				brands.add(brand);
			}
		}
		return this;
	}	
}
