/*
 * Parses the "posts" array of a JSON string into collection entries, each with forum, post,
 * author, title, icon, two links, type, image flag, page number, formatted creation date and reply
 * count. analyse() replaces the list with the newly parsed page, and addAll() appends another
 * set's entries so that pages can pile up in one set. Missing or null fields fall back to 0, "" or
 * 100, but "createDate" is read without that guard.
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

public class MyCollectionSet extends SimpleSubstance {
    private static final String JSON_TAG_FORUMN_ID = "fid";
    private static final String JSON_TAG_FORUMN_NAME = "fname";
    private static final String JSON_TAG_POST_ID = "postId";
    private static final String JSON_TAG_AUTHOR = "author";
    private static final String JSON_TAG_TITLE = "title";
    private static final String JSON_TAG_HEAD_ICON = "headIcon";
    private static final String JSON_TAG_REPLY_NUM = "replyNum";
    private static final String JSON_TAG_PAGE_NUM = "pagenum";
    private static final String JSON_TAG_CREATE_DATE = "createDate";
    private static final String JSON_TAG_WAP_LINK = "postLink_2_3";
    private static final String JSON_TAG_WEB_LINK = "webLink";

    private static final String JSON_TAG_POST_TYPE = "postType";
    private static final String JSON_TAG_HAS_IMAGE = "hasImage";


    private List<MyCollectionInfo> collectionInfoList;


    /**
     * Appends the other set's entry objects to this list, creating the list if needed. A null set,
     * or one that was never parsed, changes nothing.
     */
    public void addAll(MyCollectionSet set){

        if (set == null || set.getCollectionInfoList() == null)
            return;

        if (this.collectionInfoList == null){
            this.collectionInfoList = new ArrayList<>();
        }

        this.collectionInfoList.addAll(set.getCollectionInfoList());

    }


    @Override
    public MyCollectionSet analyse(Object... params)
            throws JSONException {

        super.analyse(params);

        JSONObject parser = new JSONObject((String) params[0]);
        // getJSONArray throws JSONException when "posts" is missing or not an array, so such a
        // response aborts analyse().
        JSONArray data = parser.getJSONArray("posts");

        // A new list on every call drops entries from earlier parses or addAll() calls.
        collectionInfoList = new ArrayList<MyCollectionInfo>();

        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject job = data.getJSONObject(i);

            MyCollectionInfo info = new MyCollectionInfo();
            // isNull is true for both a missing key and a JSON null, so either case gives the
            // default.
            info.setForumnId(job.isNull(JSON_TAG_FORUMN_ID) ==
                    true ? 0 : job.getInt(JSON_TAG_FORUMN_ID));

            info.setForumName(job.isNull(JSON_TAG_FORUMN_NAME) ==
                    true ? "" : job.getString(JSON_TAG_FORUMN_NAME));

            info.setPostId(job.isNull(JSON_TAG_POST_ID) ==
                    true ? 0 : job.getLong(JSON_TAG_POST_ID));

            info.setAuthor(job.isNull(JSON_TAG_AUTHOR) ==
                    true ? "" : job.getString(JSON_TAG_AUTHOR));

            info.setPostTitle(job.isNull(JSON_TAG_TITLE) ==
                    true ? "" : job.getString(JSON_TAG_TITLE));

            info.setHeadIcon(job.isNull(JSON_TAG_HEAD_ICON) ==
                    true ? "" : job.getString(JSON_TAG_HEAD_ICON));

            info.setWapLink(job.isNull(JSON_TAG_WAP_LINK) ==
                    true ? "" : job.getString(JSON_TAG_WAP_LINK));

            info.setWebLink(job.isNull(JSON_TAG_WEB_LINK) ==
                    true ? "" : job.getString(JSON_TAG_WEB_LINK));

            // postType and hasImage default to 100 when absent, not to 0.
            info.setPostType(job.isNull(JSON_TAG_POST_TYPE) ==
                    true ? 100 : job.getInt(JSON_TAG_POST_TYPE));

            info.setHasImage(job.isNull(JSON_TAG_HAS_IMAGE) ==
                    true ? 100 : job.getInt(JSON_TAG_HAS_IMAGE));

            info.setPageNum(job.isNull(JSON_TAG_PAGE_NUM) ==
                    true ? 0 : job.getInt(JSON_TAG_PAGE_NUM));

            // getString is used with no isNull guard, so a missing "createDate" throws
            // JSONException.
            String createDate = job.getString(JSON_TAG_CREATE_DATE);
            String resultDate = "";

            if(createDate != null && !"".equals(createDate)){

                SimpleDateFormat sdf = new SimpleDateFormat(
                        CommonUtils.getDateReg(3));
                // The value is read as seconds and scaled to milliseconds for SimpleDateFormat.
                // For example, "1430000000" becomes 1430000000000 ms. Non-numeric text throws
                // NumberFormatException.
                long result = Long.parseLong(createDate)*1000;
                // The pattern comes from CommonUtils.getDateReg(3), and a new formatter is built
                // for each entry.
                resultDate = sdf.format(result);

            }
            info.setCreateDate(resultDate);

            String replyNum = "";
            // A missing or null "replyNum" becomes "0". Otherwise the value is taken as a string,
            // so a number or numeric text both parse.
            if(job.isNull(JSON_TAG_REPLY_NUM)){
                if(job.isNull(JSON_TAG_REPLY_NUM)){
                    replyNum = "0";
                } else {
                    replyNum = job.getString(JSON_TAG_REPLY_NUM);
                }
            } else {
                replyNum = job.getString(JSON_TAG_REPLY_NUM);
            }
            int replyNumInt = 0;

            // An empty string counts as 0 replies, and non-numeric text throws
            // NumberFormatException.
            if(replyNum != null && !"".equals(replyNum)){
                replyNumInt = Integer.parseInt(replyNum);
            }
            info.setReplyNum(replyNumInt);

            collectionInfoList.add(info);
        }

        return this;
    }

    public List<MyCollectionInfo> getCollectionInfoList() {
        return collectionInfoList;
    }

    public void setCollectionInfoList(List<MyCollectionInfo> collectionInfoList) {
        this.collectionInfoList = collectionInfoList;
    }

    /**
     * An inner, non-static class, so each entry needs an enclosing MyCollectionSet. analyse()
     * provides one.
     */
    public class MyCollectionInfo extends SimpleSubstance {
        private long postId;// 帖子ID
        private int forumnId;// 论坛ID
        private String forumName;// 论坛名称
        private String postTitle;// 帖子标题
        private String author;// 作者
        private String headIcon;// 头像
        /**
         * Holds text already formatted by analyse(), or "" when the source was empty.
         */
        private String createDate;// 发表时间
        private int replyNum;// 评论数
        private int pageNum;//页数

        public int getPostType() {
            return postType;
        }

        public void setPostType(int postType) {
            this.postType = postType;
        }

        /**
         * Set to 100 by analyse() when "postType" is absent.
         */
        private int postType;//帖子的类型

        /**
         * Filled from the "postLink_2_3" key, while webLink comes from "webLink".
         */
        private String wapLink;// 帖子链接
        private String webLink;

        public int getHasImage() {
            return hasImage;
        }

        public void setHasImage(int hasImage) {
            this.hasImage= hasImage;
        }

        /**
         * Set to 100 by analyse() when "hasImage" is absent.
         */
        private int hasImage;//是否有图片

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {

            this.createDate = createDate;
        }

        public int getForumnId() {
            return forumnId;
        }

        public void setForumnId(int forumnId) {
            this.forumnId = forumnId;
        }

        public String getForumName() {
            return forumName;
        }

        public void setForumName(String forumName) {
            this.forumName = forumName;
        }

        //获取页数
        public int getPageNum(){
            return pageNum;
        }
        //设置页数
        public void setPageNum(int pageNum){
            this.pageNum = pageNum;
        }

        public long getPostId() {
            return postId;
        }

        public void setPostId(long postId) {
            this.postId = postId;
        }

        public String getWapLink() {
            return wapLink;
        }

        public void setWapLink(String wapLink) {
            this.wapLink = wapLink;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public void setPostTitle(String postTitle) {
            this.postTitle = postTitle;
        }

        public String getWebLink() {
            return webLink;
        }

        public void setWebLink(String webLink) {
            this.webLink = webLink;
        }

        public String getHeadIcon() {

            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }
    }
}
