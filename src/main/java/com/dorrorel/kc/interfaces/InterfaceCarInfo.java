package com.dorrorel.kc.interfaces;

/**
 * Callback used when the user picks a province abbreviation.
 */
public interface InterfaceCarInfo{
	
	/**
	 * 选择省份缩写成功
	 * @param provinceAbr 省份缩写
	 */
	void chooseProvinceAbrSucceed(String provinceAbr);
	
}
