/*
 * Describes one honor by id, level, title, name, badge image and score. HonorChooseBeShow extends
 * it with a show flag.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 用户荣誉
 * 
 */

public class HonorBase {
	public int Level;   // 荣誉等级
	public String Id;   // 荣誉ID
	public String Note;  // 荣誉称号
	public String HonorName;  // 荣耀名称
	public String HonorPic; // 荣耀标志
	public int Score;   // 荣耀分数
	public int EffectType;

	public HonorBase() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
}
