package com.dorrorel.kc.stubserver;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * Answers one route: computes the response from the stored data and the request.
 */
public interface ApiHandler {

    ApiResponse handle(ApiRequest request) throws Exception;
}
