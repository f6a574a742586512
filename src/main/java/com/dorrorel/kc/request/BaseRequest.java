package com.dorrorel.kc.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the app's Volley GET requests. Query parameters added with withParam are appended to
 * the url; subclasses parse the body, which getJson decodes.
 */
public abstract class BaseRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public BaseRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    /**
     * Adds a query parameter; returns this request, so calls can be chained.
     */
    public BaseRequest<T> withParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * The url with the query parameters appended (UTF-8 encoded). Volley builds the cache key from
     * it too.
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (mParams.isEmpty()) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? '&' : '?');
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (!first) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                first = false;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    /**
     * The body decoded with the charset of the response headers (UTF-8 if none is given).
     */
    protected String getJson(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
