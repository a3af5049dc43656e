/*
 * Shows the stores scheduled under one QSC inspection plan as a pull-to-refresh list. Users may
 * add stores, delete stores not yet started, change a store's duty person and open a single store.
 * The list proxy first fills from the stores cached by InspectionHelper, then loads
 * "Inspection/GetScheduleList" and writes the returned page back into the cached inspection. Role
 * codes from the "userStatus" extra ("1", "4", "99"), together with freedomOrPlan, decide which
 * buttons, hints and actions appear. Sub-screens report back through onActivityResult with request
 * codes 100, 101 and 203, and a successful add or delete, or a return from a store, sets changed
 * so that leaving reports RESULT_OK.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity2;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.BaseUserDataHolder;
import com.tormerex.cloud.bean.BrandOrAreaInfo;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspection;
import com.tormerex.cloud.bean.QSCInspectionByMulti;
import com.tormerex.cloud.bean.QSCInspectionStore;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.helper.InspectionHelper;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.refresh.DataRequest;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListLoadResult;
import com.tormerex.cloud.refresh.ListRefreshConfig;
import com.tormerex.cloud.refresh.ListRefreshProxy;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.NetworkUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 多店巡检计划
 */
public class QSCInspectionByMultiStoreActivity extends BaseActivity2 implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	//巡检计划ID
	private String inspectionId;
	//巡检名称
	private String inspectionName;
	//巡检计划：1为自由巡检，2为计划巡检
	private int freedomOrPlan;
	//添加门店
	private View addView;
	//用户身份
	private ArrayList<String> userStatuses;
	//门店ID
	private String  storeId;
	//头尾view:
	private View buttonLayout;
	//空布局
	private TextView hintView;
	/**
	 * Read from the "frequency" extra and only forwarded to the single-store screen.
	 */
	private String frequency;
	//选中门店
	private QSCInspectionStore selectedStore;
	
	/**
	 * From the "ScoreType" extra, defaulting to 1, and forwarded to the calendar and single-store
	 * screens.
	 */
	private int scoreType;
	
	/**
	 * Set after a successful add or delete, or on return from a single store (request 101);
	 * onBackPressed turns it into RESULT_OK. A duty-person change does not set it.
	 */
	private boolean changed;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createStoreProxy();
	}
	
	/**
	 * Collects each user's Id in list order. Null or empty input gives an empty list, so callers
	 * can call contains on the result without a null check.
	 */
	@SuppressWarnings("unchecked")
	private List<String> extractUserIds(List<BaseUser> mInspectionUser){
		List<String> list = new ArrayList<>();
		if(mInspectionUser != null && mInspectionUser.size()>0){
			for(BaseUser user : mInspectionUser){
				list.add(user.Id);
			}
		}
		return list;
	}
	
	protected ListRefreshProxy<QSCInspectionStore> createStoreProxy() {
		return new ListRefreshProxy<QSCInspectionStore>(this) {
	
			@Override
			protected void requestDataBefore(int requestType, boolean isPullDown) {
				// Only when requestType is 1 and nothing is listed yet, the cached stores for this
				// inspection are shown before the server request. The empty-list check keeps a
				// repeated request from adding them twice.
				if(requestType == 1 && getList().isEmpty()){
					List<QSCInspectionStore> storeList = InspectionHelper.getInspectionStores(inspectionId);
					if(storeList != null){
						getList().addAll(storeList);
						adapter.notifyDataSetChanged();
						
					}
				}
				// Runs after the cache is shown, so the cached rows are already visible while the
				// request is made.
				super.requestDataBefore(requestType, isPullDown);
			}
	
			
			@Override
			protected DataRequest createDataRequest() {
				return new ListRequest<QSCInspectionByMulti, QSCInspectionStore>(this, "Inspection/GetScheduleList", QSCInspectionByMulti.class) {
	
					@Override
					protected ArrayList<QSCInspectionStore> parseList(QSCInspectionByMulti result) {
						// A missing Tenants array becomes an empty list, so onLoadResult sees size
						// 0 rather than null.
						return result.Tenants != null ? result.Tenants : new ArrayList<QSCInspectionStore>();
					}
				};
			}
	
			@Override
			public RefreshConfig createRefreshConfig() {
				return createListConfig();
			}
	
			public ListRefreshConfig<QSCInspectionStore> createListConfig() {
				return new ListRefreshConfig<>(RefreshMode.TOP, "Inspection/GetScheduleList", null, QSCInspectionStore.class, R.layout.activity_inspection_multistore_layout, R.id.refreshLayout, R.id.emptyView,
						R.layout.item_inspection_multistore_layout);
			}
	
			@Override
			protected void initRequestParams(Map<String, String> params) {
				super.initRequestParams(params);
				// The server parameter is named TemplateId but carries the inspection id; "qsc"
				// marks the request as a QSC inspection.
				params.put("TemplateId", inspectionId);
				params.put("qsc", "1");
			}
	
			@Override
			protected void bindItemView(ViewHolder holder, QSCInspectionStore data, int position) {
				View iconView = holder.getView(R.id.iconView);
				TextView storeView = (TextView) holder.getView(R.id.storeView);
				TextView dutyUser = (TextView) holder.getView(R.id.dutyView);
				TextView inspectionPerson = (TextView) holder.getView(R.id.inspectionPerson);
				View editView = holder.getView(R.id.editView);
				View deleteView = holder.getView(R.id.deleteView);
				// Each bind sets a new listener, so the closure holds this row's data and never a
				// store bound earlier to the same recycled view.
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtil.createDialogBuilder(mContext)
								.setMessage("确定删除当前门店巡检吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteStore(data);
							}
						}).setNegativeButton("取消", null).show();
					}
				});
				editView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtil.createDialogBuilder(mContext)
								.setMessage("确定修改门店责任人吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Remembered so the contact-picker result (request 203) knows
								// which store's duty person to change.
								selectedStore = data;
								//选择联系人
								Intent intent = new Intent(mContext,ContactsActivity.class);
								intent.putExtra("choose", true);
								intent.putExtra("title", "选择门店责任人");
								intent.putExtra("singleSelect", true);
								jumpToActivityForResult(intent, getCustomTheme(), 203);
							}
						}).setNegativeButton("取消", null).show();
					}
				});
				if(data.DutyUsers != null && !TextUtils.isEmpty(data.DutyUsers.Name)){					
					dutyUser.setText("门店责任人："+data.DutyUsers.Name);
				}else{
					dutyUser.setText("暂无门店负责人");
				}
				// Clears the arrow and click handler first, because the recycled row may have
				// shown another store that had several inspectors.
				inspectionPerson.setCompoundDrawables(null, null, null, null);
				inspectionPerson.setOnClickListener(null);
				inspectionPerson.setClickable(false);
				if (data.TenantInspectionUsers != null && data.TenantInspectionUsers.size() > 0) {
					Drawable rightArrow = getResources().getDrawable(R.drawable.icon_mine_link);
					rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
					// Text by inspector count: one gives "巡检人：A"; two give "巡检人：A,B" plus an
					// arrow; five give "巡检人：A,B,C等5人" plus an arrow.
					if (data.TenantInspectionUsers.size() == 1) {
						String names = data.TenantInspectionUsers.get(0).Name + "";
						inspectionPerson.setText("巡检人：" + names);
					} else if (data.TenantInspectionUsers.size() == 2) {
						String names = data.TenantInspectionUsers.get(0).Name + "," + data.TenantInspectionUsers.get(1).Name;
						inspectionPerson.setText("巡检人：" + names);
						inspectionPerson.setCompoundDrawablePadding(5);
						inspectionPerson.setCompoundDrawables(null, null, rightArrow, null);
					} else {
						String names = data.TenantInspectionUsers.get(0).Name + "," + data.TenantInspectionUsers.get(1).Name + "," +
								data.TenantInspectionUsers.get(2).Name + "等" + data.TenantInspectionUsers.size() + "人";
						inspectionPerson.setText("巡检人：" + names);
						inspectionPerson.setCompoundDrawablePadding(5);
						inspectionPerson.setCompoundDrawables(null, null, rightArrow, null);
					}
					// Only with more than one inspector is the text tappable. The full list
					// travels through BaseUserDataHolder rather than in the intent.
					if(data.TenantInspectionUsers.size() > 1){						
						inspectionPerson.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								BaseUserDataHolder.setUserList(data.TenantInspectionUsers);
								Intent intent = new Intent(mContext, ShowBaseUserActivity.class);
								intent.putExtra("qsc", 1);
								jumpToActivity(intent,CustomTheme.PURPLE);
							}
						});
					}
				} else {
					inspectionPerson.setText("巡检人：");
				}
				// Roles "1" and "4" may change the duty person.
				if(userStatuses.contains("1") || userStatuses.contains("4")){
					editView.setVisibility(View.VISIBLE);
				}else{
					editView.setVisibility(View.GONE);
				}
	
				// Only a not-started store (Status 0) can be deleted. In a planned inspection
				// (freedomOrPlan 2) only role "4" may delete; otherwise role "1" or "4" may. An
				// unknown status reuses the not-started icon but never shows delete.
				if (data.Status == 0) {
					iconView.setBackgroundResource(R.drawable.icon_weikaishi);
					if(userStatuses.contains("1") || userStatuses.contains("4")){
						if(freedomOrPlan == 2 ){
							if(userStatuses.contains("4")){
								deleteView.setVisibility(View.VISIBLE);
							}else{
								deleteView.setVisibility(View.GONE);
							}
						}else{
							deleteView.setVisibility(View.VISIBLE);
						}
					}else{
						deleteView.setVisibility(View.GONE);
					}
	
				} else if (data.Status == 1) {
					iconView.setBackgroundResource(R.drawable.inspection_icon_jinxiingzhong);
					deleteView.setVisibility(View.GONE);
				} else if (data.Status == 2) {
					iconView.setBackgroundResource(R.drawable.icon_yiwancheng);
					deleteView.setVisibility(View.GONE);
				} else {
					iconView.setBackgroundResource(R.drawable.icon_weikaishi);
					deleteView.setVisibility(View.GONE);
				}
				storeView.setText(data.TenantName);
	
			}
	
			@Override
			protected boolean onLoadResult(ListLoadResult result, ArrayList<QSCInspectionStore> totalList, ArrayList<QSCInspectionStore> currentPageList) {
				// Replaces the cached inspection's store list with this page and saves it, so the
				// next cached fill in requestDataBefore matches the server.
				QSCInspection qsc = InspectionHelper.getInspection(inspectionId); 
				LogUtil.log("QSCInspection inspection-------" + qsc);
				if(qsc != null){
					qsc.InspectionStores = new ArrayList<>();
					qsc.InspectionStores.addAll(currentPageList);
					InspectionHelper.save();
				}
				//若巡店计划没有门店，则赶紧引导用户去添加修改门店
				if(currentPageList.size() == 0){
					// When the list is empty, the store chooser opens on its own, but only for the
					// role that can add stores: "4" in a planned inspection, "1" otherwise.
					if(freedomOrPlan == 2 ){
						if(userStatuses.contains("4")){
							onClick(addView); 
							ToastUtil.show("请为当前巡检安排巡店计划");
						}
					}else{
						if(userStatuses.contains("1")){
							onClick(addView);
							ToastUtil.show("请为当前巡检选择门店");
						}
					}
				}
				// The base class still handles the result after the cache update and the
				// empty-list prompt.
				return super.onLoadResult(result, totalList, currentPageList);
			}
		};
	}

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		// FreedomOrPlan defaults to 1 (free). The caller must supply the userStatus list, since
		// later code calls contains on it directly.
		scoreType = intent.getIntExtra("ScoreType", 1);
		userStatuses = (ArrayList<String>) intent.getSerializableExtra("userStatus");
		freedomOrPlan = intent.getIntExtra("FreedomOrPlan", 1);
		inspectionId = intent.getStringExtra("inspectionId");
		storeId = intent.getStringExtra("storeId");
		frequency = intent.getStringExtra("frequency");
		inspectionName = intent.getStringExtra("inspectionName");
		initHeadBar();
		addView = findViewById(R.id.addView1);
		buttonLayout = findViewById(R.id.buttonLayout);
		((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getListView().setOnItemClickListener(this);
		addView.setVisibility(View.VISIBLE);
		addView.setOnClickListener(this);
		//为RefreshListView设置空布局
		((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).setEmptyViewController(new EmptyViewController() {
			@Override
			public void onEmptyViewChanged(View emptyView, boolean isEmpty, boolean error) {
				if (isEmpty) {
					// Caches the empty view the first time it is reported as empty, then reuses
					// it.
					if (null == hintView) {
						hintView = (TextView) emptyView;
					}
					// A load error shows the network message; otherwise the hint depends on plan
					// type and on whether the user holds the role that can add stores.
					if(error){
						hintView.setText("网络不给力呀~");
					}else{
						if(freedomOrPlan == 2){
							hintView.setText(userStatuses.contains("4")?"请点击底部按钮巡店安排":"巡店安排人还没有安排巡店计划哦~");
						}else{
							hintView.setText(userStatuses.contains("1")?"请点击底部按钮添加门店":"巡检人还没有开始巡店哦~");
						}
					}
					// Rows already present, such as cached stores, keep the empty view hidden even
					// when the proxy reports empty.
					if (((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList().size() > 0) {
						emptyView.setVisibility(View.GONE);
					}
				}
			}

			
		});
		
		// Uses the same rule as the automatic chooser: role "4" in a planned inspection, role "1"
		// otherwise.
		if(freedomOrPlan == 2){
			buttonLayout.setVisibility(userStatuses.contains("4") ? View.VISIBLE : View.GONE);
		}else{
			buttonLayout.setVisibility(userStatuses.contains("1") ? View.VISIBLE : View.GONE);
		}
		((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).refresh();
	}
	
	/**
	 * Works only with a connection. It posts the store's TenantId and the inspection id; on
	 * success it removes the row, updates the cache and marks the screen changed. handStart and
	 * handFinish show and close the progress dialog around the request.
	 */
	private void deleteStore(final QSCInspectionStore data){
		if(NetworkUtil.isConnected(mContext)){
			RequestParams params = new RequestParams(AppContext.baseParams);
			params.put("targetTenantId", data.TenantId);
			params.put("templateId", inspectionId);
			params.put("qsc", 1);
			HttpHelper.request(mContext, "Inspection/DeleteSchedule", params, new RequestCallback2() {
				
				@Override
				public void onSuccess(String result) {
					((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList().remove(data);
					((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getAdapter().notifyDataSetChanged();
					// Sets the result at once, so a finish that does not go through onBackPressed
					// also reports the deletion.
					setResult(RESULT_OK);
					ToastUtil.show("删除门店成功");
					// Removing the store from the cache keeps the next cached fill from bringing
					// the deleted store back.
					InspectionHelper.removeInspectionStore(inspectionId, data.TenantId);
					InspectionHelper.save();
					changed = true;
				}
				
				@Override
				protected void handStart() {
					showMyDialog();
				}
				
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
			});
		}else{
			ToastUtil.show("网络未连接 请检查网络设置");
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 100 is the store chooser. Its chosen stores become a list of TenantIds. A
			// planned inspection uses the inspectors picked in the chooser; a free one uses the
			// current user's id alone.
			if (requestCode == 100) {
				if (data != null) {
					List<BrandOrAreaInfo.StoreInfo> list = (List<BrandOrAreaInfo.StoreInfo>) data.getSerializableExtra("selectStores");
					List<String> stores = new ArrayList<>();
					if(list != null && list.size()>0){
						for(BrandOrAreaInfo.StoreInfo store : list){
							stores.add(store.TenantId);
						}
					}
					List<String> selectIds = new ArrayList<>();
					if(freedomOrPlan == 2 ){
						selectIds = (List<String>) data.getSerializableExtra("selectIds");
					}else{
						selectIds.add(AppContext.getInstance().getUser().Id);
					}
					addStores(stores, selectIds);
				}
			} else if (requestCode == 101) {
				// Request 101 is a return from a single store. The list is rebuilt from the cache,
				// with no server request, because that screen may have changed the cached stores.
				List<QSCInspectionStore> storeList = InspectionHelper.getInspectionStores(inspectionId); 
				if(storeList != null){
					((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList().clear();
					((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList().addAll(storeList);
				}
				((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).notifyDataChanged();
				changed = true;
				
			}else if(requestCode == 203){
				// Request 203 is the contact picker started from a row's edit button, with
				// selectedStore already set.
				SimpleUser user = (SimpleUser) data.getSerializableExtra("selectUser");
				updateDutyUser(user);			} 
		}
	}
	/**
	 * Updates selectedStore and redraws before the request, so the new name shows at once whatever
	 * the server answers. The single id is sent as a JSON array under "persionIds", and the
	 * server's reply text is shown as a toast.
	 */
	private void updateDutyUser(final SimpleUser user){
		selectedStore.DutyUsers = new BaseUser();
		selectedStore.DutyUsers.Id = user.Id;
		selectedStore.DutyUsers.Name = user.UserName;
		selectedStore.DutyUsers.UserHead = user.HeadImgAddress;
		((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).notifyDataChanged();
		RequestParams p = new RequestParams(AppContext.baseParams);
		p.put("targetTenantId", selectedStore.TenantId);
		p.put("qsc", 1);
		p.put("InspectionId", inspectionId);
		List<String> list = new ArrayList<>();
		list.add(user.Id);
		p.put("persionIds", JsonUtil.toJson(list));
		HttpHelper.request(mContext, "Inspection/UpdateSchedulePerson", p, new RequestCallback2() {
			@Override
			public void onSuccess(String result) {
				ToastUtil.show(result);
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	/** 添加门店 */
	private void addStores(List<String> stores, List<String> selectUserIds) {
		// Works only with a connection. It sends the store ids and inspector ids as JSON arrays;
		// on success it re-fetches the whole list rather than inserting rows locally.
		if (NetworkUtil.isConnected(mContext)) {
			RequestParams params = new RequestParams(AppContext.baseParams);
			params.put("inspectionId", inspectionId);
			params.put("tenantIds", JsonUtil.toJson(stores));
			params.put("userIds", JsonUtil.toJson(selectUserIds));
			params.put("qsc", 1);
			HttpHelper.request(mContext, "Inspection/SelectTenant", params, new RequestCallback2() {

				@Override
				public void onSuccess(String result) {
					ToastUtil.show("添加门店成功");
					((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).refresh();
					changed = true;
					
				}

				@Override
				protected void handStart() {
					showMyDialog();
				}

				@Override
				protected void handFinish() {
					closeMyDialog();
				}
			});
		} else {
			ToastUtil.show("网络未连接 请检查网络设置");
		}
	}

	private void initHeadBar() {
		getHeadBar().applyTheme(CustomTheme.PURPLE);
		// The back arrow goes through onBackPressed, so a change still sets RESULT_OK.
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getHeadBar().setTitleText("巡店计划");
		getHeadBar().setRightText("巡店日志");
		getHeadBar().setRightVisible(true);
		// The right button opens the inspection calendar log with type 1 and the qsc flag,
		// carrying this plan's ids, name and score type.
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, InspectionCalendarActivity.class);
				intent.putExtra("inspectionId", inspectionId);
				intent.putExtra("inspectionName", inspectionName);
				intent.putExtra("storeId", storeId);
				intent.putExtra("type", 1);
				intent.putExtra("ScoreType", scoreType);
				intent.putExtra("qsc", 1);
				jumpToActivity(intent, CustomTheme.PURPLE);

			}
		});
	}

	@Override
	public void onBackPressed() {
		LogUtil.log("isChange-----"+changed);
		// Reports RESULT_OK only after an add, a delete or a return from a store; otherwise the
		// result is left as it was.
		if(changed) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Only addView is handled. In a free inspection the stores already listed are preselected
		// by TenantId; a planned one sends no preselection. The title test uses "== 1" while
		// preselection uses "!= 2", so other values of freedomOrPlan take different branches.
		if (v == addView) {
			Intent intent = new Intent(mContext, StoreChooseActivity.class);
			//已添加的门店默认选中
			if(freedomOrPlan != 2){
				if(((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList().size() > 0){
					List<String> list = new ArrayList<>();
					for(QSCInspectionStore co : ((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList()){
						list.add(co.TenantId);
					}
					intent.putExtra("selectIds", (Serializable) list);
				}
			}
			intent.putExtra("inspectionId", inspectionId);
			intent.putExtra("title", freedomOrPlan == 1 ? "选择门店" : "巡店安排");
			// The chooser also asks for inspectors unless the plan is free (freedomOrPlan 1);
			// request 100 then reads them back as selectIds.
			intent.putExtra("isSelectUser", freedomOrPlan != 1);
			intent.putExtra("qsc", "1");
			jumpToActivityForResult(intent, CustomTheme.PURPLE, 100);
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adjusts role "1" in the shared userStatuses for the tapped store. If the current user is
		// among its inspectors, "1" is added once; if not, every "1" is removed. Because
		// bindItemView reads the same list, edit and delete visibility on every row follows this
		// change at the next bind.
		QSCInspectionStore data = ((ListRefreshProxy<QSCInspectionStore>) getRefreshProxy()).getList().get(position);
		List<String> list = extractUserIds(data.TenantInspectionUsers);
		if(list.contains(AppContext.getInstance().getUser().Id) && !userStatuses.contains("1")){
			userStatuses.add("1");
		}
		if(!list.contains(AppContext.getInstance().getUser().Id)){
			if(this.userStatuses != null && this.userStatuses.size()>0){
				Iterator<String> iterator = userStatuses.iterator();
				while(iterator.hasNext()){
					if(TextUtils.equals(iterator.next(),"1")){
						iterator.remove();
					}
				}
			}
			
		}
		// The store opens only for roles "1", "4" or "99". For example, a user holding only "1"
		// who taps a store where they are not an inspector loses "1" and the tap does nothing.
		if(userStatuses.contains("1") || userStatuses.contains("4") ||userStatuses.contains("99")){
			Intent intent = new Intent(mContext, QSCInspectionBySingleStoreActivity.class);
			intent.putExtra("storeId", data.TenantId);
			intent.putExtra("frequency", frequency);
			intent.putExtra("ScoreType", scoreType);
			// Passes the adjusted role list, so the single-store screen sees role "1" only when
			// the user inspects this store.
			intent.putExtra("userStatus", userStatuses);
			intent.putExtra("inspectionId", inspectionId);
			intent.putExtra("inspectionName", inspectionName);
			jumpToActivityForResult(intent, 101);
		}
		
	}
}
