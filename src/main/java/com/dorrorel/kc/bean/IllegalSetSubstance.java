/*
 * Parses a traffic violation query result from a JSON string: the total fine, the total points and
 * a time come from the top level, and one entry per violation comes from the "bInfoList" array.
 * analyse lets the parent parse the same arguments first, then fills these fields. Missing numbers
 * default to 0 and missing strings to an empty string. carPortNumber is not read from JSON and is
 * set only through its setter.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 查询违章信息
 */
public class IllegalSetSubstance extends SimpleSubstance {

    private static final String JSON_TAG_B_TIME = "bTime";
    private static final String JSON_TAG_INFO_LIST = "bInfoList";
    private static final String JSON_TAG_MARK = "bMark";
    private static final String JSON_TAG_PAID = "bPaid";
    private static final String JSON_TAG_PLACE = "bPlace";
    private static final String JSON_TAG_REASON = "bReason";
    private static final String JSON_TAG_TIME = "time";
    private static final String JSON_TAG_TOTAL_MARK = "bTotalMark";
    private static final String JSON_TAG_TOTAL_PAID = "bTotalPaid";

    /**
     * Read as a long from the "time" key; 0 when absent.
     */
    private long time;
    private int bTotalPaid; //违章总罚款
    private int bTotalMark; //违章总分值
    /**
     * Stays null unless analyse finds a non-empty "bInfoList", so callers must handle null.
     */
    private ArrayList<IllegalInfoSubstance> list;
    private String carPortNumber;

    @Override
    public IllegalSetSubstance analyse(Object... objs) throws JSONException {
        // The parent parses the same arguments before the fields here are read.
        super.analyse(objs);
        // A null first argument leaves all fields as they were and still returns this.
        if (objs[0] != null) {
            JSONObject obj = new JSONObject((String) objs[0]);
            setbTotalPaid(obj.isNull(JSON_TAG_TOTAL_PAID) ? 0 : obj.getInt(JSON_TAG_TOTAL_PAID));
            setbTotalMark(obj.isNull(JSON_TAG_TOTAL_MARK) ? 0 : obj.getInt(JSON_TAG_TOTAL_MARK));
            setTime(obj.isNull(JSON_TAG_TIME) ? 0 : obj.getLong(JSON_TAG_TIME));
            // The list is built only for a present, non-empty array; an empty or missing array
            // leaves list at its earlier value, null on a fresh object. getJSONArray throws
            // JSONException if the value is not an array.
            if (!obj.isNull(JSON_TAG_INFO_LIST) && obj.getJSONArray(JSON_TAG_INFO_LIST) != null && obj.getJSONArray(JSON_TAG_INFO_LIST).length() > 0) {
                JSONArray data = obj.getJSONArray(JSON_TAG_INFO_LIST);
                // A new list replaces any earlier one, so repeated analyse calls do not accumulate
                // entries.
                list = new ArrayList<>();
                for (int j = 0; j < data.length(); j++) {
                    JSONObject subObj = data.getJSONObject(j);

                    IllegalInfoSubstance info = new IllegalInfoSubstance();
                    // Each violation's strings default to "" and its fine and points to 0 when the
                    // key is missing or null.
                    info.setbTime(subObj.isNull(JSON_TAG_B_TIME) ? "" : subObj.getString(JSON_TAG_B_TIME));
                    info.setbReason(subObj.isNull(JSON_TAG_REASON) ? "" : subObj.getString(JSON_TAG_REASON));
                    info.setbPlace(subObj.isNull(JSON_TAG_PLACE) ? "" : subObj.getString(JSON_TAG_PLACE));
                    info.setbPaid(subObj.isNull(JSON_TAG_PAID) ? 0 : subObj.getInt(JSON_TAG_PAID));
                    info.setbMark(subObj.isNull(JSON_TAG_MARK) ? 0 : subObj.getInt(JSON_TAG_MARK));
                    list.add(info);
                }
            }
        }
        return this;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getbTotalPaid() {
        return bTotalPaid;
    }

    public void setbTotalPaid(int bTotalPaid) {
        this.bTotalPaid = bTotalPaid;
    }

    public int getbTotalMark() {
        return bTotalMark;
    }

    public void setbTotalMark(int bTotalMark) {
        this.bTotalMark = bTotalMark;
    }

    public ArrayList<IllegalInfoSubstance> getList() {
        return list;
    }

    public void setList(ArrayList<IllegalInfoSubstance> list) {
        this.list = list;
    }

    public String getCarPortNumber() {
        return carPortNumber;
    }

    public void setCarPortNumber(String carPortNumber) {
        this.carPortNumber = carPortNumber;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing IllegalSetSubstance and
     * code outside needs an outer instance to create one.
     */
    public class IllegalInfoSubstance {

        private String bTime;
        private String bReason;
        private String bPlace;
        private int bPaid;
        private int bMark;

        public String getbTime() {
            return bTime;
        }

        public void setbTime(String bTime) {
            this.bTime = bTime;
        }

        public String getbReason() {
            return bReason;
        }

        public void setbReason(String bReason) {
            this.bReason = bReason;
        }

        public String getbPlace() {
            return bPlace;
        }

        public void setbPlace(String bPlace) {
            this.bPlace = bPlace;
        }

        public int getbPaid() {
            return bPaid;
        }

        public void setbPaid(int bPaid) {
            this.bPaid = bPaid;
        }

        public int getbMark() {
            return bMark;
        }

        public void setbMark(int bMark) {
            this.bMark = bMark;
        }
    }


}
