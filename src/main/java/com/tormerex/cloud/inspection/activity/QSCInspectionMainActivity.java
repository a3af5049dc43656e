/*
 * Shows the user's QSC inspections grouped by store in a pull-to-refresh expandable list, along
 * with four shortcut entries that carry "new" badge dots and a four-panel help overlay.
 * loadInspections requests the list, handData regroups it into sortBeans by TenantId, handSuccess
 * notifies the adapter and handFinish stops the spinner and sets the empty view. The adapter and
 * the child-click listener read that same sortBeans list. Reloads come from pulling the list, from
 * two broadcasts (debounced by 1 s), from inspection pushes (debounced by 3 s) and from any child
 * screen that returns RESULT_OK. The receiver is registered in initViews and unregistered in
 * onDestroy.
 */
package com.tormerex.cloud.inspection.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.InspectionPush;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.QSCInspection;
import com.tormerex.cloud.bean.QSCInspectionSortBean;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.helper.InspectionHelper;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.refresh.ChildScrollController;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshViewContainer;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QSCInspectionMainActivity extends BaseActivity implements View.OnClickListener{
    
    private RefreshViewContainer refreshContainer;
    private ExpandableListView listView;
    /**
     * Built over the same sortBeans list object, so regrouping only has to mutate that list and
     * then notify this adapter.
     */
    private QSCInspectionAdapter adapter;
    private TextView emptyView;
    
    private View helpLayout;
    private View helpView1, helpView2, helpView3, helpView4;
    /**
     * Index (0 to 3) of the help panel that is showing; onClick advances it on each tap of
     * helpLayout and wraps to 0 when the overlay closes.
     */
    private int helpStep;
    
    private RelativeLayout focusView,forumView, manageView,recommendView;
    
    /**
     * Badge dots for the four entries above; their visibility is recomputed in onResume, onRestart
     * and onPushReceive.
     */
    private View focusViewNew, forumViewNew,manageViewNew, recommendViewNew;
    
    /**
     * One group per store. handData clears and refills it in place rather than replacing it,
     * because the adapter keeps this reference.
     */
    private List<QSCInspectionSortBean> sortBeans = new ArrayList<>();
    
    /**
     * A single shared instance, so removeCallbacks can cancel a reload that is still pending
     * before another is posted. This collapses bursts of triggers into one request.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadInspections();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsc_inspection_main_layout);
        
        initViews();
    }
    
    @Override
    public CustomTheme initCustomTheme(){
    	return CustomTheme.PURPLE;
    }
    
    private void initViews(){
        HeadBar bar = (HeadBar)findViewById(R.id.headBar);
        bar.bindActivity(this);
        bar.applyTheme(CustomTheme.PURPLE);
        bar.setTitleText("QSC巡检");
        
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without setBounds the icon would get zero size.
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_help);
        drawableLeft.setBounds(0,0,drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
        bar.getTitleView().setCompoundDrawables(null, null, drawableLeft, null);
        // Tapping the title opens the overlay at the first panel. helpStep is only reset when the
        // overlay closes after the fourth panel.
        bar.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.VISIBLE);
                helpView1.setVisibility(View.VISIBLE);
            }
        });
        
        emptyView = (TextView) findViewById(R.id.emptyView);
        
        refreshContainer = (RefreshViewContainer)findViewById(R.id.refreshLayout);
        listView = (ExpandableListView)findViewById(R.id.listView);
        refreshContainer.setRefreshChildController(new ChildScrollController(listView));
        refreshContainer.setMode(RefreshMode.TOP);
        // Pulling down at the top reloads the list. The finished request stops the spinner in
        // handFinish.
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInspections();
            }
        });
        // The group rows use the first layout (store name) and the child rows use the second (one
        // inspection).
        adapter = new QSCInspectionAdapter(mContext, sortBeans, R.layout.item_qsc_inspection_main_text_item,R.layout.item_qsc_inspection_layout);
        listView.setAdapter(adapter);
        
        helpLayout = findViewById(R.id.helpLayout);
        helpView1 = findViewById(R.id.helpView1);
        helpView2 = findViewById(R.id.helpView2);
        helpView3 = findViewById(R.id.helpView3);
        helpView4 = findViewById(R.id.helpView4);
        helpLayout.setOnClickListener(this);
        
        focusView = (RelativeLayout) findViewById(R.id.focusView);
        forumView = (RelativeLayout) findViewById(R.id.forumView);
        manageView = (RelativeLayout) findViewById(R.id.manageView);
        recommendView = (RelativeLayout) findViewById(R.id.recommendView);
        
        focusViewNew = findViewById(R.id.v_focusView_new);
        forumViewNew = findViewById(R.id.v_forumView_new);
        manageViewNew = findViewById(R.id.v_manageView_new);
        recommendViewNew = findViewById(R.id.v_recommendView_new);
        
        focusView.setOnClickListener(this);
        forumView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        // 开始刷新	
		refreshContainer.setRefreshing(true);
        // Looks the inspection up in sortBeans by group and child position. Planned inspections
        // (FreedomOrPlan 2 with PlanType 1) open only when UserStatus contains "4"; otherwise a
        // toast says they await arrangement. Other inspections need "1", "4" or "99" in
        // UserStatus. UserStatus is matched by substring, so "14" passes on both "1" and "4".
        // Every path returns false, so the click is never reported as consumed.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                QSCInspection inspection = sortBeans.get(groupPosition).qscInspectionList.get(childPosition);
                if (inspection.FreedomOrPlan==2&&inspection.PlanType==1){
                    if (inspection.UserStatus.contains("4")){
                        // Frequency 1 stamps the server day in day form. Any other frequency, for
                        // example 2, keeps only year and month.
                        if (inspection.Frequency==1){
                            inspection.Date = DateUtils.format(AppSession.getInstance().getServerDay(), "yyyy-MM-dd");
                        }else {
                            inspection.Date = DateUtils.format(AppSession.getInstance().getServerDay(), "yyyy-MM");
                        }
                        // The mutated inspection, with its Date now set, is stored in
                        // InspectionHelper before the next screen starts.
                        InspectionHelper.setCurrentInspection(inspection);
                        Intent intent = new Intent(mContext,QSCInspectionByMultiStoreActivity.class);
                        intent.putExtra("userStatus",inspection.UserStatus);
                        intent.putExtra("inspectionId", inspection.Id);
                        intent.putExtra("ScoreType", inspection.ScoreType);
                        intent.putExtra("storeId", inspection.TenantId);
                        intent.putExtra("frequency",""+inspection.Frequency);
                        intent.putExtra("FreedomOrPlan", inspection.FreedomOrPlan);
                        intent.putExtra("inspectionName",inspection.Name);
                        // Request code 9 marks the multi-store screen. onActivityResult reloads on
                        // RESULT_OK whatever the code is.
                        jumpToActivityForResult(intent, 9);
                    }else {
                        ToastUtil.show("该巡检待安排");
                        return false;
                    }
                }else {
                    if (inspection.UserStatus.contains("1") || inspection.UserStatus.contains("4") || inspection.UserStatus.contains("99")) {
                        if (inspection.Frequency==1){
                            inspection.Date = DateUtils.format(AppSession.getInstance().getServerDay(), "yyyy-MM-dd");
                        }else {
                            inspection.Date = DateUtils.format(AppSession.getInstance().getServerDay(), "yyyy-MM");
                        }
                        InspectionHelper.setCurrentInspection(inspection);
                        // Only Type 1 and Type 2 open a screen. A passing status with any other
                        // Type does nothing.
                        if (inspection.Type == 1) {// 巡店
                            Intent intent = new Intent(mContext,QSCInspectionByMultiStoreActivity.class);
                            intent.putExtra("userStatus",inspection.UserStatus);
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("frequency",""+inspection.Frequency);
                            intent.putExtra("FreedomOrPlan", inspection.FreedomOrPlan);
                            intent.putExtra("inspectionName",inspection.Name);
                            jumpToActivityForResult(intent, 9);
                        } else if (inspection.Type == 2) {// 巡检
                            Intent intent = new Intent(mContext,QSCInspectionBySingleStoreActivity.class);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("frequency",""+inspection.Frequency);
                            intent.putExtra("userStatus",inspection.UserStatus);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("inspectionName",inspection.Name);
                            intent.putExtra("type", 2);
                            // Request code 10 marks the single-store screen.
                            jumpToActivityForResult(intent, 10);
                        }
                    }
                }
                return false;
            }
        });
        
        toggleReceiver(true);
    }
    
    /**
     * Both actions schedule a reload 1 second later through listView. A second broadcast inside
     * that second cancels the first and restarts the wait, so only one request goes out.
     */
    private BroadcastReceiver serverDayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if ("com.tormerex.dudu.action.ServerDayChanged".equals(intent.getAction()) || "com.tormerex.dudu.action.qscAddInspection".equals(intent.getAction())) {//服务器时间变化、添加QSC检查
                listView.removeCallbacks(refreshRunnable);
                listView.postDelayed(refreshRunnable, 1000);
            }
        }
    };
    /**
     * Called with true once from initViews and with false from onDestroy. Keeping the two calls
     * paired matters, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private void toggleReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tormerex.dudu.action.qscAddInspection");
            filter.addAction("com.tormerex.dudu.action.ServerDayChanged");
            registerReceiver(serverDayReceiver, filter);
        } else {
            unregisterReceiver(serverDayReceiver);
        }
    }
    
    private void loadInspections() {
    	RequestParams params = new RequestParams(AppContext.baseParams);
    	// The qsc flag is added to the shared base parameters of every request.
    	params.put("qsc", 1);
        HttpHelper.request(mContext, "Inspection/GetInspectionList", params, new ListCallback<QSCInspection>(QSCInspection.class){

			@Override
			protected void handFinish() {
				refreshContainer.stopRefresh();
				if (sortBeans != null && sortBeans.size() > 0){
					emptyView.setVisibility(View.GONE);
				}else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void handStart() {
				
			}
			
			@Override
			public void handData(List<QSCInspection> t) {
            	// A null list leaves the current groups untouched, while an empty list clears
            	// them. Inspections are bucketed by TenantId: A(t1), B(t2), C(t1) become t1:[A, C]
            	// and t2:[B]. Order inside a group follows the response, and the group takes its
            	// name from the first inspection of that tenant.
            	if (t!=null){
                    HashMap<String,QSCInspectionSortBean> sortBeanHashMap = new HashMap<>();
            	    for (QSCInspection qscInspection : t) {
                       if (!sortBeanHashMap.containsKey(qscInspection.TenantId)){
                           QSCInspectionSortBean sortBean = new QSCInspectionSortBean();
                           sortBean.StoreId = qscInspection.TenantId;
                           sortBean.StoreName = qscInspection.TenantName;
                           sortBean.qscInspectionList = new ArrayList<>();
                           sortBean.qscInspectionList.add(qscInspection);
                           sortBeanHashMap.put(qscInspection.TenantId, sortBean);
                       }else {
                           QSCInspectionSortBean sortBean = sortBeanHashMap.get(qscInspection.TenantId);
                            sortBean.qscInspectionList.add(qscInspection);
                           // Stores the same object again; the bean was already updated in place
                           // by the add above.
                           sortBeanHashMap.put(qscInspection.TenantId, sortBean);
                        }
                    }
            	    
                   sortBeans.clear();
                   // Group order follows HashMap iteration, not response order. The one exception
                   // is the user's own tenant, which is inserted at index 0 and so always heads
                   // the list.
                   Set<String> keys = sortBeanHashMap.keySet();
                   Iterator<String> iterator = keys.iterator();
                   while (iterator.hasNext()){
                        String key = iterator.next();
                        if (TextUtils.equals(AppContext.getInstance().getUser().TenantId,key)){
                            sortBeans.add(0,sortBeanHashMap.get(key));
                        }else {
                            sortBeans.add(sortBeanHashMap.get(key));
                        }
                   }
            	}
			}

			@Override
			public void handSuccess() {
				// Redraws the list from the regrouped sortBeans.
				adapter.notifyDataSetChanged();
			}
			
        });
    }
    
    @Override
	protected void onPushReceive(int clientType, String clientMsgId,Intent data) {
		super.onPushReceive(clientType, clientMsgId, data);
		// On the inspection push, the message JSON is parsed and only a message with a model acts.
		// Client type 1 refreshes the manage badge, type 2 refreshes the recommend badge, and
		// every type then schedules a reload 3 s later, replacing any reload still pending.
		if(TextUtils.equals(clientMsgId, "P100280000")){
			String pushMessage = data.getStringExtra("pushMessage");
			LogUtil.log("qscinspection_onPushReceive"+pushMessage);
        	PushMessage<InspectionPush> message = JsonUtil.fromJson(pushMessage, new JsonType<PushMessage<InspectionPush>>() {});
			if(message!=null ){
				InspectionPush model = message.getOneModel();
				if(model!=null){
					LogUtil.log("type-----------------------------"+clientType);
					LogUtil.log("inspectionId---------------------------" + model);
					switch (clientType) {
						case 1:
							boolean qscisHasDot = DotHelper.hasDot(DotType.USE_THE_QSCINSPECTION);
							LogUtil.log("qscisHasDot"+qscisHasDot);
							manageViewNew.setVisibility(qscisHasDot?View.VISIBLE:View.GONE);
							break;
						case 2:
							boolean hasDot = DotHelper.hasDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU);
							recommendViewNew.setVisibility(hasDot?View.VISIBLE:View.GONE);
							break;
						default:
							break;
					}
					listView.removeCallbacks(refreshRunnable);
					listView.postDelayed(refreshRunnable, 3000);
				}
			}
		}else if (TextUtils.equals(clientMsgId, "P100290000")){
			boolean hasData = PrefUtil.getBoolean(AppContext.getInstance(),true, "NEW_QSCINSPECTION_FORUM",false);
			LogUtil.log("qscinspection--forum-------------" + hasData);
			forumViewNew.setVisibility(hasData?View.VISIBLE:View.GONE);
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
        // The three badges are recomputed through post with a delay argument of 100 rather than
        // straight away.
        post(new Runnable() {
			
			@Override
			public void run() {
		    	boolean hasDot = DotHelper.hasDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU);
				recommendViewNew.setVisibility(hasDot?View.VISIBLE : View.GONE);
				
				boolean qscisHasDot = DotHelper.hasDot(DotType.USE_THE_QSCINSPECTION);
				manageViewNew.setVisibility(qscisHasDot?View.VISIBLE : View.GONE);
				
				boolean hasData = PrefUtil.getBoolean(AppContext.getInstance(),true, "NEW_QSCINSPECTION_FORUM",false);
				LogUtil.log("qscinspection--forum-------------" + hasData);
				forumViewNew.setVisibility(hasData?View.VISIBLE:View.GONE);
			}
		}, 100);
    }
    
    /**
     * Recomputes the same three badges synchronously. On a return to this screen onRestart runs
     * before onResume, so the badges are set twice.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	boolean hasDot = DotHelper.hasDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU);
		recommendViewNew.setVisibility(hasDot?View.VISIBLE : View.GONE);
		
		boolean qscisHasDot = DotHelper.hasDot(DotType.USE_THE_QSCINSPECTION);
		manageViewNew.setVisibility(qscisHasDot?View.VISIBLE : View.GONE);
		
		boolean hasData = PrefUtil.getBoolean(AppContext.getInstance(),true, "NEW_QSCINSPECTION_FORUM",false);
		LogUtil.log("qscinspection--forum-------------" + hasData);
		forumViewNew.setVisibility(hasData?View.VISIBLE:View.GONE);
    }
    
    @Override
    protected boolean darkStatusBar() {
    	return false;
    }
    
    @Override
    protected boolean showHeadBar(){
    	return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any child screen that reports RESULT_OK, whatever its request code, triggers a full
    	// reload.
    	if(Activity.RESULT_OK == resultCode){
    		loadInspections();
    	}
    }
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration done in initViews.
        toggleReceiver(false);
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		if(v == focusView){
			jumpToActivity(InspectionProblemFocusActivity.class);		
		}else if (v == forumView){
			Intent intent = new Intent(mContext,InspectionForumActivity.class);
			// The forum screen gets the qsc flag "1" and is opened in the purple theme.
			intent.putExtra("qsc","1");
			jumpToActivity(intent,CustomTheme.PURPLE);
		}else if (v == manageView){
			jumpToActivity(QSCInspectionTemManActivity.class);
		}else if (v==recommendView){
			jumpToActivity(QSCInspectionTemRecActivity.class);
		}else if(v == helpLayout){
	        if(helpStep == 0){
	            helpView1.setVisibility(View.GONE);
	            helpView2.setVisibility(View.VISIBLE);
	            
	            helpStep = 1;
	        }else if(helpStep == 1){
	            helpView2.setVisibility(View.GONE);
	            helpView3.setVisibility(View.VISIBLE);
	            
	            helpStep = 2;
	        }else if(helpStep == 2){
	            helpView3.setVisibility(View.GONE);
	            helpView4.setVisibility(View.VISIBLE);
	            
	            helpStep = 3;
	        }else if(helpStep == 3){
	            helpView4.setVisibility(View.GONE);
	            helpLayout.setVisibility(View.GONE);
	            
	            helpStep = 0;
	        }
	    }
		
	}
    
    /**
     * The groups are QSCInspectionSortBean entries from dataList, which is the sortBeans list
     * passed in, and the children are the inspections inside each group.
     */
    private class QSCInspectionAdapter extends BaseExpandableAdapter{

		public QSCInspectionAdapter(Context context, List<QSCInspectionSortBean> list, int layoutMainId,
				int layoutSubId) {
			super(context, list, layoutMainId, layoutSubId);
		}

        public QSCInspection getInspection(int groupPosition,int childPosition){
            return ((QSCInspectionSortBean) dataList.get(groupPosition)).qscInspectionList.get(childPosition);
        }
        
        /**
         * Planned inspections show the no_set label in place of the report entry. Type 1 shows the
         * store tag, and Frequency 1 or 2 picks the day or month icon, with any other value hiding
         * it. Progress comes from BeginCount: 0 or less means not started, less than ItemCount
         * means in progress, and otherwise done. For example, BeginCount 2, ItemCount 5,
         * ResultPointItem 3 and PointsCount 10 give "进行中3/10".
         */
        public void bindInspection(ViewHolder vh, final QSCInspection inspection,int groupPosition , int childPosition ) {
            vh.setText(R.id.nameView, inspection.Name);

            View iconView = vh.getView(R.id.iconView);
            View frequencyView = vh.getView(R.id.frequencyView);
            View storeTagView = vh.getView(R.id.storeTagView);
            TextView inspection_report = (TextView) vh.getView(R.id.inspection_report);
            TextView no_set = (TextView) vh.getView(R.id.no_set);
            if (inspection.FreedomOrPlan==2&&inspection.PlanType==1){
                no_set.setVisibility(View.VISIBLE);
                inspection_report.setVisibility(View.GONE);
            }else {
                no_set.setVisibility(View.GONE);
                inspection_report.setVisibility(View.VISIBLE);
            }
            
            TextView progressView = (TextView) vh.getView(R.id.progressView);
            View copyView = vh.getView(R.id.copyView);
            final View percentLayout = vh.getView(R.id.percentLayotu);
            storeTagView.setVisibility(inspection.Type == 1 ? View.VISIBLE : View.GONE);
            frequencyView.setVisibility(View.VISIBLE);
            if (inspection.Frequency == 1) {
                frequencyView.setBackgroundResource(R.drawable.core_ic_day);
            } else if (inspection.Frequency == 2) {
                frequencyView.setBackgroundResource(R.drawable.core_ic_month);
            } else {
                frequencyView.setVisibility(View.GONE);
            }
            String pointStr = inspection.ResultPointItem + "/" + inspection.PointsCount;

            TextView tv_percent = (TextView) vh.getView(R.id.tv_percent);
            TextView percentView = (TextView) vh.getView(R.id.percentView);
            // Both percent texts are hidden on every bind; nothing here makes them visible again.
            tv_percent.setVisibility(View.GONE);
            percentView.setVisibility(View.GONE);
            
            if (inspection.BeginCount <= 0) {
                iconView.setBackgroundResource(R.drawable.icon_weikaishi);
                progressView.setText("未开始" + pointStr);
            } else if (inspection.BeginCount < inspection.ItemCount) {
                iconView.setBackgroundResource(R.drawable.inspection_icon_jinxiingzhong);
                progressView.setText("进行中" + pointStr);
            } else {
                iconView.setBackgroundResource(R.drawable.icon_yiwancheng);
                progressView.setText("已完成" + pointStr);
            }
            // The copy marker is shown when UserStatus contains "99", matched by substring like
            // the checks in the click listener.
            copyView.setVisibility(inspection.UserStatus.contains("99") ? View.VISIBLE : View.GONE);
            
            // For a planned inspection this opens the multi-store screen only when UserStatus
            // contains "4", and otherwise does nothing. Other inspections with BeginCount 0 or
            // less get a toast naming inspection or store visit by Type. Type 2 opens the
            // inspection report, and any other type opens the store report. Unlike a child click,
            // this sets no Date and no current inspection.
            percentLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (inspection.FreedomOrPlan==2&&inspection.PlanType==1){
                        if (inspection.UserStatus.contains("4")){
                            Intent intent = new Intent(context,QSCInspectionByMultiStoreActivity.class);
                            intent.putExtra("userStatus",inspection.UserStatus);
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("frequency",""+inspection.Frequency);
                            intent.putExtra("FreedomOrPlan", inspection.FreedomOrPlan);
                            intent.putExtra("inspectionName",inspection.Name);
                            // This is the activity's own jumpToActivityForResult, so its RESULT_OK
                            // also reaches onActivityResult and reloads the list.
                            jumpToActivityForResult(intent, 9);
                        }
                    }else {
                        if (inspection.BeginCount <= 0) {
                            if (inspection.Type == 2) {
                                ToastUtil.show("暂无巡检报告");
                            } else {
                                ToastUtil.show("暂无巡店报告");
                            }
                        } else if (inspection.Type == 2) {// 巡检
                            Intent intent = new Intent(context, QSCInspectionReportActivity.class);
                            intent.putExtra("day", AppSession.getInstance().getServerDay());
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("reportType", "2");
                            jumpToActivity(intent);
                        } else {// 巡店
                            Intent intent = new Intent(context, QSCInspectionStoreReportActivity.class);
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("userId", AppContext.getInstance().getUser().Id);
                            intent.putExtra("day", AppSession.getInstance().getServerDay());
                            jumpToActivity(intent);
                        }
                    }
                    
                }
            });
        }

		@Override
		public void onBindChild(ViewHolder vh, Object t,int groupPosition, int childPosition) {
			bindInspection(vh, (QSCInspection)t,groupPosition,childPosition);
		}

		@Override
		public void onBindGroup(ViewHolder vh, Object t,int groupPosition, boolean isExpanded) {
			bindGroup(vh, (QSCInspectionSortBean)t, groupPosition, isExpanded);
		}
		
		/**
		 * expandGroup is called every time a group row is bound, so groups are shown expanded
		 * whenever they are drawn.
		 */
		public void bindGroup(ViewHolder vh, QSCInspectionSortBean qscInspectionSortBean,int groupPosition, boolean isExpanded){
			listView.expandGroup(groupPosition);
			vh.setText(R.id.tv_qsc, qscInspectionSortBean.StoreName);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getInspection(groupPosition,childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads the size of each group's list directly. The list is always created in
			// handData, so it is not null for groups built there.
			return ((QSCInspectionSortBean) dataList.get(groupPosition)).qscInspectionList.size();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets ExpandableListView deliver child clicks to the
			// OnChildClickListener set in initViews.
			return true;
		}
    }
}
