/*
 * Builds the read-only view of one request that handlers use. The constructor copies the headers
 * into a case-insensitive map, then parses cookies, the query string and, depending on
 * Content-Type, either a urlencoded body or a multipart body. Multipart parts that have a filename
 * go to the files map, and the other parts join the parameters. Query parameters are added before
 * body parameters, so param(name) returns the query value when both carry one. All parsing happens
 * in the constructor; the public methods only read the results, and page() clamps offset and limit
 * to the list's size.
 */
package com.dorrorel.kc.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * One request as a handler sees it: method, host, path, headers, cookies, and the parameters of
 * the query string and of the body (application/x-www-form-urlencoded or multipart/form-data,
 * whose file parts are kept apart in {@link #files()}).
 */
public final class ApiRequest {

    /**
     * A file part of a multipart/form-data body.
     */
    public static final class FilePart {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        FilePart(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final String method;
    private final String scheme;
    private final String host;
    private final String path;
    private final String rawQuery;
    private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<FilePart>> files = new LinkedHashMap<String, List<FilePart>>();
    private final byte[] body;

    ApiRequest(String method, String scheme, String host, String path, String rawQuery,
               Map<String, List<String>> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.scheme = scheme;
        this.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        this.path = path == null || path.isEmpty() ? "/" : path;
        this.rawQuery = rawQuery;
        this.body = body == null ? new byte[0] : body;
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null) {
                    this.headers.put(e.getKey(), new ArrayList<String>(e.getValue()));
                }
            }
        }
        parseCookies();
        parseUrlEncoded(rawQuery);
        String type = header("Content-Type", "").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(this.body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(header("Content-Type", ""));
        }
    }

    /*---------------------------------------------------------------- access */

    /**
     * GET, POST, ... in upper case.
     */
    public String method() {
        return method;
    }

    /**
     * "http" or "https".
     */
    public String scheme() {
        return scheme;
    }

    /**
     * The host the app named, in lower case, without port.
     */
    public String host() {
        return host;
    }

    /**
     * The raw path, e.g. "/interface/kc/GetBrands.php".
     */
    public String path() {
        return path;
    }

    public String rawQuery() {
        return rawQuery;
    }

    /**
     * First value of a query or body parameter, or null.
     */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * First value of a parameter, or the fallback when it is absent or empty.
     */
    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        return (int) longParam(name, fallback);
    }

    public long longParam(String name, long fallback) {
        String value = param(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The page of the items asked for by the "offset" and "limit" parameters (from 0, and all
     * the rest, when absent or negative).
     */
    public <T> List<T> page(List<T> items) {
        return page(items, "offset", "limit");
    }

    /**
     * The page of the items asked for by the named offset and limit parameters.
     */
    public <T> List<T> page(List<T> items, String offsetName, String limitName) {
        int offset = Math.max(0, Math.min(items.size(), intParam(offsetName, 0)));
        int limit = intParam(limitName, -1);
        int end = limit < 0 ? items.size() : (int) Math.min(items.size(), (long) offset + limit);
        return new ArrayList<T>(items.subList(offset, end));
    }

    /**
     * All values of a parameter (empty list when absent).
     */
    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
    }

    public Map<String, List<String>> allParams() {
        return Collections.unmodifiableMap(params);
    }

    /**
     * The first file part with this name, or null.
     */
    public FilePart file(String name) {
        List<FilePart> parts = files.get(name);
        return parts == null || parts.isEmpty() ? null : parts.get(0);
    }

    /**
     * All file parts, by part name.
     */
    public Map<String, List<FilePart>> files() {
        return Collections.unmodifiableMap(files);
    }

    public String header(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String header(String name, String fallback) {
        String value = header(name);
        return value == null ? fallback : value;
    }

    /**
     * A cookie value from the Cookie header(s), or null.
     */
    public String cookie(String name) {
        return cookies.get(name);
    }

    public Map<String, String> cookies() {
        return Collections.unmodifiableMap(cookies);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery);
    }

    /*---------------------------------------------------------------- parsing */

    private void parseCookies() {
        List<String> values = headers.get("Cookie");
        if (values == null) {
            return;
        }
        for (String value : values) {
            for (String pair : value.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            addParam(name, value);
        }
    }

    private void addParam(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after the delimiter closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart = skipLineEnd(partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int partEnd = next;
            // the line end before the delimiter belongs to the delimiter
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            readPart(partStart, partEnd);
            start = next;
        }
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private void readPart(int from, int to) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        int dataStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > to) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), from);
            dataStart = headerEnd + 2;
        }
        if (headerEnd < 0 || headerEnd > to) {
            return;
        }
        String head = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : head.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = dispositionValue(value, "name");
                fileName = dispositionValue(value, "filename");
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, to - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            List<FilePart> parts = files.get(name);
            if (parts == null) {
                parts = new ArrayList<FilePart>();
                files.put(name, parts);
            }
            parts.add(new FilePart(name, fileName, type == null ? "application/octet-stream" : type, data));
        } else {
            addParam(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String dispositionValue(String disposition, String key) {
        for (String piece : disposition.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = piece.substring(eq + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
