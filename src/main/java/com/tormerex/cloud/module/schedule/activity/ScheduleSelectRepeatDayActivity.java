/*
 * Lets the user choose the weekdays a schedule repeats on. The incoming "select" extra, a
 * comma-separated list of day names, seeds selectedDays. Each of the seven rows toggles its day in
 * that list when tapped. The header button sorts the list by ScheduleRules.getDayIndex and returns
 * it as a string ArrayList under "select".
 */
package com.tormerex.cloud.module.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.module.schedule.database.ScheduleRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleSelectRepeatDayActivity extends BaseActivity  {

	private ListView listView;
	private BaseListAdapter<String> adapter;
	/**
	 * These labels are only displayed. selectedDays stores ScheduleRules.getDayName(position + 1)
	 * values, so row 0 maps to getDayName(1).
	 */
	private List<String> dayNames = new ArrayList<String>();
	private ArrayList<String> selectedDays = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity_schedule_select_repeat_day);
		
		String select = getIntent().getStringExtra("select");
		if (!TextUtils.isEmpty(select)) {
			// For example, "a,b" gives two entries. Whitespace is not trimmed and duplicates are
			// kept as given.
			String[] split = select.split(",");
			List<String> days = Arrays.asList(split);
			selectedDays.addAll(days);
		}
		
		dayNames.add("每周日");
		dayNames.add("每周一");
		dayNames.add("每周二");
		dayNames.add("每周三");
		dayNames.add("每周四");
		dayNames.add("每周五");
		dayNames.add("每周六");
		
		initView25();
	}

	/**
	 * 初始化页面
	 */
	private void initView25() {
		getHeadBar().setTitleText("重复");
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Orders days ascending by getDayIndex. The comparator never returns 0, so two
				// entries with equal indexes compare as -1 both ways.
				Collections.sort(selectedDays, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						String d1 = (String) o1;
						String d2 = (String) o2;
						if (ScheduleRules.getDayIndex(d1) > ScheduleRules.getDayIndex(d2)) {
							return 1;
						}
						return -1;
					}
					
				});
				
				Intent intent = new Intent();
				intent.putStringArrayListExtra("select", selectedDays);
				setResult(Activity.RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		adapter = new BaseListAdapter<String>(mContext, dayNames, R.layout.schedule_item_schedule_select_repeat_day_layout) {

			@Override
			public void bindData(ViewHolder holder, String data, final int position) {
				holder.setText2(R.id.tv, data);
				final CheckBox cb = (CheckBox) holder.findView(R.id.cb_select);
				LinearLayout ll = (LinearLayout) holder.findView(R.id.ll_layout);
				// The checkbox is refreshed from selectedDays on every bind, so recycled rows do
				// not keep a stale checked state.
				cb.setChecked(isSelected(ScheduleRules.getDayName(position + 1)));
				ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String dayName = ScheduleRules.getDayName(position + 1);
						// Toggles membership. remove drops only the first equal string, so a
						// duplicate from the incoming extra stays selected after one tap.
						if (isSelected(dayName) == false) {
							selectedDays.add(dayName);
						}else {
							selectedDays.remove(dayName);
						}
						// Rebinds the visible rows so the checkbox reflects the new selection.
						notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(adapter);
	}
	
	/**
	 * Matching uses String.equals, so stored names must match getDayName output exactly.
	 */
	private boolean isSelected(String day) {
		return selectedDays.contains(day);
	}

}
