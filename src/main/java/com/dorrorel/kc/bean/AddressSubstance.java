package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.controller.AddressController.AddressTags;
import com.dorrorel.kc.db.dao.impl.AreaDbController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One delivery address of the logged-in user. The server sends province, city and area as ids;
 * their names are filled from the local area tables, so the address carries both for display and
 * for submitting.
 */
public class AddressSubstance extends SimpleSubstance {

    private String phone;
    private String zip;
    private ProvinceSubstance province;
    private CitySubstance city;
    private AreaSubstance area;
    private String detailAddress;
    private boolean isDefault;
    private boolean isChecked;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public ProvinceSubstance getProvince() {
        return province;
    }

    public void setProvince(ProvinceSubstance province) {
        this.province = province;
    }

    public CitySubstance getCity() {
        return city;
    }

    public void setCity(CitySubstance city) {
        this.city = city;
    }

    public AreaSubstance getArea() {
        return area;
    }

    public void setArea(AreaSubstance area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Takes either the response text of a single address (with "status" and "msg" beside the
     * address keys) or one JSONObject of an address list.
     */
    @Override
    public AddressSubstance analyse(Object... params) throws JSONException {
        JSONObject obj;
        if (params[0] instanceof JSONObject) {
            obj = (JSONObject) params[0];
        } else {
            super.analyse(params);
            String json = (String) params[0];
            obj = TextUtils.isEmpty(json) ? null : new JSONObject(json);
        }
        if (obj != null) {
            setId(obj.isNull(AddressTags.TAG_AID) ? LONG_DEFAULT : obj.getLong(AddressTags.TAG_AID));
            isDefault = !obj.isNull(AddressTags.TAG_ADDRESS_DEFAULT)
                    && obj.getInt(AddressTags.TAG_ADDRESS_DEFAULT) == AddressTags.INTEGER_ADDRESS_DEFAULT;
            setName(obj.isNull(AddressTags.TAG_UNAME) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UNAME));
            phone = obj.isNull(AddressTags.TAG_UTEL) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UTEL);
            zip = obj.isNull(AddressTags.TAG_UZIP) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UZIP);
            detailAddress = obj.isNull(AddressTags.TAG_UADDR) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UADDR);

            // Region ids are looked up in the local tables to get their names; a missing id leaves
            // that level null, as an address without an area has.
            AreaDbController controller = new AreaDbController();
            String provinceId = obj.isNull(AddressTags.TAG_UPROVINCE) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UPROVINCE);
            if (!TextUtils.isEmpty(provinceId)) {
                province = new ProvinceSubstance();
                province.setId(Long.parseLong(provinceId));
                province = controller.queryById(province);
            }
            String cityId = obj.isNull(AddressTags.TAG_UCITY) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UCITY);
            if (!TextUtils.isEmpty(cityId)) {
                city = new CitySubstance();
                city.setId(Long.parseLong(cityId));
                city = controller.queryById(city);
            }
            String areaId = obj.isNull(AddressTags.TAG_UAREA) ? STR_DEFAULT : obj.getString(AddressTags.TAG_UAREA);
            if (!TextUtils.isEmpty(areaId)) {
                area = new AreaSubstance();
                area.setId(Long.parseLong(areaId));
                area = controller.queryById(area);
            }
        }
        return this;
    }
}
