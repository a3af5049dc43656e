package com.tormerex.cloud.util;

import android.text.TextUtils;

public class PinyinUtils {

	public static String toPinyin(String str) {
		char[] t1 = null;
		t1 = str.toCharArray();
		String[] t2 = new String[t1.length];
		// 设置汉字拼音输出的格式
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat t3 = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		t3.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		t3.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		t3.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		String t4 = "";
		// 遍历数组t1，汉字转为拼音（取第一个读音），其他字符原样累加
		int t0 = t1.length;
		try {
			for (int i = 0; i < t0; i++) {
				// 判断是否为汉字字符
				if (Character.toString(t1[i]).matches("[\\u4E00-\\u9FA5]+")) {
					t2 = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(t1[i], t3);
					t4 = t4 + t2[0];
				} else
					t4 += Character.toString(t1[i]);
			}
			return t4;
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return t4;
	}

	public static String toPinyinInitials(String chines) {
		String pinyinName = "";
		if (TextUtils.isEmpty(chines))
			return pinyinName;
		for (int i = 0; i < chines.length(); i++) {
			char s = chines.charAt(i);
			String[] charArray = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(s);
			if (charArray != null) {
				pinyinName += charArray[0].charAt(0);
			} else {
				pinyinName += s;
			}
		}
		return pinyinName;
	}

	/**
	 * 获取第一个字母，汉字取拼音
	 * @param chines
	 * @return
	 */
	public static String getFirstLetter(String chines) {
		String pinyinName=toPinyinInitials(chines);
		if(pinyinName.length()>1){
			pinyinName=pinyinName.substring(0, 1);
		}
		return pinyinName;
	}
}
