/*
 * Parses a CityInfo from the base task's JSON, then fills in its province id and name from a city
 * list bundled in the app's assets. The asset file is parsed into AreaInfo objects the first time
 * getAreaInfo runs on an instance and is kept in mAreas afterwards. Any IOException or
 * JSONException from either step makes doInBackground return false. onPostExecute then calls
 * failed(TAG) instead of complete.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.AreaInfo;
import com.dorrorel.kc.bean.CityInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityInfoTask extends BasicGetTask<String, Integer, Boolean, CityInfo> {

    public static final String TAG = GetCityInfoTask.class.getSimpleName();

    private CityInfo mCityInfo;
    /**
     * Null until the asset file has been loaded. Each AreaInfo carries its id, its name and the
     * cities under it.
     */
    private List<AreaInfo> mAreas;


    public GetCityInfoTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... s) {
        try {
            mCityInfo = new CityInfo().analyse(getJson());
            getAreaInfo(mCityInfo);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "---onPostExecute");
        super.onPostExecute(result);
        if(result){
            complete(mCityInfo);
        }else {
            failed(TAG);
        }
    }


    /**
     * Looks the parsed city up among the bundled areas and copies the matching area's id and name
     * onto it as province id and name. Matching uses CityInfo.equals, and a city with no match
     * keeps its fields unchanged.
     */
    private void getAreaInfo(CityInfo info) throws IOException, JSONException {
        if(mAreas == null) {
            InputStream is =KCApplication.getContext().getAssets().open("cities.txt");
            int length = -1;
            // The asset is copied into memory 1024 bytes at a time, then decoded with the platform
            // default charset.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while((length = is.read(buffer))!=-1){
                out.write(buffer, 0, length);
            }
            out.close();
            is.close();
            String result = new String(out.toByteArray());
            mAreas = new ArrayList<AreaInfo>();
            JSONObject jsonObject = new JSONObject(result);
            // The expected shape is an object with an area array. Each item has areaId, name and a
            // cities array of cityId and cityName entries. A missing key throws JSONException.
            JSONArray array = jsonObject.getJSONArray("area");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subObject = array.getJSONObject(i);
                AreaInfo area = new AreaInfo();
                area.setProId(subObject.getInt("areaId"));
                area.setProName(subObject.getString("name"));
                List<CityInfo> citys = new ArrayList<CityInfo>();
                JSONArray jsonAry = subObject.getJSONArray("cities");
                for (int j = 0; j < jsonAry.length(); j++) {
                    JSONObject json = jsonAry.getJSONObject(j);
                    CityInfo city = new CityInfo();
                    city.setCityId(json.getInt("cityId"));
                    city.setCityName(json.getString("cityName"));
                    citys.add(city);
                }

                area.setCities(citys);
                mAreas.add(area);
            }
        }

        // flag stops the outer loop and break stops the inner one, so only the first matching area
        // is applied; a city found in the second area leaves the third area onward unchecked.
        boolean flag = true;
        for (int i = 0; i < mAreas.size() && flag; i++) {
            AreaInfo area = mAreas.get(i);
            for (CityInfo cityInfo : area.getCities()) {
                if(cityInfo.equals(info)){
                    info.setProId(area.getProId());
                    info.setProName(area.getProName());
                    flag = false;
                    break;
                }
            }
        }

    }

}
