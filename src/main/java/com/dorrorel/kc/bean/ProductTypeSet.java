/*
 * Holds a list of product types parsed from a JSON object whose "tList" array carries entries with
 * an id, a name and an image URL. The list is created lazily by add or analyse, so getCount and
 * get report zero and null until something fills it. Each ProductType is an inner, non-static
 * class tied to an enclosing set, and analyse builds them from this set and appends them in array
 * order.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTypeSet extends SimpleSubstance {

    public static final String TAG_LIST = "tList";
    public static final String TAG_NAME = "tName";
    public static final String TAG_ID = "tId";
    public static final String TAG_IMAGE_URL = "tImgUrl";

    /**
     * Stays null until add or analyse runs, so readers should go through getCount or get, or
     * handle null themselves.
     */
    private ArrayList<ProductType> typeList;

    public ArrayList<ProductType> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<ProductType> typeList) {
        this.typeList = typeList;
    }

    public int getCount() {
        return typeList == null ? 0 : typeList.size();
    }

    /**
     * Returns null while the list is null or empty; otherwise an index outside the list raises
     * IndexOutOfBoundsException from ArrayList.
     */
    public ProductType get(int position) {
        return typeList == null || typeList.size() == 0 ? null : typeList.get(position);
    }

    public void add(ProductType productType) {
        add(-1, productType);
    }

    // Any value other than -1 inserts at the head of the list; -1 appends.
    public void add(int top, ProductType productType) {
        if (typeList == null) {
            typeList = new ArrayList<ProductType>();
        }
        if (top != -1) {
            typeList.add(0, productType);
        } else {
            typeList.add(productType);
        }
    }

    @Override
    public String toString() {
        return "ProductTypeSet{" +
                "typeList=" + typeList +
                '}';
    }

    @Override
    public ProductTypeSet analyse(Object... args) throws JSONException {
        // Expects the raw JSON text as the first argument; an empty or null string leaves the
        // current list untouched.
        String data = (String) args[0];
        if (!TextUtils.isEmpty(data)) {
            JSONObject parent = new JSONObject(data);
            JSONArray typeArray = parent.isNull(TAG_LIST) ? null : parent.getJSONArray(TAG_LIST);
            // A fresh list replaces any earlier one, so calling analyse twice keeps only the
            // second result; a null or missing "tList" yields an empty list rather than null.
            typeList = new ArrayList<ProductType>();
            for (int i = 0; typeArray != null && i < typeArray.length(); i++) {
                JSONObject obj = typeArray.getJSONObject(i);
                ProductType type = new ProductType();
                // The id is read with getInt and widened to long, so a missing id becomes 0.
                long id = obj.isNull(TAG_ID) ? 0 : obj.getInt(TAG_ID);
                type.setId(id);
                String name = obj.isNull(TAG_NAME) ? null : obj.getString(TAG_NAME);
                type.setName(name);
                String imageUrl = obj.isNull(TAG_IMAGE_URL) ? null : obj.getString(TAG_IMAGE_URL);
                type.setImageUrl(imageUrl);
                typeList.add(type);
            }
        }
        return this;
    }

    /**
     * Keeps its name in its own private field and overrides the inherited accessors to use it.
     */
    public class ProductType extends  SimpleSubstance {
        private String name;
        private String imageUrl;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return "ProductType{" +
                    "name='" + name + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }
    }
}
