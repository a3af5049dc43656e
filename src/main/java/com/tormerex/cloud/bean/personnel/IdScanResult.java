/*
 * Holds fields read from an ID card scan, plus msg for any scan error.
 */
package com.tormerex.cloud.bean.personnel;

public class IdScanResult {


		public String name;
		public String gender;
		public String birthday;
		public String address;
		public String id_no;
		/**
		 * 扫码返回错误信息
		 * */
		public String msg;
		public String fileName;
		public String race;
	
}
