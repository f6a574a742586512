/*
 * Parses a JSON object's "province" array into a list of province name and abbreviation pairs, one
 * per array entry and in the same order. Each run of analyse replaces the list, and until then
 * getInfoList returns only what the setter stored.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceAbbSetSubstance extends SimpleSubstance {

    private List<ProvinceAbbInsuranceInfo> infoList;

    public List<ProvinceAbbInsuranceInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<ProvinceAbbInsuranceInfo> infoList) {
        this.infoList = infoList;
    }

    @Override
    public ProvinceAbbSetSubstance analyse(Object... args) throws JSONException {
        JSONObject jsonObject = new JSONObject((String) args[0]);
        // getJSONArray throws JSONException when "province" is absent or not an array, so the
        // whole parse fails rather than producing an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("province");
        infoList = new ArrayList<ProvinceAbbInsuranceInfo>();
        for (int i = 0; (jsonArray.length() > 0) && i < jsonArray.length(); i++) {
            JSONObject proJsonObject = jsonArray.getJSONObject(i);
            ProvinceAbbInsuranceInfo info = new ProvinceAbbInsuranceInfo();
            // Null or missing fields become empty strings, so parsing never yields null names or
            // abbreviations.
            info.setProName(proJsonObject.isNull("proName") ? "" : proJsonObject.getString("proName"));
            info.setProAbb(proJsonObject.isNull("proAbb") ? "" : proJsonObject.getString("proAbb"));
            infoList.add(info);
        }
        return this;
    }

    /**
     * A plain holder rather than a SimpleSubstance; as a non-static inner class it can only be
     * created through an enclosing set.
     */
    public class ProvinceAbbInsuranceInfo {

        private String proName;
        private String proAbb;

        public String getProName() {
            return proName;
        }

        public void setProName(String proName) {
            this.proName = proName;
        }

        public String getProAbb() {
            return proAbb;
        }

        public void setProAbb(String proAbb) {
            this.proAbb = proAbb;
        }
    }
}
