/*
 * Shows training statistics for a manager over a date range, brand and organization node, plus a
 * slide-in panel holding a filterable organization tree. The shared FocusRange object carries the
 * node, brand and date range; loadStatistics sends it to the server and reads back the node, and
 * the tile clicks pass it to the detail screens. The panel's brand tabs and filter chips drive
 * loadOrgTree, and clicking a tree node writes that node and the selected tab's brand back into
 * focusRange before statistics reload. Brands are fetched on the first panel opening, and the tree
 * loads once they arrive or whenever a tab, filter or date changes.
 */
package com.tormerex.cloud.module.training.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Brand;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.ManagerStatistics;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.calendar.DateRangeDialog.DateRangeListener;
import com.tormerex.cloud.calendar.DateRangeDialog.RangeLimit;
import com.tormerex.cloud.module.training.TrainingModule;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeNodeView.OnExpandChangeListener;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.cloud.view.tree.TreeView.OnNodeClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//我是管理者展示页面
public class TrainingManagerActivity extends BaseActivity implements OnClickListener {

	/**
	 * The count and focus texts of the six statistic tiles; showStatistics fills them from one
	 * server response.
	 */
	private TextView moreText, projectCountText, unstartCountText, abnormalCountText, masterCountText, adviceCountText, apprenticeCountText, projectFocusText, abnormalFocusText, masterFocusText, adviceFocusText, apprenticeFocusText;
	private View moreLayout, projectLayout, unstartLayout, abnormalLayout, masterLayout, adviceLayout, apprenticeLayout;
	/**
	 * The six filter chips in the panel; their order maps to filterType 0 to 5.
	 */
	private TextView firstFilter, secondFilter, thirdFilter, fourthFilter, fifthFilter, sixthFilter;
	/**
	 * selectedFilter always points at the highlighted chip and starts as the first one, matching
	 * the backgrounds set in onCreate.
	 */
	private TextView selectedFilter, nameText;
	private Drawable selectedFilterBackground, unselectedFilterBackground;
	private View floatLayout, leftLayout;
	private TreeView treeView;
	private OrgTreeAdapter treeAdapter;
	private TabLayout brandTabLayout;
	private EmptyView emptyView;

	/**
	 * Tree filter sent as "type" by loadOrgTree; set only by the chip clicks.
	 */
	private int filterType;
	/**
	 * brandLoaded stops loadBrands from running again after a successful fetch; orgLoaded tells
	 * loadBrands whether it still needs to trigger the first tree load.
	 */
	private boolean brandLoaded, orgLoaded;
	/**
	 * Shared query state: loadStatistics reads and rewrites it, the tree highlight compares
	 * against its nodeId, and every detail screen receives it as an extra.
	 */
	private FocusRange focusRange;
	private DateRangeDialog datePicker;

