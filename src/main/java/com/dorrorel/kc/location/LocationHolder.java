/*
 * Runs one location lookup and turns the fix into city information. start asks the AMap proxy for
 * updates and arms a timeout; onLocationChanged sends the first fix as a Volley request and stops
 * updates; onResponse or onErrorResponse reports the outcome. Progress (START, FAILED, SUCCESS) is
 * posted on the EventBus given to setListener, always through the same EventHolder tagged with
 * TAG. The resolved city and success flag are static, so all instances share them until destroy
 * clears them. Parsing the reply also fills the province id and name from the bundled cities
 * asset, which is cached in a static list.
 */
package com.dorrorel.kc.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrorel.kc.RequestManager;
import com.dorrorel.kc.bean.ApiBean;
import com.dorrorel.kc.bean.AreaInfo;
import com.dorrorel.kc.bean.CityInfo;
import com.dorrorel.kc.bean.EventHolder;
import com.dorrorel.kc.request.BaseRequest;
import com.dorrorel.kc.utils.LocationUtils;
import com.dorrorel.kc.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位
 *
 */
public class LocationHolder implements AMapLocationListener, Runnable, Response.Listener<CityInfo>, Response.ErrorListener {
    public static final String TAG = "LocationHolder";

    /**
     * Static, so it reflects the last lookup made by any instance; only onResponse sets it and
     * only destroy resets it.
     */
    public static boolean isSucceed = false;
    public static CityInfo city;

    /**
     * Used twice, in milliseconds: as the delay before run reports a timeout, and as the Volley
     * socket timeout in executeRequest.
     */
    public static final int REQUEST_TIME_FAILED = 15 * 1000;
    /**
     * Passed as the minimum time between updates, in milliseconds.
     */
    public static final int REQUEST_TIME_DELAY = 5 * 1000;

    /**
     * Passed as the minimum distance argument of requestLocationUpdates.
     */
    public static final int PRECISION = 10;

    /**
     * Filled once, on the first successful reply, and kept for the life of the process; destroy
     * does not clear it.
     */
    private static List<AreaInfo> mAreas;

    private final Handler mHandler = new Handler();
    /**
     * One object is reused for every post, so each post overwrites progress (and data on success)
     * of the object sent earlier.
     */
    private final EventHolder mEventHolder = new EventHolder();

    private AMapLocation mLocation;
    private LocationManagerProxy mLocManager;

    private EventBus mEventBus;
    private Context mContext;

    public LocationHolder(Context context) {
        this.mContext = context;
        this.mEventHolder.tag = TAG;
    }

