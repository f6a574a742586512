/*
 * Reads one search result post from either a JSONObject or its JSON text, filling the inherited
 * id, title, author name, link, reply count, image flag and date plus its own introduction. The
 * text path parses into a JSONObject and then shares the same field mapping.
 */
package com.dorrorel.kc.bean;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchablePostSubstance extends PostSubstance {

    public static final String TAG_INTRODUCE = "intro";
    public static final String TAG_REPLY_NUM = "replayNum";
    /**
     * A SimpleDateFormat pattern, not a JSON key.
     */
    public static final String TAG_DATE_FORMAT = "yyyy-MM-dd";

    private String introduce;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    @Override
    public SearchablePostSubstance analyse(Object... args) throws JSONException {
        Object arg = args[0];
        // Any argument that is not a JSONObject is cast to String, so other types throw
        // ClassCastException.
        return arg instanceof JSONObject ? analyseObject((JSONObject) arg) : analyseJson((String) arg);
    }

    private SearchablePostSubstance analyseObject(JSONObject obj) throws JSONException {
        // A missing id or reply count becomes -1; missing text fields become empty strings.
        long id = obj.isNull("tId") ? -1 : obj.getLong("tId");
        setId(id);
        String title = obj.isNull("title") ? "" : obj.getString("title");
        setTitle(title);
        String name = obj.isNull("author") ? "" : obj.getString("author");
        setName(name);
        String link = obj.isNull("postLink") ? "" : obj.getString("postLink");
        setLink(link);
        int replyNum = obj.isNull(TAG_REPLY_NUM) ? -1 : obj.getInt(TAG_REPLY_NUM);
        setReplyNum(replyNum);
        String intro = obj.isNull(TAG_INTRODUCE) ? "" : obj.getString(TAG_INTRODUCE);
        setIntroduce(intro);
        // Only a value equal to the inherited INT_IMAGE_EXISTS sets the flag; an absent or any
        // other value clears it.
        int hasImage = obj.isNull("hasImage") ? -1 : obj.getInt("hasImage");
        if (hasImage == INT_IMAGE_EXISTS) {
            setImageExists(true);
        } else {
            setImageExists(false);
        }
        // The server sends the date in seconds.
        long pubDate = obj.isNull("relayDate") ? -1 : obj.getLong("relayDate");
        // A missing date is not formatted and becomes an empty string.
        pubDate *= 1000;
        // The formatter uses the default time zone and locale, so one timestamp can print as a
        // different day elsewhere; e.g. 86400 seconds becomes 86400000 ms, which prints as
        // "1970-01-02" in UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat(TAG_DATE_FORMAT);
        String date = obj.isNull("relayDate") ? "" : dateFormat.format(pubDate);
        setDate(date);
        return this;
    }

    private SearchablePostSubstance analyseJson(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        return analyseObject(object);
    }
}
