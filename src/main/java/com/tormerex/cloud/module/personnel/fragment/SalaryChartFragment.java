/*
 * Shows one SalaryStatistics.Chart in one of three forms: a list of rows with a stacked color rate
 * bar, horizontal column bars, or a pie chart with a legend. onCreateView builds all the adapters
 * and the pie data source around the single items list, which bindChart clears, refills from the
 * chart and then tells each of them to refresh. Only the layout for selectedType is visible, or
 * the empty layout when there are no items; the type popup changes selectedType and reapplies that
 * rule. Item and slice callbacks read chart.Type and go to an optional OnChartClickListener, so
 * bindChart has to run after onCreateView and before any item or slice is tapped.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.personnel.SalaryStatistics;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.personnel.view.ColorRateView;
import com.tormerex.cloud.module.personnel.view.ColorView;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.pie.PieChart;
import com.tormerex.core.chart.pie.PieChartStyle;
import com.tormerex.core.chart.pie.PieData;

import java.util.ArrayList;
import java.util.List;

public class SalaryChartFragment extends BaseFragment implements View.OnClickListener{
	
	private float cornerRadius;
	private int primaryColor;
	/**
	 * Palette indexed by item position in the rate bar, list rows, legend and pie, so item i is
	 * drawn in chartColors[i] everywhere; the array needs at least as many entries as the chart
	 * has items.
	 */
	private int[] chartColors;
	
	/**
	 * Built on the first showTypePopup call and reused afterwards; the three arrays below are
	 * filled at the same time, with each index equal to a chart type.
	 */
	private PopupWindow typePopup;
	private View[] typeLayouts = new View[3];
	private View[] typeIconViews = new View[3];
	private TextView[] typeNameViews = new TextView[3];
	/**
	 * Indexed by chart type and copied into typeView when a type is picked in the popup.
	 */
	private static final String[] chartTypeNames = {"列表","柱形图","饼图"};
	// 0 列表, 1 柱形图, 2 饼图
	private int selectedType = 2; 
	
	private TextView nameView,countView,typeView;
	private View emptyLayout,listLayout,pieLayout;
	private RecyclerView columnRecyclerView,listRecyclerView,pieRecyclerView;
	private PieChart pieChart;
	private ColorRateView colorRateView;
	
	/**
	 * Null until bindChart runs, and the click and selection callbacks read chart.Type from it.
	 * The items list beside it is cleared and refilled in place rather than replaced, since
	 * PieDataProvider keeps a reference to this same instance.
	 */
	private SalaryStatistics.Chart chart;
	private List<SalaryStatistics.Item> items = new ArrayList<>();
	
	private ColumnAdapter columnAdapter;
	private PieDataProvider pieDataProvider;
	private PieLegendAdapter pieLegendAdapter;
	private StatisticsAdapter statisticsAdapter;
	
	private OnChartClickListener chartClickListener;
	
	public interface OnChartClickListener{
		/**点击列表中的明细条目*/
		void onItemClick(View view,int chartType,SalaryStatistics.Item item);
		/**在柱形图中选中明细条目*/
		void onItemSelected(View view,int chartType,SalaryStatistics.Item item);
		/**点击饼图图例中的明细条目*/
		void onSliceClick(View view,int chartType,SalaryStatistics.Item item,int color);
		/**在饼图中选中明细扇形切片*/
		void onSliceSelected(View view,int chartType,SalaryStatistics.Item item,int color);
	}

	@Override
	public void onClick(View v) {
		if(v == typeView){
			showTypePopup(v);
			return;
		}
	}
	
	private void showTypePopup(View boundView){
		if(null == typePopup){
			View contentView = LayoutInflater.from(baseActivity).inflate(R.layout.personnel_view_salary_type_popup_layout, null);
			// Width is 100 dp converted to pixels, e.g. 300 px at density 3; the height wraps the
			// three rows.
			typePopup = new PopupWindow(contentView, (int)(100 * App.getInstance().getScreenDensity()), ViewGroup.LayoutParams.WRAP_CONTENT);
			typePopup.setFocusable(true);
		    typePopup.setTouchable(true);
		    // A background drawable, here fully transparent, together with focus and outside touch
		    // lets a tap outside the popup dismiss it.
		    typePopup.setBackgroundDrawable(new ColorDrawable(0));
		    typePopup.setOutsideTouchable(true);
		    typePopup.setAnimationStyle(0);
		    typeLayouts[0] = contentView.findViewById(R.id.layout1);
		    typeLayouts[1] = contentView.findViewById(R.id.layout2);
		    typeLayouts[2] = contentView.findViewById(R.id.layout3);
		    typeNameViews[0] = (TextView)contentView.findViewById(R.id.nameView1);
		    typeNameViews[1] = (TextView)contentView.findViewById(R.id.nameView2);
		    typeNameViews[2] = (TextView)contentView.findViewById(R.id.nameView3);
		    typeIconViews[0] = contentView.findViewById(R.id.iconView1);
		    typeIconViews[1] = contentView.findViewById(R.id.iconView2);
		    typeIconViews[2] = contentView.findViewById(R.id.iconView3);
		    ViewCompat.setElevation(contentView.findViewById(R.id.layout),DensityUtil.dip2px(baseActivity, 2));
		}
		// Runs on every show, not only at creation, because selectedType may have changed since
		// the last show: the selected row's name is marked and only its icon stays visible.
		for(int index = 0;index < 3;index++){
			boolean isSelected = index == selectedType;
			typeNameViews[index].setSelected(isSelected);
			typeIconViews[index].setVisibility(isSelected ? View.VISIBLE : View.GONE);
			final int i = index;
			typeLayouts[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Applies the same visibility rule as bindChart: the empty layout alone when
					// there are no items, otherwise just the layout for type i.
					selectedType = i;
					typeView.setText(chartTypeNames[i]);
					typePopup.dismiss();
					emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
					listLayout.setVisibility(i == 0 && items.size() > 0 ? View.VISIBLE : View.GONE);
					columnRecyclerView.setVisibility(i == 1 && items.size() > 0 ? View.VISIBLE : View.GONE);
					pieLayout.setVisibility(i == 2 && items.size() > 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
		
		View parentView = (View)boundView.getParent();
		int[] viewLocation = new int[2];
		boundView.getLocationInWindow(viewLocation);
		// Places the popup directly below boundView with its right edge lined up with boundView's
		// right edge; e.g. a view at x 500 that is 200 wide, with a 300 px popup, gives x 400.
		typePopup.showAtLocation(parentView, Gravity.NO_GRAVITY, viewLocation[0] + boundView.getWidth() - typePopup.getWidth(), viewLocation[1] + boundView.getHeight());
	}
	
	/**
	 * Expects onCreateView to have created the adapters and views, and chart and chart.Items to be
	 * non-null.
	 */
	public void bindChart(SalaryStatistics.Chart chart){
		this.chart = chart;
		items.clear();
		items.addAll(chart.Items);
		
		// Each view is refreshed only after the shared list is refilled: the list adapter also
		// rebuilds its rate bar, and the column adapter clears its selection and recomputes its
		// largest rate.
		statisticsAdapter.refresh();
		columnAdapter.refresh();
		pieDataProvider.notifyDataChanged();
		
		// Legend rows grow with the item count: up to 6 items use one row, 7 to 30 use two, more
		// than 30 use three; e.g. 10 items are laid out in 2 horizontal rows.
		int spanCount = items.size() > 30 ? 3 : (items.size() > 6 ? 2 : 1);
		pieRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL));
		pieLegendAdapter.notifyDataSetChanged();
		
		nameView.setText(chart.Name);
		countView.setText("共"+chart.Items.size()+"个");
		
		emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
		listLayout.setVisibility(selectedType == 0 && items.size() > 0 ? View.VISIBLE : View.GONE);
		columnRecyclerView.setVisibility(selectedType == 1 && items.size() > 0 ? View.VISIBLE : View.GONE);
		pieLayout.setVisibility(selectedType == 2 && items.size() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personnel_fragment_salary_chart_layout, container,false);
		// These values must be set before the adapters below are created, since
		// StatisticsAdapter's constructor already applies cornerRadius to the rate bar.
		cornerRadius = DensityUtil.dip2px(baseActivity, 5);
		primaryColor = getResources().getColor(R.color.defaultBlue);
		chartColors = getResources().getIntArray(R.array.chart_colors);
		
		nameView = (TextView)view.findViewById(R.id.nameView);
		countView = (TextView)view.findViewById(R.id.countView);
		typeView = (TextView)view.findViewById(R.id.typeView);
		pieLayout = view.findViewById(R.id.pieLayout);
		listLayout =  view.findViewById(R.id.listLayout);
		pieChart = (PieChart)view.findViewById(R.id.pieView);
		emptyLayout = view.findViewById(R.id.emptyLayout);
		columnRecyclerView = (RecyclerView)view.findViewById(R.id.columnRecyclerView);
		listRecyclerView = (RecyclerView)view.findViewById(R.id.listRecyclerView);
		pieRecyclerView = (RecyclerView)view.findViewById(R.id.pieRecyclerView);
		colorRateView = (ColorRateView)view.findViewById(R.id.colorRateView);
		
		columnAdapter = new ColumnAdapter(baseActivity, items);
		pieLegendAdapter = new PieLegendAdapter(baseActivity, items);
		pieDataProvider = new PieDataProvider(items);
		statisticsAdapter = new StatisticsAdapter(baseActivity, items, colorRateView);
		
		columnRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
		columnRecyclerView.setAdapter(columnAdapter);
		// No layout manager is set here; bindChart sets one each time, with a row count that
		// depends on the number of items.
		pieRecyclerView.setAdapter(pieLegendAdapter);
		listRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
		listRecyclerView.setAdapter(statisticsAdapter);
		
		pieChart.setAdapter(pieDataProvider);
		PieChartStyle pieStyle = new PieChartStyle();
		pieStyle.setTextSize(12);
		pieStyle.setLabelLength(25);
		pieStyle.setTextSize(13);
		pieChart.setStyle(pieStyle);
		pieChart.setOnSelectedListener(new PieChart.OnSelectedListener() {
			@Override
			public void onSelected(int position) {
				if(chartClickListener != null){
					// The pie position doubles as the index into items and chartColors, so the
					// reported color matches the slice.
					chartClickListener.onSliceSelected(pieChart, chart.Type, items.get(position), chartColors[position]);
				}
			}
		});
		pieChart.setOnClickListener(this);
		typeView.setOnClickListener(this);
		return view;
	}
	
	public void setChartClickListener(OnChartClickListener listener) {
		this.chartClickListener = listener;
	}
	
	/**
	 * Backs the list form: one row per item plus the shared ColorRateView, which shows every
	 * item's rate as one colored segment.
	 */
	public class StatisticsAdapter extends ItemAdapter<SalaryStatistics.Item> {
		
		ColorRateView rateView;
		
		public StatisticsAdapter(Context context, List<SalaryStatistics.Item> items,ColorRateView colorRateView) {
			super(context, items, R.layout.personnel_item_salary_statistics_layout);
			rateView = colorRateView;
			rateView.setRadius(cornerRadius);
			refreshRateView();
			setOnItemClickListener(new OnItemClickListener<SalaryStatistics.Item>() {
				@Override
				public void onItemClick(View itemView, int position, SalaryStatistics.Item item) {
					if(chartClickListener != null){
						chartClickListener.onItemClick(itemView, chart.Type, item);
					}
				}
			});
		}
		
		/**
		 * Rebuilds the bar from scratch, one segment per item in list order with the same color as
		 * its row; e.g. rates 0.6 and 0.4 give two segments, the first in chartColors[0].
		 */
		private void refreshRateView(){
			rateView.reset();
			for(int i = 0; i < getItemCount();i++){
				rateView.addSegment(chartColors[i],getItem(i).Rate);
			}
			rateView.refresh();
		}
		
		public void refresh(){
			notifyDataSetChanged();
			refreshRateView();
		}
		
		@Override
		public void updateView(final int position, ViewHolder<SalaryStatistics.Item> h,final SalaryStatistics.Item item) {
			ColorView colorView = h.findView(R.id.colorView);
			TextView nameView = h.findView(R.id.nameView);
			TextView valueView = h.findView(R.id.valueView);
			TextView rateView = h.findView(R.id.rateView);
			View arrowView = h.findView(R.id.arrowView);
			
			colorView.setRadius(cornerRadius);
			colorView.setColor(chartColors[position]);
			nameView.setText(item.Name);
			valueView.setText(AmountFormatter.format(item.Amount, 2));
			// Rate is a fraction scaled to percent before formatting, so 0.256 is shown as 25.6
			// with one decimal and a trailing %.
			rateView.setText(AmountFormatter.format(item.Rate * 100, 1) + "%");
			// INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
			// the chart Type shows the arrow.
			arrowView.setVisibility(chart.Type == 0 || chart.Type == 1 ? View.VISIBLE : View.INVISIBLE);
		}
		
	}
	
	/**
	 * Backs the column form: each bar's length is weighted against the largest rate, and a
	 * selectedPosition of -1 means no bar is selected.
	 */
	public class ColumnAdapter extends ItemAdapter<SalaryStatistics.Item> {
		
		double maxRate = 0;
		int selectedPosition = -1;
		
		public ColumnAdapter(Context context, List<SalaryStatistics.Item> items) {
			super(context, items, R.layout.personnel_item_salary_column_layout);
			computeMaxRate();
		}
		
		private void computeMaxRate(){
			maxRate = 0;
			for(int i = 0;i < getItemCount();i++){
				maxRate = Math.max(maxRate, getItem(i).Rate);
			}
		}
		
		/**
		 * Clears the selection so a new chart starts with all bars in primaryColor; maxRate is
		 * still recomputed before the rows are rebound, because notifyDataSetChanged only
		 * schedules that rebinding.
		 */
		public void refresh(){
			selectedPosition = -1;
			notifyDataSetChanged();
			computeMaxRate();
		}
		
		@Override
		public void updateView(final int position, ViewHolder<SalaryStatistics.Item> h, final SalaryStatistics.Item item) {
			ColorView colorView = h.findView(R.id.colorView);
			TextView nameView = h.findView(R.id.nameView);
			TextView rateView = h.findView(R.id.rateView);
			
			colorView.setRadius(0);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)colorView.getLayoutParams();
			// Weight is the rate relative to the largest one, e.g. rates 0.5 and 0.25 with maxRate
			// 0.5 give weights 1.0 and 0.5.
			layoutParams.weight = (float)(item.Rate / maxRate);
			colorView.setLayoutParams(layoutParams);
			nameView.setText(item.Name);
			rateView.setText(AmountFormatter.format(item.Rate * 100, 1) + "%");
			// With a selection, only the selected bar keeps primaryColor and the rest turn light
			// gray; with none, every bar is primaryColor.
			if(selectedPosition >= 0){
				boolean isSelected = position == selectedPosition;
				nameView.setSelected(isSelected);
				rateView.setSelected(isSelected);
				colorView.setColor(isSelected ? primaryColor : Color.LTGRAY);
			}else{
				nameView.setSelected(false);
				rateView.setSelected(false);
				colorView.setColor(primaryColor);
			}
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured at bind time, and rebinding every row
					// afterwards moves the highlight off the previously selected bar.
					selectedPosition = position;
					if(chartClickListener != null){
						chartClickListener.onItemSelected(v, chart.Type, item);
					}
					notifyDataSetChanged();
				}
			});
		}
		
	}
	
	/**
	 * Backs the pie legend, giving each item a dot in the same color as its slice.
	 */
	public class PieLegendAdapter extends ItemAdapter<SalaryStatistics.Item> {
		
		public PieLegendAdapter(Context context, List<SalaryStatistics.Item> items) {
			super(context, items, R.layout.personnel_item_salary_pie_layout);
		}
		
		@Override
		public void updateView(final int position, ViewHolder<SalaryStatistics.Item> h, final SalaryStatistics.Item item) {
			ColorView colorView = h.findView(R.id.colorView);
			TextView nameView = h.findView(R.id.nameView);
			
			colorView.setRadius(Float.MAX_VALUE);
			colorView.setColor(chartColors[position]);
			nameView.setText(item.Name);
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(chartClickListener != null){
						// Passes the same palette color as the slice, so the listener can match a
						// legend entry to its slice.
						chartClickListener.onSliceClick(v, chart.Type, item, chartColors[position]);
					}
					notifyDataSetChanged();
				}
			});
		}
		
	}
	
	/**
	 * Feeds the pie straight from the shared items list, so notifyDataChanged in bindChart is
	 * enough to pick up new data; each slice's value is its Rate, and its label is that rate as a
	 * percentage.
	 */
	private class PieDataProvider extends PieData{
		
		List<SalaryStatistics.Item> items;
		
		public PieDataProvider(List<SalaryStatistics.Item> items){
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public int getColor(int index) {
			return chartColors[index];
		}

		@Override
		public int getHighlightColor(int index) {
			return chartColors[index];
		}

		@Override
		public String getChartName() {
			return "";
		}

		@Override
		public float getValue(int index) {
			return (float)items.get(index).Rate;
		}

		@Override
		public String getLabel(int index) {
			return AmountFormatter.format(items.get(index).Rate * 100, 1) + "%";
		}

		@Override
		public String getValueUnit() {
			return null;
		}
		
	}
	
}
