/*
 * Shows the training-notice screen: loadTrainNotice asks the server for one notice and, by its
 * state, shows one of three panels (sign-up, in-progress, empty), while a two-page tab pager below
 * holds the journal and video fragments. The fields trainTitle, trainId, signEndTime and
 * registeredCount are filled from that notice and then read by signUp and the click handlers, so
 * signing up relies on a prior load having returned a row. Reloads come from a broadcast
 * registered in onCreate and unregistered in onDestroy, and from results with request code 2. On
 * the first resume, a hint that depends on the user type is shown, and its action can switch the
 * pager to the video page.
 */
package com.tormerex.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.app.HintHelper;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.bean.Train;
import com.tormerex.cloud.fragment.EnterpriseJournalFragment;
import com.tormerex.cloud.fragment.VideoTeachingFragment;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//培训页面
public class FoundationUpgradeMainActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout emptyLayout,addLayout,studyLayout;
	private View emptyCreateView,addCreateView,addAddView,studyCreateView,studyAddView,addMoreView,studyMoreView;
	private TextView emptyMoreText,linkText;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private EnterpriseJournalFragment journalFragment;
	private VideoTeachingFragment videoFragment;
	private TextView addTitleText,addTimeText,addNameText;
	private TextView studyTitleText,studyTimeText,studyNameText;
	private String trainTitle,trainId,signEndTime;
	/**
	 * Listens for the create-notice action registered in onCreate; on each such broadcast it
	 * reloads the notice through post with a 2500 argument rather than calling loadTrainNotice
	 * directly.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			post(new Runnable() {
				@Override
				public void run() {
					loadTrainNotice();
				}
			}, 2500);
		}
	};
	/** 0:未报名     1：已经报名*/
	private int registeredCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foundation_main);
		// Registered before initViews and the first load, and unregistered in onDestroy; the
		// action string must match the one senders broadcast.
		registerReceiver(refreshReceiver, new IntentFilter("TrainNotice/CreateTrainingNotice"));
		initViews();
		loadTrainNotice();
	}
	
	/**
	 * Requests page 1 with a single row, so at most one notice is ever shown; dataTime is the
	 * device's current local time in yyyy-MM-dd HH:mm:ss form, and the handler hands the parsed
	 * Train rows to onResult.
	 */
	private void loadTrainNotice() {
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("page", 1);
		params.put("rows", 1);
		params.put("dType", 1);
		params.put("dataTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		HttpHelper.request(this, "TrainNotice/GetTrainingNoticesByUser", params, new ListResponseHandler<Train>(Train.class) {
			
			@Override
			protected void handFinish() {}
			
			@Override
			protected void handStart() {}
			
			@Override
			public void onResult(List<Train> rows) {
				// A null or empty list, or a null first row, shows the empty panel and hides the
				// other two; trainId then keeps whatever an earlier load stored, or null if none
				// did.
				if (rows != null && rows.size()>0) {
					Train bean = rows.get(0);
					if(bean != null){
						// These four fields are overwritten for every non-null row, whatever its
						// state, and signUp and both add-view clicks read them later.
						trainTitle = bean.title;
						trainId = bean.id;
						signEndTime = bean.signEndTime;
						registeredCount = bean.currentRegister;
						// States 0, 1 and 2 each make exactly one panel visible; any other state
						// value changes no visibility and leaves the panels as the last load set
						// them.
						if (bean.state == 0) {	//报名中
							addLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							studyLayout.setVisibility(View.GONE);
							addTitleText.setText(bean.title);
							// Reformats the server timestamp from yyyy-MM-dd HH:mm:ss to MM-dd
							// HH:mm, dropping the year and the seconds.
							addTimeText.setText(DateUtils.reformat(bean.signEndTime,"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
							addNameText.setText(bean.tenantName + " - " + bean.creator);
							
							// Unlike the in-progress and empty panels, this listener opens
							// HistoryTrainActivity without a trainId extra.
							addLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FoundationUpgradeMainActivity.this,HistoryTrainActivity.class);
									// Request code 189 is not matched in onActivityResult, so
									// returning from this screen does not trigger a reload.
									jumpToActivityForResult(intent, 189);
								}
							});
						} else if(bean.state == 1){ 	//进行中
							emptyLayout.setVisibility(View.GONE);
							addLayout.setVisibility(View.GONE);
							studyLayout.setVisibility(View.VISIBLE);

							studyLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FoundationUpgradeMainActivity.this,HistoryTrainActivity.class);
									intent.putExtra("trainId", trainId);
									jumpToActivityForResult(intent, 189);
								}
							});
							
							studyTitleText.setText(bean.title);
							// Builds a single line holding both the begin and end times in MM-dd
							// HH:mm form, each preceded by its literal label.
							studyTimeText.setText("开始 "+DateUtils.reformat(bean.beginTime,"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") +" 结束 "+DateUtils.reformat(bean.endTime,"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
							studyNameText.setText(bean.tenantName + " - " + bean.creator);
						} else if (bean.state == 2) {
							// A state-2 notice still shows the empty panel, but its click passes
							// the trainId stored from this notice.
							emptyLayout.setVisibility(View.VISIBLE);
							emptyLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FoundationUpgradeMainActivity.this,HistoryTrainActivity.class);
									intent.putExtra("trainId", trainId);
									jumpToActivityForResult(intent, 189);
								}
							});
							addLayout.setVisibility(View.GONE);
							studyLayout.setVisibility(View.GONE);
						}
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
						emptyLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FoundationUpgradeMainActivity.this,HistoryTrainActivity.class);
								intent.putExtra("trainId", trainId);
								jumpToActivityForResult(intent, 189);
							}
						});
						addLayout.setVisibility(View.GONE);
						studyLayout.setVisibility(View.GONE);
					}
				}else {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FoundationUpgradeMainActivity.this,HistoryTrainActivity.class);
							intent.putExtra("trainId", trainId);
							jumpToActivityForResult(intent, 189);
						}
					});
					addLayout.setVisibility(View.GONE);
					studyLayout.setVisibility(View.GONE);
				}
			}
		});
	}


	private void initViews(){
		getHeadBar().setTitleText("基础学习");
		getHeadBar().setRightText("我的上传");
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToActivity(MyFoundationUpgradeActivity.class);
			}
		});
		// Hidden at first because page 0 is selected initially; onPageSelected shows the upload
		// button only on page 1.
		getHeadBar().setRightVisible(false);
		//进行中培训
		studyLayout = (RelativeLayout) findViewById(R.id.rl_study);
		studyCreateView = findViewById(R.id.v_study_create);
		studyAddView = findViewById(R.id.v_study_add);
		studyNameText = (TextView) findViewById(R.id.tv_study_name);
		studyTimeText = (TextView) findViewById(R.id.tv_study_time);
		studyTitleText = (TextView) findViewById(R.id.tv_study_title);
		studyMoreView = findViewById(R.id.v_study_more);
		
		studyCreateView.setOnClickListener(this);
		studyAddView.setOnClickListener(this);
		studyMoreView.setOnClickListener(this);
		//可报名培训
		addLayout = (RelativeLayout) findViewById(R.id.rl_add);
		addCreateView = findViewById(R.id.v_add_create);
		addAddView = findViewById(R.id.v_add_add);
		addNameText = (TextView) findViewById(R.id.tv_add_name);
		addTimeText = (TextView) findViewById(R.id.tv_add_time);
		addTitleText = (TextView) findViewById(R.id.tv_add_title);
		addMoreView = findViewById(R.id.v_add_more);
		
		addMoreView.setOnClickListener(this);
		addCreateView.setOnClickListener(this);
		addAddView.setOnClickListener(this);
		
		//空布局
		emptyCreateView = findViewById(R.id.v_empty_create);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		emptyMoreText = (TextView) findViewById(R.id.tv_empty_more);
		linkText = (TextView) findViewById(R.id.tv_link);
		// setFlags replaces all of the paint's flags with the underline flag alone, so the link
		// text is drawn underlined.
		linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		linkText.setOnClickListener(this);
		emptyMoreText.setOnClickListener(this);
		emptyCreateView.setOnClickListener(this);
		
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter has two fixed pages; getItem builds each fragment lazily and caches it in
        // its field, so onPageSelected can reach videoFragment once it exists.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }
            
			@Override
			public Fragment getItem(int position) {
				if(position == 0){
					if(journalFragment==null){
						journalFragment = new EnterpriseJournalFragment();
					}
					return journalFragment;
				}else{
					if(videoFragment==null){
						videoFragment = new VideoTeachingFragment();
					}
					return videoFragment;
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "企业内刊" : "视频教学";
			}
        });
        // Tab labels come from getPageTitle, so tab order follows the adapter's position order.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Selecting page 1 refreshes the video fragment if it has been built and shows the
				// head-bar button; page 0 hides it.
				if(position == 1){
					if(videoFragment != null){
						videoFragment.refresh();
					}
				}
				if(position == 1){
					getHeadBar().setRightVisible(true);
				}else{
					getHeadBar().setRightVisible(false);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public void onClick(View v) {
		// Each panel offers the same three actions: its more view opens history with code 2, which
		// reloads on RESULT_OK; its create view opens AddTrainActivity with code 1, which reloads
		// nothing; and its add view signs up.
		switch (v.getId()) {
		case R.id.tv_empty_more:
			jumpToActivityForResult(HistoryTrainActivity.class, 2);
			break;

		case R.id.v_empty_create:
			jumpToActivityForResult(AddTrainActivity.class, 1);
			break;
		case R.id.v_add_more:
			jumpToActivityForResult(HistoryTrainActivity.class, 2);
			break;
		case R.id.v_add_create:
			jumpToActivityForResult(AddTrainActivity.class, 1);
			break;
		case R.id.v_add_add:
			// Only a value of exactly 1 blocks sign-up; since registeredCount is copied from
			// currentRegister, a value such as 0 or 3 goes on to signUp.
			if (registeredCount == 1) {
				ToastUtil.show("你已经报名了");
			} else {
				signUp();
			}
			break;
		case R.id.v_study_more:
			jumpToActivityForResult(HistoryTrainActivity.class, 2);
			break;
		case R.id.v_study_create:
			jumpToActivityForResult(AddTrainActivity.class, 1);
			break;
		case R.id.v_study_add:
			if (registeredCount == 1) {
				ToastUtil.show("你已经报名了");
			} else {
				signUp();
			}
			break;
		case R.id.tv_link:
			// Opens the help page in WebViewActivity with a fixed title, the right extra set to
			// false, and the activity's custom theme.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://www.train-help.example/TrainNoticeHelp.html");
			intent.putExtra("title", "培训公告");
			intent.putExtra("right", false);
			jumpToActivity(intent, getCustomTheme());
		default:
			break;
		}
	}

	/**
	 * Offers the confirmation dialog only while signEndTime, parsed with the server format, is not
	 * expired per DateUtils.isExpired; the request is sent only from the positive button.
	 */
	private void signUp() {
		// 报名截止时间未过才允许报名
		if(!DateUtils.isExpired(signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))){
			DialogUtil.builder(this).setTitle("报名培训").setMessage("确定参加\"" + trainTitle + "\"的培训课程吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RequestParams params = new RequestParams(BaseApp.commonParams);
					// trainId is taken from the most recent load, so it identifies the notice
					// currently on screen.
					params.put("tNoticeId", trainId);
					HttpHelper.request(FoundationUpgradeMainActivity.this, "TrainNotice/RegisteTrainingNotice", params, new RequestCallback2() {
						@Override
						protected void handFinish() {}
						@Override
						protected void handStart() {}
						@Override
						public void onSuccess(String response) {
							// Marks the registration locally so that later taps on either add view
							// show the already-registered toast without needing a reload.
							registeredCount = 1;
							ToastUtil.show("报名成功");
						}
					});
				}
			}).setNegativeButton("取消", null).show();
		}else{
			ToastUtil.show("报名时间已经过了");
		}
	}
	
	@Override
	protected boolean showGuideView() {
		return true;
	}

	private boolean hintShown;
	@Override
	protected void onResume() {
		super.onResume();
		// hintShown is an instance field, so the hint runs once per activity instance, on its
		// first onResume; UserType 1 and 4 each get their own hint, and every other type gets the
		// manager hint.
		if(!hintShown){
			if (AppContext.getInstance().getCurrentUser().UserType == 1) { // 企业管理员
				showHint(HintType.BOSS_INTO_FOUNDATION, true);
			} else if (AppContext.getInstance().getCurrentUser().UserType == 4) { // 普通员工
				showHint(HintType.STAFF_INTO_FOUNDATION, true);
			} else { // 其他用户
				showHint(HintType.MANAGER_INTO_FOUNDATION, true);
			}
			hintShown = true;
		}
	}
	
	public void showHint(HintType hint, boolean cover) {
		// The hint's action moves the pager to page 1, which, through onPageSelected, refreshes
		// the videos and shows the upload button.
		BaseApp.showHint(mContext, hint, cover,new HintHelper.HintCallback() {
			@Override
			public boolean onAction() {
				viewPager.setCurrentItem(1);
				return true;
			}

		});
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate and runs before super.onDestroy.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and only request code 2 reloads; code 1 and the 189
		// used by the panel clicks both end without a reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				break;
			case 2:
				loadTrainNotice();
				break;
			default:
				break;
			}
		}
	}
}
