/*
 * Data holder for a list of per-car records. Each CarPortInfo carries a car's identity, plate,
 * engine and frame numbers, city, violation status and totals, and insurance choices. The only
 * logic here is in the field defaults; the rest are getters and setters. CarPortInfo is a
 * non-static inner class, so creating one needs an enclosing CarPortSet, as in set.new
 * CarPortInfo().
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.List;

public class CarPortSet extends SimpleSubstance {

	/**
	 * These codes are the values meant for CarPortInfo.illegalStatus. That field's default of -1
	 * equals ILLEGAL_DEFUALT, so a new record starts in that state and not in any of the outcome
	 * codes 0 to 3.
	 */
	public static final int ILLEGAL_DEFUALT = -1;
	public static final int ILLEGAL_CHECK_FAILED = 0;// 违章查询失败
	public static final int ILLEGAL_CHECK_SUCCESS = 1;// 发现违章
	public static final int ILLEGAL_CHECKING = 2;// 正在查询
	public static final int ILLEGAL_INFO_ABSENT = 3;//缺少信息

	public CarPortSet() {

	}

	private List<CarPortInfo> carPortInfos;
	
	/**
	 * Every field has a getter and setter that store and return the value unchanged, with no range
	 * or format checks. Any code or level here therefore holds whatever a caller last set.
	 */
	public class CarPortInfo extends SimpleSubstance{

		/**
		 * insuranceDate and insuranceCompay start as "", as does boughtDate further down. Their
		 * getters return an empty string until set, while the other String fields start as null.
		 */
		private String insuranceDate = "";			//保险截止日期
		private String insuranceCompay = "";		//保险公司
		/**
		 * Defaults to ten '1' characters. It is stored and returned as plain text, with no check
		 * on its length or its characters.
		 */
		private String insuranceSelectState = "1111111111";		//，是否选择要保险，如1010011000 - 无 ，010010000 - 车损   ，10010000 - 第三者责任    ，10110000 - 第三者责任、乘坐人员
		/**
		 * These three level fields default to index 1. Under the scales noted beside them, that
		 * means 6-10 people, 10万 third-party cover and 5万 damage cover. A caller that never sets
		 * them gets those choices.
		 */
		private int carPeopleNum = 1;			//车上人员    0: 即1-5人    1：      6-10人   2：    10-20人  3：       20人以上
		private int carDutyLevel = 1;			//第三者责任   0: 即5万 	1： 10万   2：        20万   3： 30万    4:  50万     5： 100万
		private int carScratchLevel = 1;		//车损保险总保额   0：即2.5万   1：5万    2：10万    3：20万     4：30万   5：50万   6：100万    7：其他
		/**
		 * Kept as a String, so an amount is carried as text and never summed or rounded here.
		 */
		private String insuranceTotalPrice;		//保险总价（元）
		/**
		 * Defaults to 1. It is stored as an int rather than a boolean, so any integer passed to
		 * the setter is kept as given.
		 */
		private int isCarWithPrice = 1;		//保险总价（元）是否有车辆实际总价
		/**
		 * Both start at -1, unlike cityId, which starts at 0. The query pair and the display city
		 * are set independently.
		 */
		private int cityIdForQuery = -1;
		private int provinceIdForQuery = -1;
		
		private String frameNumber;		//车架号
		/**
		 * seriesImage and seriesImageLocal are separate fields, so setting one never changes the
		 * other.
		 */
		private String seriesImage;			//车系首页图片
		private String seriesImageLocal;	//本地分享缓存图片
		private String seriesClubId;
		private String seriesClubName;
		/**
		 * illegalQueryTime is a long whose unit is not fixed here. engineNumberLen and
		 * frameNumberLen default to 0 and are stored separately from the actual lengths of
		 * engineNumber and frameNumber.
		 */
		private long illegalQueryTime;
		private int engineNumberLen;
		private int frameNumberLen;
		
		/**
		 * carChairNumLevel, carCountry and carPrice default to 0. setCarChairNumLevel stores its
		 * argument as given, without mapping it into the 2 to 6 range noted beside the field.
		 */
		private int carChairNumLevel;// 2,3,4,5,6  座位数
		private int carCountry;// 0:进口 1国产  2，韩系
		private int carPrice;// 裸车售价
		/**
		 * carId and seriesId are longs, while cityId is an int. Ids copied from sources that use
		 * other types must fit these widths.
		 */
		private long carId;
		private String carName;
		private long seriesId;
		private String seriesName;
		private int cityId;
		private String cityName;
		private String cityAbr;
		private String carNumber;
		private String engineNumber;
		/**
		 * Both totals default to 0 and are set directly. Nothing here derives them from individual
		 * violation records.
		 */
		private int totalPaid;//累计扣分
		private int totalMark;//违章总数
		/**
		 * Starts at -1 to match CarPortSet.ILLEGAL_DEFUALT. setIllegalStatus accepts any int, not
		 * only the declared codes.
		 */
		private int illegalStatus = -1;


		private String boughtDate = "";
		
		public int getCityIdForQuery() {
			return cityIdForQuery;
		}

		public void setCityIdForQuery(int cityIdForQuery) {
			this.cityIdForQuery = cityIdForQuery;
		}

		public int getProvinceIdForQuery() {
			return provinceIdForQuery;
		}

		public void setProvinceIdForQuery(int provinceIdForQuery) {
			this.provinceIdForQuery = provinceIdForQuery;
		}
		
		public int getIsCarWithPrice() {
			return isCarWithPrice;
		}
		public void setIsCarWithPrice(int isCarWithPrice) {
			this.isCarWithPrice = isCarWithPrice;
		}

		public int getCarDutyLevel() {
			return carDutyLevel;
		}

		public void setCarDutyLevel(int carDutyLevel) {
			this.carDutyLevel = carDutyLevel;
		}

		public int getCarScratchLevel() {
			return carScratchLevel;
		}

		public void setCarScratchLevel(int carScratchLevel) {
			this.carScratchLevel = carScratchLevel;
		}

		public int getCarPeopleNum() {
			return carPeopleNum;
		}

		public void setCarPeopleNum(int carPeopleNum) {
			this.carPeopleNum = carPeopleNum;
		}

		public String getInsuranceSelectState() {
			return insuranceSelectState;
		}

		public void setInsuranceSelectState(String insuranceSelectState) {
			this.insuranceSelectState = insuranceSelectState;
		}

		public int getCarChairNumLevel() {
			return carChairNumLevel;
		}

		public void setCarChairNumLevel(int carChairNum) {
			this.carChairNumLevel = carChairNum;
		}

		public int getCarCountry() {
			return carCountry;
		}

		public void setCarCountry(int carCountry) {
			this.carCountry = carCountry;
		}

		public int getCarPrice() {
			return carPrice;
		}

		public void setCarPrice(int carPrice) {
			this.carPrice = carPrice;
		}

		public long getCarId() {
			return carId;
		}

		public void setCarId(long carId) {
			this.carId = carId;
		}

		public String getCarName() {
			return carName;
		}

		public void setCarName(String carName) {
			this.carName = carName;
		}

		public long getSeriesId() {
			return seriesId;
		}

		public void setSeriesId(long seriesId) {
			this.seriesId = seriesId;
		}

		public String getSeriesName() {
			return seriesName;
		}

		public void setSeriesName(String seriesName) {
			this.seriesName = seriesName;
		}

		public int getCityId() {
			return cityId;
		}

		public void setCityId(int cityId) {
			this.cityId = cityId;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public String getCityAbr() {
			return cityAbr;
		}

		public void setCityAbr(String cityAbr) {
			this.cityAbr = cityAbr;
		}

		public String getCarNumber() {
			return carNumber;
		}

		public void setCarNumber(String carNumber) {
			this.carNumber = carNumber;
		}

		public String getEngineNumber() {
			return engineNumber;
		}

		public void setEngineNumber(String engineNumber) {
			this.engineNumber = engineNumber;
		}

		public int getTotalPaid() {
			return totalPaid;
		}

		public void setTotalPaid(int totalPaid) {
			this.totalPaid = totalPaid;
		}

		public int getTotalMark() {
			return totalMark;
		}

		public void setTotalMark(int totalMark) {
			this.totalMark = totalMark;
		}

		public String getInsuranceDate() {
			return insuranceDate;
		}

		public void setInsuranceDate(String insuranceDate) {
			this.insuranceDate = insuranceDate;
		}
		public String getInsuranceTotalPrice() {
			return insuranceTotalPrice;
		}
		public void setInsuranceTotalPrice(String insuranceTotalPrice) {
			this.insuranceTotalPrice = insuranceTotalPrice;
		}

		public String getInsuranceCompay() {
			return insuranceCompay;
		}

		public void setInsuranceCompay(String insuranceCompay) {
			this.insuranceCompay = insuranceCompay;
		}

		public String getInsuranceCompayTel() {
			return insuranceCompayTel;
		}

		public void setInsuranceCompayTel(String insuranceCompayTel) {
			this.insuranceCompayTel = insuranceCompayTel;
		}

		/**
		 * Declared after its accessors, which Java allows. It starts as null, unlike
		 * insuranceCompay, which starts as "".
		 */
		private String insuranceCompayTel;		//保险公司电话

		public String getFrameNumber() {
			return frameNumber;
		}

		public void setFrameNumber(String frameNumber) {
			this.frameNumber = frameNumber;
		}

		public String getSeriesImage() {
			return seriesImage;
		}

		public void setSeriesImage(String seriesImage) {
			this.seriesImage = seriesImage;
		}
		public String getSeriesClubId() {
			return seriesClubId;
		}

		public void setSeriesClubId(String seriesClubId) {
			this.seriesClubId = seriesClubId;
		}
		public String getSeriesClubName() {
			return seriesClubName;
		}

		public void setSeriesClubName(String seriesClubName) {
			this.seriesClubName = seriesClubName;
		}

		public long getIllegalQueryTime() {
			return illegalQueryTime;
		}

		public void setIllegalQueryTime(long illegalQueryTime) {
			this.illegalQueryTime = illegalQueryTime;
		}
		 public int getEngineNumberLen() {
			return engineNumberLen;
		}

		public void setEngineNumberLen(int engineNumberLen) {
			this.engineNumberLen = engineNumberLen;
		}

		public int getFrameNumberLen() {
			return frameNumberLen;
		}

		public void setFrameNumberLen(int frameNumberLen) {
			this.frameNumberLen = frameNumberLen;
		}

		public String getSeriesImageLocal() {
			return seriesImageLocal;
		}

		public void setSeriesImageLocal(String seriesImageLocal) {
			this.seriesImageLocal = seriesImageLocal;
		}

		public int getIllegalStatus() {
			return illegalStatus;
		}

		public void setIllegalStatus(int illegalStatus) {
			this.illegalStatus = illegalStatus;
		}

		public String getBoughtDate() {
			return boughtDate;
		}

		public void setBoughtDate(String boughtDate) {
			this.boughtDate = boughtDate;
		}
	}
}
