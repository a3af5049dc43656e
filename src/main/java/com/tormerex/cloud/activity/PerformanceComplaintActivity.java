/*
 * Shows performance appeals on one or two ViewPager pages. The "handle appeals" page appears only
 * for users whose UserType is not 4, and the "my appeals" page appears for everyone. loadAppeals
 * posts to one of two URLs, and its callbacks compare that URL to pick which backing list, adapter
 * and no-data view to update. Each adapter is created on its first successful load and only
 * notified after that. Tapping an item stores its position and opens a detail screen for a result.
 * A request-code-8 result writes the returned appeal back into the handle list as handled.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.a.CommonAdapter;
import com.tormerex.cloud.a.ViewHolder;
import com.tormerex.cloud.activity.manager.DealMyPerformanceComplaintActivity;
import com.tormerex.cloud.activity.manager.MyPerformanceComplaintDetailActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.b.DotHelper;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.PerformanceComplaint;
import com.tormerex.cloud.k.HttpResponseHandler;
import com.tormerex.cloud.k.ListResponseHandler;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.LogUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**绩效申诉*/
public class PerformanceComplaintActivity extends BaseActivity {
	
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ListView handleListView;
	private ListView myListView;
	/**
	 * Pages are added in the same order as pageTitles: the handle page first when it exists, and
	 * the "my appeals" page last.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private List<String> pageTitles;
	/**
	 * Backing lists passed to the adapters. They are cleared and refilled in place, so each
	 * adapter keeps seeing the same list object.
	 */
	private List<PerformanceComplaint> handleList = new ArrayList<PerformanceComplaint>();
	private List<PerformanceComplaint> myList = new ArrayList<PerformanceComplaint>();
	private CommonAdapter handleAdapter;
	private CommonAdapter myAdapter;
	private SimpleNoDataView handleNoDataView;
	private SimpleNoDataView myNoDataView;
	private boolean hasHandleTab = false;//是否有处理标签
	/**
	 * Set by both lists' click handlers. onActivityResult uses it as an index into handleList for
	 * request code 8.
	 */
	private int selectedPosition;//选中position
	
	
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}
	
	private void initHeadBar() {
		getHeadBar().setTitleText("绩效申诉");
		getHeadBar().setCustomTheme(CustomTheme.RED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_complaint);
		initHeadBar();
		pageTitles = new ArrayList<String>();
		//老板 门店拥有者 要有处理标签
		if (AppContext.getInstance().getUserInfo().UserType != 4) {
			// The handle title is added before the "my" title, so it sits at index 0, matching the
			// page order built in initViews.
			hasHandleTab = true;
			pageTitles.add("处理申诉");
			loadAppeals("MyPerformance/GetPerformanceAppealNeedHandle");
		}else{
			hasHandleTab = false;
		}
		pageTitles.add("我的申诉");
		initViews();
		loadAppeals("MyPerformance/GetMyPerformanceAppealByMonth");
	}
	/**初始化viewpager相关*/
	private void initViews() {
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		View v_line = findViewById(R.id.v_line);
		viewPager = (ViewPager) findViewById(R.id.vp);
		//老板 门店拥有者 要有处理标签
		if (hasHandleTab) {
			View handleView = LayoutInflater.from(this).inflate(R.layout.single_view_for_listview_with_empty, null);
			handleListView = (ListView) handleView.findViewById(R.id.listView);
			handleNoDataView = (SimpleNoDataView) handleView.findViewById(R.id.simpleNoData);
			pageViews.add(handleView);
			// The tab bar and its divider line are shown only when there are two pages. With just
			// "my appeals" they are hidden.
			tabLayout.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		}else{
			tabLayout.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}
		//我的申诉 任何人都有
		View myView = LayoutInflater.from(this).inflate(R.layout.single_view_for_listview_with_empty, null);
		myListView = (ListView) myView.findViewById(R.id.listView);
		myNoDataView = (SimpleNoDataView) myView.findViewById(R.id.simpleNoData);
		pageViews.add(myView);
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so matching a view to
				// its key is an identity check.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return pageTitles.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}
	/**加载数据*/
	private void loadAppeals(final String url) {
		// Each call posts with its own RequestParams built from BaseApp.commonParams.
		HttpHelper.post(this, url, new RequestParams(BaseApp.commonParams), new ListResponseHandler<PerformanceComplaint>(PerformanceComplaint.class) {

			@Override
			public void onSuccess(List<PerformanceComplaint> list) {
				// The URL string alone decides which page this response belongs to.
				if (TextUtils.equals(url, "MyPerformance/GetPerformanceAppealNeedHandle")) {//处理申诉
					// A null list leaves the previous contents in place. The no-data view then
					// checks whatever the backing list holds, and when it is empty it shows 暂无数据
					// with a tap that reloads the same URL.
					if (list != null) {
						showHandleAppeals(list);
					}
					handleNoDataView.showIf(handleList.isEmpty(),0,"暂无数据",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadAppeals("MyPerformance/GetPerformanceAppealNeedHandle");
						}
					});
				}else if (TextUtils.equals(url, "MyPerformance/GetMyPerformanceAppealByMonth")) {//我的申诉
					if (list != null) {
						showMyAppeals(list);
					}
					myNoDataView.showIf(myList.isEmpty(), 0, "暂无数据", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadAppeals("MyPerformance/GetMyPerformanceAppealByMonth");
						}
					});
				}
			}

			@Override
			protected void handStart() {
				// Each page shows its own loading state while its request runs.
				if (TextUtils.equals(url, "MyPerformance/GetPerformanceAppealNeedHandle")) {//处理申诉
					handleNoDataView.showLoading();
				}else if (TextUtils.equals(url, "MyPerformance/GetMyPerformanceAppealByMonth")) {//我的申诉
					myNoDataView.showLoading();
				}
			}

			@Override
			protected void handFinish() {

			}
			
			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
				super.onError(errorType, msg);
				// After the base handling, the failing page shows a retry view that reissues the
				// same request.
				if (TextUtils.equals(url, "MyPerformance/GetPerformanceAppealNeedHandle")) {//处理申诉
					handleNoDataView.showErrorRetry(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadAppeals("MyPerformance/GetPerformanceAppealNeedHandle");
						}
					});
				}else if (TextUtils.equals(url, "MyPerformance/GetMyPerformanceAppealByMonth")) {//我的申诉
					myNoDataView.showErrorRetry(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadAppeals("MyPerformance/GetMyPerformanceAppealByMonth");
						}
					});
				}
			}
		});
	}
	/**显示申诉列表*/
	private void showHandleAppeals(List<PerformanceComplaint> list){
		// Refilling the existing list object keeps the adapter, once created, bound to the new
		// data after notifyDataSetChanged.
		handleList.clear();
		handleList.addAll(list);
		//门店拥有者 或老板
		if (handleAdapter == null) {
			handleAdapter = new CommonAdapter<PerformanceComplaint>(this, handleList, R.layout.item_activity_performance_complaint) {
				@Override
				public void bindData(ViewHolder holder, PerformanceComplaint item, int position) {
					bindItem(holder, item, position);
				}

				public void bindItem(ViewHolder holder, PerformanceComplaint item, int position) {
					View v_newMessage = holder.getView(R.id.v_new_message);
					// A row shows the new-message dot while DotHelper has an APPEAL_2B_DEAL dot
					// for the appeal's Id. The click handler clears it with setRead.
					v_newMessage.setVisibility(DotHelper.hasDot(DotType.APPEAL_2B_DEAL, item.Id) ? View.VISIBLE : View.GONE);
					holder.setImage(R.id.iv_tip_or_head, item.HeadUrl + "");
					TextView tv_statu = (TextView) holder.getView(R.id.tv_statu);
					TextView tv_time = (TextView) holder.getView(R.id.tv_time);
					if (TextUtils.isEmpty(item.CreateTime)) {
						tv_time.setText("");
					} else {
						// Reformats the yyyy-MM-dd HH:mm:ss creation time to MM-dd HH:mm. An empty
						// CreateTime shows a blank.
						tv_time.setText("" + DateUtils.format("" + item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
					}
					holder.setText(R.id.tv_name, item.CheckorName + "");
					holder.setText(R.id.tv_reason, item.Reason + "");
					// Statu 1, 2 and 3 map to pending, handled and expired. Any other value leaves
					// the status text unchanged.
					if (item.Statu == 1) {
						tv_statu.setText("待处理");
					}else if (item.Statu == 2) {
						tv_statu.setText("已处理");
					}else if (item.Statu == 3) {
						tv_statu.setText("已过期");
					}
				}
			};
			handleListView.setAdapter(handleAdapter);
			handleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedPosition = position;
					PerformanceComplaint performanceComplaint = (PerformanceComplaint) parent.getItemAtPosition(position);
					//本地记录该细目已读
					DotHelper.setRead(DotType.APPEAL_2B_DEAL, performanceComplaint.Id);
					Intent intent = new Intent(PerformanceComplaintActivity.this, DealMyPerformanceComplaintActivity.class);
					intent.putExtra("PerformanceComplaint", performanceComplaint);
					// Request code 8 is the one whose result updates handleList.
					jumpToActivityForResult(intent, 8);
				}
			});
		}else{
			handleAdapter.notifyDataSetChanged();
		}
	}
	
	/**显示我的申诉列表*/
	private void showMyAppeals(List<PerformanceComplaint> list) {
		myList.clear();
		myList.addAll(list);
		if (myAdapter == null) {
			myAdapter = new CommonAdapter<PerformanceComplaint>(this, myList, R.layout.item_activity_performance_complaint) {
				@Override
				public void bindData(ViewHolder holder, PerformanceComplaint item, int position) {
					bindItem(holder, item, position);
				}

				public void bindItem(ViewHolder holder, PerformanceComplaint item, int position) {
					View v_newMessage = holder.getView(R.id.v_new_message);
					v_newMessage.setVisibility(DotHelper.hasDot(DotType.APPEAL_HAVE_B_DEAL, item.Id) ? View.VISIBLE : View.GONE);
					ImageView iv_tip_or_head = (ImageView) holder.getView(R.id.iv_tip_or_head);
					// Type 1 shows the day icon and Type 2 the month icon. Other types leave the
					// background unchanged.
					if (item.Type == 1) {
						iv_tip_or_head.setBackgroundResource(R.drawable.day);
					}else if (item.Type == 2) {
						iv_tip_or_head.setBackgroundResource(R.drawable.month);
					}
					TextView tv_statu = (TextView) holder.getView(R.id.tv_statu);
					TextView tv_time = (TextView) holder.getView(R.id.tv_time);
					TextView tv_name = (TextView) holder.getView(R.id.tv_name);
					// The handler's name is not shown in the user's own appeals.
					tv_name.setVisibility(View.GONE);//无需显示 处理人
					if (TextUtils.isEmpty(item.CreateTime)) {
						tv_time.setText("");
					} else {
						tv_time.setText("" + DateUtils.format("" + item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
					}
					holder.setText(R.id.tv_reason, item.Reason + "");
					if (item.Statu == 1) {
						tv_statu.setText("待处理");
					}else if (item.Statu == 2) {
						tv_statu.setText("已处理");
					}else if (item.Statu == 3) {
						tv_statu.setText("已过期");
					}
				}
			};
			myListView.setAdapter(myAdapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedPosition = position;
					PerformanceComplaint item = (PerformanceComplaint) parent.getItemAtPosition(position);
					Intent intent = new Intent(PerformanceComplaintActivity.this, MyPerformanceComplaintDetailActivity.class);
					intent.putExtra("PerformanceComplaint", item);
					jumpToActivityForResult(intent, 9);
				}
			});
		}else{
			myAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebinding both lists on return picks up dot changes made in DotHelper while another
		// screen was open.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		if (handleAdapter != null) {
			handleAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//成员处理申诉成功后
		if (requestCode == 9 && resultCode == RESULT_OK) {
			
		}
		//申诉处理详情处理申诉成功后
		if (requestCode == 8 && resultCode == RESULT_OK) {
			if (data != null) {
				// The detail screen returns the appeal under the same "PerformanceComplaint" key
				// used to open it.
				PerformanceComplaint performanceComplaint = (PerformanceComplaint) data.getSerializableExtra("PerformanceComplaint");
				if(performanceComplaint != null){
					LogUtil.log(performanceComplaint.toString()+"");
					//成员已处理该申述
					performanceComplaint.Statu = 2;
					// The appeal at the position last tapped is replaced, and the list is
					// refreshed without reloading from the server.
					handleList.set(selectedPosition, performanceComplaint);
					handleAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
