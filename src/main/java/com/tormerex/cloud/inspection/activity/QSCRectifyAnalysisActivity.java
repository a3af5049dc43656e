/*
 * Shows how many rectifications were recorded over a date range, grouped by area, brand or store,
 * as an expandable list whose groups can hold detail rows, and lets the user re-sort by count and
 * share the view. onCreate takes the date range, target user and tenant, sort string and dimension
 * either from intent extras plus an optional chat attachment or from JSON in
 * InspectionDataHolder.Params, builds the views, then simulates tab and sort clicks. Each tab
 * click sets filterType and calls loadData, which posts to Inspection/GetAnalysis, refills
 * rectifyList in place and reapplies the sort. Sharing encodes the sort state into orderString and
 * either opens a post editor or, after a contact is picked, sends a chat attachment with the same
 * parameters.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.RectifyAnalysisBean;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.im.attachment.InspectionRectifyAnalysisAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class QSCRectifyAnalysisActivity extends BaseActivity implements View.OnClickListener{

	private String type;
	private TextView startDateView, endDateView, areaTab, brandTab, storeTab, nameView, rectifyCountView;
	private LinearLayout dateLayout, rectifyCountLayout;
	private View areaLine, brandLine, storeLine;
	private ExpandableListView listView;
	private TextView openAllView;
	private RectifyAnalysisAdapter adapter;
	
	/**
	 * Sent as the "filter" request parameter and copied into every share; the three tab handlers
	 * set it to 1, 2 or 3.
	 */
	private int filterType = 1;// 1=地域；2=品牌；3=店铺
	private int sortMode;//排序方式，1=整改次数
	/**
	 * Only 1 and 2 are set after a sort click: 1 means the last sort ran with Desc true and the up
	 * icon, 2 means Desc false and the down icon.
	 */
	private int sortOrder;//排序状态，0=未排序
	private Drawable sortDownIcon, sortUpIcon, sortNormalIcon;
	/**
	 * The adapter is built over this same list, so loadData clears and refills it rather than
	 * replacing it, and the adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<RectifyAnalysisBean> rectifyList = new ArrayList<>();
	private InspectionRectifyAnalysisAttachment attachment;
	/**
	 * Holds "1", "2" or "3", matching the filterType values; it is read only at the end of
	 * onCreate to pick the starting tab.
	 */
	private String selectedDimension;
	private HashMap<String, String> params;
	private String targetTenantId;
	private String targetUserId;
	/**
	 * Converted from yyyy-MM-dd to yyyy-MM-dd HH:mm:ss when put into a chat attachment, and back
	 * again when an attachment is opened.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * 整改次数排序方式（"1" 或 "2"），为空时不排序
	 */
	private String orderString;
	
	/**
	 * Groups are the top-level beans in rectifyList and children are the entries of each bean's
	 * Detail list.
	 */
	class RectifyAnalysisAdapter extends BaseExpandableAdapter {
		
		public RectifyAnalysisAdapter(Context context, List<RectifyAnalysisBean> mList, int groupItemLayoutId, int detailItemLayotuId) {
			super(context, mList, groupItemLayoutId, detailItemLayotuId);
		}
		
		/**
		 * Returns null when the group's Detail is null or empty; getChild passes this result
		 * straight through.
		 */
		public RectifyAnalysisBean getDetailItem(int groupPosition, int childPosition) {
			if (((RectifyAnalysisBean) dataList.get(groupPosition)).Detail != null && ((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.size() > 0 ) {
				return ((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.get(childPosition);
			}
			return null;
		}
		
		public void bindGroup(ViewHolder Holder, RectifyAnalysisBean item, int groupPosition, boolean isExpanded) {
			Holder.setText(R.id.nameView, item.Name);
			ImageView indicatorView = (ImageView) Holder.getView(R.id.indicatorView);
			TextView rectifyCountView = (TextView) Holder.getView(R.id.countView);
			rectifyCountView.setText(item.Count+"次");
			View line = Holder.getView(R.id.line);
			// An expanded group is followed by its children, so its divider is hidden; a collapsed
			// group also hides the divider when it is the last group.
			if (isExpanded) {
				line.setVisibility(View.GONE);
				indicatorView.setBackgroundResource(R.drawable.ic_is_showing);
			} else {
				line.setVisibility(View.VISIBLE);
				indicatorView.setBackgroundResource(R.drawable.ic_no_showing);
				if (groupPosition == dataList.size()-1) {
					line.setVisibility(View.GONE);
				}
			}
			// Groups with no detail rows get no expand indicator, since getChildrenCount reports 0
			// for them.
			if (getChildrenCount(groupPosition) == 0) {
				indicatorView.setVisibility(View.GONE);
			} else {
				indicatorView.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Reads the name and count from dataList by position instead of from the item argument.
		 */
		public void bindChild(ViewHolder Holder, RectifyAnalysisBean item, int groupPosition, int childPosition) {
			Holder.setText(R.id.nameView, ((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.get(childPosition).Name);
			TextView rectifyCountView = (TextView) Holder.getView(R.id.countView);
			rectifyCountView.setText(((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.get(childPosition).Count+"次");
			View line = Holder.getView(R.id.line);
			// The last child of a group hides its divider, so no line is drawn right before the
			// next group.
			if (childPosition == ((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.size()-1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void bindChildItem(ViewHolder Holder, Object item, int groupPosition, int childPosition) {
			bindChild(Holder, (RectifyAnalysisBean)item, groupPosition, childPosition);
		}
		
		@Override
		public void bindGroupItem(ViewHolder Holder, Object item, int groupPosition, boolean isExpanded) {
			bindGroup(Holder, (RectifyAnalysisBean)item, groupPosition, isExpanded);
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// A null and an empty Detail list are treated alike, giving a group with no children.
			if (((RectifyAnalysisBean) dataList.get(groupPosition)).Detail != null && ((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.size() > 0) {
				return ((RectifyAnalysisBean) dataList.get(groupPosition)).Detail.size();
			}
			return 0;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getDetailItem(groupPosition, childPosition);
		}
	}
	
	private void initViews() {
		getHeadBar().setCustomTheme(CustomTheme.PURPLE);
		initHeadBar();
		startDateView = (TextView) findViewById(R.id.tv_startDate);
		endDateView = (TextView) findViewById(R.id.tv_endDate);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		areaTab = (TextView) findViewById(R.id.tv_area);
		areaLine = findViewById(R.id.line_area);
		brandTab = (TextView) findViewById(R.id.tv_brand);
		brandLine = findViewById(R.id.line_brand);
		storeTab = (TextView) findViewById(R.id.tv_store);
		storeLine = findViewById(R.id.line_store);
		nameView = (TextView) findViewById(R.id.tv_Name);
		rectifyCountLayout = (LinearLayout) findViewById(R.id.ll_rectifyCount);
		rectifyCountView = (TextView) findViewById(R.id.tv_rectifyCount);
		openAllView = (TextView) findViewById(R.id.tv_openAll);
		listView = (ExpandableListView) findViewById(R.id.listView);
		sortDownIcon = getResources().getDrawable(R.drawable.inspection_sort_down_qsc);
		sortUpIcon = getResources().getDrawable(R.drawable.inspection_sort_up_qsc);
		sortNormalIcon = getResources().getDrawable(R.drawable.inspection_sort_normal_qsc);
		// setCompoundDrawables draws a drawable within its bounds, so each sort icon needs bounds
		// set here or it would be drawn with no size.
		sortDownIcon.setBounds(0, 0, sortDownIcon.getMinimumWidth(), sortDownIcon.getMinimumHeight());
		sortUpIcon.setBounds(0, 0, sortUpIcon.getMinimumWidth(), sortUpIcon.getMinimumHeight());
		sortNormalIcon.setBounds(0, 0, sortNormalIcon.getMinimumWidth(), sortNormalIcon.getMinimumHeight());
		dateLayout.setOnClickListener(this);
		areaTab.setOnClickListener(this);
		brandTab.setOnClickListener(this);
		storeTab.setOnClickListener(this);
		rectifyCountLayout.setOnClickListener(this);
		openAllView.setOnClickListener(this);
		// beginTime and endTime are already filled in by onCreate, which calls this method only
		// after reading them.
		startDateView.setText(beginTime);
		endDateView.setText(endTime);
		// The adapter is backed by rectifyList, which is still empty here; loadData fills it
		// later.
		adapter = new RectifyAnalysisAdapter(mContext, rectifyList, R.layout.item_qsc_inspection_rectify_analysis_group, R.layout.item_qsc_inspection_rectify_analysis_child);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Sets the two static fields on RectifyAnalysisBean first, then sorts the detail rows inside
	 * each group and finally the groups themselves, using the beans' natural ordering.
	 */
	private void sortList(List<RectifyAnalysisBean> arrayList, int rectifyType, boolean Desc){
		RectifyAnalysisBean.rectifyType = rectifyType;
		RectifyAnalysisBean.isDesc = Desc;
		for (RectifyAnalysisBean bean : arrayList) {
			if (bean.Detail != null) {
				Collections.sort(bean.Detail);
			}
		}
		Collections.sort(arrayList);
		adapter.notifyDataSetChanged();
	}
	
	private void initHeadBar(){
		getHeadBar().setTitleText("整改分析");
		getHeadBar().setRightVisible(true);
		@SuppressWarnings("deprecation")
		int color = getResources().getColor(R.color.defaultPurple);
		getHeadBar().setRightIcon(R.drawable.icon_headbar_share, color);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turns the sort state into the string the share carries: with sortMode 1,
				// sortOrder 1 gives "1" and sortOrder 2 gives "2". When no sort has been chosen,
				// orderString keeps its earlier value.
				if(sortMode == 1){
					if(sortOrder == 1){
						orderString = "1";
					}else{
						orderString = "2";
					}
				}else if(sortMode == 2){
					if(sortOrder == 1){
						orderString = "2";
					}else{
						orderString = "1";
					}
				}
				final String[] ss = new String[]{"公示栏", "交流"};
				DialogUtil.getDialogBuilder(QSCRectifyAnalysisActivity.this).setTitle("分享到").setItems(ss, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// This local map hides the params field; its keys are the same ones
							// onCreate reads back from InspectionDataHolder.Params when the
							// activity is opened with a type.
							HashMap<String, String> params = new HashMap<>();
							params.put("BeginTime", beginTime);
							params.put("EndTime", endTime);
							params.put("qsc", "1");
							params.put("targetTenantId", targetTenantId);
							params.put("targetUserId", targetUserId);
							params.put("filter", filterType + "");
							params.put("OrderString", orderString);
							Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
							intent.putExtra("params", JsonUtil.toJson(params));
							intent.putExtra("from", "RectifyAnalysis");
							intent.putExtra("qsc", "1");
							intent.putExtra("type", 7);
							jumpToActivity(intent);
							dialog.dismiss();
							break;
						case 1:
							shareToContacts();
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
	}
	
	/**
	 * The contact picker answers with request code 121, which onActivityResult turns into chat
	 * messages.
	 */
	private void shareToContacts(){
		Intent intent = new Intent(this, ShareToContactsActivity.class);
		intent.putExtra("shareConfig", ShareConfig.build("发送给"));
		jumpToActivityForResult(intent, getCustomTheme(), 121);
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	private void loadData() {
		// Starts from the app-wide common parameters and adds the date range, target user and
		// tenant, and the current filterType.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("BeginTime", beginTime);
		params.put("EndTime", endTime);
		params.put("qsc", "1");
		params.put("targetTenantId", targetTenantId);
		params.put("targetUserId", targetUserId);
		params.put("filter", filterType);
		HttpHelper.request(mContext, "Inspection/GetAnalysis", params, new ListResponseHandler<RectifyAnalysisBean>(RectifyAnalysisBean.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(List<RectifyAnalysisBean> list) {
				// The list is cleared first, so a null response leaves the screen empty and shows
				// the hint toast.
				rectifyList.clear();
				if (list != null) {
					rectifyList.addAll(list);
					LogUtil.log("QSCRectifyAnalysisActivity===========================" + rectifyList);
				} else {
					ToastUtil.showToast("未查询到相关信息，请更换条件查询");
				}
				// With no orderString, an earlier count sort is reapplied in the same direction
				// (Desc is sortOrder == 1); with no sort chosen, the rows keep the order the
				// server sent.
				if(TextUtils.isEmpty(orderString)){
					if(sortMode == 1){
						sortList(rectifyList, 1, sortOrder == 1);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					// A non-empty orderString wins over the current toggle on every reload. Each
					// case presets sortOrder to the opposite state so that the simulated click
					// flips it back. For example, "1" sets sortOrder 2, and the click turns it
					// into 1 with the up icon and Desc true, which matches how sharing maps
					// sortOrder 1 to "1".
					switch (orderString) {
					case "1":
						sortMode = 1;
						sortOrder = 2;
						onClick(rectifyCountLayout);
						break;
					case "2":
						sortMode = 1;
						sortOrder = 1;
						onClick(rectifyCountLayout);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK == resultCode){
			// The date picker started with code 410 returns both dates; they are shown and the
			// list is reloaded with the current filter.
			if(requestCode == 410){// 选择日期
				beginTime = data.getStringExtra("StartDate");
				endTime = data.getStringExtra("EndDate");
				startDateView.setText(beginTime);
				endDateView.setText(endTime);
				loadData();
			}else if(requestCode == 121){
				// This local attachment hides the field; it carries the dates in the longer format
				// that onCreate converts back to yyyy-MM-dd, plus the current filter as a string.
				InspectionRectifyAnalysisAttachment attachment = new InspectionRectifyAnalysisAttachment(
						DateUtils.convertFormat(beginTime, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"), 
						DateUtils.convertFormat(endTime, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"), 
						orderString, filterType + "", targetTenantId, targetUserId);
				// 通过NIMSDK发送消息到交流
				ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
				String message = data.getStringExtra("shareMessage");
				// The attachment message is sent first, and the optional text typed in the picker
				// follows as a separate message.
				NIMTool.sendInspectionRectifyAnalysisMessage(recent.account, recent.sessionType, attachment);
				if (!TextUtils.isEmpty(message)) {
					NIMTool.sendTextMessage(recent.account, recent.sessionType, message);
				}
				ToastUtil.showToast("消息已发送成功啦,可在交流中进行查看");
			}
		}
		// Called for every result, including cancelled ones and request codes not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ll_date) {//点击日期选择筛选
			Intent intent = new Intent(mContext, SelectTwoDateActivity.class);
			intent.putExtra("type", "selectTwoDate");
			jumpToActivityForResult(intent, CustomTheme.PURPLE, 410);
		}else if(view.getId() == R.id.tv_area){//选择地域搜索
			// Open-all is offered for the area and brand views and hidden for the store view.
			openAllView.setVisibility(View.VISIBLE);
			filterType = 1;
			areaTab.setTextColor(getResources().getColor(R.color.defaultPurple));
			brandTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			storeTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			areaLine.setVisibility(View.VISIBLE);
			brandLine.setVisibility(View.GONE);
			storeLine.setVisibility(View.GONE);
			loadData();
		}else if(view.getId() == R.id.tv_brand){//选择品牌 搜索
			openAllView.setVisibility(View.VISIBLE);
			filterType = 2;
			brandTab.setTextColor(getResources().getColor(R.color.defaultPurple));
			areaTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			storeTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			brandLine.setVisibility(View.VISIBLE);
			areaLine.setVisibility(View.GONE);
			storeLine.setVisibility(View.GONE);
			loadData();
		}else if(view.getId() == R.id.tv_store){//选择店铺名称搜索
			openAllView.setVisibility(View.GONE);
			filterType = 3;
			storeTab.setTextColor(getResources().getColor(R.color.defaultPurple));
			brandTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			areaTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			storeLine.setVisibility(View.VISIBLE);
			brandLine.setVisibility(View.GONE);
			areaLine.setVisibility(View.GONE);
			loadData();
		}else if(view.getId() == R.id.ll_rectifyCount){//根据次数进行排序
			// Each click flips between the two directions: sortOrder 1 goes to 2 with the down
			// icon and Desc false, and 2 goes to 1 with the up icon and Desc true.
			if(sortMode == 1){
				switch (sortOrder) {
				case 1:
					sortOrder++;
					rectifyCountView.setCompoundDrawables(null, null, sortDownIcon, null);
					sortList(rectifyList, 1, false);
					break;
				case 2:
					sortOrder = 1;
					rectifyCountView.setCompoundDrawables(null, null, sortUpIcon, null);
					sortList(rectifyList, 1, true);
					break;
				default:
					break;
				}
			}else {
				// The first count click after no sort lands on sortOrder 2, which is the same
				// result as clicking while in state 1.
				sortMode = 1;//按整改次数排序
				sortOrder = 1;
				sortOrder++;
				rectifyCountView.setCompoundDrawables(null, null, sortDownIcon, null);
				sortList(rectifyList, 1, false);
			}
		}else if(view.getId() == R.id.tv_openAll){//展开全部
			// Expands each group by index; a group without detail rows just shows no children.
			for (int i=0;i<rectifyList.size();i++) {
				listView.expandGroup(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsc_inspection_rectify_analysis_layout);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// With no type, the data comes from the intent: the current user by default, or the
		// sharer, dates, sort and dimension when a chat attachment is passed.
		if (TextUtils.isEmpty(type)) {
			targetUserId = AppContext.getInstance().getCurrentUser().Id;
			targetTenantId = AppContext.getInstance().getCurrentUser().TenantId;
			beginTime = intent.getStringExtra("StartDate");
			endTime = intent.getStringExtra("EndDate");
			attachment = (InspectionRectifyAnalysisAttachment) intent.getSerializableExtra("attachment");
			if(attachment!=null){
				beginTime = DateUtils.convertFormat(attachment.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				endTime = DateUtils.convertFormat(attachment.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				targetUserId = attachment.getShareFromUserId();
				targetTenantId = attachment.getShareFromTenantId();
				orderString = attachment.getOrderString();
				selectedDimension = attachment.getSeletedDimension();
			}
		} else {
			// With a type, all parameters come from the JSON map held in
			// InspectionDataHolder.Params, with "filter" giving the dimension.
			params = (HashMap<String, String>) JsonUtil.fromJson(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {});
			if (params == null) {
				destroyCurrentActivity();
				// The toast is shown after the activity is asked to finish.
				ToastUtil.showToast("数据是空的！");
				return;
			}else{
				beginTime = params.get("BeginTime");
				endTime = params.get("EndTime");
				orderString = params.get("OrderString");
				selectedDimension = params.get("filter");
				targetTenantId = params.get("targetTenantId");
				targetUserId = params.get("targetUserId");
			}
		}
		// Must come before the simulated clicks below, which use the views and the adapter set up
		// here.
		initViews();
		
		// Without an attachment and without a saved dimension the area tab is opened. Otherwise
		// selectedDimension picks the tab.
		if(attachment == null && TextUtils.isEmpty(selectedDimension)){
			// loadData runs asynchronously, so the sort click that follows only sets sortMode 1
			// and sortOrder 2 on the still-empty list. When the response arrives with no
			// orderString, onSuccess sorts with Desc false.
			onClick(areaTab);
			onClick(rectifyCountLayout);
		}else if(TextUtils.equals(selectedDimension, "1")){// 选择的是地域
			onClick(areaTab);
		}else if(TextUtils.equals(selectedDimension, "2")){// 品牌
			onClick(brandTab);
		}else if(TextUtils.equals(selectedDimension, "3")){// 店铺
			onClick(storeTab);
		}
	}
}
