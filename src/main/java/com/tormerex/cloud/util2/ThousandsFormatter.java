package com.tormerex.cloud.util2;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**金额格式化工具
 */
public class ThousandsFormatter {
	
	/**将金额格式化为千分位和最多2位小数的形式,例如12000格式化后为12,000
	 */
	public static String format(String money){
		if(!TextUtils.isEmpty(money)){
			StringBuilder sb=new StringBuilder();
			String substr=money.replace(",", "");//先过滤掉逗号
			String sufStr=null;
			if(substr.contains(".")){//有小数的情况
				int i=substr.indexOf(".");
				sufStr=substr.substring(i+1);//小数部分
				substr=substr.substring(0, i);
			}
			while (substr.length()>1&&substr.startsWith("0")) {//过滤掉整数部分的前导0
				substr=substr.substring(1);
			}
			if(sufStr!=null&&sufStr.length()>2){//小数的处理
				sufStr=sufStr.substring(0, 2);
			}
			String format="#,###";
			sb.append(new DecimalFormat(format).format(Double.parseDouble(substr)));
			if(sufStr!=null){
				sb.append(".");
				sb.append(sufStr);
			}
			return sb.toString();
		}
		return "";
	}

}