	/**
	 * Built lazily on first use and reused, so their start and end positions are fixed at that
	 * moment.
	 */
	private AnimatorSet showAnimator, hideAnimator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_activity_manager_layout);
		//初始化起始结束日期
		focusRange = new FocusRange();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
		// Same value as the tag of the first brand tab added below, so the initial brand matches
		// the initially selected tab.
		focusRange.brandId = "00000000-0000-0000-0000-000000000000";
		focusRange.endDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
		focusRange.startDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM") + "-01";
		// Both dates are stored as yyyy-MM-dd for the requests, and this converted MM月dd日 form is
		// only for the head bar subtitle.
		String dateText = DateUtil.convertDateFormat(focusRange.startDate, "yyyy-MM-dd", "MM月dd日") + "-" + DateUtil.convertDateFormat(focusRange.endDate, "yyyy-MM-dd", "MM月dd日");
		
		getHeadBar().setTitleText("我是管理者");
		getHeadBar().setSecondTitleTextColor(getResources().getColor(R.color.defaultTextColor_66));
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleText(dateText);
		getHeadBar().setSecondTitleIcon(R.drawable.ic_calendar_black);
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created once and kept, so a range picked earlier stays selected on
				// reopening.
				if(datePicker == null){
					datePicker = new DateRangeDialog(mContext, new DateRangeListener() {
						@Override
						public void onRangeSelected(String startDate, String endDate) {
							focusRange.startDate = startDate;
							focusRange.endDate = endDate;
							String dateText = DateUtil.convertDateFormat(focusRange.startDate, "yyyy-MM-dd", "MM月dd日") + "-" + DateUtil.convertDateFormat(focusRange.endDate, "yyyy-MM-dd", "MM月dd日");
							getHeadBar().setSecondTitleText(dateText);
							//选择日期后，重新加载统计数据和组织树
							loadStatistics();
							loadOrgTree();
						}
					}, RangeLimit.BEFORE_AND_TODAY);
				}
				datePicker.show();
				// The current focusRange is preselected only when the dialog has no range yet, so
				// a user's earlier choice is not overwritten.
				if(datePicker.getSelectedRange() == null){
					datePicker.setSelectedRange(focusRange.startDate, focusRange.endDate);
				}
			}
		});
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//绑定统计数据区域
		moreLayout = findViewById(R.id.moreLayout);
		moreText = (TextView)findViewById(R.id.moreView);
		projectLayout = findViewById(R.id.projectView);
		projectCountText = (TextView)findViewById(R.id.projectTextView1);
		projectFocusText = (TextView)findViewById(R.id.projectTextView2);
		unstartLayout = findViewById(R.id.unstartView);
		unstartCountText = (TextView)findViewById(R.id.unstartTextView1);
		abnormalLayout = findViewById(R.id.abnormalView);
		abnormalCountText = (TextView)findViewById(R.id.abnormalTextView1);
		abnormalFocusText = (TextView)findViewById(R.id.abnormalTextView2);
		masterLayout = findViewById(R.id.masterView);
		masterCountText = (TextView)findViewById(R.id.masterTextView1);
		masterFocusText = (TextView)findViewById(R.id.masterTextView2);
		adviceLayout = findViewById(R.id.adviceView);
		adviceCountText = (TextView)findViewById(R.id.adviceTextView1);
		adviceFocusText = (TextView)findViewById(R.id.adviceTextView2);
		apprenticeLayout = findViewById(R.id.apprenticeView);
		apprenticeCountText = (TextView)findViewById(R.id.apprenticeTextView1);
		apprenticeFocusText = (TextView)findViewById(R.id.apprenticeTextView2);
		//初始化浮动层
		floatLayout = findViewById(R.id.floatLayout);
		leftLayout = findViewById(R.id.leftLayout);
		
		// Each tile gets its own solid rounded background with a 3dp corner radius.
		projectLayout.setBackgroundDrawable(GradientHelper.createDrawable(0xFF7EDAF6, 0, 0, DensityUtil.dip2px(this, 3.0F)));
		unstartLayout.setBackgroundDrawable(GradientHelper.createDrawable(0xFF57D6BB, 0, 0, DensityUtil.dip2px(this, 3.0F)));
		abnormalLayout.setBackgroundDrawable(GradientHelper.createDrawable(0xFFFF929A, 0, 0, DensityUtil.dip2px(this, 3.0F)));
		masterLayout.setBackgroundDrawable(GradientHelper.createDrawable(0xFFFFCC88, 0, 0, DensityUtil.dip2px(this, 3.0F)));
		adviceLayout.setBackgroundDrawable(GradientHelper.createDrawable(0xFF50D0F4, 0, 0, DensityUtil.dip2px(this, 3.0F)));
		apprenticeLayout.setBackgroundDrawable(GradientHelper.createDrawable(0xFFBABCFC, 0, 0, DensityUtil.dip2px(this, 3.0F)));

		moreLayout.setOnClickListener(this);
		projectLayout.setOnClickListener(this);
		unstartLayout.setOnClickListener(this);
		abnormalLayout.setOnClickListener(this);
		masterLayout.setOnClickListener(this);
		adviceLayout.setOnClickListener(this);
		apprenticeLayout.setOnClickListener(this);
		floatLayout.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		
		//浮动层的过滤器
		selectedFilter = firstFilter = (TextView) findViewById(R.id.filterView1);
		secondFilter = (TextView) findViewById(R.id.filterView2);
		thirdFilter = (TextView) findViewById(R.id.filterView3);
		fourthFilter = (TextView) findViewById(R.id.filterView4);
		fifthFilter = (TextView) findViewById(R.id.filterView5);
		sixthFilter = (TextView) findViewById(R.id.filterView6);

		selectedFilterBackground = TrainingModule.createCardBackground();
		// Unselected chips use a light rounded background with a 16dp radius; selected ones use
		// the shared card background from TrainingModule.
		unselectedFilterBackground = GradientHelper.createDrawable(0xFFF0F0F0, 0, 0, DensityUtil.dip2px(this, 16.0F));
		firstFilter.setBackgroundDrawable(selectedFilterBackground);
		secondFilter.setBackgroundDrawable(unselectedFilterBackground);
		thirdFilter.setBackgroundDrawable(unselectedFilterBackground);
		fourthFilter.setBackgroundDrawable(unselectedFilterBackground);
		fifthFilter.setBackgroundDrawable(unselectedFilterBackground);
		sixthFilter.setBackgroundDrawable(unselectedFilterBackground);

		firstFilter.setOnClickListener(this);
		secondFilter.setOnClickListener(this);
		thirdFilter.setOnClickListener(this);
		fourthFilter.setOnClickListener(this);
		fifthFilter.setOnClickListener(this);
		sixthFilter.setOnClickListener(this);
		
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		brandTabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// The two fixed tabs come first; loadBrands inserts fetched brands between them so the
		// second fixed tab always stays last.
		brandTabLayout.addTab(brandTabLayout.newTab().setText("全部").setTag("00000000-0000-0000-0000-000000000000"));
		brandTabLayout.addTab(brandTabLayout.newTab().setText("无品牌").setTag("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF"));
		// Switching brand tabs only reloads the tree; the statistics follow the new brand once a
		// node is clicked or the panel is closed.
		brandTabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabUnselected(Tab tab) {}
			@Override
			public void onTabSelected(Tab tab) {
				loadOrgTree();
			}
			@Override
			public void onTabReselected(Tab tab) {}
		});
		nameText = (TextView) findViewById(R.id.nameView);
		treeView = (TreeView) findViewById(R.id.treeView);
		
		treeAdapter = new OrgTreeAdapter();
		treeView.setAdapter(treeAdapter);
		treeView.setOnNodeClickListener(new OnNodeClickListener() {
			@Override
			public boolean onNodeClick(TreeNode node) {
				// Node data is cast to TrainingOrg, as showOrgTree places TrainingOrg objects in
				// the tree.
				TrainingOrg clickOrg = (TrainingOrg) node.getNodeData();
				focusRange.nodeId = clickOrg.Id;
				// The brand is taken from the panel's current tab so the statistics use the same
				// brand the tree was built for.
				focusRange.brandId = (String) brandTabLayout.getTabAt(brandTabLayout.getSelectedTabPosition()).getTag();
				hideFilterPanel();
				// Set right away so the label updates before the statistics response arrives;
				// showStatistics then overwrites it with the server's node name.
				moreText.setText("您当前处在" + clickOrg.Name + "，点击展开更多");
				//1、重新加载统计数据
				loadStatistics();
				//2、只刷新组织树
				treeAdapter.notifyDataSetChanged();
				return true;
			}
		});
		//加载统计数据
		loadStatistics();
	}
	
	@Override
	public void onBackPressed() {
		// While the panel is visible, back closes it instead of leaving the screen.
		if(floatLayout.isShown()){
			hideFilterPanel();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == moreLayout){
			//点击打开浮动过滤层
			showFilterPanel();
			
			//1、加载品牌列表
			if(!brandLoaded){
				loadBrands();
			}
		}else if(v == floatLayout){
			//点击关闭浮动过滤层
			hideFilterPanel();
			//2、点击背后的透明遮罩时，如果品牌发生变化，就要刷新统计数据
			String selectedId = (String) brandTabLayout.getTabAt(brandTabLayout.getSelectedTabPosition()).getTag();
			if(!TextUtils.equals(focusRange.brandId, selectedId)){
				focusRange.brandId = selectedId;
				//1、重新加载统计数据
				loadStatistics();
			}
		}else if(v == projectLayout){
			//跳转到详情界面
			Intent intent = new Intent(this, ManagerProjectOrgsActivity.class);
			// Three of the tiles open the same org list screen and differ only by projectType 0, 1
			// or 2.
			intent.putExtra("focusRange", focusRange);
			intent.putExtra("projectType", 0);
			jumpToActivity(intent);
		}else if(v == unstartLayout){
			//跳转到详情界面
			Intent intent = new Intent(this, ManagerProjectOrgsActivity.class);
			intent.putExtra("focusRange", focusRange);
			intent.putExtra("projectType", 1);
			jumpToActivity(intent);
		}else if(v == abnormalLayout){
			//跳转到详情界面
			Intent intent = new Intent(this, ManagerAbnormalPositionsActivity.class);
			intent.putExtra("focusRange", focusRange);
			jumpToActivity(intent);
		}else if(v == masterLayout){
			//跳转到详情界面
			Intent intent = new Intent(this, ManagerMastersActivity.class);
			intent.putExtra("focusRange", focusRange);
			jumpToActivity(intent);
		}else if(v == adviceLayout){
			//跳转到详情界面
			Intent intent = new Intent(this, ManagerProjectOrgsActivity.class);
			intent.putExtra("focusRange", focusRange);
			intent.putExtra("projectType", 2);
			jumpToActivity(intent);
		}else if(v == apprenticeLayout){
			//跳转到详情界面
			Intent intent = new Intent(this, ManagerApprenticesActivity.class);
			intent.putExtra("focusRange", focusRange);
			jumpToActivity(intent);
		}else if(v == firstFilter || v == secondFilter || v == thirdFilter || v == fourthFilter || v == fifthFilter || v == sixthFilter){
			if(v == firstFilter){
				filterType = 0;
			}else if(v == secondFilter){
				filterType = 1;
			}else if(v == thirdFilter){
				filterType = 2;
			}else if(v == fourthFilter){
				filterType = 3;
			}else if(v == fifthFilter){
				filterType = 4;
			}else if(v == sixthFilter){
				filterType = 5;
			}
			// Clicking the already selected chip returns early, so no duplicate tree request is
			// sent.
			if(v != selectedFilter){
				selectedFilter.setBackgroundDrawable(unselectedFilterBackground);
				selectedFilter.setTextColor(0xFF999999);
				
				selectedFilter = (TextView) v;
				selectedFilter.setBackgroundDrawable(selectedFilterBackground);
				selectedFilter.setTextColor(0xFFFFFFFF);
			}else{
				return;
			}
			// The tree is reloaded with the new filterType; statistics do not depend on the
			// filter.
			loadOrgTree();
		}
	}
	
	/**
	 * 展开浮动层
	 */
	private void showFilterPanel(){
		// The mask is made visible before animating so the alpha fade from 0 to 1 can be seen.
		floatLayout.setVisibility(View.VISIBLE);
		if(showAnimator == null){
			showAnimator = new AnimatorSet();
			// The panel slides from one panel width off the left edge to x 0, using the width
			// measured when this animator is first built.
			ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(leftLayout, "x", -leftLayout.getWidth(), 0);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatLayout, "alpha", 0, 1);
			showAnimator.playTogether(moveAnimator, alphaAnimator);
			showAnimator.setDuration(300);
		}
		// Both animations run together for 300 ms.
		showAnimator.start();
	}
	
	/**
	 * 收缩浮动层
	 */
	private void hideFilterPanel(){
		if(hideAnimator == null){
			hideAnimator = new AnimatorSet();
			// The reverse slide uses the width read at its own first creation, the same way as
			// showFilterPanel.
			ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(leftLayout, "x", 0, -leftLayout.getWidth());
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatLayout, "alpha", 1, 0);
			hideAnimator.playTogether(moveAnimator, alphaAnimator);
			hideAnimator.setDuration(300);
			hideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The mask is removed only after the slide finishes, so it stays visible and
					// clickable during the 300 ms animation.
					floatLayout.setVisibility(View.GONE);
				}
			});
		}
		hideAnimator.start();
	}
	
	/**
	 * 加载统计数据
	 */
	private void loadStatistics(){
		// Session parameters are copied into a new params object and the four focusRange fields
		// are added on top.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("nodeId", focusRange.nodeId);
		params.put("beginTime", focusRange.startDate);
		params.put("endTime", focusRange.endDate);
		params.put("brandId", focusRange.brandId);
		HttpUtil.request(this, "TrainingTask/GetManagerStatistics", params, new ObjectResponseHandler(ManagerStatistics.class, false, false){
			
			public void showStatistics(ManagerStatistics statistics){
				// The server's node id replaces the local one, so the first request's node is
				// filled in from the response and later highlighting and detail screens use it.
				focusRange.nodeId = statistics.NodeId;
				//更新更多文本
				moreText.setText("您当前处在" + statistics.NodeName + "，点击展开更多");
				//更新统计数据
				projectCountText.setText("培训项目总数:" + statistics.ItemCount);
				projectFocusText.setText("重点关注" + statistics.ItemFocus);
				// Each focus label is hidden with INVISIBLE rather than GONE when its text is
				// empty, so the tile keeps its layout.
				projectFocusText.setVisibility(TextUtils.isEmpty(statistics.ItemFocus)?View.INVISIBLE:View.VISIBLE);
				unstartCountText.setText("未启动的岗位培训:" + statistics.UnusedCount);
				abnormalFocusText.setText("重点关注" + statistics.AbnormalFocus);
				abnormalFocusText.setVisibility(TextUtils.isEmpty(statistics.AbnormalFocus)?View.INVISIBLE:View.VISIBLE);
				masterFocusText.setText("重点关注" + statistics.MasterFocus);
				masterFocusText.setVisibility(TextUtils.isEmpty(statistics.MasterFocus)?View.INVISIBLE:View.VISIBLE);
				adviceCountText.setText("培训建议:" + statistics.AdviceCount);
				adviceFocusText.setText("重点关注:" + statistics.AdviceFocus);
				adviceFocusText.setVisibility(TextUtils.isEmpty(statistics.AdviceFocus)?View.INVISIBLE:View.VISIBLE);
				apprenticeFocusText.setText("重点关注:" + statistics.ApprenticeFocus);
				apprenticeFocusText.setVisibility(TextUtils.isEmpty(statistics.ApprenticeFocus)?View.INVISIBLE:View.VISIBLE);
			}
			
			@Override
			public void onSuccess(Object response) {
				showStatistics((ManagerStatistics)response);
			}

			@Override
			protected void handStart() {
				super.handStart();
				// A progress dialog is shown at request start and closed in handFinish.
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
		});
	}
	
	/**
	 * 加载品牌列表
	 */
	private void loadBrands(){
		HttpUtil.request(this, "FoundationInfo/GetBrandByCompanyId", new RequestParams(App.sessionParams), new ListResponseHandler<Brand>(Brand.class, false, false) {
			@Override
			public void onSuccess(List<Brand> response) {
				brandLoaded = true;
				for(Brand brand : response){
					// Each brand is inserted before the last tab; e.g. with two fixed tabs, brand
					// A goes to index 1 and brand B to index 2, giving the first fixed tab, A, B,
					// then the second fixed tab.
					brandTabLayout.addTab(brandTabLayout.newTab().setText(brand.Name).setTag(brand.Id), brandTabLayout.getTabCount() - 1);
				}
				// The first tree load waits for the brand list, unless a date change or tab switch
				// already loaded the tree.
				if(!orgLoaded){
					loadOrgTree();
				}
			}
		});
	}
	
	/**
	 * 加载组织树
	 */
	private void loadOrgTree(){
		// Any earlier error or empty state is hidden before the new request; onError shows the
		// empty view again if this one fails.
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.putValue("type", filterType);
		// The brand comes straight from the selected tab, not from focusRange.brandId, so the tree
		// can show a brand the statistics are not yet using.
		params.putValue("brandId", brandTabLayout.getTabAt(brandTabLayout.getSelectedTabPosition()).getTag());
		params.put("beginTime", focusRange.startDate);
		params.put("endTime", focusRange.endDate);
		HttpUtil.request(this, "TrainingTask/GetManagerTreeStatistics", params, new ObjectResponseHandler(TrainingOrg.class, false, false) {
			
			public void showOrgTree(TrainingOrg rootOrg){
				// The list is replaced, not appended, so the tree always has the single root
				// returned by the server.
				orgLoaded = true;
				orgList.clear();
				orgList.add(rootOrg);
				nameText.setText(rootOrg.Name + "培训项目分布");
				nameText.setVisibility(View.VISIBLE);
				// The adapter reads orgList directly, so it must be notified after every change to
				// the list.
				treeAdapter.notifyDataSetChanged();
				if(orgList.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
					emptyView.showEmptyResult();
				}
			}
			
			@Override
			public void onSuccess(Object response) {
				showOrgTree((TrainingOrg) response);
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// On failure the old tree and heading are cleared so stale data is not shown next
				// to the error.
				orgList.clear();
				nameText.setVisibility(View.GONE);
				treeAdapter.notifyDataSetChanged();
				// Retryable errors get a retry button that calls loadOrgTree again with the
				// current filter, tab and dates; other errors show a server error state with no
				// retry.
				if(error.isRetryable()){
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadOrgTree();
						}
					});
				}else{
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
		});
	}
	
	/**
	 * Shared between the tree callbacks, which fill or clear it, and OrgTreeAdapter, which reads
	 * it; after a successful load it holds one root organization.
	 */
	private List<TrainingOrg> orgList = new ArrayList<TrainingOrg>();
	/**
	 * Adapts orgList to the TreeView: each root node is a TrainingOrg and every row uses the same
	 * layout.
	 */
	private class OrgTreeAdapter extends TreeAdapter {

		@Override
		public int getRootNodeCount() {
			return orgList.size();
		}

		@Override
		public TreeNode getRootNode(int position) {
			return orgList.get(position);
		}

		@Override
		public int getNodeLayout(int position) {
			return R.layout.training_item_manager_filter_org_layout;
		}
		
		@Override
		public boolean isExpanded(TreeNode node, int deep, int position) {
			// Only depth 0 starts expanded, so on first display the root's direct children show
			// and deeper levels stay collapsed.
			return deep == 0;
		}

		@Override
		public void updateNodeView(final TreeNodeView nodeView, View view, TreeNode node, int deep, int position, int absPosition) {
			View wrapView = view.findViewById(R.id.wrapView);
			// Indentation grows 10dp per level; e.g. a node at depth 2 gets a 20dp spacer and the
			// root gets none.
			wrapView.getLayoutParams().width = deep * DensityUtil.dip2px(mContext, 10.0F);
			wrapView.setLayoutParams(wrapView.getLayoutParams());
			
			TrainingOrg org = (TrainingOrg) node.getNodeData();
			final ImageView expandView = (ImageView) view.findViewById(R.id.expandView);
			// Leaf nodes hide the arrow with INVISIBLE so their names stay aligned with siblings
			// that have one.
			expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			expandView.setSelected(nodeView.isExpanded());
			expandView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the arrow toggles the node, and the expand listener set below keeps
					// the arrow's selected state in step.
					nodeView.setExpanded(!nodeView.isExpanded());
				}
			});
			TextView nameView = (TextView) view.findViewById(R.id.nameView);
			nameView.setText(org.Name + "(" + org.Count + ")");
			// The node whose Id equals focusRange.nodeId is drawn in yellow, which is why
			// onNodeClick and focusRange updates are followed by notifyDataSetChanged.
			nameView.setTextColor(getResources().getColor(TextUtils.equals(focusRange.nodeId, org.Id) ? R.color.defaultYellow : R.color.defaultTextColor_33));
			// A new listener is attached on every bind, so a reused node view always updates the
			// arrow of its current row.
			nodeView.setExpandListener(new OnExpandChangeListener() {
				
				@Override
				public void onExpandChanged(TreeNodeView nodeView, boolean isExpanded) {
					expandView.setSelected(isExpanded);
				}
			});
		}
	}
}
