/*
 * Callback after a touch on the date panel's backdrop hides it.
 */
package com.tormerex.cloud.module.honor.view;

public interface OnEmptyClickListener {
	void onEmptyClick();
}
