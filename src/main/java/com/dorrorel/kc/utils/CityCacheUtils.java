/*
 * Keeps two city records in one private SharedPreferences file: a temporary city saved after a
 * successful location fix, with its coordinates and an isLocSuccess flag, and a separately chosen
 * cache city. saveTempCity sets the flag and the temp fields, initLocState resets them, and
 * getTempCity reads them back. saveCacheCity and getCacheCity work on their own keys, which the
 * temp methods never touch.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.CityInfo;
import com.dorrorel.kc.bean.Constants;

public class CityCacheUtils {
    
    /**
     * Each instance opens the same preferences file when it is constructed, so separate instances
     * read and write the same values; the application context must already be available at that
     * point.
     */
    private SharedPreferences citySharedPrefrences = KCApplication.getContext().getSharedPreferences(Constants.SHAREDPREFERENCES_NAME.SHAREDPF_CAR_CITY_DATA, Context.MODE_PRIVATE);
    
    /**
     * 定位成功，存储暂存城市
     */
    public void saveTempCity(CityInfo cityInfo,double longitude,double latitude){
        SharedPreferences.Editor edit = citySharedPrefrences.edit();
        edit.putBoolean("isLocSuccess",true);
        edit.putString("tempCityName", cityInfo.getCityName());
        edit.putInt("tempCityId" , cityInfo.getCityId());
        edit.putString("tempProName", cityInfo.getProName());
        edit.putInt("tempProId", cityInfo.getProId());
        // Coordinates are stored as strings through String.valueOf, e.g. 30.5 becomes "30.5", and
        // getTempCity hands them back as strings, with "0.0" when a key is missing.
        edit.putString("longitude", String.valueOf(longitude));
        edit.putString("latitude", String.valueOf(latitude));
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        edit.commit();
    }
    
    /**
     * 是否显示上次定位城市
     */
    public boolean isLocSuccess() {
        return citySharedPrefrences.getBoolean("isLocSuccess", false);
    }
    
    /**
     * 清空暂存城市信息
     */
    public void initLocState() {
        Logger.d("DEBUG", "!begin 清空城市缓存信息");
        SharedPreferences shared = citySharedPrefrences;
        SharedPreferences.Editor edit = shared.edit();
        // Resets the flag and temp city fields to the same defaults getTempCity uses for missing
        // keys; longitude and latitude keep their last saved values.
        edit.putBoolean("isLocSuccess", false);
        edit.putString("tempCityName", "");
        edit.putInt("tempCityId", 0);
        edit.putString("tempProName", "");
        edit.putInt("tempProId", 0);
        edit.commit();
        Logger.d("DEBUG", "!end 清空城市缓存信息");
    }
    
    /**
     * 获取暂存城市
     */
    public CityInfo getTempCity() {
        CityInfo tempCityInfo = null;
        SharedPreferences shared = citySharedPrefrences;
        if (shared != null) {
            // A CityInfo is built even when nothing was saved, holding ids 0 and empty names.
            tempCityInfo = new CityInfo();
            tempCityInfo.setCityId(shared
                    .getInt("tempCityId", 0));
            tempCityInfo.setCityName(shared.getString(
                    "tempCityName", ""));
            tempCityInfo.setProId(shared.getInt("tempProId", 0));
            tempCityInfo.setProName(shared.getString("tempProName", ""));
            tempCityInfo.setLongitude(shared.getString("longitude", "0.0"));
            tempCityInfo.setLatitude(shared.getString("latitude", "0.0"));
        }
        return tempCityInfo;
    }
    
    /**
     * 记录缓存的城市
     */
    public void saveCacheCity(CityInfo cacheCityInfo) {
        SharedPreferences sharedPreferences = citySharedPrefrences;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("cacheCityId", cacheCityInfo.getCityId());
        edit.putString("cacheCityName", cacheCityInfo.getCityName());
        edit.putString("cacheProName", cacheCityInfo.getProName());
        edit.putInt("cacheProId", cacheCityInfo.getProId());
        edit.commit();
    }
    
    /**
     * 获取缓存的城市
     */
    public CityInfo getCacheCity() {
        if (citySharedPrefrences == null) {
            citySharedPrefrences = KCApplication.getContext().getSharedPreferences(Constants.SHAREDPREFERENCES_NAME.SHAREDPF_CAR_CITY_DATA, Context.MODE_PRIVATE);
        }

        CityInfo cacheCityInfo = new CityInfo();
        cacheCityInfo.setCityId(citySharedPrefrences.getInt("cacheCityId", 0));
        cacheCityInfo.setCityName(citySharedPrefrences.getString("cacheCityName", ""));
        cacheCityInfo.setProId(citySharedPrefrences.getInt("cacheProId", 0));
        cacheCityInfo.setProName(citySharedPrefrences.getString("cacheProName", ""));
        return cacheCityInfo;
    }
    
    public int getCacheCityId() {
        // 475 is returned when no cache city id is stored, whereas getCacheCity reports 0 for the
        // same missing key.
        int cityId = 475;
        if (citySharedPrefrences != null) {
            cityId = citySharedPrefrences.getInt("cacheCityId", 475);
        }
        
        return cityId;
    }

}
