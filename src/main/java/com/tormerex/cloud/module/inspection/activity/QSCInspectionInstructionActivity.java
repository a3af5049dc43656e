/*
 * Shows the inspection issue-tracking list by creating InstructionListFragment through reflection
 * from its class name and placing it in baseFrameLayout. The fragment gets bType 2, the intent's
 * start and end dates and autoLoad. If loading fails, the error is only printed, and the head bar
 * is still set up without the list.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.util.AppIntents;

/**
 * 巡检指令 QSCInspectionInstruction
 */
public class QSCInspectionInstructionActivity extends BaseActivity {
	
	private BaseListFragment fragment;
	
	private String startDate;
	private String endDate;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_frame_layout);
		startDate = getIntent().getStringExtra("StartDate");
		endDate = getIntent().getStringExtra("EndDate");
		//创建列表的fragment
		try {
			fragment = (BaseListFragment) Class.forName("com.tormerex.cloud.module.instruction.list.InstructionListFragment").newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("bType", 2);//巡检的Btype
			bundle.putString("startDate", startDate);
			bundle.putString("endDate", endDate);
			bundle.putBoolean("autoLoad", true);
			fragment.setArguments(bundle);
			addFragment(R.id.baseFrameLayout, fragment);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("问题跟踪");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen gets the same bType and date range as the list, so searches
				// cover the same records.
				Intent it = AppIntents.createActionIntent("InstructionSearchActivity");
				it.putExtra("bType", 2); //巡检的Btype
				it.putExtra("startDate", startDate);
				it.putExtra("endDate", endDate);
				it.putExtra("type", 2);
				jumpToActivity(it, getCustomTheme());
			}
		});
	}

}
