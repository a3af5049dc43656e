/*
 * Runs a keyword search over the user's worklogs and shows matches in a pull-to-load list with the
 * keyword highlighted. A committed keyword is saved in the keyword field, which is read by two
 * later steps: fillRequestParams puts it in the request sent to the mWorkLog/GetMyWorkLogs
 * endpoint, and bindItem uses it to mark the match in each row. The list and progress layouts stay
 * hidden until a non-empty keyword is committed. The progress layout is hidden again once a
 * response is parsed. Tapping a row opens a pager over the loaded results.
 */
package com.tormerex.cloud.worklog.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.WorkLogResult;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.proxy.DataRequest;
import com.tormerex.cloud.proxy.ListRefreshConfig;
import com.tormerex.cloud.proxy.ListRefreshProxy;
import com.tormerex.cloud.proxy.ListRequest;
import com.tormerex.cloud.proxy.RefreshConfig;
import com.tormerex.cloud.proxy.RefreshProxy;
import com.tormerex.cloud.reddot.RedDotManager;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.worklog.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 日志搜索activity
 *
 */
public class WorklogSearchActivity extends BaseActivity2 {
	
	private SearchView searchView;
	/**
	 * Last committed search text, read both when building the request and when highlighting rows.
	 */
	private String keyword;
	/**
	 * Color used to highlight the first keyword match in each row's content.
	 */
	private int themeColor;
	/**
	 * Both layouts start hidden and are shown only while a non-empty keyword is active.
	 */
	private View listLayout, progressLayout;
	
	public WorklogSearchActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected boolean startWithAnimation() {
		return false;
	}
	
