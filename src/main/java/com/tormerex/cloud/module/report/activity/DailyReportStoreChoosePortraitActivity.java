/*
 * Store chooser with tabs shown. The flag is set before the parent's onCreate runs.
 */
package com.tormerex.cloud.module.report.activity;

import android.os.Bundle;

/** 竖屏，选择门店 */
public class DailyReportStoreChoosePortraitActivity extends DailyReportStoreChooseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHideTabs(false);
        super.onCreate(savedInstanceState);
    }
    
}
