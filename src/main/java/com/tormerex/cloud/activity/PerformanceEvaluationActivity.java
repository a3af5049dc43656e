/*
 * Builds a red-themed performance screen with one or two pages in a ViewPager. The first page, a
 * review list of other users' scores, exists only when the logged-in user's UserType is not 4; the
 * user's own list is always present. onCreate sets canEvaluate and fills titles before initViews
 * builds pageViews in the same order, so page and title indexes match. loadPerformance requests
 * each page with Type 0 (review) or 1 (own). On the first non-null list it creates that page's
 * adapter and drives its SimpleNoDataView through loading, error and no-data states, each with a
 * retry. Row taps open detail screens with request codes 8 and 9, and a code 8 RESULT_OK reloads
 * the review list.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.PerformanceOrEvaluation;
import com.tormerex.cloud.helper.DotHelper;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/*** 绩效考核-我的绩效  */
public class PerformanceEvaluationActivity extends BaseActivity {
	
	private ViewPager	viewPager;
	
	private TabLayout	tabLayout;
	
	private TextView	tvScore, tvDate;
	
	/**
	 * Set only in onCreate; it decides whether the review page, its tab and the divider line
	 * exist.
	 */
	private boolean		canEvaluate	= false;
	
	/**
	 * Pages in display order: index 0 is the review page when canEvaluate is true, and the
	 * own-performance page is always last; it must stay parallel to titles.
	 */
	private List<View>	pageViews	= new ArrayList<View>();
	
	/**
	 * Backing list handed to evaluationAdapter; it is cleared and refilled in place so the adapter
	 * keeps seeing the same list object.
	 */
	private List<PerformanceOrEvaluation.EvaluationItem>	evaluationItems	= new ArrayList<PerformanceOrEvaluation.EvaluationItem>();
	
	/**
	 * Backing list handed to performanceAdapter, refilled in place like evaluationItems.
	 */
	private List<PerformanceOrEvaluation.PerformanceItem>	performanceItems	= new ArrayList<PerformanceOrEvaluation.PerformanceItem>();
	
	private List<String>	titles;
	
	/**
	 * Both stay null until the first response with a non-null list for their page; later responses
	 * only call notifyDataSetChanged.
	 */
	private CommonAdapter	evaluationAdapter, performanceAdapter;
	
	private ListView		evaluationListView, performanceListView;
	
	private SimpleNoDataView	evaluationNoDataView, performanceNoDataView;
	