	@Override
	protected boolean finishWithAnimation() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Input focus is requested 300 ms after creation rather than at once, so the search field
		// is focused only after that delay.
		post(new Runnable() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public void run() {
				searchView.requestInputFocus();
			}
		}, 300);
	}
	
	private void initViews() {
		themeColor = getResources().getColor(R.color.defaultGreen);
		searchView = (SearchView)findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		MaterialProgressView progressBar = (MaterialProgressView)findViewById(com.tormerex.cloud.core.R.id.progressBar);
		// Reads the theme's accent color for the spinner, falling back to opaque black when the
		// attribute is absent; the TypedArray is recycled right after reading.
		TypedArray accentArray = getTheme().obtainStyledAttributes(new int[]{com.tormerex.cloud.core.R.attr.colorAccent});
		int color = accentArray.getColor(0, 0xff000000);
		accentArray.recycle();
		progressBar.setColorSchemeColors(color);
		progressBar.setMode(1);
		listLayout = findViewById(R.id.listLayout);
		progressLayout = findViewById(R.id.progressLayout);
		listLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		((ListRefreshProxy<?>)getRefreshProxy()).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the pager the whole loaded list plus the tapped index, so it can page
				// through every result from that row.
				Intent intent = new Intent(mContext, WorklogPagerActivity.class);
				intent.putExtra("worklogs", ((ListRefreshProxy<Worklog>)getRefreshProxy()).getDataList());
				intent.putExtra("position", position);
				intent.putExtra("isSend", false);
				// Tells the pager whether more pages can still be loaded; the result comes back
				// under request code 100.
				intent.putExtra("hasMore", ((RefreshListContainer)refreshLayout).hasMore());
				mContext.jumpToActivityForResult(intent, 100);
			}
		});
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public void onSearch(String keyword) {
				WorklogSearchActivity.this.keyword = keyword;
				// A non-empty keyword starts a fresh load; an empty one clears the loaded rows,
				// refreshes the adapter and hides both layouts, so old results do not stay
				// visible.
				if (!TextUtils.isEmpty(WorklogSearchActivity.this.keyword)) {
					listLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					((ListRefreshProxy<Worklog>)getRefreshProxy()).startRefresh();
				} else {
					((ListRefreshProxy<Worklog>)getRefreshProxy()).getDataList().clear();
					((ListRefreshProxy<Worklog>)getRefreshProxy()).notifyDataChanged();
					listLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}
		});
		// While the search text is empty, the commit button is always enabled and closes this
		// activity instead of searching.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public String getCommitText() {
				return "取消";
			}
			@Override
			public boolean isCommitEnabled() {
				return true;
			}
			@Override
			public void onCommitClick() {
				destroyCurrentActivity();
			}
		});
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createWorklogAdapter();
	}
	
	/**
	 * 创建列表数据适配器
	 */
	protected ListRefreshProxy<Worklog> createWorklogAdapter() {
		// The list proxy binds rows, adds the search parameters to each request and turns each
		// response into a list of Worklog items.
		return new ListRefreshProxy<Worklog>(this) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			protected void bindItem(ViewHolder d, Worklog bean, int position) {
				UserHeadView headView = (UserHeadView)d.getView(R.id.headView);
				headView.setUser(bean.CreatorId, bean.HeadPortraitAddr, bean.CreatorName);
				UserNameView nameView = (UserNameView)d.getView(R.id.userView);
				nameView.setUser(bean.CreatorId, bean.CreatorName);
				// The honor badge is hidden when the creator has no cached honor or the honor has
				// no picture.
				UserHonor honor = HonorCache.getHonor(bean.CreatorId);
				HonorImageView honorImage = (HonorImageView)d.getView(R.id.honorImage);
				if (honor == null || TextUtils.isEmpty(honor.HonorPic)) {
					honorImage.setVisibility(View.GONE);
				} else {
					honorImage.setHonorImage(honor.HonorPic);
					honorImage.setDynamic(honor.HasDynomic);
					honorImage.setVisibility(View.VISIBLE);
				}
				View stateView1 = d.getView(R.id.stateView1), stateView2 = d.getView(R.id.stateView2), stateView3 = d.getView(R.id.stateView3), stateView4 = d.getView(R.id.stateView4),
						newView = d.getView(R.id.newView), divider = d.getView(R.id.divider);
				TextView countView = (TextView)d.getView(R.id.countView), infoView1 = (TextView)d.getView(R.id.infoView1), infoView2 = (TextView)d.getView(R.id.infoView2), 
						timeView = (TextView)d.getView(R.id.timeView), logView = (TextView)d.getView(R.id.logView);
				// Returns the red-dot state for this worklog's Id; no state means no marker at
				// all.
				RedDotResult result = RedDotManager.getInstance().getRedDot("P100170000", 2, bean.Id);
				if (result == null) {
					newView.setVisibility(View.INVISIBLE);
					countView.setVisibility(View.GONE);
				} else if (result.getUnreadChildCount() > 0) {
					newView.setVisibility(View.INVISIBLE);
					countView.setVisibility(View.VISIBLE);
					countView.setText(result.getUnreadChildCount() + "");
				} else {
					// With no unread children, the new marker shows only while the worklog itself
					// is unread.
					newView.setVisibility(result.isRead() ? View.INVISIBLE : View.VISIBLE);
					countView.setVisibility(View.GONE);
				}
				// Type 0, 1 and 2 select the day, week and month icon; any other value sets no
				// icon here.
				if (bean.Type == 0)
					stateView1.setBackgroundResource(R.drawable.core_ic_day);
				else if (bean.Type == 1)
					stateView1.setBackgroundResource(R.drawable.core_ic_week);
				else if (bean.Type == 2)
					stateView1.setBackgroundResource(R.drawable.core_ic_month);
				// Flags are tested differently: IsRetroactive must equal 1, Utype shows for any
				// non-zero value, and IsPress only when positive.
				stateView2.setVisibility(bean.IsRetroactive == 1 ? View.VISIBLE : View.GONE);
				stateView3.setVisibility(bean.Utype == 0 ? View.GONE : View.VISIBLE);
				stateView4.setVisibility(bean.IsPress > 0 ? View.VISIBLE : View.GONE);
				// Users with IsHQ see the position in the first info line and the tenant in the
				// second. Other users get the position in the second line, with the first line and
				// divider made invisible but still taking up space.
				if (AppContext.getInstance().getUserInfo().IsHQ) {
					divider.setVisibility(View.VISIBLE);
					infoView1.setVisibility(View.VISIBLE);
					infoView1.setText(bean.PositionName);
					infoView2.setText(bean.TenantName);
				} else {
					divider.setVisibility(View.INVISIBLE);
					infoView1.setVisibility(View.INVISIBLE);
					infoView2.setText(bean.PositionName);
				}
				timeView.setText(DateUtils.formatTime(bean.CreateTime));
				// Only the first match is colored. For example, with content "fix login bug" and
				// keyword "login", indexOf gives 4 and the span covers 4 to 9.
				if (!TextUtils.isEmpty(bean.WorkContent) && bean.WorkContent.contains(keyword)) {
					SpannableString ss = new SpannableString(bean.WorkContent);
					int start = bean.WorkContent.indexOf(keyword);
					ss.setSpan(new ForegroundColorSpan(themeColor), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					logView.setText(ss);
				} else {
					logView.setText(bean.WorkContent);
				}
			}
			
			@Override
			protected void fillRequestParams(Map<String,String> params) {
				// Superclass parameters go in first, so these three values replace any entries
				// with the same keys.
				super.fillRequestParams(params);
				params.put("commentType", "999");
				params.put("TimeType", "0");
				params.put("keyword", keyword);
			}
			
			public ListRefreshConfig<Worklog> createListConfig() {
		        // Bottom refresh mode, with the same endpoint as the request; rows are inflated
		        // from the received-worklog item layout.
		        ListRefreshConfig<Worklog> config = new ListRefreshConfig<>(
		                RefreshMode.BOTTOM, "mWorkLog/GetMyWorkLogs", null, Worklog.class,
		                R.layout.worklog_activity_search_worklog_layout, R.id.refreshLayout, R.id.viewStub, 0, R.layout.worklog_item_receive_worklog_layout);
		        return config;
		    }
			 
			@Override
		    public RefreshConfig createConfig() {
		        return createListConfig();
		    }
			
			@Override
			protected DataRequest createRequest() {
		        return new ListRequest<WorkLogResult, Worklog>(this, "mWorkLog/GetMyWorkLogs", WorkLogResult.class) {
		        	{
		        		if (Boolean.FALSE) {
		        			System.out.println(Predicate.class);
		        		}
		        	}
		        	
		        	@Override
		        	protected ArrayList<Worklog> parseData(WorkLogResult bean) {
						// Hides the progress layout once the response is parsed, then uses the
						// LogSent list from the result as this page's items.
						progressLayout.setVisibility(View.GONE);
		        		return bean.LogSent;
		        	}
		        };
		    }
		};
	}
	
}
