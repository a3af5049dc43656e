/*
 * Opens the shared store-choose screen in landscape, setting the flag before the base onCreate
 * runs.
 */
package com.tormerex.cloud.report.activity;

import android.os.Bundle;

public class DailyReportStoreChooseLandscapeActivity extends BaseStoreChooseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLandscape(true);
		super.onCreate(savedInstanceState);
	}
}
