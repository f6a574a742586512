/*
 * Parses a series' car list from raw JSON text. The top level gives the series name, forum id and
 * forum name. Each subSeries entry becomes a SubSeriesInfo holding its id, name, car count and a
 * list of CarInfo rows. The two inner types are plain holders, filled here only through setters.
 * Because they are non-static, each instance is tied to the CarListInfo that created it. Missing
 * scalar keys fall back to -1 or "" throughout.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarListInfo extends SimpleSubstance{

	/**
	 * These key names are package-private instance fields. JSON_NAME and JSON_CAR_NAME share the
	 * value "name", but they are read from different objects: the series object and each car
	 * object.
	 */
	String JSON_NAME = "name";
	String JSON_SERIES_ID = "seriesId";
	String JSON_SERIES_NAME = "seriesName";
	String JSON_CAR_NUMBER = "carNum";
	String JSON_CAR_NAME = "name";
	String JSON_CAR_ENGINE = "engine";
	String JSON_CAR_TRANSMISSION = "transmission";
	String JSON_CAR_SUBSERIES = "subSeries";
	String JSON_CAR_CARS = "cars";
	String JSON_CAR_ID = "id";
	String JSON_CAR_GUIDE_PRICE = "guidePrice";
	String JSON_SERIES_CLUB_ID = "clubid";
	String JSON_SERIES_CLUB_NAME = "clubName";
	private String name;//车系名称
	private String seriesClubId;//车系论坛ID
	private String seriesClubName;//车系论坛名称
	private List<SubSeriesInfo> subSeries;//子车系对象

	@Override
	public CarListInfo analyse(Object... objs) throws JSONException {
		
		// The text is parsed directly with no emptiness check, so malformed input throws
		// JSONException before any field is set.
		JSONObject json = new JSONObject((String) objs[0]);
		setName(json.isNull(JSON_NAME) ? "" : json.getString(JSON_NAME));
		setSeriesClubId(json.isNull(JSON_SERIES_CLUB_ID) ? "" : json.getString(JSON_SERIES_CLUB_ID));
		setSeriesClubName(json.isNull(JSON_SERIES_CLUB_NAME) ? "" : json.getString(JSON_SERIES_CLUB_NAME));
		// Only a present, non-empty subSeries array builds the list. Otherwise subSeries keeps its
		// previous value, which is null on a fresh instance, so callers must null-check
		// getSubSeries.
		if (!json.isNull(JSON_CAR_SUBSERIES) && json.getJSONArray(JSON_CAR_SUBSERIES).length() > 0) {
			JSONArray subSeriesArray = json.getJSONArray(JSON_CAR_SUBSERIES);
			subSeries = new ArrayList<SubSeriesInfo>();
		
		for (int i = 0; i < json.getJSONArray(JSON_CAR_SUBSERIES).length(); i++) {

			SubSeriesInfo subSeriesInfo = new SubSeriesInfo();
			// The cast assumes every array element is a JSON object; any other element throws
			// ClassCastException.
			JSONObject subSeriesJSON = (JSONObject) subSeriesArray.get(i);
			subSeriesInfo.setSeriesId(subSeriesJSON.isNull(JSON_SERIES_ID) ? -1 : subSeriesJSON.getInt(JSON_SERIES_ID));
			subSeriesInfo.setSeriesName(subSeriesJSON.isNull(JSON_SERIES_NAME) ? "" : subSeriesJSON.getString(JSON_SERIES_NAME));
			subSeriesInfo.setCarNum(subSeriesJSON.isNull(JSON_CAR_NUMBER) ? -1 : subSeriesJSON.getInt(JSON_CAR_NUMBER));

			// cars is read without an isNull guard. A sub-series that lacks it throws
			// JSONException and aborts the whole parse, unlike the scalar keys, which fall back to
			// defaults.
			JSONArray carArrays = subSeriesJSON.getJSONArray(JSON_CAR_CARS);
			List<CarInfo> carInfoList = new ArrayList<>();
			for (int j = 0; j < carArrays.length(); j++) {
				CarInfo carInfo = new CarInfo();
				JSONObject carObject = (JSONObject) carArrays.get(j);
				// Ids are read as long. guidePrice and the other text fields are read with
				// getString, so a price stays text and is not converted to a number.
				carInfo.setId(carObject.isNull(JSON_CAR_ID) ? -1 : carObject.getLong(JSON_CAR_ID));
				carInfo.setName(carObject.isNull(JSON_CAR_NAME) ? "" : carObject.getString(JSON_CAR_NAME));
				carInfo.setEngine(carObject.isNull(JSON_CAR_ENGINE) ? "" : carObject.getString(JSON_CAR_ENGINE));
				carInfo.setTransmission(carObject.isNull(JSON_CAR_TRANSMISSION) ? "" : carObject.getString(JSON_CAR_TRANSMISSION));
				carInfo.setGuidePrice(carObject.isNull(JSON_CAR_GUIDE_PRICE) ? "" : carObject.getString(JSON_CAR_GUIDE_PRICE));
				carInfoList.add(carInfo);
			}
			subSeriesInfo.setCars(carInfoList);
			subSeries.add(subSeriesInfo);

		}
			
		}
		return this;
	
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getSeriesClubId() {
		return seriesClubId;
	}

	public void setSeriesClubId(String seriesClubId) {
		this.seriesClubId = seriesClubId;
	}

	public List<SubSeriesInfo> getSubSeries() {
		return subSeries;
	}

	public void setSubSeries(List<SubSeriesInfo> subSeries) {
		this.subSeries = subSeries;
	}

	public String getSeriesClubName() {
		return seriesClubName;
	}

	public void setSeriesClubName(String seriesClubName) {
		this.seriesClubName = seriesClubName;
	}

	/**
	 * Holds one sub-series. carNum is taken from the JSON carNum key and is not counted from cars.
	 */
	public class SubSeriesInfo extends SimpleSubstance{

		private List<CarInfo> cars;//车的集合
		private int carNum;//分类下车的数量
		private int seriesId;//子车系的ID
		private String seriesName;//子车系名称

		public List<CarInfo> getCars() {
			return cars;
		}

		public void setCars(List<CarInfo> cars) {
			this.cars = cars;
		}

		public int getCarNum() {
			return carNum;
		}

		public void setCarNum(int carNum) {
			this.carNum = carNum;
		}

		public int getSeriesId() {
			return seriesId;
		}

		public void setSeriesId(int seriesId) {
			this.seriesId = seriesId;
		}

		public String getSeriesName() {
			return seriesName;
		}

		public void setSeriesName(String seriesName) {
			this.seriesName = seriesName;
		}
	}
	/**
	 * Overrides getId/setId and getName/setName so that id and name live in this class's own
	 * fields. analyse fills them with -1 and "" when the keys are absent.
	 */
	public class CarInfo extends SimpleSubstance{

		private long id;//车ID
		private String name;
		private String engine;
		private String transmission;
		private String guidePrice;//厂商指导价

		@Override
		public long getId() {
			return id;
		}

		@Override
		public void setId(long id) {
			this.id = id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		public String getEngine() {
			return engine;
		}

		public void setEngine(String engine) {
			this.engine = engine;
		}

		public String getTransmission() {
			return transmission;
		}

		public void setTransmission(String transmission) {
			this.transmission = transmission;
		}

		public String getGuidePrice() {
			return guidePrice;
		}

		public void setGuidePrice(String guidePrice) {
			this.guidePrice = guidePrice;
		}
	}
}
