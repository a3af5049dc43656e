/*
 * Holds one pager page's root view, scaled inner layout and position.
 */
package com.tormerex.cloud.module.inspection.view.zoom;

import android.view.View;

public class ZoomItem {
	public View view;
	public View layout;
    public int position;
}
