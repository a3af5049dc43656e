/*
 * Receives the confirmed range value ("start@end" or empty) and its label.
 */
package com.tormerex.cloud.module.honor.view;

public interface OnEnterClickListener {
	void onRangeChosen(String chooseRange, String chooseRangeName);
}
