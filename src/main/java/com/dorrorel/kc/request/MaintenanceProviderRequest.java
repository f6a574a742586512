/*
 * Volley request that parses the response body into a MaintenanceProviderSet. An empty body, a
 * decoding error or a JSON error becomes a VolleyError delivered to the error listener.
 */
package com.dorrorel.kc.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrorel.kc.bean.MaintenanceProviderSet;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 获取维修服务提供商的请求
 *
 */
public class MaintenanceProviderRequest extends BaseRequest<MaintenanceProviderSet> {

    public static final String KEY_CITY_ID = "cityId";
    public static final String KEY_SERIES_ID = "seriesId";

    public MaintenanceProviderRequest(String url, Response.Listener<MaintenanceProviderSet> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<MaintenanceProviderSet> parseNetworkResponse(NetworkResponse response) {

        VolleyError error = null;

        try {
            String data = getJson(response);

            // A null or empty body is not parsed; it becomes the "data is empty!" error instead.
            if (!TextUtils.isEmpty(data)) {
                MaintenanceProviderSet dealers = new MaintenanceProviderSet().analyse(data);
                // Unlike the city lookup in LocationHolder, which passes null, the result is
                // cached under the request's own cache entry.
                return Response.success(dealers, getCacheEntry());
            }

            error = new VolleyError("data is empty!");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            error = new VolleyError(e);
        } catch (JSONException e) {
            e.printStackTrace();

            error = new VolleyError(e);
        }

        return Response.error(error);
    }
}
