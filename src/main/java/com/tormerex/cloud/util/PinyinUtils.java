/*
 * Converts Chinese text to pinyin with pinyin4j. toPinyin gives full lowercase toneless syllables,
 * toPinyinInitials gives the first letter of each character's pinyin, and getFirstLetter gives
 * just the first of those. Other characters pass through unchanged, and only a character's first
 * reading is used.
 */
package com.tormerex.cloud.util;

import android.text.TextUtils;

public class PinyinUtils {

	public static String toPinyin(String str) {
		char[] chars = null;
		chars = str.toCharArray();
		String[] pinyins = new String[chars.length];
		// 设置汉字拼音输出的格式
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		String result = "";
		// 遍历数组chars，汉字转为拼音（取第一个读音），其他字符原样累加
		int length = chars.length;
		try {
			for (int i = 0; i < length; i++) {
				// 判断是否为汉字字符
				if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
					pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					result = result + pinyins[0];
				} else
					result += Character.toString(chars[i]);
			}
			return result;
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String toPinyinInitials(String chines) {
		String pinyinName = "";
		if (TextUtils.isEmpty(chines))
			return pinyinName;
		for (int i = 0; i < chines.length(); i++) {
			char s = chines.charAt(i);
			// Without a format, the reading carries a tone digit, such as "zhang1", but only its
			// first letter is kept. Characters with no reading return null and are copied as they
			// are.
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
		// Empty input yields an empty string.
		if(pinyinName.length()>1){
			pinyinName=pinyinName.substring(0, 1);
		}
		return pinyinName;
	}
}
