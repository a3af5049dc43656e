/*
 * Shows turnover details for one area or brand: header totals with a two-layer progress bar, and a
 * list of sub-items that can be sorted by turnover or by progress. onCreate reads the intent
 * extras, builds the header, then initViews wires the two sort toggles, attaches the adapter and
 * fires the request. The response callback fills the header views, computes each item's progress
 * and refills turnoverItems, the list the adapter draws from. Sorting writes two static fields on
 * TurnoverItem and then calls Collections.sort, so the ordering depends on that shared static
 * state at the moment of the call. In experience mode the request carries a demo flag and an exit
 * bar is shown.
 */
package com.tormerex.cloud.report.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Turnover;
import com.tormerex.cloud.bean.TurnoverItem;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.utils.AmountFormatter;
import com.tormerex.cloud.report.view.TextProgressBar;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.WindowUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**营业额明细*/
public class DailyReportTurnoverDetailActivity extends BaseActivity {

	private TextView experienceExit;
	private TextView todayMoneyText, todayUnitText;//今日营业额
	private TextView monthMoneyText, monthUnitText;//本月营业额
	private TextProgressBar progressBar;//进度条
	private TextView targetMoneyText, targetUnitText;//目标营业额
	private View experienceHead;
	/**
	 * Each sort flag is passed to sortItems as TurnoverItem.isReverse and inverted after every
	 * tap; the turnover flag starts true, the progress flag false.
	 */
	private boolean sortAscending = true;//是否以升序排序
	private boolean progressSortAscending = false;//是否以升序排序
	private TextView todaySortText, progressSortText;//营业额排序，进度排序
	private ListView listView;
	private List<TurnoverItem> turnoverItems = new ArrayList<>();//营业额数据
	private TurnoverItemAdapter adapter;
	private String targetDate;//操作之前选的某天
	/**
	 * Only 1 sends itemName as the "item" parameter; any other value, including the default -1,
	 * sends itemId.
	 */
	private int type = -1;//以哪种方式查看 1：按区域查看 2：按品牌查看
	private String itemName;//区域或品牌名
	private String itemId;//区域或品牌id
	private boolean isExperience; //是否是从实验之旅界面进入（如果是，退出的时候特殊处理）
	private boolean fromNoDataActivity; //是否是从无数据界面进入（如果是，退出的时候特殊处理）
	
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_turnover_detail);
        // Extra keys are case sensitive, so the caller must use "ItemName" here but "itemId" on
        // the next line.
        itemName = getIntent().getStringExtra("ItemName");
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getIntExtra("type", -1);
        targetDate = getIntent().getStringExtra("targetDate");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        setupHeader();
        initViews();
    }

    private void setupHeader() {
        getHeadBar().applyTheme(CustomTheme.RED);
        getHeadBar().setTitleText(itemName + "营业额详情");
        //头部体验模式
        experienceHead = addTopView(R.layout.report_experience_head);
        experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);
        if(isExperience){
        	experienceHead.setVisibility(View.VISIBLE);
        	// setStatusBarColor exists only from API 21, so older devices keep their default
        	// status bar.
        	if(Build.VERSION.SDK_INT>=21){
        		getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
        		WindowUtil.setStatusBarMode(getWindow(), true);
        	}
        }else{
        	experienceHead.setVisibility(View.GONE);
        }
        // Exit closes this screen first, then opens the no-data screen if that is where the flow
        // came from; otherwise it opens a main screen chosen by the user's multi-tenant flag.
        experienceExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
				if(fromNoDataActivity){
					jumpToActivity(DailyReportNoDataActivity.class);
				}else{
					boolean isMultTenant = AppContext.getInstance().getUser().IsMultiTenant;
					if (isMultTenant) {
			            jumpToActivity(DailyReportMultipleMainActivity.class);
			        } else {
			            jumpToActivity(DailyReportMain4SimpleStoreActivity.class);
			        }
				}
				
			}
		});
    }

    private void initViews() {
        progressBar = (TextProgressBar) findViewById(R.id.progressBar);
        todayMoneyText = (TextView) findViewById(R.id.tv_today_money);
        monthMoneyText = (TextView) findViewById(R.id.tv_month_money);
        targetMoneyText = (TextView) findViewById(R.id.tv_target_money);
        todaySortText = (TextView) findViewById(R.id.tv_today_turnover_sort);
        progressSortText = (TextView) findViewById(R.id.tv_progress_sort);
        todayUnitText = (TextView) findViewById(R.id.tv_today_unit);
        monthUnitText = (TextView) findViewById(R.id.tv_month_unit);
        targetUnitText = (TextView) findViewById(R.id.tv_target_unit);
        listView = (ListView) findViewById(R.id.listView);
        
        //初始化 自定义drawable
        final Drawable normalDrawable = getResources().getDrawable(R.drawable.report_sort_normal);
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // sort icons would have zero size.
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        final Drawable orderDrawable = getResources().getDrawable(R.drawable.report_sort_order);
        orderDrawable.setBounds(0, 0, orderDrawable.getMinimumWidth(), orderDrawable.getMinimumHeight());
        final Drawable reverseDrawable = getResources().getDrawable(R.drawable.report_sort_reverse);
        reverseDrawable.setBounds(0, 0, reverseDrawable.getMinimumWidth(), reverseDrawable.getMinimumHeight());
        
        todaySortText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped label is highlighted and the other label's icon is reset. The icon is
				// chosen from the flag before it flips. On the first tap sortAscending is true, so
				// the order icon shows, the sort runs with isReverse true, and the flag becomes
				// false.
				todaySortText.setTextColor(getResources().getColor(R.color.defaultRed));
				progressSortText.setTextColor(Color.parseColor("#aaaaaa"));
				progressSortText.setCompoundDrawables(normalDrawable, null, null, null);
				
				if(sortAscending){
					todaySortText.setCompoundDrawables(orderDrawable, null, null, null);
				}else{
					todaySortText.setCompoundDrawables(reverseDrawable, null, null, null);
				}
				// Sort key 1 is used for turnover; the progress toggle passes 2.
				sortItems(turnoverItems, 1, sortAscending);
				sortAscending = !sortAscending;
				// Clearing the other flag means the next tap on the progress label starts with the
				// reverse icon.
				progressSortAscending = false;
			}
		});
        
        progressSortText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressSortText.setTextColor(getResources().getColor(R.color.defaultRed));
				todaySortText.setTextColor(Color.parseColor("#aaaaaa"));
				todaySortText.setCompoundDrawables(normalDrawable, null, null, null);
				
				if(progressSortAscending){
					progressSortText.setCompoundDrawables(orderDrawable, null, null, null);
				}else{
					progressSortText.setCompoundDrawables(reverseDrawable, null, null, null);					
				}
				sortItems(turnoverItems, 2, progressSortAscending);
				progressSortAscending = !progressSortAscending;
				// After a progress sort, the next turnover tap starts from false and shows the
				// reverse icon.
				sortAscending = false;
			}
		});
        
        setupAdapter();
        loadTurnoverData();
    }

    /**
     * The type and direction are static on TurnoverItem and shared by every instance, so they are
     * set right before the sort. The list is sorted in place, which is why notifying the adapter
     * is enough to redraw it.
     */
    private void sortItems(List<TurnoverItem> items, int type, boolean isReverse) {
    	TurnoverItem.SortType = type;
    	TurnoverItem.isReverse = isReverse;
    	Collections.sort(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * This runs once from initViews with the list still empty and again after each successful
	 * load. Only the first call creates the adapter; later calls just notify it.
	 */
	private void setupAdapter() {
        if (adapter == null) {
            adapter = new TurnoverItemAdapter(this, turnoverItems, R.layout.report_item_turnover_detail);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**加载营业额数据*/
    private void loadTurnoverData() {
        // Starts from the app-wide default parameters and adds the screen-specific keys on top of
        // them.
        RequestParams params = new RequestParams(AppContext.defaultParams);
        if(isExperience){
        	params.put("IsDemo",1);
        }
        params.put("targetDate", targetDate);
        if(type == 1){
        	params.put("item", itemName);//区域或品牌名称
        }else{
        	params.put("item", itemId);//区域或品牌Id
        }
        params.put("type", type);//查看方式
        // handStart and handFinish show and close the loading dialog around the call, and the JSON
        // body is parsed as a Turnover.
        HttpHelper.request(this, "mDailyReport/GetMultTenantTurnoverTotalDataByRange", params,
                new JsonCallback(Turnover.class) {
                    @Override
                    protected void handStart() {
                        showMyDialog();
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        Turnover turnover = (Turnover) o;
                        showTurnover(turnover);
                    }

                    private void showTurnover(Turnover turnover) {
                        if (turnover != null){
                        	float today = turnover.CurDayValue;
                        	float month = turnover.CurMonthValue;
                        	float target = turnover.TargetValue;
                        	String valueUintString = turnover.Unit;
                        	// A zero target would make the division below meaningless. Instead the
                        	// bar is either full (month above zero) or empty, with no percentage
                        	// text.
                        	if(target == 0){
                        		if(month >target){
                        			progressBar.setProgress(0);
                        			progressBar.setSecondaryProgress(100);
                        		}else{
                        			progressBar.setProgress(0);
                        			progressBar.setSecondaryProgress(0);
                        		}
                        		progressBar.setProgressBarText("");
                        	}else{
                        		// The secondary layer shows the first 100% and the primary layer
                        		// shows the excess up to another 100%. For example, month 150 and
                        		// target 100 give 150, so secondary is 100 and primary is 50; 250
                        		// fills both layers to 100, while the text still shows the full
                        		// value.
                        		float progress = (month/target)*100f;
                        		if(progress<=100){
                        			progressBar.setProgress(0);
                        			progressBar.setSecondaryProgress((int)progress);
                        		}else if(progress>100 && progress <= 200){
                        			progressBar.setSecondaryProgress(100);
                        			progressBar.setProgress((int)progress-100);
                        		}else{
                        			progressBar.setSecondaryProgress(100);
                        			progressBar.setProgress(100);
                        		}
                        		String progressText = ChartNumberFormatter.format(progress, 2);
                            	progressBar.setProgressBarText(progressText+"%");
                        	}
                        	
                        	// Header amounts use ChartNumberFormatter with 4, while list rows use
                        	// AmountFormatter.
                        	String month12 = ChartNumberFormatter.format(month, 4);//本月
                        	String target12 = ChartNumberFormatter.format(target, 4);//目标
                        	String today12 = ChartNumberFormatter.format(today, 4);//今日
                        	todayMoneyText.setText(today12);
                        	monthMoneyText.setText(month12);
                        	targetMoneyText.setText(target12);
                        	
                        	// TextUtils.isEmpty also covers null, so a missing unit falls back to
                        	// 元 in all three labels.
                        	todayUnitText.setText("今日营业额("+(TextUtils.isEmpty(valueUintString)?"元":valueUintString)+")");
                        	monthUnitText.setText("本月营业额("+(TextUtils.isEmpty(valueUintString)?"元":valueUintString)+")");
                        	targetUnitText.setText("目标营业额("+(TextUtils.isEmpty(valueUintString)?"元":valueUintString)+")");
                        	
                        	// The old rows are cleared before the null check. A response with no
                        	// Data leaves the list empty but does not call setupAdapter.
                        	turnoverItems.clear();
                        	if (turnover.Data != null && turnover.Data.size() > 0) {
                        		for (TurnoverItem turnoverItem : turnover.Data) {
                        			if(turnoverItem.TargetValue != 0){
                        				// Each item's progress is month over target times 100 and
                        				// is 0 when the target is zero. The row binding recomputes
                        				// its own value rather than reading this field.
                        				turnoverItem.progress = (turnoverItem.CurMonthValue/turnoverItem.TargetValue)*100f;
                        			}else{
                        				turnoverItem.progress = 0.0f;
                        			}
                        		}
                        		turnoverItems.addAll(turnover.Data);
                        		setupAdapter();
                        	}
                        }
                    }
                }
        );
    }

    /**
     * Binds TurnoverItem rows from turnoverItems, the list shared with the sort handlers.
     */
    class TurnoverItemAdapter extends CommonAdapter {
        public TurnoverItemAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void bindData(ViewHolder holder, Object t, int position) {
            TurnoverItem turnoverItem = (TurnoverItem) t;
            bindItem(holder, turnoverItem, position);
        }

        private void bindItem(ViewHolder holder, TurnoverItem item, int position) {
        	// The first two elements of each AmountFormatter result are joined to make the
        	// displayed text.
        	String[] month = AmountFormatter.formatAmount(item.CurMonthValue);
        	String[] target = AmountFormatter.formatAmount(item.TargetValue);
        	String[] today = AmountFormatter.formatAmount(item.CurDayValue);
        	holder.setText(R.id.tv_name, item.ItemName);
            holder.setText(R.id.tv_today_money, "今日"+today[0]+today[1]);
            holder.setText(R.id.tv_month_money, month[0]+month[1]);
            holder.setText(R.id.tv_target_money, target[0]+target[1]);
            ImageView iv = (ImageView) holder.getView(R.id.iv_chaoe);
            TextProgressBar pb = (TextProgressBar) holder.getView(R.id.item_progressBar);
            
            // The badge shows only when the month is strictly above the target, which includes a
            // zero target with a positive month.
            if(item.CurMonthValue > item.TargetValue){
            	iv.setVisibility(View.VISIBLE);
            }else{
            	iv.setVisibility(View.GONE);
            }
            
            // Same two-layer rule as the header bar. For example, month 120 and target 100 give
            // secondary 100 and primary 20.
            if(item.TargetValue == 0){
            	if(item.CurMonthValue > item.TargetValue){
                	pb.setProgress(0);
                	pb.setSecondaryProgress(100);
                }else{
                	pb.setProgress(0);
                	pb.setSecondaryProgress(0);
                }
        		pb.setProgressBarText("");
        	}else{
        		float progress = (item.CurMonthValue/item.TargetValue) *100f;
        		if(progress <=100f){
        			pb.setProgress(0);
        			pb.setSecondaryProgress((int)progress);
        		}else if(progress >100f && progress <=200f){
        			pb.setSecondaryProgress(100);
        			pb.setProgress((int)progress-100);
        		}else{
        			pb.setSecondaryProgress(100);
        			pb.setProgress(100);
        		}
        		String s = ChartNumberFormatter.format(progress,2);
        		pb.setProgressBarText(s + "%");
        	}
        }
    }
}
