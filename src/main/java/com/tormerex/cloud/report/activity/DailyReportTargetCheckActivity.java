/*
 * Lists target-value change requests for review in an expandable list. Each group is a brand and
 * each child is one tenant's request. The bottom of the list loads more ten rows at a time. The
 * rb_all, rb_wait and rb_set buttons send server type 0, 1 or 2 and restart at page 1. loadData
 * captures the page and type it asked for, so a late response for a stale page or type is dropped.
 * Agreeing or refusing a pending row posts the decision, and on success the row is updated in
 * place and redrawn. In demo mode a top banner appears, IsDemo=1 goes with every request, and the
 * banner's exit returns to the no-data screen or the main screen, depending on where the demo
 * started.
 */
package com.tormerex.cloud.report.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReportPush;
import com.tormerex.cloud.bean.TargetCheckBean;
import com.tormerex.cloud.bean.TargetCheckItem;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.view.refresh.ChildScrollController;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshViewContainer;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日一报-目标审核
 */
public class DailyReportTargetCheckActivity extends BaseActivity implements
		View.OnClickListener {
	private RefreshViewContainer refreshContainer;
	private TextView tvEmpty;
	private ExpandableListView listView;
	private BaseExpandableAdapter<TargetCheckBean, TargetCheckItem> adapter;
	/**
	 * Backing list shared by the adapter and StatusFilter. This class only clears and appends to
	 * it and never reassigns it, so all three keep pointing at the same list.
	 */
	private List<TargetCheckBean> targetList = new ArrayList<TargetCheckBean>();
	/**
	 * 1-based page last requested. loadNextPage raises it before the request, and handFinish
	 * lowers it again if that request fails.
	 */
	private int page = 1;
	private String targetDate;
	/**
	 * Server-side filter sent as "type": 0 for rb_all, 1 for rb_wait, 2 for rb_set.
	 */
	private int type = 0;
	private StatusFilter filter;
	private boolean isExperience;
	/**
	 * Picks the exit destination from demo mode: true returns to DailyReportNoDataActivity, false
	 * to the main screen.
	 */
	private boolean fromNoDataActivity;
	private View experienceHead;
	private TextView experienceExit;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setCustomTheme(CustomTheme.RED);
		getHeadBar().setTitleText("目标审核");
		// The demo banner is added hidden, before the content view, and is shown below only when
		// isExperience is true.
		experienceHead = addTopView(R.layout.report_experience_head);
		experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);
		experienceHead.setVisibility(View.GONE);
		setContentView(R.layout.report_activity_daily_report_target_check_layout);
		targetDate = getIntent().getStringExtra("targetDate");
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		// A push payload passed as "serializable" overrides the targetDate extra with its own
		// date.
		DailyReportPush data = (DailyReportPush) getIntent().getSerializableExtra("serializable");
		if (data != null) {
			targetDate = data.date;
		}

		filter = new StatusFilter(targetList);

		if (isExperience) {
			experienceHead.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= 21) {
				// On API 21 and above, demo mode tints the status bar light pink and asks
				// WindowUtil for light status bar mode to match the banner.
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		} else {
			experienceHead.setVisibility(View.GONE);
		}
		experienceExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen first, then opens the screen the demo was entered from.
				destroyCurrentActivity();
				//判断跳转态：无数据or主界面
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else {
					jumpToActivity(AppContext.getInstance().getUserInfo().IsMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});

		initViews();

		// Only this first load shows the blocking dialog; paging and tab switches load without it.
		loadData(true);

		// Resets the stored DailyReportTargetCheck flag to false each time this screen is created.
		PrefUtil.put(AppContext.getInstance(), "DailyReportTargetCheck", false);
	}

	private void initViews() {
		tvEmpty = (TextView) findViewById(R.id.emptyView);
		refreshContainer = (RefreshViewContainer) findViewById(R.id.refreshLayout);
		// Bottom-only mode: each pull at the end of the list calls loadNextPage; there is no
		// pull-to-refresh from the top.
		refreshContainer.setMode(RefreshMode.BOTTOM);
		listView = (ExpandableListView) findViewById(R.id.listView);
		refreshContainer.setRefreshChildController(new ChildScrollController(listView));
		refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});
		findViewById(R.id.rb_all).setOnClickListener(this);
		findViewById(R.id.rb_wait).setOnClickListener(this);
		findViewById(R.id.rb_set).setOnClickListener(this);
		adapter = new BaseExpandableAdapter<TargetCheckBean, TargetCheckItem>(
				mContext, targetList, R.layout.report_daily_item_target_check_layout, R.layout.report_daily_item_target_check_item) {
			// Indexes the group's Data directly. The list asks only for positions below
			// getChildrenCount, which returns 0 when Data is null.
			public TargetCheckItem getChildItem(int groupPosition, int childPosition) {
				return dataList.get(groupPosition).Data.get(childPosition);
			}

			@Override
			public void convertGroup(ViewHolder holder, final TargetCheckBean object,
					final int position, final boolean expanded) {
				holder.setText(R.id.tv_brand, object.BrandName);
				final TextView tvShow = (TextView) holder.getView(R.id.tv_show);
				// expanded is the group's state when this row was bound. The label shows collapse
				// when the group is open and expand when it is closed.
				if (expanded) {
					tvShow.setText("收起");
				} else {
					tvShow.setText("展开");
				}
				tvShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the group and updates the label immediately rather than waiting
						// for the row to be rebound.
						if (expanded) {
							listView.collapseGroup(position);
							tvShow.setText("展开");
						} else {
							listView.expandGroup(position);
							tvShow.setText("收起");
						}
					}
				});
			}

			@Override
			public void convertChild(ViewHolder holder, final TargetCheckItem object, int groupPosition,
					int childPosition) {
				TextView tvTenant = (TextView) holder.getView(R.id.tv_tenant);
				TextView tvContent = (TextView) holder.getView(R.id.tv_content);
				RelativeLayout rlState = (RelativeLayout) holder.getView(R.id.rl_state);
				LinearLayout llSet = (LinearLayout) holder.getView(R.id.ll_set);
				TextView tvAgree = (TextView) holder.getView(R.id.tv_agree);
				TextView tvRefuse = (TextView) holder.getView(R.id.tv_refuse);
				TextView tvState = (TextView) holder.getView(R.id.tv_state);

				tvTenant.setText("" + object.TenantName);
				// Status 0 is pending and shows the agree and refuse buttons. Status 1 shows the
				// reviewer name in green as agreed, and 2 shows it in yellow as refused. Any other
				// value hides the whole state area. Each branch sets every visibility again
				// because holders are reused across rows.
				if (object.Status == 0) {
					tvContent.setText("" + object.Desc);
					rlState.setVisibility(View.VISIBLE);
					llSet.setVisibility(View.VISIBLE);
					tvState.setVisibility(View.GONE);
					tvAgree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Agree sends 1 and refuse sends 2, the same values written back to
							// Status on success.
							handleExamine(object, 1);
						}
					});
					tvRefuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleExamine(object, 2);
						}
					});
				} else if (object.Status == 1) {
					tvContent.setText("" + object.Desc);
					rlState.setVisibility(View.VISIBLE);
					llSet.setVisibility(View.GONE);
					tvState.setVisibility(View.VISIBLE);
					tvState.setTextColor(DailyReportTargetCheckActivity.this.getResources().getColor(R.color.defaultGreen));
					tvState.setText(object.ExamineUserName + "已同意");
				} else if (object.Status == 2) {
					tvContent.setText("" + object.Desc);
					rlState.setVisibility(View.VISIBLE);
					llSet.setVisibility(View.GONE);
					tvState.setVisibility(View.VISIBLE);
					tvState.setTextColor(DailyReportTargetCheckActivity.this.getResources().getColor(R.color.defaultYellow));
					tvState.setText(object.ExamineUserName + "已拒绝");
				} else {
					tvContent.setText("" + object.Desc);
					rlState.setVisibility(View.GONE);
				}
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return getChildItem(groupPosition, childPosition);
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// A group whose Data is null counts as having no children.
				return dataList.get(groupPosition).Data != null ? dataList
						.get(groupPosition).Data.size() : 0;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				for (int i = 0; i < dataList.size(); i++) {
					listView.expandGroup(i);
				}
			}

		};

		listView.setAdapter(adapter);

		if (tvEmpty != null) {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts one decision (1 agree, 2 refuse) for the request's Id. Only onSuccess changes the
	 * item. It shows the server's response text as a toast, then records the new Status and the
	 * current user as reviewer, and redraws.
	 */
	private void handleExamine(final TargetCheckItem object, final int status) {
		LogUtil.log("DailyReportTargetCheckActivity-----state---" + status);
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (isExperience) {
			// Demo mode marks the request with IsDemo=1, as loadData does.
			params.put("IsDemo", 1);
		}
		params.put("recordId", object.Id);
		params.put("type", status);
		HttpHelper.request(mContext,
				"mDailyReport/HandleTargetValueUpdateExamine", params,
				new RequestCallback2() {
					@Override
					protected void handStart() {
						DailyReportTargetCheckActivity.this.showMyDialog();
					}

					@Override
					public void onSuccess(String responseInfo) {
						ToastUtil.show(responseInfo);
						object.Status = status;
						object.ExamineUserName = AppContext.getInstance().getUserInfo().UserName;
						object.ExamineUserId = AppContext.getInstance().getUserInfo().Id;
						adapter.refreshData(targetList);
					}

					@Override
					protected void handFinish() {
						DailyReportTargetCheckActivity.this.closeMyDialog();
					}
				});
	}

	/**
	 * Requests page `page` of type `type` with 10 rows. showMyDialog only decides whether the
	 * dialog is shown; handFinish closes it either way.
	 */
	private void loadData(final boolean showMyDialog) {
		// Captured so responses can be checked for staleness. For example, while page 2 of type 0
		// is loading, tapping rb_wait sets type 1 and page 1. The late page-2 reply then sees
		// reqType 0 ≠ 1 and is ignored.
		final int reqPage = page;
		final int reqType = type;
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		params.put("type", type);
		params.put("targetDate", targetDate);
		params.put("page", page);
		params.put("rows", 10);
		HttpHelper.request(mContext,
				"mDailyReport/GetTargetValueUpdateExamineList", params,
				new ListResponseHandler<TargetCheckBean>(
						TargetCheckBean.class) {
					// Set only when a current response is applied. handFinish uses it to tell a
					// failed or dropped page load from a good one.
					private boolean loaded;

					@Override
					protected void handStart() {
						if (showMyDialog) {
							DailyReportTargetCheckActivity.this.showMyDialog();
						}
					}

					@Override
					public void onListSuccess(
							List<TargetCheckBean> list) {
						if (reqType != type || reqPage != page) {
							return;
						}
						loaded = true;
						if (list == null) {
							list = new ArrayList<TargetCheckBean>();
						}
						// Page 1 replaces the list; later pages append to it.
						if (reqPage == 1) {
							targetList.clear();
						}
						targetList.addAll(list);
						adapter.notifyDataSetChanged();
						if (reqPage > 1 && list.size() == 0) {
							ToastUtil.show("没有更多啦");
						}
						// Fewer than 10 rows marks the last page. For example, 25 requests arrive
						// as 10, 10, 5, and the third page stops paging. With exactly 20, a third,
						// empty page is fetched, which shows the "no more" toast.
						refreshContainer.setHasMore(list.size() < 10 ? false
								: true);
					}

					@Override
					protected void handFinish() {
						DailyReportTargetCheckActivity.this.closeMyDialog();
						refreshContainer.finishLoading();
						// When a later page was not applied and the request is still current, page
						// is stepped back so the next pull asks for the same page again. For
						// example, page 3 fails, page returns to 2, and the next pull asks for 3.
						if (!loaded && reqPage > 1 && reqType == type && reqPage == page) {
							page--;
						}

						// The empty view follows the list after every request, including failed
						// ones.
						if (targetList.size() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					}

				});
	}

	/**
	 * Raises page first, because loadData reads the field at call time.
	 */
	private void loadNextPage() {
		page++;
		loadData(false);
	}

	@Override
	public void onClick(View v) {
		// Tapping the current tab does nothing. Otherwise the type changes, paging restarts at 1,
		// and the old rows stay visible until the page-1 reply clears them.
		if (v.getId() == R.id.rb_all) {
			if (type != 0) {
				type = 0;
				page = 1;
				loadData(false);
			}
		} else if (v.getId() == R.id.rb_wait) {
			if (type != 1) {
				type = 1;
				page = 1;
				loadData(false);
			}
		} else if (v.getId() == R.id.rb_set) {
			if (type != 2) {
				type = 2;
				page = 1;
				loadData(false);
			}
		}
	}

	/**
	 * Filters brand groups by item Status. "0" returns the source list itself. "1" and "2" return
	 * cloned groups whose Data keeps clones of only the items with that Status, and a group stays
	 * in the result even when none of its items match. Any other constraint, or an empty source,
	 * leaves results.values null.
	 */
	class StatusFilter extends Filter {
		private List<TargetCheckBean> items;

		public StatusFilter(List<TargetCheckBean> items) {
			this.items = items;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<TargetCheckBean> newItems = new ArrayList<TargetCheckBean>();
			FilterResults result = new FilterResults();
			synchronized (this) {
				if (items != null && !items.isEmpty()) {
					newItems.clear();
					if (TextUtils.equals(constraint, "0")) {
						newItems = items;
					} else if (TextUtils.equals(constraint, "1")) {
						for (TargetCheckBean b : items) {
							TargetCheckBean tb = b.clone();
							tb.Data = new ArrayList<TargetCheckItem>();
							for (TargetCheckItem data : b.Data) {
								if (data.Status == 1) {
									tb.Data.add(data.clone());
								}
							}
							newItems.add(tb);
						}
					} else if (TextUtils.equals(constraint, "2")) {
						for (TargetCheckBean b : items) {
							TargetCheckBean tb = b.clone();
							tb.Data = new ArrayList<TargetCheckItem>();
							for (TargetCheckItem data : b.Data) {
								if (data.Status == 2) {
									tb.Data.add(data.clone());
								}
							}
							newItems.add(tb);
						}
					}
					result.values = newItems;
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A null result, from an empty source or an unknown constraint, leaves the adapter
			// unchanged.
			List<TargetCheckBean> arrayList = (List<TargetCheckBean>) results.values;
			if (arrayList != null) {
				adapter.refreshData(arrayList);
			}

		}

	}

}
