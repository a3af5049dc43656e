package com.tormerex.cloud.bean;

/**
 * 包含服务器时间的Object（appTime时间接口统一父类）
 */
public class TimeObject {
	/**
	 * 服务器时间（采用本地的时间格式，yyyy-MM-dd HH:mm:ss）
	 */
	public String DataTime;
}
