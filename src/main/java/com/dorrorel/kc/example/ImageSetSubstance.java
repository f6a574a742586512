/*
 * Holds one page of image entries parsed from JSON and lets later pages be merged into it. analyse
 * takes a JSON string as its first parameter, sets isFinal from the last-page flag, and builds one
 * ImageSubstance per element of the "news" array, replacing the list. addAll appends another
 * parsed page and copies its isFinal, so a paging list knows when to stop loading. getCount and
 * get give index-based access that tolerates a missing list.
 */
package com.dorrorel.kc.example;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImageSetSubstance extends SimpleSubstance {
	
	private ArrayList<ImageSubstance> images;
	private boolean isFinal;
	
	/**
	 * A "newsLast" value equal to 1 marks the last page.
	 */
	public static final int VALUE_LAST_PAGE = 1;
	
	public static final String TAG_NEWS="news";
	public static final String TAG_TITLE="newsTitle";
	public static final String TAG_LARGE_IMAGE_URL="newsImg_big";
	public static final String TAG_SMALL_IMAGE_URL="newsImg_small";
	public static final String TAG_ID="newsId";
	public static final String TAG_LAST_PAGE="newsLast";
	public static final String TAG_LARGE_HEIGHT="img_h_big";
	public static final String TAG_SMALL_HEIGHT="img_h_small";
	
	public ArrayList<ImageSubstance> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageSubstance> images) {
		this.images = images;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}
	
	public void addAll(ImageSetSubstance data) {
		// Does nothing until this set has a list from analyse or setImages; the incoming page must
		// also have a non-null list.
		if (data!=null && images!=null) {
			images.addAll(data.getImages());
			this.isFinal = data.isFinal;
		}
	}
	
	public int getCount() {
		return images==null?0:images.size();
	}
	
	public ImageSubstance get(int position) {
		// Returns null only when there is no list; an index outside the list still throws.
		return images==null?null:images.get(position);
	}

	@Override
	public ImageSetSubstance analyse(Object... params) throws JSONException {
		String dataStr = (String) params[0];
		JSONObject obj = new JSONObject(dataStr);
		// A missing or null flag means not final; {"newsLast":1} gives true and {"newsLast":0}
		// gives false.
		isFinal = !obj.isNull(TAG_LAST_PAGE) && obj.getInt(TAG_LAST_PAGE)==VALUE_LAST_PAGE;
		JSONArray arr = obj.getJSONArray(TAG_NEWS);
		ArrayList<ImageSubstance> images = new ArrayList<ImageSubstance>();
		for(int i=0; arr!=null && i<arr.length(); i++) {
			JSONObject object = arr.getJSONObject(i);
			ImageSubstance imageSubstance = new ImageSubstance();
			// The id arrives as a string and is parsed to a long, so "15" becomes 15; a missing or
			// null id becomes 0.
			imageSubstance.setId(object.isNull(TAG_ID)?0:Long.parseLong(object.getString(TAG_ID)));
			imageSubstance.setTitle(object.isNull(TAG_TITLE)?null:object.getString(TAG_TITLE));
			imageSubstance.setImageUrl(object.isNull(TAG_SMALL_IMAGE_URL)?null:object.getString(TAG_SMALL_IMAGE_URL));
			imageSubstance.setLargeImageUrl(object.isNull(TAG_LARGE_IMAGE_URL)?null:object.getString(TAG_LARGE_IMAGE_URL));
			// Null or empty heights become 0, otherwise the string is parsed, so "320" becomes
			// 320.
			imageSubstance.setLargeHeight(object.isNull(TAG_LARGE_HEIGHT)?0:TextUtils.isEmpty(object.getString(TAG_LARGE_HEIGHT))?0:Integer.parseInt(object.getString(TAG_LARGE_HEIGHT)));
			imageSubstance.setSmallHeight(object.isNull(TAG_SMALL_HEIGHT)?0:TextUtils.isEmpty(object.getString(TAG_SMALL_HEIGHT))?0:Integer.parseInt(object.getString(TAG_SMALL_HEIGHT)));
			images.add(imageSubstance);
		}
		setImages(images);
		return this;
	}
	
}
