/*
 * A panel, hidden by default, for picking a date range from a list of preset ranges or from
 * start/end fields that open a DateRangeDialog. Choosing a preset resets the custom fields, and
 * choosing a custom range clears the adapter selection to -1. On confirm, the adapter's selected
 * index is turned into a "start@end" value by buildRangeValue and a display label by
 * getRangeLabel, and both go to OnEnterClickListener. Touching the backdrop view hides the panel
 * and notifies OnEmptyClickListener.
 */
package com.tormerex.cloud.module.honor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CommonModel;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.util.DateShift;
import com.tormerex.cloud.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DateChooseView extends LinearLayout {

	private Context context;
	private RecyclerView recyclerView;
	private TextView startText;
	private TextView endText;
	private TextView enterText;
	private OnEmptyClickListener emptyListener;
	private OnEnterClickListener enterListener;
	private DateRangeDialog rangePicker;
	private DateOptionAdapter optionAdapter;
	private List<CommonModel> options = new ArrayList<>();

	public DateChooseView(Context context) {
		this(context, null);
	}
	
	public DateChooseView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View root = LayoutInflater.from(context).inflate(R.layout.honor_date_choose, this, true);
		// Starts hidden, so the owner must make it visible to show it.
		setVisibility(GONE);
		bindViews(root);
		// Options load 300 ms after construction. Until then optionAdapter is null and confirm
		// clicks are ignored by the guard in the enter handler.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDefaultOptions();
			}
		}, 300);
	}

	/**
	 * This order fixes the indices. The adapter's row 0 is its own "不限" header, so these presets
	 * become 1 to 5, matching the cases in buildRangeValue and getRangeLabel. Reordering them
	 * requires updating both switches.
	 */
	private void loadDefaultOptions() {
		CommonModel oneWeek = new CommonModel("1week", "近一周");
		CommonModel oneMonth = new CommonModel("1month", "近1个月");
		CommonModel threeMonth = new CommonModel("3months", "近3个月");
		CommonModel sixMonth = new CommonModel("6months", "近6个月");
		CommonModel oneYear = new CommonModel("1year", "近一年");
		List<CommonModel> dataSource = new ArrayList<>();
		dataSource.add(oneWeek);
		dataSource.add(oneMonth);
		dataSource.add(threeMonth);
		dataSource.add(sixMonth);
		dataSource.add(oneYear);
		setOptions(dataSource);
	}
	

	private void bindViews(View root) {
		recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
		startText = (TextView) root.findViewById(R.id.tv_start);
		endText= (TextView) root.findViewById(R.id.tv_end);
		enterText = (TextView) root.findViewById(R.id.tv_enter);
		// Returning true consumes every touch event on the backdrop. Each event of a gesture
		// (down, move, up) hides the panel and calls the listener again.
		root.findViewById(R.id.v).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setVisibility(GONE);
				if (emptyListener != null) 
					emptyListener.onEmptyClick();
				return true;
			}
		});
		startText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRangePicker();
			}
		});
		endText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRangePicker();
			}
		});
		enterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enterListener != null && optionAdapter != null) {
					int currentIndex = optionAdapter.getSelectedIndex();
					// Index -1 means a custom range, 0 means the "不限" header, and 1 to 5 are the
					// presets.
					enterListener.onRangeChosen(buildRangeValue(currentIndex), getRangeLabel(currentIndex));
				}
			}
		});
	}
	
	/**
	 * The options list instance is shared with the adapter, so it is refilled in place and
	 * notifyDataSetChanged is enough to refresh it.
	 */
	private void setOptions(List<CommonModel> dataSource) {
		options.clear();
		if (dataSource != null) 
			options.addAll(dataSource);
		if (optionAdapter == null) {
			optionAdapter = new DateOptionAdapter(context, options, false);
			optionAdapter.setOnOptionSelectListener(new DateOptionAdapter.OnOptionSelectListener() {
				@Override
				public void onOptionSelected(CommonModel options) {
					// Restores the placeholder text and unselected state so a preset and a custom
					// range never both appear active.
					startText.setText("开始时间");
					endText.setText("结束时间");
					startText.setSelected(false);
					endText.setSelected(false);
				}
			});
			LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
			recyclerView.setLayoutManager(lm);
			recyclerView.setAdapter(optionAdapter);
		}else {
			optionAdapter.notifyDataSetChanged();
		}
	}
	
	private void showRangePicker() {
		if (rangePicker == null) {
			// The host context must be a BaseActivity for this cast. The dialog is created once
			// and reused on later clicks.
			rangePicker = new DateRangeDialog((BaseActivity) getContext(), new DateRangeDialog.DateRangeListener() {
				@Override
				public void onRangeSelected(String start, String end) {
					startText.setText(start);
					endText.setText(end);
					startText.setSelected(true);
					endText.setSelected(true);
					// Selection -1 makes confirm read the dates from the start and end fields.
					optionAdapter.clearSelection();
				}
			});
		}
		rangePicker.show();
	}
	
	/**
	 * 时间的结构化数据，用@分隔开始和结束日期
	 */
	public String buildRangeValue(int selectedIndex) {
		// Example: index 1 yields offsetDate(Day, -7) + "@" + offsetDate(Day, 0), spanning seven
		// days back to today in DateShift's format. Index 0 and any unknown index return an empty
		// string.
		switch (selectedIndex) {
			case -1: {
				// Index -1 is set only by the range-picker callback, which writes dates into both
				// fields first.
				return startText.getText().toString() + "@" + endText.getText().toString();
			}
			case 0: {
				return "";
			}
			case 1: {
				return DateShift.offsetDate(DateShift.DateUnit.Day, -7) + "@" + DateShift.offsetDate(DateShift.DateUnit.Day, 0);
			}
			case 2: {
				return DateShift.offsetDate(DateShift.DateUnit.Month, -1) + "@" + DateShift.offsetDate(DateShift.DateUnit.Day, 0);
			}
			case 3: {
				return DateShift.offsetDate(DateShift.DateUnit.Month, -3) + "@" + DateShift.offsetDate(DateShift.DateUnit.Day, 0);
			}
			case 4: {
				return DateShift.offsetDate(DateShift.DateUnit.Month, -6) + "@" + DateShift.offsetDate(DateShift.DateUnit.Day, 0);
			}
			case 5: {
				return DateShift.offsetDate(DateShift.DateUnit.Year, -1) + "@" + DateShift.offsetDate(DateShift.DateUnit.Day, 0);
			}
		}
		return "";
	}
	
	/**
	 * 选择时间后返回的结果
	 */
	public String getRangeLabel(int selectedIndex) {
		switch (selectedIndex) {
			case -1: {
				// Converts each field from yyyy-MM-dd to MM-dd and joins them with " - ".
				return DateUtil.convertDateFormat(startText.getText().toString(), "yyyy-MM-dd", "MM-dd") + " - " + DateUtil.convertDateFormat(endText.getText().toString(), "yyyy-MM-dd", "MM-dd");
			}
			case 0: {
				return "不限";
			}
			case 1: {
				return "近一周";
			}
			case 2: {
				return "近1个月";
			}
			case 3: {
				return "近3个月";
			}
			case 4: {
				return "近6个月";
			}
			case 5: {
				return "近一年";
			}
			default:
				// Fallback label for any index outside -1 to 5.
				return "自定义时间段";
		}
	}

	public void setEmptyClickListener(OnEmptyClickListener listener) {
		this.emptyListener = listener;
	}

	public void setEnterClickListener(OnEnterClickListener listener) {
		this.enterListener = listener;
	}
	
	
}
