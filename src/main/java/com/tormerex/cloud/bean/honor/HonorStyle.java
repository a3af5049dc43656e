/*
 * Wraps three style picture strings in plain getters and setters. These store and return the
 * values unchanged, with no validation or defaults, so each picture starts null.
 */
package com.tormerex.cloud.bean.honor;

public class HonorStyle {
	private String StylePic1;
	private String StylePic2;
	private String StylePic3;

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
