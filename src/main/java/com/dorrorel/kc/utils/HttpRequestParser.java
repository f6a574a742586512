package com.dorrorel.kc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析链接中的请求参数
 * Splits the query string of a URL (the part after '?') into name/value pairs.
 */
public class HttpRequestParser {

    /**
     * Parses the query of the given URL. For "http://host/a.php?tid=5&p=2" the request gives
     * tid=5 and p=2. A URL without '?' gives a request with no parameters.
     */
    public static Request parse(String url) {
        Request request = new Request();
        int start = url.indexOf('?');
        if (start == -1) {
            return request;
        }
        String query = url.substring(start + 1);
        int end = query.indexOf('#');
        if (end != -1) {
            query = query.substring(0, end);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = index == -1 ? pair : pair.substring(0, index);
            String value = index == -1 ? "" : pair.substring(index + 1);
            name = decode(name);
            // The first value of a repeated name is kept.
            if (!request.mParameters.containsKey(name)) {
                request.mParameters.put(name, decode(value));
            }
        }
        return request;
    }

    private static String decode(String str) {
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * The parameters of one parsed URL.
     */
    public static class Request {
        private final Map<String, String> mParameters = new HashMap<String, String>();

        /**
         * Returns the decoded value of the named parameter, or "" when the URL does not have it.
         */
        public String getParameter(String name) {
            String value = mParameters.get(name);
            return value == null ? "" : value;
        }
    }
}
