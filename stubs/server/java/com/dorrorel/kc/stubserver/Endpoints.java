package com.dorrorel.kc.stubserver;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * One implementation per part of the API (CoreApi, CarportApi, ProductsApi, CommunityApi,
 * AccountApi). Each has a public no-argument constructor and registers its routes with
 * {@link ApiServer#get}, {@link ApiServer#post} (and {@link ApiServer#httpsHost} for hosts the
 * app calls over HTTPS). {@link ApiServer} finds the parts by class name, see
 * {@link ApiServer#PARTS}.
 */
public interface Endpoints {

    void register(ApiServer server);
}
