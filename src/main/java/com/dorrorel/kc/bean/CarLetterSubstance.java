/*
 * Root parser of the brand catalogue. It takes the raw response text, reads the letter count and
 * the letters array, and turns each element into a CarBrandSetSubstance, which in turn parses
 * brands and their sub-brands. Unlike the nested parsers, its first argument is a String and not a
 * JSONObject.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌字母Bean
 */
public class CarLetterSubstance extends SimpleSubstance {

	public static final String TAG_LETTER_NUM = "letterNum";
	public static final String TAG_LETTERS = "letters";
	public static final String TAG_IGNORE = "#";
	
	private int number;
	private ArrayList<CarBrandSetSubstance> brandSets;
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public ArrayList<CarBrandSetSubstance> getBrandSets() {
		return brandSets;
	}
	
	public void setBrandSets(ArrayList<CarBrandSetSubstance> brandSets) {
		this.brandSets = brandSets;
	}
	
	@Override
	public CarLetterSubstance analyse(Object... obj) throws JSONException {
		
		String jsonStr = (String) obj[0];
		// TextUtils.isEmpty covers both null and "", so either leaves number and brandSets
		// unchanged. Malformed text makes the JSONObject constructor throw JSONException.
		if(!TextUtils.isEmpty(jsonStr)){
			
			JSONObject json = new JSONObject(jsonStr);
			number = json.isNull(TAG_LETTER_NUM) ? -1 : json.getInt(TAG_LETTER_NUM);
			JSONArray brandSetArray = json.isNull(TAG_LETTERS) ? null : json.getJSONArray(TAG_LETTERS);
			// The list always starts empty here, so a missing letters key gives an empty list and
			// a count of -1.
			brandSets = new ArrayList<CarBrandSetSubstance>();
			for(int i=0; brandSetArray!=null && i< brandSetArray.length(); i++){
				JSONObject brandSetJson = brandSetArray.getJSONObject(i);
				CarBrandSetSubstance brandSet = new CarBrandSetSubstance().analyse(brandSetJson);
				brandSets.add(brandSet);
			}
		}
		return this;
	}	
}
