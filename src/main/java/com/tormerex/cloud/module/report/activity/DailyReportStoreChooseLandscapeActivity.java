/*
 * Store chooser with tabs hidden. The flag is set before the parent's onCreate runs.
 */
package com.tormerex.cloud.module.report.activity;

import android.os.Bundle;

/** 横屏，选择门店 */
public class DailyReportStoreChooseLandscapeActivity extends DailyReportStoreChooseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHideTabs(true);
        super.onCreate(savedInstanceState);
    }
    
}
