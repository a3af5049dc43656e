package com.tormerex.cloud.bean;

/**
 * Same fields as SignInPoint without ids or time; Range is capitalized here.
 */
public class SignInPointUpdate {
	public String address; // ：如：广东省
	public String detailedAddress; // app:详细地址，web:区县以下
	public int type;//1:上班签到，2:下班签到
	public String gps; // "经度，纬度",地图标记位置
	public String Range; // 有效范围
	public String wifimac; // WIFI物理地址
	public String wifiname; // wifi名称
}
