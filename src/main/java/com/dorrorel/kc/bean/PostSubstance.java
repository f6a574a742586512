/*
 * Turns one post's JSON, given either as a JSONObject or as raw text, into this object's fields,
 * with defaults for missing keys. analyse picks the path by the argument's runtime type, and the
 * string path parses the text and then reuses the object path, so both follow one set of field
 * rules. Missing numbers become -1, missing strings become empty, and the reply time is stored as
 * preformatted text.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSubstance extends SimpleSubstance {
  public static final String TAG_ID = "tId"; // 帖子id
  public static final String TAG_NAME = "author"; // 发帖人
  public static final String TAG_TITLE = "title"; // 帖子标题
  public static final String TAG_LINK = "postLink"; // 帖子链接
  public static final String TAG_REPLY_NUM = "replyNum"; // 回复数量
  public static final String TAG_HAS_IMAGE = "hasImage"; // 带有图片
  public static final String TAG_RELAY_DATE = "relayDate"; // 回复时间（时间戳，秒）
  public static final String TAG_DATE_FORMAT = "yyyy-MM-dd HH:mm"; // 回复时间格式

  private String title;
  private String date;
  private String link;
  private int replyNum;
  public static final int INT_IMAGE_EXISTS = 1;
  private boolean isImageExists;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public int getReplyNum() {
    return replyNum;
  }

  public void setReplyNum(int replyNum) {
    this.replyNum = replyNum;
  }

  public boolean isImageExists() {
    return isImageExists;
  }

  public void setImageExists(boolean imageExists) {
    isImageExists = imageExists;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  @Override
  public PostSubstance analyse(Object... objects) throws JSONException {
    PostSubstance postSubstance;
    Object object = objects[0];
    // Anything that is not a JSONObject is cast to String, so an argument of another type throws
    // ClassCastException.
    if (object instanceof JSONObject) {
      postSubstance = analyseObject((JSONObject) object);
    } else {
      postSubstance = analyseJson((String) object);
    }

    return postSubstance;
  }

  private PostSubstance analyseObject(JSONObject jsonObject) throws JSONException {
    // Fields are written onto this instance, which is then returned, so analyse fills the receiver
    // instead of creating a new object.
    setId(jsonObject.isNull(TAG_ID) ? -1 : jsonObject.getLong(TAG_ID));
    setTitle(jsonObject.isNull(TAG_TITLE) ? "" : jsonObject.getString(TAG_TITLE));
    setName(jsonObject.isNull(TAG_NAME) ? "" : jsonObject.getString(TAG_NAME));
    setLink(jsonObject.isNull(TAG_LINK) ? "" : jsonObject.getString(TAG_LINK));
    setReplyNum(jsonObject.isNull(TAG_REPLY_NUM) ? -1 : jsonObject.getInt(TAG_REPLY_NUM));
    int imageStatus = jsonObject.isNull(TAG_HAS_IMAGE) ? -1 : jsonObject.getInt(TAG_HAS_IMAGE);
    // Only the value 1 means the post has an image; 0, other numbers and a missing key all give
    // false.
    if (imageStatus == INT_IMAGE_EXISTS) {
      setImageExists(true);
    } else {
      setImageExists(false);
    }
    long relayDateLong = jsonObject.isNull(TAG_RELAY_DATE) ? -1 : jsonObject.getLong(TAG_RELAY_DATE);
    // The server sends seconds and SimpleDateFormat wants milliseconds, e.g. 1000 becomes 1000000.
    // A missing date is not formatted and becomes an empty string.
    relayDateLong = relayDateLong * 1000;
    // SimpleDateFormat built from only a pattern uses the device's default time zone and locale,
    // so the same timestamp can read differently on different devices.
    String date = jsonObject.isNull(TAG_RELAY_DATE) ? ""
        : new SimpleDateFormat(TAG_DATE_FORMAT).format(relayDateLong);
    setDate(date);
    return this;
  }

  private PostSubstance analyseJson(String jsonString) throws JSONException {
    JSONObject jsonObject = new JSONObject(jsonString);
    return analyseObject(jsonObject);
  }

}
