/*
 * Shows a single ProblemFocusFragment for one person's problem focus, titled with the given title
 * plus "聚焦". onCreate reads the user, store and date range from the intent extras, records the
 * store id, and then calls addFocusFragment, which sets up the head bar and adds the fragment to
 * the frame layout with those values as arguments.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.inspection.fragment2.ProblemFocusFragment;
import com.tormerex.cloud.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *【门店巡检】人员聚焦详情
 */
public class InspectionProblemFocusDetailForPersonActivity extends BaseActivity {

	
	private String userId;
	private String startDate;
	private String endDate;
	private String title;
	private ProblemFocusFragment focusFragment;
	private String storeId;
	public static ArrayList<String> selectedTenantIds = new ArrayList<>();
	/**
	 * Static, so it is shared across instances; this class appends non-empty store ids once each
	 * and never clears the list.
	 */
	public static ArrayList<String> selectedStoreIds = new ArrayList<>();
    private int position;
    private HashMap<String, String> params = new HashMap<String,String>();

    @Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_problem_focus_layout);
		Intent intent=getIntent();
		userId=intent.getStringExtra("userId");
		startDate=intent.getStringExtra("startDate");
		endDate=intent.getStringExtra("endDate");
		title=intent.getStringExtra("title");
		storeId=intent.getStringExtra("storeId");
		// The list is only appended to when the store id is non-empty and not already present, so
		// blanks and duplicates are skipped.
		if(!selectedStoreIds.contains(storeId) && !TextUtils.isEmpty(storeId)){
			selectedStoreIds.add(storeId);
		} 
		position=intent.getIntExtra("position", 0);
		DebugLog.print("DEV", "storeId="+storeId);
		addFocusFragment();
	}

	/**
	 * 添加问题聚焦Fragment
	 */
	private void addFocusFragment() {
		getHeadBar().setTitleText(title+"聚焦");
		getHeadBar().applyCustomTheme(getCustomTheme());
		focusFragment=new ProblemFocusFragment();
		Bundle bundle=new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("storeId", storeId);
		bundle.putString("startDate", startDate);
		bundle.putString("endDate", endDate);
		bundle.putBoolean("autoLoad", true);
		focusFragment.setArguments(bundle);
		addFragment(R.id.frameLayout, focusFragment);
	}
	
}
