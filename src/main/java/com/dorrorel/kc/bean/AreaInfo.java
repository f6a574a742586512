/*
 * Holds one province for the city picker; AreaSelectorSubstance.analyse builds each one, setting
 * its id, name and city list.
 */
package com.dorrorel.kc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A province of cities.txt with its cities.
 */
public class AreaInfo implements Serializable {

	private int proId;
	private String proName;
	/**
	 * Kept in cities.txt order, and each entry repeats this province's id and name.
	 */
	private List<CityInfo> cities;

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

	public List<CityInfo> getCities() {
		return cities;
	}

	public void setCities(List<CityInfo> cities) {
		this.cities = cities;
	}
}
