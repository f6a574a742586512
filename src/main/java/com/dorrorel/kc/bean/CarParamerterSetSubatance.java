/*
 * Pulls two values out of a car's parameter JSON text. The seat count is found by scanning the
 * config groups for the one whose typename is 车身参数, then searching its result list for the entry
 * whose langname is 座位数. The country flag is read from the top-level country key.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆参数信息的集合对应的实体
 */
public class CarParamerterSetSubatance extends SimpleSubstance {

	private int chairNum;// 座位数
	private int isMadeInChina;// 0:进口 1：国产

	public CarParamerterSetSubatance() {

	}

	@Override
	public CarParamerterSetSubatance analyse(Object... objs)
			throws JSONException {

		JSONObject json = new JSONObject((String) objs[0]);
		if (json.get("config") != null) {// config 用于获取座位数
			JSONArray arrays = json.getJSONArray("config");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject carConfig = arrays.getJSONObject(i);
				// Each config entry must carry typename and each matched group must carry result;
				// getString and getJSONArray throw JSONException otherwise.
				if (carConfig.getString("typename").equalsIgnoreCase("车身参数")) {
					JSONArray result = carConfig.getJSONArray("result");
					for (int k = 0; k < result.length(); k++) {
						JSONObject result_child = result.getJSONObject(k);
						// Entries without langname are skipped. A value of "-" counts as no data,
						// which keeps getInt from failing on it, and chairNum then stays 0. If
						// several entries match, the last one wins.
						if (!result_child.isNull("langname")) {
							if (result_child.getString("langname")
									.equalsIgnoreCase("座位数")
									&& !result_child.getString("value")
											.equalsIgnoreCase("-")) {
								chairNum = result_child.getInt("value");
							}
						}
					}
				}
			}
		}
		if (json.get("country") != null) {
			isMadeInChina = json.getInt("country");
		}
		return this;
	}

	public int getChairNum() {
		return chairNum;
	}

	public void setChairNum(int chairNum) {
		this.chairNum = chairNum;
	}

	public int getIsMadeInChina() {
		return isMadeInChina;
	}

	public void setIsMadeInChina(int isMadeInChina) {
		this.isMadeInChina = isMadeInChina;
	}

}
