package com.dorrorel.kc.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * What a handler answers: status, content type, body and extra headers.
 */
public final class ApiResponse {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    private ApiResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * A JSON answer from plain Java values (Map, List, String, Number, Boolean, null); see {@link Json}.
     */
    public static ApiResponse json(Object value) {
        return jsonText(Json.write(value));
    }

    /**
     * A JSON answer from text already written as JSON.
     */
    public static ApiResponse jsonText(String json) {
        return new ApiResponse(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A plain-text answer (UTF-8).
     */
    public static ApiResponse text(String text) {
        return new ApiResponse(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static ApiResponse bytes(String contentType, byte[] body) {
        return new ApiResponse(200, contentType, body);
    }

    /**
     * A small PNG made in code; the colour follows the seed text (e.g. the path), so different
     * images look different.
     */
    public static ApiResponse image(String seed) {
        return new ApiResponse(200, "image/png", PlaceholderImage.png(seed));
    }

    public static ApiResponse status(int status, String text) {
        return new ApiResponse(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static ApiResponse notFound() {
        return status(404, "Not Found");
    }

    /**
     * Adds a response header, e.g. {@code Set-Cookie}.
     */
    public ApiResponse header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
