/*
 * Holds an ordered list of image URLs plus a position and a flag, and offers list operations over
 * that list. Every add method creates the backing ArrayList on first use. Every read or removal
 * treats a null list as empty and returns null, false or 0. analyse replaces the list with the
 * strings of a JSONArray passed as the first argument, and returns this so the call can be
 * chained.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.ListMethods;
import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 查询车图 车图数据
 */
public class AtlasSubstance extends SimpleSubstance implements ListMethods<String, AtlasSubstance> {

	private ArrayList<String> images;
	private int index;
	private boolean isAuthor;

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isAuthor() {
		return isAuthor;
	}

	public void setAuthor(boolean isAuthor) {
		this.isAuthor = isAuthor;
	}

	@Override
	public void add(String element) {
		if(images == null)
			images = new ArrayList<String>();
		images.add(element);
	}
	
	@Override
	public void add(int index, String element) {
		if(images == null)
			images = new ArrayList<String>();
		images.add(index, element);
	}

	@Override
	public void addAll(AtlasSubstance substance) {
		if(substance == null || substance.images == null)
			return;
		if(images == null)
			images = new ArrayList<String>();
		images.addAll(substance.images);
	}

	@Override
	public String get(int index) {
		// Returns null instead of throwing when index is past the end; with three images, get(3)
		// gives null and get(2) gives the last URL.
		return (images != null && images.size() - 1 >= index) ? images.get(index) : null;
	}

	@Override
	public boolean remove(String element) {
		return (images != null) ? images.remove(element) : false;
	}

	@Override
	public String remove(int index) {
		return (images != null && images.size() - 1 >= index) ? images.remove(index) : null;
	}

	@Override
	public void clear() {
		if(images != null)
			images.clear();
	}

	@Override
	public int size() {
		return (images == null) ? 0 : images.size();
	}
	
	@Override
	public boolean contains(String element) {
		return (images != null) ? images.contains(element) : false;
	}
	
	/**
	 * Returns the position of the first image whose URL contains url as a substring. Callers get 0
	 * both when nothing matches and when the list is null.
	 */
	public int getIndexOf(String url){
		
		int index = 0;
		if(images != null){
			for(int i=0; i<images.size(); i++){
				if(images.get(i).contains(url)){
					index = i;
					break;
				}
			}
		}
		return index;
	}

	@Override
	public AtlasSubstance analyse(Object... obj) throws JSONException {

		// Casts the first argument, so a value that is not a JSONArray throws ClassCastException.
		// A null array leaves the current list as it is, while a non-null one replaces it
		// completely.
		JSONArray data = (JSONArray) obj[0];
		if(data != null){
			images = new ArrayList<String>();
			for(int i=0; i<data.length(); i++){
				images.add(data.getString(i));
			}
		}
		return this;
	}
}
