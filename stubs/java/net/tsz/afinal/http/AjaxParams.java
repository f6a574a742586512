// Stand-in for afinal's AjaxParams, which no registry serves (it does the real work).
package net.tsz.afinal.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for afinal's AjaxParams, which no registry serves: the request parameters for
 * FinalHttp. Strings go in the query string (GET) or a form-urlencoded body (POST); a File makes
 * the POST a multipart/form-data upload. A null key or value is skipped.
 */
public class AjaxParams {

    private final Map<String, String> mUrlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            mUrlParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            mFileParams.put(key, file);
        }
    }

    public Map<String, String> getUrlParams() {
        return mUrlParams;
    }

    public Map<String, File> getFileParams() {
        return mFileParams;
    }

    public boolean hasFiles() {
        return !mFileParams.isEmpty();
    }

    /**
     * The string parameters URL-encoded in the given charset, as "a=1&b=2".
     */
    public String getParamString(String charset) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), charset))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getParamString("UTF-8");
    }
}
