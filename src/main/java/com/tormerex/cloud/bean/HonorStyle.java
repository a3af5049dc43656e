/*
 * Holds three honor style images, one per system level, behind plain getters and setters that
 * store and return each value unchanged, with no checks.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 创建荣耀排行的配置
 *
 */
public class HonorStyle {

	/**
	 * 系统一级 荣耀样式
	 */
	private String StylePic1;
	/**
	 * 系统二级荣耀样式
	 */
	private String StylePic2;
	/**
	 * 系统三级荣耀样式
	 */

	private String StylePic3;

	public HonorStyle() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public String getStylePic1() {
		return StylePic1;
	}

	public String getStylePic2() {
		return StylePic2;
	}

	public String getStylePic3() {
		return StylePic3;
	}

	public void setStylePic1(String stylePic1) {
		StylePic1 = stylePic1;
	}

	public void setStylePic2(String stylePic2) {
		StylePic2 = stylePic2;
	}

	public void setStylePic3(String stylePic3) {
		StylePic3 = stylePic3;
	}



	

}
