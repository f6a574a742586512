/*
 * Single shared object that runs province, city and area lookups through AreaDbController on a
 * Handler and passes each result to one QueryCallBack. Each startQuery call posts a message;
 * handleMessage then queries the database and calls the matching callback method. The Handler is
 * created in the constructor with no explicit Looper, so it binds to the Looper of the thread that
 * first calls getInstance, and every query runs on that thread.
 */
package com.dorrorel.kc.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorrorel.kc.bean.AreaSetSubstance;
import com.dorrorel.kc.bean.CitySetSubstance;
import com.dorrorel.kc.bean.ProvinceSetSubstance;
import com.dorrorel.kc.db.dao.impl.AreaDbController;

public class AreaQueryController {

	/**
	 * Static, but set by the private constructor, which Holder runs once.
	 */
	private static QueryHandler mQueryHandler;

	private AreaQueryController() {
		super();
		mQueryHandler = new QueryHandler();
	}

	public static AreaQueryController getInstance() {
		return Holder.INSTANCE;
	}

	private static class Holder {
		public static final AreaQueryController INSTANCE = new AreaQueryController();
	}

	public void startQueryProvinces(ProvinceSetSubstance substance) {
		mQueryHandler.startQueryProvinces(substance);
	}

	public void startQueryCities(CitySetSubstance substance, long proId) {
		mQueryHandler.startQueryCities(substance, proId);
	}
	
	public void startQueryAreas(AreaSetSubstance substance, long cityId) {
		mQueryHandler.startQueryAreas(substance, cityId);
	}

	public AreaQueryController setCallBack(QueryCallBack callBack) {
		mQueryHandler.setCallBack(callBack);
		return this;
	}

	/**
	 * Message codes 1, 2 and 3 select the province, city or area query.
	 */
	private class QueryHandler extends Handler {

		public static final int QUERY_PROVINCES_START = 1;
		public static final int QUERY_CITY_START = QUERY_PROVINCES_START + 1;
		public static final int QUERY_AREA_START = QUERY_CITY_START + 1;

		private QueryCallBack mCallBack;
		private AreaDbController mController = new AreaDbController();

		@Override
		public void handleMessage(Message msg) {

			// Any other what value is ignored.
			switch (msg.what) {
			case QUERY_PROVINCES_START:
				ProvinceSetSubstance provinceSetSubstance = (ProvinceSetSubstance) msg.obj;
				// The returned set replaces the local reference before it goes to the callback;
				// with no callback registered the query still runs and the result is discarded.
				provinceSetSubstance = mController.queryAllProvinces(provinceSetSubstance);
				if (mCallBack != null) {
					mCallBack.onProvincesQueryEnd(provinceSetSubstance);
				}
				break;

			case QUERY_CITY_START:
				CitySetSubstance citySetSubstance = (CitySetSubstance) msg.obj;
				// The parent id travels in the Bundle under "_id"; if there is no data it falls
				// back to 0.
				long proId = 0;
				Bundle data = msg.getData();
				if (data != null) {
					proId = data.getLong("_id");
				}
				citySetSubstance = mController.queryCities(citySetSubstance,proId);
				if (mCallBack != null) {
					mCallBack.onCitiesQueryEnd(citySetSubstance);
				}
				break;
			case QUERY_AREA_START:
				AreaSetSubstance areaSetSubstance = (AreaSetSubstance) msg.obj;
				long cityId = 0;
				Bundle bundle = msg.getData();
				if (bundle != null) {
					cityId = bundle.getLong("_id");
				}
				areaSetSubstance = mController.queryAreas(areaSetSubstance,cityId);
				if (mCallBack != null) {
					mCallBack.onAreasQueryEnd(areaSetSubstance);
				}
				break;
			}
		}

		public void setCallBack(QueryCallBack callBack) {
			this.mCallBack = callBack;
		}

		public void startQueryProvinces(ProvinceSetSubstance substance) {
			Message msg = new Message();
			msg.what = QUERY_PROVINCES_START;
			msg.obj = substance;
			// sendMessage only queues the work, so the query runs later on the Handler's thread,
			// not inside this call.
			sendMessage(msg);
		}
		
		public void startQueryCities(CitySetSubstance substance, long proId) {
			Message msg = new Message();
			msg.what = QUERY_CITY_START;
			msg.obj = substance;
			
			Bundle bundle = new Bundle();
			bundle.putLong("_id", proId);
			msg.setData(bundle);
			sendMessage(msg);
		}
		
		public void startQueryAreas(AreaSetSubstance substance, long cityId) {
			Message msg = new Message();
			msg.what = QUERY_AREA_START;
			msg.obj = substance;
			
			Bundle bundle = new Bundle();
			bundle.putLong("_id", cityId);
			msg.setData(bundle);
			sendMessage(msg);
		}
	}

	/**
	 * Each method is called on the Handler's thread, once per finished query of its kind.
	 */
	public interface QueryCallBack {
		void onProvincesQueryEnd(ProvinceSetSubstance substance);

		void onCitiesQueryEnd(CitySetSubstance substance);
		
		void onAreasQueryEnd(AreaSetSubstance substance);
	}

}
