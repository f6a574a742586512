package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.CityInfo;
import com.dorrorel.kc.task.basic.SimpleTaskListener;

/**
 * 定位
 */
public class LocationTask extends
		SimpleTaskListener<CityInfo> {
}
