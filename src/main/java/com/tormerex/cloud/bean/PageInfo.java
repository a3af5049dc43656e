package com.tormerex.cloud.bean;

/**
 * StartIndex and PageSize describe one page; TotalRowCount is the full count.
 */
public class PageInfo {

	public int StartIndex;
	public int PageSize;
	public int TotalRowCount;
	
}
