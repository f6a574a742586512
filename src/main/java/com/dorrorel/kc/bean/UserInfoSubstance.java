/*
 * Holds one user's profile parsed from a JSON string and derives a display address from it.
 * analyse reads each known key, storing STR_DEFAULT for a missing or null string and 0 for a
 * missing or null integer, then returns the same instance so calls can be chained. copy builds a
 * new instance with the fields that analyse fills, and getAddress rebuilds the address from the
 * province and city names each time it is called.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSubstance extends SimpleSubstance {

    /**
     * These are the JSON keys analyse reads, each feeding one setter; a key that is absent or set
     * to JSON null gives the default instead of throwing.
     */
    private final static String JSON_TAG_USER_NAME        = "username";
    private final static String JSON_TAG_USER_ICON        = "img";
    private final static String JSON_TAG_GENDER           = "gender";
    private final static String JSON_TAG_LOCATION         = "location";
    private final static String JSON_TAG_PROVINCE_NAME    = "pro_name";
    private final static String JSON_TAG_CITY_NAME        = "city_name";
    private final static String JSON_TAG_CREDITS          = "credits";
    private final static String JSON_TAG_BIRTHDAY         = "bday";
    private final static String JSON_TAG_MARK_LEVEL       = "markLevel";
    private final static String JSON_TAG_USER_PERMISSION  = "uPermission";

    private String userName;
    private String userIcon;
    private int gender;
    private String location;
    private String provinceName;
    private String cityName;
    /**
     * analyse never fills proId or cityId; they change only through their setters.
     */
    private int proId;
    private int cityId;
    private int credits;
    private String birthday;
    private String markLevel;
    private int userPermission;
    /**
     * Stores the last value built by getAddress; a value written with setAddress is replaced the
     * next time getAddress runs.
     */
    private String address;// 地址，用来在“我的”页面显示

    @Override
    public UserInfoSubstance analyse(Object... params) throws JSONException {
        // params[0] must be a String that holds a JSON object. An empty argument list or a
        // non-String throws here, and unlike SimpleSubstance.analyse there is no emptiness check,
        // so an empty string throws JSONException.
        JSONObject jsonObject = new JSONObject((String) params[0]);

        // isNull is true both when the key is absent and when its value is JSON null, so either
        // case yields the default; a value that getString or getInt cannot convert still throws
        // JSONException.
        setUserName(jsonObject.isNull(JSON_TAG_USER_NAME) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_USER_NAME));
        setUserIcon(jsonObject.isNull(JSON_TAG_USER_ICON) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_USER_ICON));
        // gender, credits and uPermission fall back to 0 rather than INTEGER_DEFAULT (-1), so a
        // missing value reads the same as a real 0.
        setGender(jsonObject.isNull(JSON_TAG_GENDER) ? 0 : jsonObject.getInt(JSON_TAG_GENDER));
        setLocation(jsonObject.isNull(JSON_TAG_LOCATION) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_LOCATION));
        setProvinceName(jsonObject.isNull(JSON_TAG_PROVINCE_NAME) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_PROVINCE_NAME));
        setCityName(jsonObject.isNull(JSON_TAG_CITY_NAME) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_CITY_NAME));
        setCredits(jsonObject.isNull(JSON_TAG_CREDITS) ? 0 : jsonObject.getInt(JSON_TAG_CREDITS));
        setBirthday(jsonObject.isNull(JSON_TAG_BIRTHDAY) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_BIRTHDAY));
        setMarkLevel(jsonObject.isNull(JSON_TAG_MARK_LEVEL) ? STR_DEFAULT : jsonObject.getString(JSON_TAG_MARK_LEVEL));
        setUserPermission(jsonObject.isNull(JSON_TAG_USER_PERMISSION) ? 0 : jsonObject.getInt(JSON_TAG_USER_PERMISSION));

        return this;
    }

    /**
     * Copies the ten fields that analyse fills into a new instance; proId, cityId, address and the
     * inherited id, status, message, name and key keep their initial values in the copy.
     */
    public UserInfoSubstance copy(){
        UserInfoSubstance substance = new UserInfoSubstance();
        substance.setUserName(getUserName());
        substance.setUserIcon(getUserIcon());
        substance.setGender(getGender());
        substance.setLocation(getLocation());
        substance.setProvinceName(getProvinceName());
        substance.setCityName(getCityName());
        substance.setCredits(getCredits());
        substance.setBirthday(getBirthday());
        substance.setMarkLevel(getMarkLevel());
        substance.setUserPermission(getUserPermission());
        return substance;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMarkLevel() {
        return markLevel;
    }

    public void setMarkLevel(String markLevel) {
        this.markLevel = markLevel;
    }

    public int getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(int userPermission) {
        this.userPermission = userPermission;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getProId() {
        return proId;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }

    /**
     * Rebuilds and stores address on every call. Province "Guangdong" with city "Shenzhen" gives
     * "Guangdong | Shenzhen". A province that is null, empty or equal to the city ignoring case
     * (for example "Beijing" and "beijing") gives the city alone, which may itself be null.
     */
    public String getAddress() {
        // 在我的界面会显示地址
        if (provinceName == null || provinceName.length() == 0 || provinceName.equalsIgnoreCase(cityName)) {
            address = cityName;
        } else {
            address = provinceName + " | " + cityName;
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
