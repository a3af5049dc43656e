package com.tormerex.cloud.bean.approval;

import java.io.Serializable;

public class ContentParam implements Serializable {
	public String requestItemId;
	public String value;
	/**
	 * Starts at 0, meaning none; ContentParamValue sorts on this level.
	 */
	public int Level = 0;// 0 没有 1同级 2上级 3上上级 4xxx
}
