/*
 * Parses a JSON array of provinces, each with a nested array of cities, into one flat list holding
 * one entry per city, with the province fields copied into every city entry. analyse takes the raw
 * JSON text as its first argument, fills queryCityInfoList and returns this, so callers read the
 * result afterwards through getQueryCityInfoList. Absent or null JSON values become 0 or an empty
 * string. For example, one province with ProvinceID 1 and two cities yields two entries that both
 * carry provinceId 1.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineFrameQuerySetSubstance extends SimpleSubstance {

    /**
     * These are the field names of the incoming JSON; they are static but not final, so a
     * reassignment changes parsing for every later call.
     */
    public static String JSON_TAG_CITY_ID = "CityID";
    public static String JSON_TAG_CITY_ALL_NAME = "CityName";
    public static String JSON_TAG_CITY_NAME = "Name";
    public static String JSON_TAG_CAR_NUM_PREFIX = "CarNumberPrefix";
    public static String JSON_TAG_CAR_CODE_LEN = "CarCodeLen";
    public static String JSON_TAG_CAR_ENGINE_LEN = "CarEngineLen";
    public static String JSON_TAG_CAR_OWNER_LEN = "CarOwnerLen";
    public static String JSON_TAG_PROXY_ENABLE = "ProxyEnable";

    public static String JSON_TAG_PROVINCE_ID = "ProvinceID";
    public static String JSON_TAG_PROVINCE_NAME = "ProvinceName";
    public static String JSON_TAG_PROVINCE_PREFIX = "ProvincePrefix";

    public static String JSON_TAG_CITY_ARRAY = "Cities";

    /**
     * This stays null until an analyse call sees a non-empty top-level array; an empty array
     * leaves it as it was.
     */
    private ArrayList<EngineFrameQueryInfo> queryCityInfoList;

    @Override
    public EngineFrameQuerySetSubstance analyse(Object... params) throws JSONException {
        // params[0] must be a String holding a JSON array: another type throws ClassCastException,
        // no arguments throw ArrayIndexOutOfBoundsException, and text that is not an array throws
        // JSONException.
        JSONArray JSON_array = new JSONArray((String) params[0]);

        JSONObject singleProvinceObject;
        JSONObject singleCityObject;

        JSONArray singleProvinceCityArray;

        if (JSON_array != null && JSON_array.length() > 0) {
            // A fresh list replaces any earlier result. It is assigned before parsing, so if a
            // later province throws, the field keeps the entries parsed up to that point.
            queryCityInfoList = new ArrayList<>();

            for (int i = 0; i < JSON_array.length(); i++) {
                singleProvinceObject = JSON_array.getJSONObject(i);

                // getJSONArray throws JSONException when a province has no Cities key or its value
                // is not an array, which ends the whole parse.
                singleProvinceCityArray = singleProvinceObject.getJSONArray(JSON_TAG_CITY_ARRAY);

                // A province with an empty Cities array adds no entries, so its fields appear
                // nowhere in the list.
                if (singleProvinceCityArray != null && singleProvinceCityArray.length() > 0) {
                    for (int j = 0; j < singleProvinceCityArray.length(); j++) {
                        singleCityObject = singleProvinceCityArray.getJSONObject(j);

                        EngineFrameQueryInfo queryCityInfo = new EngineFrameQueryInfo();
                        // isNull is true both for an absent key and for a JSON null, so either
                        // gives the default. A value that is present but cannot be read as an int
                        // still throws JSONException from getInt.
                        queryCityInfo.setCityId(singleCityObject.isNull(JSON_TAG_CITY_ID) ? 0 : singleCityObject.getInt(JSON_TAG_CITY_ID));
                        queryCityInfo.setCityAllName(singleCityObject.isNull(JSON_TAG_CITY_ALL_NAME) ? "" : singleCityObject.getString(JSON_TAG_CITY_ALL_NAME));
                        queryCityInfo.setCityName(singleCityObject.isNull(JSON_TAG_CITY_NAME) ? "" : singleCityObject.getString(JSON_TAG_CITY_NAME));
                        queryCityInfo.setCarNumberPrefix(singleCityObject.isNull(JSON_TAG_CAR_NUM_PREFIX) ? "" : singleCityObject.getString(JSON_TAG_CAR_NUM_PREFIX));
                        queryCityInfo.setCarCodeLen(singleCityObject.isNull(JSON_TAG_CAR_CODE_LEN) ? 0 : singleCityObject.getInt(JSON_TAG_CAR_CODE_LEN));
                        queryCityInfo.setCarEngineLen(singleCityObject.isNull(JSON_TAG_CAR_ENGINE_LEN) ? 0 : singleCityObject.getInt(JSON_TAG_CAR_ENGINE_LEN));
                        queryCityInfo.setCarOwnerLen(singleCityObject.isNull(JSON_TAG_CAR_OWNER_LEN) ? 0 : singleCityObject.getInt(JSON_TAG_CAR_OWNER_LEN));
                        queryCityInfo.setProxyEnable(singleCityObject.isNull(JSON_TAG_PROXY_ENABLE) ? 0 : singleCityObject.getInt(JSON_TAG_PROXY_ENABLE));

                        // The province values are read again for every city, so each entry carries
                        // its own provinceId, provinceName and provincePrefix.
                        queryCityInfo.setProvinceId(singleProvinceObject.isNull(JSON_TAG_PROVINCE_ID) ? 0 : singleProvinceObject.getInt(JSON_TAG_PROVINCE_ID));
                        queryCityInfo.setProvinceName(singleProvinceObject.isNull(JSON_TAG_PROVINCE_NAME) ? "" : singleProvinceObject.getString(JSON_TAG_PROVINCE_NAME));
                        queryCityInfo.setProvincePrefix(singleProvinceObject.isNull(JSON_TAG_PROVINCE_PREFIX) ? "" : singleProvinceObject.getString(JSON_TAG_PROVINCE_PREFIX));

                        queryCityInfoList.add(queryCityInfo);
                    }
                }
            }
        }
        // This returns this for chaining, even when nothing was parsed.
        return this;
    }

    /**
     * This returns the stored list itself, so a caller's changes show in this object; it is null
     * before a parse that finds entries.
     */
    public ArrayList<EngineFrameQueryInfo> getQueryCityInfoList() {
        return queryCityInfoList;
    }

    public void setQueryCityInfoList(ArrayList<EngineFrameQueryInfo> queryCityInfoList) {
        this.queryCityInfoList = queryCityInfoList;
    }

    /**
     * This is a non-static inner class: every instance keeps a reference to an enclosing
     * EngineFrameQuerySetSubstance, and code outside the outer class must create it as outer.new
     * EngineFrameQueryInfo().
     */
    public class EngineFrameQueryInfo extends SimpleSubstance {

        private int cityId;
        private String cityAllName;
        private String cityName;
        private String carNumberPrefix;
        private int carCodeLen;
        private int carEngineLen;
        private int carOwnerLen;
        private int proxyEnable;

        private int provinceId;
        private String provinceName;
        private String provincePrefix;

        public int getCityId() {
            return cityId;
        }

        public void setCityId(int cityId) {
            this.cityId = cityId;
        }

        public String getCityAllName() {
            return cityAllName;
        }

        public void setCityAllName(String cityAllName) {
            this.cityAllName = cityAllName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getCarNumberPrefix() {
            return carNumberPrefix;
        }

        public void setCarNumberPrefix(String carNumberPrefix) {
            this.carNumberPrefix = carNumberPrefix;
        }

        public int getCarCodeLen() {
            return carCodeLen;
        }

        public void setCarCodeLen(int carCodeLen) {
            this.carCodeLen = carCodeLen;
        }

        public int getCarEngineLen() {
            return carEngineLen;
        }

        public void setCarEngineLen(int carEngineLen) {
            this.carEngineLen = carEngineLen;
        }

        public int getCarOwnerLen() {
            return carOwnerLen;
        }

        public void setCarOwnerLen(int carOwnerLen) {
            this.carOwnerLen = carOwnerLen;
        }

        public int getProxyEnable() {
            return proxyEnable;
        }

        public void setProxyEnable(int proxyEnable) {
            this.proxyEnable = proxyEnable;
        }

        public int getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(int provinceId) {
            this.provinceId = provinceId;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getProvincePrefix() {
            return provincePrefix;
        }

        public void setProvincePrefix(String provincePrefix) {
            this.provincePrefix = provincePrefix;
        }
    }
}
