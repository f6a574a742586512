/*
 * Parses insurers' names and phone numbers from the "insurance" array of a JSON string into
 * infoList, replacing any earlier list on each call; missing names or phone numbers become empty
 * strings.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceSetSubstance extends SimpleSubstance{

    private List<InsuranceInfo> infoList ;

    public List<InsuranceInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InsuranceInfo> infoList) {
        this.infoList = infoList;
    }

    @Override
    public InsuranceSetSubstance analyse(Object... objs) throws JSONException {
        JSONObject obj = new JSONObject((String) objs[0]);
        // Unlike the per-entry keys, "insurance" is required: getJSONArray throws JSONException
        // when it is missing or not an array.
        JSONArray jsonArray = obj.getJSONArray("insurance");
        // A new list is made on every call, so an empty array leaves infoList empty rather than
        // null.
        infoList = new ArrayList<>();
        for (int i=0;jsonArray.length()>0 && i<jsonArray.length();i++){
            JSONObject subObj = jsonArray.getJSONObject(i);
            InsuranceInfo info = new InsuranceInfo();
            info.setInsuranceName(subObj.isNull("name")?"": subObj.getString("name"));
            info.setInsuranceTelephone(subObj.isNull("telephone")?"": subObj.getString("telephone"));
            infoList.add(info);
        }

        return this;
    }

    /**
     * A non-static inner class, so creating one outside this class needs an InsuranceSetSubstance
     * instance.
     */
    public class InsuranceInfo{
        private String insuranceName;
        private String insuranceTelephone;

        public String getInsuranceName() {
            return insuranceName;
        }

        public void setInsuranceName(String insuranceName) {
            this.insuranceName = insuranceName;
        }

        public String getInsuranceTelephone() {
            return insuranceTelephone;
        }

        public void setInsuranceTelephone(String insuranceTelephone) {
            this.insuranceTelephone = insuranceTelephone;
        }
    }
}
