/*
 * One practical assessment item; IsKey and TotalScore are ints, while score, pass score and pass
 * rate arrive as strings, so they must be parsed before any comparison.
 */
package com.tormerex.cloud.bean.training;

import java.io.Serializable;

public class PracticalExamSubject implements Serializable {
	public String Id;
	public String Name;
	/**
	 * 是否是关键考核
	 */
	public int IsKey; 
	/**
	 * 总分
	 */
	public int TotalScore; 
	/**
	 * 导师名称
	 */
	public String MasterName; 
	/**
	 * 通过率
	 */
	public String PassRate; 
	/**
	 * 得分
	 */
	public String Score; 
	/**
	 * 标准
	 */
	public String Standard; 
	/**
	 * 合格分
	 */
	public String PassScore; 
}
