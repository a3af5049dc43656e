/*
 * Paging cursor with a fixed start page and a positive row count; page stays at 0 until first
 * moved.
 */
package com.tormerex.cloud.refresh;

public class RefreshPage {
	public final int startPage;
	public int page;
	public final int rowCount;

	public RefreshPage(int startPage, int rowCount) {
		if(rowCount <= 0){
			throw new RuntimeException("RefreshPage 参数不合法");
		}
		this.startPage = startPage;
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

}
