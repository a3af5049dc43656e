package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * All fields are strings; Id and NewsCLassId are kept as text, not numbers.
 */
public class DuduNewsHeadline implements Serializable{
	/**
	 * NewTitleName	无	标题
	 */
	public String NewTitleName;
	/**
	 * NewUrl	无	链接地址
	 */
	public String NewUrl;
	/**
	 * NewsImgSrc	无	头图
	 */
	public String NewsImgSrc;
	/**
	 * Id	无	下条领读需要根据记录id
	 */
	public String Id;
	/**
	 * NewsClassName	无	分类名称 
	 */
	public String NewsClassName;
	/**
	 * NewsCLassId	无	分类id
	 */
	public String NewsCLassId;
}
