/*
 * Parses a JSON string holding a total count and a "commentList" array into entries of product id,
 * type and image path, in the shape shown in the sample above. analyse() replaces the list, and
 * addAll() appends another page's entries. Missing or null fields fall back to 0 or "".
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentSet extends SimpleSubstance {
    //{
    //     "commentTotal":5,"commentList":[
    //    {"pId":18520585,
    //            "pType":5,
    //            "pImgUrl":"/uploads/bbs/attach/201504/21/13752542kjfk9w4sks8skk.png"},
    //    {"pId":18190349,
    //            "pType":4,
    //            "pImgUrl":"/100x75/uploads/bbs/attach/201410/11/00002001qkwmm4oemupuo7.jpg"},
    //    {"pId":273191,
    //            "pType":3,
    //            "pImgUrl":"/uploads/newsattach/201412/16/234640tn4hf46861nat9kt.jpg"},
    //    {"pId":18560671,
    //            "pType":2,
    //            "pImgUrl":"/100x75/uploads/bbs/attach/201504/25/13334606ns7y7z3p3hhwhj.png"},
    //    {"pId":300029,
    //            "pType":1,
    //            "pImgUrl":"/100x75/uploads/newsattach/201408/13/2255500x8velzlmxn67xl7.jpg"}
    //]
    //}
    private static final String JSON_TAG_COMMENT_TOTAL = "commentTotal";
    /**
     * getJSONArray on this key throws when it is missing. Because commentTotal is set first, a
     * failed parse leaves the new total beside the old list.
     */
    private static final String JSON_TAG_COMMNET_LIST = "commentList";

    private static final String JSON_TAG_PRODUCT_ID = "pId";
    private static final String JSON_TAG_PRODUCT_TYPE = "pType";
    private static final String JSON_TAG_PRODUCT_IMAGE = "pImgUrl";
    /**
     * The server-reported total, which is kept apart from the list size. addAll() does not change
     * it.
     */
    private int commentTotal;
    private List<MyCommentInfo> commentInfoList;

    @Override
    public MyCommentSet analyse(Object... params)
            throws JSONException {//json解析
        JSONObject parser = new JSONObject((String) params[0]);
        // A missing or null total becomes 0.
        setCommentTotal(parser.isNull(JSON_TAG_COMMENT_TOTAL) ?
                0 : parser.getInt(JSON_TAG_COMMENT_TOTAL));

        JSONArray jsonArray = parser.getJSONArray(JSON_TAG_COMMNET_LIST);

        // Replaces earlier entries. A present but empty array yields an empty, non-null list.
        commentInfoList = new ArrayList<MyCommentInfo>();
        if(jsonArray != null && jsonArray.length() > 0){
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                MyCommentInfo commentInfo  = new MyCommentInfo();

                //产品ID
                commentInfo.setpId(obj.isNull(JSON_TAG_PRODUCT_ID) ?
                        0 : obj.getInt(JSON_TAG_PRODUCT_ID));

                //产品类型
                commentInfo.setpType(obj.isNull(JSON_TAG_PRODUCT_TYPE) ?
                        0 : obj.getInt(JSON_TAG_PRODUCT_TYPE));

                //产品图片
                commentInfo.setpImageUrl(obj.isNull(JSON_TAG_PRODUCT_IMAGE) ?
                        "" : obj.getString(JSON_TAG_PRODUCT_IMAGE));

                commentInfoList.add(commentInfo);
            }
        }
        return this;
    }


    /**
     * Appends the other set's entries, creating the list if needed. A null set or list changes
     * nothing, and commentTotal is left as it was.
     */
    public void addAll(MyCommentSet set){

        if (set == null || set.getCommentInfoList() == null){
            return;
        }

        if (this.commentInfoList == null){
            this.commentInfoList = new ArrayList<>();
        }

        this.commentInfoList.addAll(set.getCommentInfoList());

    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public List<MyCommentInfo> getCommentInfoList() {
        return commentInfoList;
    }

    public void setCommentInfoList(List<MyCommentInfo> commentInfoList) {
        this.commentInfoList = commentInfoList;
    }


    /**
     * An inner, non-static class, so each instance belongs to an enclosing MyCommentSet.
     */
    public class MyCommentInfo{

        private int pId;//产品ID
        private int pType;//产品类型
        private String pImageUrl;//产品图片


        public int getpId() {
            return pId;
        }

        public void setpId(int pId) {
            this.pId = pId;
        }

        public int getpType() {
            return pType;
        }

        public void setpType(int pType) {
            this.pType = pType;
        }

        public String getpImageUrl() {
            return pImageUrl;
        }

        public void setpImageUrl(String pImageUrl) {
            this.pImageUrl = pImageUrl;
        }



    }

}
