package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * Serializable push payload; ContentType is an integer code.
 */
public class NewsPush implements Serializable {

	public String NewsId;
	public int ContentType;
	public String NewsTitle;

}
