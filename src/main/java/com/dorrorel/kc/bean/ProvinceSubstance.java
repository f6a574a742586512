/*
 * Reads one province from a JSON object: its name, a numeric id sent as text, and a "shi" array of
 * cities handed to CitySetSubstance for parsing.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceSubstance extends SimpleSubstance {

    public static final String TAG_CITIES = "shi";
    public static final String TAG_NAME = "Pname";
    public static final String TAG_ID = "id";

    /**
     * Set only by analyse or the setter; stays null when analyse received a null object.
     */
    private CitySetSubstance mCitySetSubstance;

    public ProvinceSubstance() {
        super();
    }

    public CitySetSubstance getCitySetSubstance() {
        return mCitySetSubstance;
    }

    public void setCitySetSubstance(CitySetSubstance citiesSubstance) {
        mCitySetSubstance = citiesSubstance;
    }

    // A missing name or the literal text "null" is reported as an empty name.
    @Override
    public String getName() {
        return TextUtils.isEmpty(name) || name.equals("null") ? "" : super.getName();
    }

    @Override
    public ProvinceSubstance analyse(Object... args) throws JSONException {
        // A null argument leaves name, id and cities unchanged.
        JSONObject obj = (JSONObject) args[0];
        if (obj != null) {
            String name = obj.isNull(TAG_NAME) ? "" : obj.getString(TAG_NAME);
            setName(name);
            String idStr = obj.isNull(TAG_ID) ? "" : obj.getString(TAG_ID);
            // An empty or missing id becomes -1; any other text goes through Long.parseLong, so
            // "12" gives 12 and non-numeric text throws NumberFormatException.
            long id = TextUtils.isEmpty(idStr) ? -1 : Long.parseLong(idStr);
            this.id = id;
            JSONArray citiesArray = obj.isNull(TAG_CITIES) ? null : obj.getJSONArray(TAG_CITIES);
            // The cities array is passed even when null, leaving CitySetSubstance to decide what
            // an absent list means.
            mCitySetSubstance = new CitySetSubstance().analyse(citiesArray);
        }
        return this;
    }
}
