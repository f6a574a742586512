/*
 * Parses a top-level JSON array of app objects into a list of RecommendApp, one per element in
 * array order.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppSetSubstance extends SimpleSubstance {
    /**
     * Null until add or analyse stores the first app; size and get handle that.
     */
    private ArrayList<RecommendApp> apps;

    public RecommendAppSetSubstance() {
        super();
    }

    public ArrayList<RecommendApp> getApps() {
        return apps;
    }

    public void setApps(ArrayList<RecommendApp> apps) {
        this.apps = apps;
    }

    public RecommendApp get(int position) {
        // Indexes at or past the end give null instead of an exception.
        return position < size() ? apps.get(position) : null;
    }

    public int size() {
        return apps == null ? 0 : apps.size();
    }

    public void add(RecommendApp app){
        if (apps == null) {
            apps = new ArrayList<RecommendApp>();
        }
        apps.add(app);
    }

    @Override
    public RecommendAppSetSubstance analyse(Object... args) throws JSONException {
        String data = (String) args[0];
        if (!TextUtils.isEmpty(data)) {
            // The text must be a JSON array, not an object, and each element must be an object or
            // getJSONObject throws. Apps are appended to any existing list, so calling twice
            // doubles the entries.
            JSONArray parent = new JSONArray(data);
            for (int i = 0; i < parent.length(); i++) {
                JSONObject obj = parent.getJSONObject(i);
                RecommendApp app = new RecommendApp().analyse(obj);
                add(app);
            }
        }
        return this;
    }

}
