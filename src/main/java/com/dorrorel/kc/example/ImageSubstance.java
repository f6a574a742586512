package com.dorrorel.kc.example;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

/**
 * One image of the example list: its title, the small and large image urls and their heights.
 * The id comes from AbsSubstance.
 */
public class ImageSubstance extends SimpleSubstance {
	
	private String title;
	private String imageUrl;
	private String largeImageUrl;
	private int largeHeight;
	private int smallHeight;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getLargeImageUrl() {
		return largeImageUrl;
	}
	
	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}
	
	public int getLargeHeight() {
		return largeHeight;
	}
	
	public void setLargeHeight(int largeHeight) {
		this.largeHeight = largeHeight;
	}
	
	public void setSmallHeight(int smallHeight) {
		this.smallHeight = smallHeight;
	}
	
}
