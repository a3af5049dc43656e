/*
 * Lets the user pick the weekdays on which a schedule repeats. onCreate splits the comma-separated
 * "select" extra into selectedDays and lists seven labels from Sunday to Saturday. Each row maps
 * its position to a day key through WeekUtils.getDayKey(position + 1), and tapping a row adds that
 * key to selectedDays or removes it. The confirm button sorts the keys by WeekUtils.getDayIndex
 * and returns them as the "select" string list.
 */
package com.tormerex.cloud.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.schedule.R;
import com.tormerex.cloud.schedule.utils.WeekUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleSelectRepeatDayActivity extends BaseActivity {
	
	private ListView listView;
	
	private List<String> weekNames = new ArrayList<String>();
	
	private CommonAdapter<String> adapter;
	
	private ArrayList<String> selectedDays = new ArrayList<String>();
	
	private void setupViews() {
		getHeadBar().setTitleText("重复");
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sorting returns the days in getDayIndex order, whatever order they were tapped
				// in.
				Collections.sort(selectedDays, new Comparator<String>() {

					@Override
					public int compare(String o1, String o2) {
						return WeekUtils.getDayIndex(o1) > WeekUtils.getDayIndex(o2) ? 1 : -1;
					}
					
				});
				Intent intent = new Intent();
				intent.putStringArrayListExtra("select", selectedDays);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
			
		});
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CommonAdapter<String>(mContext, weekNames, R.layout.schedule_item_schedule_select_repeat_day_layout) {
		
			@Override
			public void bindData(ViewHolder holder, String t, final int position) {
				holder.setText(R.id.tv, t);
				final CheckBox cbSelect = (CheckBox) holder.getView(R.id.cb_select);
				LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_layout);
				// Row 0 ("每周日") maps to getDayKey(1) and row 6 to getDayKey(7). The checkbox is
				// recomputed from selectedDays on every bind because rows are reused.
				cbSelect.setChecked(isDaySelected(WeekUtils.getDayKey(position + 1)));
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String selectDay = WeekUtils.getDayKey(position + 1);
						if (!isDaySelected(selectDay)) {
							selectedDays.add(selectDay);
						} else {
							selectedDays.remove(selectDay);
						}
						// Rebinding the rows refreshes every checkbox from the updated selection.
						notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(adapter);
	}
	
	private boolean isDaySelected(String day) {
		return selectedDays.contains(day);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity_schedule_select_repeat_day);
		String selectedDaysStr = getIntent().getStringExtra("select");
		// A missing or empty extra leaves the selection empty.
		if (!TextUtils.isEmpty(selectedDaysStr)) {
			String[] split = selectedDaysStr.split(",");
			List<String> list = Arrays.asList(split);
			selectedDays.addAll(list);
		}
		// The order of these labels must match the position + 1 mapping used in bindData.
		weekNames.add("每周日");
		weekNames.add("每周一");
		weekNames.add("每周二");
		weekNames.add("每周三");
		weekNames.add("每周四");
		weekNames.add("每周五");
		weekNames.add("每周六");
		setupViews();
	}
	
}
