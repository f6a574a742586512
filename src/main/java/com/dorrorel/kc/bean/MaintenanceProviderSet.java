/*
 * Turns a JSON string with a "dealers" array into provider entries, each holding a name, VIP flag,
 * address, coordinates, phone and an ext mode. The caller fills in its own position, calls
 * computeDistances() and can then pick DISTANCE. That builds a second list, sorted by distance,
 * beside the one kept in parse order. getDealers(), get() and size() all read whichever list the
 * current Sort selects, so switching back to DEFAULT brings back the parse order without sorting
 * again.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//维修商实体
public class MaintenanceProviderSet extends SimpleSubstance {
    /**
     * DEFAULT reads the list in parse order, and DISTANCE reads the sorted copy built by
     * sortByDistance().
     */
    public enum Sort {
        DEFAULT, DISTANCE
    }

    private static final String TAG_DEALERS = "dealers";

    private ArrayList<MaintenanceProvider> dealers;
    /**
     * This is a snapshot copy. If analyse() or setDealers() replaces dealers later, this list
     * keeps the old entries until sortByDistance() runs again.
     */
    private ArrayList<MaintenanceProvider> dealersByDistance;
    /**
     * The user's position, which every provider is measured against. It is 0 until set.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private Sort sort = Sort.DEFAULT;

//===========================
    // Getter & Setter

    //排序
    public ArrayList<MaintenanceProvider> getDealers() {
        // In DISTANCE mode this list is non-null, because setSort(DISTANCE) always builds it
        // first.
        return sort == Sort.DEFAULT ? dealers : dealersByDistance;
    }

    public Sort getSort() {
        return sort;
    }

    /**
     * Choosing DISTANCE rebuilds the sorted copy right away, so distances must already be set by
     * computeDistances() before this call.
     */
    public void setSort(Sort sort) {
        this.sort = sort;
        if (sort == Sort.DISTANCE) {
            sortByDistance();//按距离排序
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Fills each provider's distance and reorders nothing. Call it
     * after the user position is set and before sortByDistance(). The result is divided by 1000,
     * so a 2500 result is stored as 2.5.
     */
    public void computeDistances() {
        // dealers must already be filled by analyse() or setDealers(), or this for-each throws
        // NullPointerException.
        for (MaintenanceProvider v : dealers) {//计算距离
            // The provider's longitude and latitude come first, then the user's. The cast applies
            // to the getDistance result, and the float division by 1000 is then autoboxed into the
            // Float field.
            v.setDistance((float) CommonUtils.getDistance(v.getLongitude(), v.getLatitude(), longitude, latitude) / 1000);
        }
    }

    public void setDealers(ArrayList<MaintenanceProvider> dealers) {
        this.dealers = dealers;
    }


    /**
     * Each call builds a fresh copy rather than sorting dealers in place, so the DEFAULT order is
     * kept. If dealers is null the copy is an empty list, so size() gives 0.
     */
    public void sortByDistance() {//按照距离排序
        dealersByDistance = new ArrayList<>();
        if (dealers != null) {
            dealersByDistance.addAll(dealers);
            Collections.sort(dealersByDistance, new Comparator<MaintenanceProvider>() {
                @Override
                public int compare(MaintenanceProvider lhs, MaintenanceProvider rhs) {
                    // Every provider needs a non-null distance here, or the unboxing compareTo
                    // throws, so computeDistances() must run first. Ties keep their parsed order, since
                    // Collections.sort is stable.
                    return lhs.getDistance().compareTo(rhs.getDistance());
                }
            });
        }
    }

    public MaintenanceProvider get(int position) {
        // The position indexes the list for the current sort, so the same index can name a
        // different provider after setSort(). An out-of-range index throws
        // IndexOutOfBoundsException.
        return getDealers().get(position);
    }

    public int size() {
        // A null-safe count, so it gives 0 before any parse has run.
        return getDealers() == null ? 0 : getDealers().size();
    }

    @Override
    public MaintenanceProviderSet analyse(Object... params) throws JSONException {//解析json
        // The first parameter must be the raw JSON string.
        String json = (String) params[0];

        // A null or empty string leaves dealers as it was, null on a fresh object, and still
        // returns this.
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = new JSONObject(json);
            // optJSONArray gives null when "dealers" is missing or is not an array, and then
            // length 0 yields an empty, non-null list.
            JSONArray array = object.optJSONArray(TAG_DEALERS);
            int length = array == null ? 0 : array.length();
            // This replaces any earlier list, and it does not rebuild dealersByDistance.
            dealers = new ArrayList<MaintenanceProvider>();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse.
                JSONObject obj = array.getJSONObject(i);
                MaintenanceProvider d = new MaintenanceProvider().analyse(obj);
                dealers.add(d);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "MaintenanceDealers{" +
                "dealers=" + dealers +
                '}';
    }

//===================================
    //Inner Class
    public static class MaintenanceProvider extends SimpleSubstance {//维修商服务商实体

        /**
         * An Integer compared with the int from optInt, so it unboxes and compares numerically.
         */
        private static final Integer VIP_INTEGER = 1;
        private static final String SALE_NAME = "saleName";
        private static final String SALE_VIP = "saleVIP";
        private static final String SALE_ADDR = "saleAddr";
        private static final String SALE_LAT = "saleLatitude";
        private static final String SALE_LON = "saleLongitude";
        private static final String SALE_TEL = "saleTel";
        private static final String SALE_EXT = "ext";

        /**
         * Derived in analyse() from the "ext" value as a string.
         */
        public static enum Ext {
            NONE,
            OAUTH,
            SIMPLE;
        }

        private String name;
        private boolean isVIP;
        private String address;
        private double latitude;
        private double longitude;
        private String telephone;
        private Ext ext;

        /**
         * Stays null until computeDistances() sets it. The sort comparator depends on that.
         */
        private Float distance;//距离

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        public boolean isVIP() {
            return isVIP;
        }

        public void setVIP(boolean isVIP) {
            this.isVIP = isVIP;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public Ext getExt() {
            return ext;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        public Float getDistance() {
            return distance;
        }

        public void setDistance(Float distance) {
            this.distance = distance;
        }

        @Override
        public MaintenanceProvider analyse(Object... params) throws JSONException {
            JSONObject object = (JSONObject) params[0];

            name = object.optString(SALE_NAME, "");
            // A missing "saleVIP" defaults to -1, so only the value 1 gives true.
            isVIP = object.optInt(SALE_VIP, -1) == VIP_INTEGER;
            address = object.optString(SALE_ADDR, "");
            // Missing coordinates default to -1, and computeDistances() still uses -1 as a real
            // position.
            latitude = object.optDouble(SALE_LAT, -1);
            longitude = object.optDouble(SALE_LON, -1);
            telephone = object.optString(SALE_TEL, "");
            String tmp = object.optString(SALE_EXT, "");
            // Examples: "" (missing) or "0" gives NONE, "1" gives OAUTH, and any other text, such
            // as "2" or "x", gives SIMPLE.
            ext = tmp.equalsIgnoreCase("") || tmp.equalsIgnoreCase("0") ? Ext.NONE : tmp.equalsIgnoreCase("1") ? Ext.OAUTH : Ext.SIMPLE;

            return this;
        }

        @Override
        public String toString() {
            return "MaintenanceProvider{" +
                    "name='" + name + '\'' +
                    ", isVIP=" + isVIP +
                    ", address='" + address + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", telephone='" + telephone + '\'' +
                    ", ext=" + ext +
                    '}';
        }
    }
}
