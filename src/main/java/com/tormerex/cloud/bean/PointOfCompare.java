package com.tormerex.cloud.bean;

import com.amap.api.maps.model.LatLng;

/**
 * 打卡对比时存储中心点信息
 */

public class PointOfCompare {
	/**
	 * 详细地址
	 */
	public String address;
	/**
	 * 打卡范围
	 */
	public float range;
	/**
	 * 中心点
	 */
	public LatLng latLng;
	/**
	 * 易读的详细地址
	 */
	public String detailedAddress;
}
