package com.tormerex.cloud.im.view;

import android.view.View;

/**
 * 头部粘滞视图的处理
 */
public interface PinnedHandler {

	/**
	 * 设置更新粘滞头后的View的值
	 * @param parentView
	 */
	void handlerPinnedView(View parentView);
}
