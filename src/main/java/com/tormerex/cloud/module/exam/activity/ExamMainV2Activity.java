/*
 * Shows a refreshable list of exams. It either opens on its own, with record, manager, practice
 * and search entry points, or mounted under an outside object identified by relationType and
 * relationId, where that header is hidden. QueryType from the launching intent, read in onCreate,
 * picks the source tag fromActivity, which sets the refresh mode and is passed along when opening
 * other screens. The list request sends queryType and the relation extras to the server, and a
 * permission call decides whether the manager button is shown. Rows of view type 1 get a
 * swipe-left delete that removes the exam on the server and then from the local list.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;
import com.tormerex.cloud.module.exam.activity2.ExamRecordActivity;
import com.tormerex.cloud.module.exam.bean.ExamPermissionBean;
import com.tormerex.cloud.module.exam.view.ExamListAdapter2;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

/**
 * 考试主页(New)
 */
public class ExamMainV2Activity extends RefreshListActivity implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

	private TextView examRecordButton, examManagerButton, practiceButton;
	private View headLayout;

	/**
	 * Defaults to "1" but onCreate always replaces it with the intent's QueryType, so a missing
	 * extra leaves it empty or null.
	 */
	private String queryType = "1";
	private int relationType; // 外部类型 -1 没有挂载
	private String relationId; // 外部对象Id
	private String papersId; // 试卷Id
	/**
	 * Stays null until the permission request succeeds, so anything reading it must handle null.
	 */
	private ExamPermissionBean permission; // 当前人的权限

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	/**
	 * Reassigned in onCreate before super.onCreate, so values built during base-class creation see
	 * the final tag.
	 */
	private String fromActivity = "ExamMainActivity";
	
	@Override
	protected void initViews() {
		super.initViews();
		
		relationType = getIntent().getIntExtra("relationType", -1);
		relationId = getIntent().getStringExtra("relationId");
		papersId = getIntent().getStringExtra("papersId");
		
		getHeadBar().applyCustomTheme(CustomTheme.BLUE);
		getHeadBar().setTitleText("考试");
		
		bindTopButtons();
		
		headLayout = findViewById(R.id.headLayout);
		// Only a positive relationType counts as mounted; 0 still takes the standalone branch with
		// the permission check and search icon.
		if(relationType>0) {
			headLayout.setVisibility(View.GONE);
		}else {
			checkPermission3();
			
			// 添加右上角 搜索项
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightIconWithColor(R.drawable.icon_headbar_search, Color.WHITE);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ExamSearchActivity.class);
					intent.putExtra("relationType", relationType);
					intent.putExtra("relationId", relationId);
					intent.putExtra("PapersId", papersId);
					intent.putExtra("QueryType", queryType);
					intent.putExtra("fromActivity", fromActivity);
					jumpToActivity(intent);
				}
			});
		}
	
		practiceButton = (TextView) findViewById(R.id.tv_practice);
		practiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(ExamPracticeChooseActivity.class);
			}
		});
		
		// 添加删除功能
		listView.setMenuCreator(this);
		listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);// 向左滑动
		listView.setOnMenuItemClickListener(this);	
		listView.setCloseInterpolator(new BounceInterpolator());
		listView.setItemsCanFocus(true);
		((RefreshListContainer)refreshLayout).setInterceptHorizontal(true);
	}
	
	/** 绑定考试记录和考试管理按钮 **/
	private void bindTopButtons() {
		// 考试记录
		examRecordButton = (TextView) findViewById(R.id.tv_examRecord);
		examRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExamRecordActivity.class);
				intent.putExtra("title", "考试记录");
				intent.putExtra("fromActivity", "ExamRecordActivity");
				intent.putExtra("QueryType", "2");
				jumpToActivity(intent);
			}
		});
		// 考试管理
		examManagerButton = (TextView) findViewById(R.id.tv_examManager);
		examManagerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转考试管理，传入是否能创建考试
				Intent intent = new Intent(mContext, ExamManagerV2Activity.class);
				// A tap before the permission reply arrives sends false.
				intent.putExtra("IsCanCreate", permission != null? permission.isIsCanCreate(): false);
				jumpToActivity(intent);
			}
		});
	}
	
	/** 接口校验权限 **/
	private void checkPermission3() {
		// The progress dialog is closed in onPermissionLoaded, once the reply is handled.
		showMyDialog();
		RequestParams params = new RequestParams(App.sessionParams);
		// Registers interface version "2" for this endpoint before the request is made.
		HttpUtil.putInterfaceVersion("mExam/PermissionValidation", "2");
		HttpUtil.request(mContext, "mExam/PermissionValidation", params, new ObjectResponseHandler<ExamPermissionBean>(ExamPermissionBean.class) {
			@Override
			public void onSuccess(ExamPermissionBean bean) {
				onPermissionLoaded(bean);
			}
			
			public void onPermissionLoaded(ExamPermissionBean bean){
				closeMyDialog();
				permission = bean;
				// Shown when the user may create exams or is an examiner; hidden only when both
				// flags are false.
				examManagerButton.setVisibility(bean.isIsCanCreate() || bean.isIsExaminer()? View.VISIBLE: View.GONE);
			}
		});
	}
	
	protected ListPage<ExamManListBean> createExamListView() {
		return new ExamListAdapter2(this, fromActivity) {
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}
			
			protected RefreshListConfig createRefreshListConfig() {
				// The training-task source also allows pulling up for further pages; every other
				// source only refreshes from the top.
				return new RefreshListConfig("TrainingTaskInfoActivity".equals(fromActivity)? RefreshMode.BOTH: RefreshMode.TOP, null, ExamManListBean.class,
						R.layout.exam_activity_exam_main_v2, R.id.refreshLayout,R.id.viewStub,R.layout.view_include_empty_layout);
			}
			
			@Override
			protected PageRequest2<ExamManListBean> initRefreshRequest() {
				return new ListRequest<ExamManListBean>(this, "mExam/GetExaminationList", ExamManListBean.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("QueryType", queryType);
						params.put("relationType", String.valueOf(relationType));
						// The -1 default means not mounted, so relation fields are sent only when
						// the launching intent supplied a relationType.
						if(relationType!=-1) {
							params.put("relationId", relationId);
							params.put("PapersId", papersId);
							// Relation type 1 also forwards the intent's apprenticeId extra.
							if(relationType==1) {
								params.put("apprenticeId", getIntent().getStringExtra("apprenticeId"));
							}
						}
					}
				};
			}
		};
	}
	
	// 刷新
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createExamListView();
	}
	
	@Override
	public void create(SwipeMenu menu) {
		// Other view types get an empty menu, so swiping them shows no delete button.
		if(menu.getViewType()==1) { // 仅该类型的条目可删除
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(this);
			// This id is what onMenuItemClick switches on, so both places must change together.
			deleteItem.setId(0x01);
			deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
			// A width of 75 dp is converted to pixels, e.g. 150 px at density 2.0. The title size
			// is 15 sp, which the menu scales itself.
			deleteItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(15);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// Items with any other id do nothing, but the menu is still closed and the click is
		// reported as handled.
		switch (menu.getMenuItem(index).getId()) {
		case 0x01:
			// The row is looked up by the swiped position when the menu is clicked, before the
			// dialog opens.
			final ExamManListBean paper = (ExamManListBean) adapter.getItem(position);
			DialogBuilderFactory.createBuilder(mContext).setMessage("您确定要删除考试记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteExam(paper);
						}
					}).setNegativeButton("取消", null).create().show();
			break;
		}
		// Closes the swipe menu at once, while the confirm dialog may still be open.
		listView.smoothCloseMenu();
		return true;
	}
	
	private void deleteExam(final ExamManListBean paper) {
		RequestParams params = new RequestParams(App.sessionParams);
		// The server identifies the exam by its Id.
		params.put("ExamId", paper.Id);
		HttpUtil.request(mContext, "mExam/DeleteExaminationNew", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				// Shows the server's result text, then drops the row locally instead of reloading
				// the whole list.
				ToastUtil.show(result);
				getList().remove(paper);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Example: QueryType "2" leaves fromActivity as "ExamMainActivity", an empty QueryType
		// switches it to "TrainingTaskInfoActivity", and "1" sets it explicitly.
		queryType = getIntent().getStringExtra("QueryType");
		if(TextUtils.isEmpty(queryType)){
			fromActivity = "TrainingTaskInfoActivity";
		}else if(queryType.equals("1")){
			fromActivity = "ExamMainActivity";
		}
		super.onCreate(savedInstanceState);
		// Any broadcast with action "ExamMainActivity" reloads the list while this screen exists;
		// the receiver is removed in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("ExamMainActivity"));
		// Loads the first page as soon as creation finishes.
		startRefreshing();
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			startRefreshing();
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads with the extras read at creation, because the new intent's extras are not read
		// again.
		startRefreshing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(refreshReceiver);
	}
}
