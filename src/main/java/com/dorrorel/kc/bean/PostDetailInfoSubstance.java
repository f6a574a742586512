/*
 * Parses the JSON object for one post into flat fields: forum id and name, a title read from
 * "viewTitle", author, raw creation date, reply count, head icon, page and web link. It also reads
 * a favorite flag and passes an optional "pics" array to AtlasSubstance. Missing or null fields
 * fall back to 0 or "". Every field is rewritten on each analyse() call except atlasSubstance,
 * which changes only when "pics" is present.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailInfoSubstance extends SimpleSubstance {

    private static final String JSON_TAG_FORUM_ID = "forumID";
    private static final String JSON_TAG_FORUM_NAME = "forumName";
    private static final String JSON_TAG_VIEW_TITLE = "viewTitle";
    private static final String JSON_TAG_AUTHOR = "author";
    private static final String JSON_TAG_CREATE_DATE = "createDate";
    private static final String JSON_TAG_REPLY_NUM = "replyNum";
    private static final String JSON_TAG_HEAD_ICON = "headIcon";
    private static final String JSON_TAG_PICS = "pics";
    private static final String JSON_TAG_PAGE = "page";
    private static final String JSON_TAG_WEB_LINK = "webLink";
    private static final String JSON_TAG_FAVORITE = "favorites";

    private int forumId; // 品牌ID
    private String forumName; // 品牌名
    private String postTitle; // 视图标题
    private String author; // 作者
    /**
     * Kept exactly as the server sends it, not formatted.
     */
    private String createDate; // 创建时间
    private int replyNum; // 回复个数

    private String headIcon; // 作者头像
    /**
     * null until a response carrying "pics" is parsed.
     */
    private AtlasSubstance atlasSubstance;
    private int page; // 页数
    private String webLink; // 贴子链接

    /**
     * True only when "favorites" is the text "1", ignoring case.
     */
    private boolean isCollectted;

    @Override
    public PostDetailInfoSubstance analyse(Object... params)
            throws JSONException {

        // The first parameter must be the raw JSON string.
        JSONObject json = new JSONObject((String) params[0]);

        setForumId(json.isNull(JSON_TAG_FORUM_ID) ? 0 : json
                .getInt(JSON_TAG_FORUM_ID));

        setForumName(json.isNull(JSON_TAG_FORUM_NAME) ? "" : json
                .getString(JSON_TAG_FORUM_NAME));

        setPostTitle(json.isNull(JSON_TAG_VIEW_TITLE) ? "" : json
                .getString(JSON_TAG_VIEW_TITLE));

        setAuthor(json.isNull(JSON_TAG_AUTHOR) ? "" : json
                .getString(JSON_TAG_AUTHOR));

        setCreateDate(json.isNull(JSON_TAG_CREATE_DATE) ? "" : json
                .getString(JSON_TAG_CREATE_DATE));

        setReplyNum(json.isNull(JSON_TAG_REPLY_NUM) ? 0 : json
                .getInt(JSON_TAG_REPLY_NUM));

        setHeadIcon(json.isNull(JSON_TAG_HEAD_ICON) ? "" : json
                .getString(JSON_TAG_HEAD_ICON));

        setPage(json.isNull(JSON_TAG_PAGE) ? 0 : json.getInt(JSON_TAG_PAGE));

        setWebLink(json.isNull(JSON_TAG_WEB_LINK) ? "" : json
                .getString(JSON_TAG_WEB_LINK));

        // Passes the whole raw response to Logger.d under the "DEBUG" tag.
        Logger.d("DEBUG", "JSON：" + params[0]);


        // getString throws JSONException when "favorites" is absent, so the key has to be present
        // for the parse to continue.
        Logger.d("DEBUG", "是否收藏：" + json.getString(JSON_TAG_FAVORITE));

        // For example, "1" gives true, while "0", "" or a JSON null give false.
        if(!json.isNull(JSON_TAG_FAVORITE) && json.getString(JSON_TAG_FAVORITE).equalsIgnoreCase("1")) {
            setCollectted(true);
        } else {
            setCollectted(false);
        }

        // When "pics" is missing or null, any earlier atlasSubstance is kept. A non-array value
        // makes getJSONArray throw.
        if (!json.isNull(JSON_TAG_PICS)) {
            JSONArray picArray = json.getJSONArray(JSON_TAG_PICS);
            // The array is passed as the single parameter to AtlasSubstance.analyse.
            atlasSubstance = new AtlasSubstance().analyse(picArray);
        }

        return this;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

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

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public AtlasSubstance getAtlasSubstance() {
        return atlasSubstance;
    }

    public void setAtlasSubstance(AtlasSubstance atlasSubstance) {
        this.atlasSubstance = atlasSubstance;
    }

    public boolean isCollectted() {
        return isCollectted;
    }

    public void setCollectted(boolean isCollectted) {
        this.isCollectted = isCollectted;
    }
}
