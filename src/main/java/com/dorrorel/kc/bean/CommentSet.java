/*
 * Parses a JSON string into a comment count and a list of comment entries, then orders the entries
 * by their time text. analyse builds each CommentInfo straight from the array objects and fills in
 * defaults for missing fields. add appends single comments later and caps the list size.
 * CommentInfo is an inner, non-static class, so each entry belongs to an enclosing CommentSet.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentSet extends SimpleSubstance {
    /**
     * Read from comNum and independent of commentInfos, so it may differ from the list size.
     */
    private int mCommentNum;

    private LinkedList<CommentInfo> commentInfos;

    public void add(CommentInfo commentInfo) {
        if (commentInfos == null) {
            commentInfos = new LinkedList<CommentInfo>();
        }
        // keep at most 5 comments, dropping the oldest
        if (commentInfos.size() == 5) {
            commentInfos.removeFirst();
        }
        // add does not call sort, so an appended comment stays at the end whatever its time.
        commentInfos.add(commentInfo);
    }

    public class CommentInfo extends SimpleSubstance{
        private int mUId;
        private String mUName;
        private String mCommentTime;
        private String mCommentContent;
        private String mUIcon;

        public int getmUId() {
            return mUId;
        }

        public void setmUId(int mUId) {
            this.mUId = mUId;
        }

        public String getmUName() {
            return mUName;
        }

        public void setmUName(String mUName) {
            this.mUName = mUName;
        }

        public String getmCommentTime() {
            return mCommentTime;
        }

        public void setmCommentTime(String mCommentTime) {
            this.mCommentTime = mCommentTime;
        }

        public String getmCommentContent() {
            return mCommentContent;
        }

        public void setmCommentContent(String mCommentContent) {
            this.mCommentContent = mCommentContent;
        }

        public String getmUIcon() {
            return mUIcon;
        }

        public void setmUIcon(String mUIcon) {
            this.mUIcon = mUIcon;
        }
    }

    private static final String JSON_COMMENT_NUM = "comNum";

    private static final String JSON_COMMENT_LIST = "comList";

    private static final String JSON_UID = "uId";

    private static final String JSON_UNAME = "uName";

    private static final String JSON_COMMENT_TIME = "comTime";

    private static final String JSON_COMMENT_CONTENT = "comContent";

    private static final String JSON_UICON = "uIcon";
    @Override
    public CommentSet analyse(Object... params) throws JSONException{
        // params[0] must be the raw JSON text; it is parsed here, so malformed text throws
        // JSONException.
        JSONObject root = new JSONObject((String) params[0]);

        // A missing count and the value -1 both become 0; any other number, such as 12, is kept.
        setmCommentNum((root.isNull(JSON_COMMENT_NUM) || (root.getInt(JSON_COMMENT_NUM) == -1)) ? 0 : root.getInt(JSON_COMMENT_NUM));
        // With no comment list, the earlier commentInfos stays as it was and no sort runs.
        if(root.isNull(JSON_COMMENT_LIST)) return this;
        JSONArray cmtList = root.getJSONArray(JSON_COMMENT_LIST);
        // A fresh list replaces any earlier one, and analyse does not apply the five-entry cap
        // that add uses.
        commentInfos = new LinkedList<CommentInfo>();
        for (int i = 0; null != cmtList && i < cmtList.length(); i++) {
            JSONObject data = cmtList.getJSONObject(i);
            CommentInfo commentInfo = new CommentInfo();
            // Missing fields default to -1 for the user id and to empty strings for text, so
            // parsed entries always have a non-null time for sort.
            commentInfo.setmUId(data.isNull(JSON_UID) ? -1 : data.getInt(JSON_UID));
            commentInfo.setmUName(data.isNull(JSON_UNAME) ? "" : data.getString(JSON_UNAME));
            commentInfo.setmCommentTime(data.isNull(JSON_COMMENT_TIME) ? "" : data.getString(JSON_COMMENT_TIME));
            commentInfo.setmCommentContent(data.isNull(JSON_COMMENT_CONTENT) ? "" : data.getString(JSON_COMMENT_CONTENT));
            commentInfo.setmUIcon(data.isNull(JSON_UICON) ? "" : data.getString(JSON_UICON));
            commentInfos.add(commentInfo);
        }
        sort();
        return  this;
    }

    public int getmCommentNum() {
        return mCommentNum;
    }

    public void setmCommentNum(int mCommentNum) {
        this.mCommentNum = mCommentNum;
    }

    public LinkedList<CommentInfo> getCommentInfos() {
        return commentInfos;
    }

    public void setCommentInfos(LinkedList<CommentInfo> commentInfos) {
        this.commentInfos = commentInfos;
    }

    public void sort() {
        Collections.sort(commentInfos, new Comparator<CommentInfo>() {
            @Override
            public int compare(CommentInfo lhs, CommentInfo rhs) {
                // Times are compared as plain strings in ascending order, so "09:05" sorts before
                // "10:00" but "9:05" sorts after it; the order is chronological only when all
                // times share one fixed-width format.
                return lhs.getmCommentTime().compareTo(rhs.getmCommentTime());
            }
        });
    }

}