	/**
	 * 申诉红点
	 */
	private TextView	redDot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_evaluation);
		
		setupHeadBar();
		
		titles = new ArrayList<String>();
		// UserType 4 gets only the own-performance tab; any other type also gets the review tab,
		// added first so it takes index 0.
		if (AppContext.getInstance().getUser().UserType != 4) {
			canEvaluate = true;
			
			titles.add("绩效审核");
			loadPerformance(0);
		} else {
			canEvaluate = false;
		}
		
		// Added last to pair with the page view initViews adds last.
		titles.add("我的绩效");
		
		initViews();
		
		// 设置历史绩效
		tvDate.setText("历史绩效>>");
		tvDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToActivity(PerformanceHistoryActivity.class); // 打开绩效历史界面
			}
		});
		
		// Type 1 fetches the user's own score (shown in tvScore) and list.
		loadPerformance(1);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Recomputed here as well as in setupHeadBar, so the dot matches the current state
		// whenever the screen returns from the stopped state.
		if (DotHelper.hasDot(DotType.APPEAL_HAVE_B_DEAL) || DotHelper.hasDot(DotType.APPEAL_2B_DEAL)) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.GONE);
		}
		// Rebinding the rows re-evaluates each item's new-message marker from DotHelper without a
		// new request.
		if (null != performanceAdapter) {
			performanceAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}
	
	/**
	 * Runs before initViews; the red dot view is captured here and reused by onRestart.
	 */
	private void setupHeadBar() {
		getHeadBar().setTitleText("绩效考核");
		getHeadBar().setCustomTheme(CustomTheme.RED);
		getHeadBar().setRightText("绩效申诉");
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToActivity(PerformanceComplaintActivity.class);
			}
		});
		getHeadBar().setRightVisible(true);
		redDot = getHeadBar().getRedDot();
		redDot.setBackgroundResource(R.drawable.new_message_white);
		// The dot shows when either of the two appeal dot types is set.
		if (DotHelper.hasDot(DotType.APPEAL_HAVE_B_DEAL) || DotHelper.hasDot(DotType.APPEAL_2B_DEAL)) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.GONE);
		}
		
	}
	
	private void initViews() {
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvScore = (TextView) findViewById(R.id.tv_score);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		View v_line = findViewById(R.id.v_line);
		viewPager = (ViewPager) findViewById(R.id.vp);
		
		// The review page is inflated first so it lands at index 0, matching titles.
		if (canEvaluate) { // 可审核时显示审核页和标签栏
			// Inflated without a parent; the pager attaches it later in instantiateItem.
			View view = LayoutInflater.from(this).inflate(R.layout.single_view_for_listview_with_empty, null);
			evaluationListView = (ListView) view.findViewById(R.id.listView);
			evaluationNoDataView = (SimpleNoDataView) view.findViewById(R.id.simpleNoData);
			evaluationListView.setDividerHeight(0);
			pageViews.add(view);
			tabLayout.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		} else { // 只显示我的绩效
			tabLayout.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.single_view_for_listview_with_empty, null);
		performanceListView = (ListView) view.findViewById(R.id.listView);
		performanceNoDataView = (SimpleNoDataView) view.findViewById(R.id.simpleNoData);
		performanceListView.setDividerHeight(0);
		pageViews.add(view);
		
		// Serves the prebuilt pageViews, and getPageTitle reads titles at the same index, so the
		// two lists must have equal length and order.
		PagerAdapter adapter = new PagerAdapter() {
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}
			
			@Override
			public int getCount() {
				return pageViews.size();
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View object is added and returned, which isViewFromObject relies on.
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
			
			@Override
			public boolean isViewFromObject(View v, Object o) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key.
				return v == o;
			}
		};
		viewPager.setAdapter(adapter);
		// Tab labels come from getPageTitle; with a single page the tab bar is already hidden.
		tabLayout.setupWithViewPager(viewPager);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 8: 打开审核绩效界面，返回 RESULT_OK 时刷新审核列表
		super.onActivityResult(requestCode, resultCode, data);
		// Code 8 is only used by the review-row tap; a result with code 9 from the own-performance
		// rows triggers nothing here.
		if (requestCode == 8) {
			if (RESULT_OK == resultCode) {
				loadPerformance(0); // 加载审核列表
			}
		}
	}
	
	/**
	 * The final type is captured by the callback to pick which page's list and no-data view to
	 * update.
	 */
	private void loadPerformance(final int type) {
		// Starts from a copy of the shared base parameters before adding Type.
		RequestParams params = new RequestParams(BaseApp.baseParams);
		params.put("Type", type); // 0 为审核，1 为我的绩效
		HttpHelper.request(this, "MyPerformance/GetPerformance", params,
				new JsonCallback(PerformanceOrEvaluation.class) {
					
					public void onData(PerformanceOrEvaluation data) {
						// A null body returns without touching the lists or the no-data view.
						if (data == null) return;
						if (type == 0) {
							List<PerformanceOrEvaluation.EvaluationItem> performanceOrEvaluationItems = data.PerformanceList;
							// A null list keeps the previous rows, because emptiness is judged on
							// evaluationItems: with 3 old rows and a null list, the rows stay and
							// no "暂无数据" is shown.
							if (null != performanceOrEvaluationItems) {
								showEvaluationList(performanceOrEvaluationItems);
							}
							// The flag is whether the backing list is empty; the retry reloads the
							// review page.
							evaluationNoDataView.showNoData(evaluationItems.isEmpty(), 0, "暂无数据", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadPerformance(0);
								}
							});
						} else if (type == 1) {
							tvScore.setText("" + data.Score);
							List<PerformanceOrEvaluation.PerformanceItem> items = data.HistoryList;
							if (null != items) {
								showPerformanceList(items);
							}
							// Same pattern as the review branch, with a retry for Type 1.
							performanceNoDataView.showNoData(performanceItems.isEmpty(), 0, "暂无数据", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadPerformance(1);
								}
							});
						}
					}
					
					@Override
					protected void handFinish() {
					}
					
					@Override
					protected void handStart() {
						// Any type other than 0 shows loading on the own-performance page.
						if (type == 0) {
							evaluationNoDataView.showLoading();
						} else {
							performanceNoDataView.showLoading();
						}
					}
					
					@Override
					public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
						super.onError(errorType, msg);
						// The error view's retry re-issues the same type that failed.
						if (type == 0) {
							evaluationNoDataView.showError(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadPerformance(0);
								}
							});
						} else {
							performanceNoDataView.showError(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadPerformance(1);
								}
							});
						}
					}
					
					@Override
					public void onSuccess(Object o) {
						// The callback was built with PerformanceOrEvaluation.class, so the parsed
						// object is cast to it and routed to onData.
						onData((PerformanceOrEvaluation) o);
					}
				});
	}
	
	/**
	 * Replaces the list contents in place; the first call also creates the adapter and click
	 * listener, and later calls only notify.
	 */
	private void showPerformanceList(List<PerformanceOrEvaluation.PerformanceItem> items) {
		performanceItems.clear();
		performanceItems.addAll(items);
		
		if (performanceAdapter == null) {
			performanceAdapter = new CommonAdapter(this, performanceItems,
					R.layout.item_activity_performance_evaluation_performance) {
				
				@Override
				public void bindData(ViewHolder holder, Object o, int position) {
					fill(holder, (PerformanceOrEvaluation.PerformanceItem) o, position);
				}
				
				public void fill(ViewHolder holder, final PerformanceOrEvaluation.PerformanceItem item, int position) {
					// Per-row marker keyed by the item's workId under WORK_HAVE_B_CHECK.
					holder.getView(R.id.v_new_message).setVisibility(
							DotHelper.hasItemDot(DotType.WORK_HAVE_B_CHECK, item.workId) ? View.VISIBLE : View.GONE);
					ImageView iv_tip = (ImageView) holder.getView(R.id.iv_tip);
					// Type 1 gets the day icon and Type 2 the month icon; other values set no
					// icon.
					if (item.Type == 1) { // 日绩效
						iv_tip.setBackgroundResource(R.drawable.day);
					} else if (item.Type == 2) { // 月绩效
						iv_tip.setBackgroundResource(R.drawable.month);
					}
					
					holder.setText(R.id.tv_content, "" + item.Content);
					// Status 0 shows "未打" and 1 shows the score; other statuses leave the score
					// text as bound before.
					if (item.Status == 0) {
						holder.setText(R.id.tv_score, "未打");
					} else if (item.Status == 1) {
						holder.setText(R.id.tv_score, "" + item.Score);
					}
					
				}
			};
			performanceListView.setAdapter(performanceAdapter);
			
			performanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens the detail screen for the tapped item's workId with request code 9.
					if (performanceItems.get(position) != null) {
						Intent intent = new Intent(PerformanceEvaluationActivity.this, MyEvaluationDetailActivity.class);
						intent.putExtra("workId", performanceItems.get(position).workId);
						jumpToActivityForResult(intent, 9);
					}
				}
			});
		} else {
			performanceAdapter.notifyDataSetChanged();
		}
		
	}
	
	private void showEvaluationList(List<PerformanceOrEvaluation.EvaluationItem> items) {
		evaluationItems.clear();
		evaluationItems.addAll(items);
		if (evaluationAdapter == null) {
			evaluationAdapter = new CommonAdapter(this, evaluationItems,
					R.layout.item_activity_performance_evaluation_evaluation) {
				
				@Override
				public void bindData(ViewHolder holder, Object o, int position) {
					fill(holder, (PerformanceOrEvaluation.EvaluationItem) o, position);
				}
				
				public void fill(ViewHolder holder, PerformanceOrEvaluation.EvaluationItem item, int position) {
					UserHeadView iv_head = (UserHeadView) holder.getView(R.id.iv_head);
					iv_head.setUser(item.Id, item.HeadUrl, item.Name, true);
					TextView tv_today_score = (TextView) holder.getView(R.id.tv_today_score);
					TextView tv_month_score = (TextView) holder.getView(R.id.tv_month_score);
					holder.setText(R.id.tv_name, "" + item.Name);
					// OrgName counts as missing when empty or the literal text "null"; the
					// position line is then cleared and hidden.
					if (TextUtils.isEmpty(item.OrgName) || TextUtils.equals("null", item.OrgName)) {
						holder.setVisibility(R.id.tv_position, View.GONE);
						holder.setText(R.id.tv_position, "");
					} else {
						holder.setText(R.id.tv_position, item.OrgName);
						holder.setVisibility(R.id.tv_position, View.VISIBLE);
					}
					// DateType 0 and 1 render the same, for example DateScore 85 gives "今日: 85分";
					// 2 shows "未打分" and 3 hides the line.
					if (item.DateType == 0) {
						tv_today_score.setText("今日: " + item.DateScore + "分");
						tv_today_score.setVisibility(View.VISIBLE);
					} else if (item.DateType == 1) {
						tv_today_score.setText("今日: " + item.DateScore + "分");
						tv_today_score.setVisibility(View.VISIBLE);
					} else if (item.DateType == 2) {
						tv_today_score.setText("今日: " + "未打分" + "");
						tv_today_score.setVisibility(View.VISIBLE);
					} else if (item.DateType == 3) {
						tv_today_score.setText("");
						tv_today_score.setVisibility(View.GONE);
					}
					// MonthType follows the same four cases as DateType, with MonthScore and the
					// "当月" prefix.
					if (item.MonthType == 0) {
						tv_month_score.setText("当月: " + item.MonthScore + "分");
						tv_month_score.setVisibility(View.VISIBLE);
					} else if (item.MonthType == 1) {
						tv_month_score.setText("当月: " + item.MonthScore + "分");
						tv_month_score.setVisibility(View.VISIBLE);
					} else if (item.MonthType == 2) {
						tv_month_score.setText("当月: " + "未打分");
						tv_month_score.setVisibility(View.VISIBLE);
					} else if (item.MonthType == 3) {
						tv_month_score.setText("");
						tv_month_score.setVisibility(View.GONE);
					}
					
					// When the today line is hidden (DateType 3), the month line is enlarged from
					// 14sp to 16sp, so it matches the today line's usual size.
					tv_today_score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					if (item.DateType == 3) {
						tv_month_score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					} else {
						tv_month_score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
				}
			};
			evaluationListView.setAdapter(evaluationAdapter);
			
			// 绩效审核点击每个 item 监听
			evaluationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens the scoring screen titled with the person's name plus "的绩效" and passes
					// targetUserId; code 8 lets a RESULT_OK reload this list.
					Intent intent = new Intent(PerformanceEvaluationActivity.this, EvaluationSomeOneActivity.class);
					if (evaluationItems.get(position) != null) {
						// 跳转到打分界面
						intent.putExtra("title", evaluationItems.get(position).Name + "的绩效");
						intent.putExtra("targetUserId", evaluationItems.get(position).Id);
						jumpToActivityForResult(intent, 8);
					}
				}
			});
		} else {
			evaluationAdapter.notifyDataSetChanged();
		}
	}
	
}
