/*
 * Callbacks that restyle the list page's empty view as the list becomes empty or non-empty.
 */
package com.tormerex.cloud.refresh;

import android.view.View;

import com.tormerex.cloud.net.ErrorInfo;

public interface EmptyViewController {

	/**
	 * 当list数据为空时调用, 可以在这里修改emptyView的外观
	 */
	public void showEmpty(View view, ErrorInfo errorInfo);
	
	/**
	 * 当list数据不为空时调用, 可以在这里修改emptyView的外观
	 */
	public void resetEmpty(View view);

}