    /**
     * START is posted before the connectivity check, so a subscriber always sees START followed by
     * either SUCCESS or FAILED. With a connection, this object is scheduled as the timeout
     * runnable; without one, a null fix is delivered after 2 seconds, which posts FAILED through
     * onLocationChanged.
     */
    public void start() {
        if (mEventBus != null) {
            mEventHolder.progress = EventHolder.Progress.START;
            mEventBus.post(mEventHolder);
        }

        if (NetUtils.checkConnection()) {
            mLocManager = LocationManagerProxy.getInstance(mContext);
            mLocManager.setGpsEnable(LocationUtils.isGpsEnabled(mContext));
            mLocManager.requestLocationUpdates("lbs", REQUEST_TIME_DELAY, PRECISION, this);
            mHandler.postDelayed(this, REQUEST_TIME_FAILED);
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLocationChanged((AMapLocation) null);
                    mHandler.removeCallbacks(this);
                }

            }, 2000L);
        }
    }

    /**
     * Safe to call repeatedly: the null check skips the proxy when it is already released, and
     * removing the timeout callback has no effect if none is pending.
     */
    public void stop() {
        if (mLocManager != null) {
            mLocManager.removeUpdates(this);
            mLocManager.destory();
        }

        mLocManager = null;
        mHandler.removeCallbacks(this);
    }

    /**
     * Also cancels the city request, which executeRequest tags with this object, and clears the
     * shared static result so isSucceed returns false again.
     */
    public void destroy() {
        stop();

        cancelAllRequests(this);

        isSucceed = false;
        mLocation = null;
        city = null;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            mLocation = aMapLocation;

            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();

            String url = String.format(ApiBean.GET_CITY_INFO_URL, String.valueOf(aMapLocation.getLatitude()), String.valueOf(aMapLocation.getLongitude()));

            LocationRequest request = new LocationRequest(url, this, this);

            CityInfo cityInfo = new CityInfo();
            cityInfo.setLatitude(String.valueOf(geoLat));
            cityInfo.setLongitude(String.valueOf(geoLng));

            request.setData(cityInfo);

            executeRequest(request);
        } else {
            if (mEventBus != null) {
                mEventHolder.progress = EventHolder.Progress.FAILED;
                mEventBus.post(mEventHolder);
            }

            mHandler.removeCallbacks(this);
        }

        stop();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void run() {
        if (mEventBus != null) {
            mEventHolder.progress = EventHolder.Progress.FAILED;
            mEventBus.post(mEventHolder);
        }

        if (mLocation == null) {
            stop();
        }
    }

    public void setListener(EventBus eventBus) {
        mEventBus = eventBus;
    }

    /**
     * DefaultRetryPolicy(15000, 1, 1.0f) gives a 15 s timeout and one retry with the same timeout,
     * so at most two attempts. The tag is this object, which lets destroy cancel the request.
     */
    protected void executeRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_FAILED, 1, 1.0f));
        RequestManager.addRequest(request, this);
    }

    protected void cancelAllRequests(Object tag) {
        RequestManager.cancelAll(tag);
    }

    @Override
    public void onResponse(CityInfo response) {
        city = response;
        isSucceed = true;

        if (mEventBus != null) {
            mEventHolder.progress = EventHolder.Progress.SUCCESS;
            mEventHolder.data = response;
            mEventBus.post(mEventHolder);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mEventBus != null) {
            mEventHolder.progress = EventHolder.Progress.FAILED;
            mEventBus.post(mEventHolder);
        }
    }

    /**
     * On the first call, reads cities.txt fully in 1024-byte chunks, decodes it with the platform
     * default charset, and builds one AreaInfo per entry of the "area" array, each with its list
     * of cities. It then scans for the first city that equals the given one by CityInfo.equals and
     * copies that area's id and name into it; flag ends the outer loop after the first match. With
     * no match the CityInfo is left unchanged.
     */
    private void getAreaInfo(CityInfo cityInfo) throws IOException, JSONException {
        if (mAreas == null) {
            InputStream is = mContext.getAssets().open("cities.txt");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len;
            byte[] bytes = new byte[1024];

            while ((len = is.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }

            baos.close();
            is.close();

            String json = new String(baos.toByteArray());

            mAreas = new ArrayList<AreaInfo>();

            JSONObject areaObj = new JSONObject(json);
            JSONArray areaArray = areaObj.getJSONArray("area");

            for (int i = 0; i < areaArray.length(); i++) {
                JSONObject obj = areaArray.getJSONObject(i);
                AreaInfo area = new AreaInfo();

                area.setProId(obj.getInt("areaId"));
                area.setProName(obj.getString("name"));

                List<CityInfo> citys = new ArrayList<CityInfo>();

                JSONArray cityArray = obj.getJSONArray("cities");

                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObj = cityArray.getJSONObject(j);
                    CityInfo cityInfo2 = new CityInfo();
                    cityInfo2.setCityId(cityObj.getInt("cityId"));
                    cityInfo2.setCityName(cityObj.getString("cityName"));
                    citys.add(cityInfo2);
                }

                area.setCities(citys);
                mAreas.add(area);
            }
        }

        boolean flag = true;
        for (int i = 0; i < mAreas.size() && flag; i++) {
            AreaInfo area = mAreas.get(i);
            for (CityInfo cityInfo2 : area.getCities()) {
                if (cityInfo2.equals(cityInfo)) {
                    cityInfo.setProId(area.getProId());
                    cityInfo.setProName(area.getProName());
                    flag = false;
                    break;
                }
            }
        }
    }

    /**
     * Carries the coordinate-filled CityInfo from onLocationChanged into parsing, where analyse's
     * result replaces it.
     */
    private class LocationRequest extends BaseRequest<CityInfo> {
        private CityInfo mCityInfo;

        public LocationRequest(String url, Response.Listener<CityInfo> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        public void setData(CityInfo cityInfo) {
            this.mCityInfo = cityInfo;
        }

        @Override
        protected Response<CityInfo> parseNetworkResponse(NetworkResponse response) {

            VolleyError error;

            try {
                String data = getJson(response);

                mCityInfo = mCityInfo.analyse(data);

                getAreaInfo(mCityInfo);

                return Response.success(mCityInfo, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

                error = new VolleyError(e);
            } catch (JSONException e) {
                e.printStackTrace();

                error = new VolleyError(e);
            } catch (IOException e) {
                e.printStackTrace();

                error = new VolleyError(e);
            }

            return Response.error(error);
        }
    }

}
