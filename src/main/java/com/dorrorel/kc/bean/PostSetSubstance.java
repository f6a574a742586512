/*
 * Holds a page of posts parsed from a JSON response, plus a flag saying whether the server marked
 * it as the last page. analyse reads the "postsLast" flag and the "posts" array, turns each
 * element into a PostSubstance and appends it through add, so repeated calls build up the same
 * list. addAll merges a later page into this one and takes over that page's last-page flag. The
 * list is created lazily and stays null until the first non-null post arrives.
 */
package com.dorrorel.kc.bean;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.ListMethods;
import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSetSubstance extends SimpleSubstance implements ListMethods<PostSubstance, PostSetSubstance> {
  public static final String TAG_POSTS = "posts";

  private static final String TAG_FINAL = "postsLast";
  public static final String TAG_EMPTY_ARRAY = "[]";
  private ArrayList<PostSubstance> postSubstances;

  public ArrayList<PostSubstance> getPostSubstances() {
    return postSubstances;
  }

  public void setPostSubstances(ArrayList<PostSubstance> postSubstances) {
    this.postSubstances = postSubstances;
  }

  private static final int STATUS_FINAL = 1;
  private boolean isFinal;

  public void setFinal(boolean aFinal) {
    isFinal = aFinal;
  }

  public boolean isFinal() {
    return isFinal;
  }

  @Override
  public void add(PostSubstance postSubstance) {
    // Null posts are dropped, so size counts only real entries.
    if (postSubstance != null) {
      if (postSubstances == null) {
        postSubstances = new ArrayList<>();
      }
      postSubstances.add(postSubstance);
    }
  }

  @Override
  public void add(int index, PostSubstance substance) {
    if (substance != null) {
      if (postSubstances == null) {
        postSubstances = new ArrayList<>();
      }
      postSubstances.add(index, substance);
    }
  }

  @Override
  public void addAll(PostSetSubstance postSetSubstance) {
    if (postSetSubstance != null) {
      if (postSubstances == null) {
        postSubstances = new ArrayList<>();
      }

      if (postSetSubstance.getPostSubstances() != null) {
        postSubstances.addAll(postSetSubstance.getPostSubstances());
      }

      // The flag is copied even when the other set has no posts, so merging an empty final page
      // still marks this set as finished.
      isFinal = postSetSubstance.isFinal;
    }
  }

  @Override
  public PostSubstance get(int index) {
    // Indexes past the end yield null instead of throwing; with 3 posts, index 3 fails 3 <= 2 and
    // returns null.
    return postSubstances != null && index <= size() - 1 ? postSubstances.get(index) : null;
  }

  @Override
  public boolean remove(PostSubstance postSubstance) {
    return null != postSubstances && postSubstances.remove(postSubstance);
  }

  @Override
  public PostSubstance remove(int index) {
    return null != postSubstances && index <= size() - 1 ? postSubstances.remove(index) : null;
  }

  @Override
  public void clear() {
    if (postSubstances != null) {
      postSubstances.clear();
      // isFinal is reset together with the list; when no list exists yet, nothing changes.
      isFinal = false;
    }
  }

  @Override
  public int size() {
    return postSubstances == null ? 0 : postSubstances.size();
  }

  @Override
  public boolean contains(PostSubstance postSubstance) {
    boolean contains = false;
    if (null != postSubstances && postSubstances.size() != 0) {
      for (PostSubstance post : postSubstances) {
        // Posts match by id, not by reference, so two separately parsed copies of one post count
        // as contained.
        if (post.getId() == postSubstance.getId()) {
          contains = true;
          break;
        }
      }
    }

    return contains;
  }

  @Override
  public PostSetSubstance analyse(Object... objects) throws JSONException {
    String jsonString = (String) objects[0];
    if (!TextUtils.isEmpty(jsonString)) {
      JSONObject jsonObject = new JSONObject(jsonString);
      // A missing or null "postsLast" becomes -1, and only the value 1 sets isFinal; 0 and -1 both
      // give false.
      int finalStatus = jsonObject.isNull(TAG_FINAL) ? -1 : jsonObject.getInt(TAG_FINAL);
      setFinal(finalStatus == STATUS_FINAL);
      JSONArray array = jsonObject.isNull(TAG_POSTS) ? null : jsonObject.getJSONArray(TAG_POSTS);
      // The array check sits in the loop condition, so a missing "posts" key adds nothing, and
      // parsed posts are appended to any already held instead of replacing them.
      for (int i = 0; array != null && i < array.length(); i++) {
        JSONObject post = array.getJSONObject(i);
        PostSubstance postSubstance = new PostSubstance().analyse(post);
        add(postSubstance);
      }
    }

    return this;
  }

}
