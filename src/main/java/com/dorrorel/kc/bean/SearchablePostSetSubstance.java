/*
 * Parses a page of search results: an end flag marking the last page and a "results" array whose
 * entries become SearchablePostSubstance items added to the inherited post list.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchablePostSetSubstance extends PostSetSubstance {

    private static final String TAG_RESULTS = "results";
    private static final String TAG_FINAL = "endStatus";
    private static final int STATUS_FINAL = 1;


    @Override
    public SearchablePostSubstance get(int position) {
        // The cast assumes every stored item is a SearchablePostSubstance; any other PostSubstance
        // added through the parent would throw ClassCastException here.
        return (SearchablePostSubstance) super.get(position);
    }

    @Override
    public SearchablePostSetSubstance analyse(Object... args) throws JSONException {
        String data = (String) args[0];
        if (!TextUtils.isEmpty(data)) {
            JSONObject parent = new JSONObject(data);
            int finalStatus = parent.isNull(TAG_FINAL) ? -1 : parent.getInt(TAG_FINAL);
            // A missing end status is treated as the final page.
            if (finalStatus == -1) {
                setFinal(true);
            } else {
                // Only 1 marks the end, so 0 or 2 both mean more pages remain.
                setFinal(finalStatus == STATUS_FINAL);
            }
            JSONArray resultsArray = parent.isNull(TAG_RESULTS) ? null : parent.getJSONArray(TAG_RESULTS);
            // Posts are appended to whatever the set already holds; a missing "results" adds
            // nothing.
            for (int i = 0; resultsArray != null && i < resultsArray.length(); i++) {
                JSONObject obj = resultsArray.getJSONObject(i);
                SearchablePostSubstance post = new SearchablePostSubstance().analyse(obj);
                add(post);
            }
        }
        return this;
    }
}
