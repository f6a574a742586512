/*
 * Parses the "posts" array of a JSON string into post entries, each with id, title, link, forum
 * name, reply count and a creation date formatted from epoch seconds. analyse() builds a new list
 * only when the array has elements, and addAll() appends another page's entries so that pages can
 * pile up in one set. Missing or null fields fall back to 0 or "", except "createDate", which must
 * be present.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostSet extends SimpleSubstance {
    private static final String JSON_TAG_POST_ID = "postId";
    private static final String JSON_TAG_POST_TITLE = "postTitle";
    private static final String JSON_TAG_POST_LINK = "postLink";
    private static final String JSON_TAG_FORUMN_NAME = "fname";
    private static final String JSON_TAG_REPLY_NUM = "reply";
    private static final String JSON_TAG_CREATE_DATE = "createDate";

    public List<MyPostInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<MyPostInfo> infoList) {
        this.infoList = infoList;
    }

    /**
     * null until a non-empty page is parsed or addAll() adds entries.
     */
    private List<MyPostInfo> infoList;


    /**
     * Appends the other set's entries, creating the list if needed. A null set or list changes
     * nothing.
     */
    public void addAll(MyPostSet set){

        if (set == null || set.getInfoList() == null)
            return;

        if (this.infoList == null){
            this.infoList = new ArrayList<>();
        }

        this.infoList.addAll(set.getInfoList());

    }




    @Override
    public MyPostSet analyse(Object... params)
            throws JSONException {

        super.analyse(params);

        JSONObject parser = new JSONObject((String) params[0]);
        // Throws JSONException when "posts" is missing or not an array.
        JSONArray data = parser.getJSONArray("posts");



        // An empty array skips this block, so infoList keeps its earlier value, which is null on a
        // fresh object.
        if(data != null && data.length() > 0){
            infoList = new ArrayList<MyPostInfo>();
            for (int i = 0; i < data.length(); i ++){
                JSONObject job = data.getJSONObject(i);
                MyPostInfo info = new MyPostInfo();

                //帖子ID
                info.setPostId(job.isNull(JSON_TAG_POST_ID) ? 0 : job.getLong(JSON_TAG_POST_ID));
                //帖子标题
                info.setPostTtile(job.isNull(JSON_TAG_POST_TITLE) ? "" : job.getString(JSON_TAG_POST_TITLE));

                //帖子链接
                info.setPostLink(job.isNull(JSON_TAG_POST_LINK) ? "" : job.getString(JSON_TAG_POST_LINK));

                //论坛名称
                info.setFoumnName(job.isNull(JSON_TAG_FORUMN_NAME) ? "" : job.getString(JSON_TAG_FORUMN_NAME));

                //评论数
                info.setReplyNum(job.isNull(JSON_TAG_REPLY_NUM) ? 0 : job.getInt(JSON_TAG_REPLY_NUM));

                //发表时间
                String createDate = job.getString(JSON_TAG_CREATE_DATE);
                // The getString above throws when "createDate" is missing. An empty value leaves
                // the date as "".
                String resultDate = "";

                if(createDate != null && !"".equals(createDate)){

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            CommonUtils.getDateReg(3));
                    // Seconds are scaled to milliseconds. For example, "1430000000" becomes
                    // 1430000000000, and non-numeric text throws NumberFormatException.
                    long result = Long.parseLong(createDate)*1000;
                    resultDate = sdf.format(result);

                }
                info.setCreateDate(resultDate);

                infoList.add(info);
            }
        }
        return this;
    }

    /**
     * An inner, non-static class, so each entry needs an enclosing MyPostSet.
     */
    public class MyPostInfo extends SimpleSubstance{
        private long postId;//帖子ID
        private String postTtile;//帖子标题
        private String postLink;//帖子链接
        private String foumnName;//论坛名称
        private int replyNum;//评论数
        private String createDate;//发表时间


        public long getPostId() {
            return postId;
        }

        public void setPostId(long postId) {
            this.postId = postId;
        }

        public String getPostTtile() {
            return postTtile;
        }

        public void setPostTtile(String postTtile) {
            this.postTtile = postTtile;
        }

        public String getPostLink() {
            return postLink;
        }

        public void setPostLink(String postLink) {
            this.postLink = postLink;
        }

        public String getFoumnName() {
            return foumnName;
        }

        public void setFoumnName(String foumnName) {
            this.foumnName = foumnName;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }

}
