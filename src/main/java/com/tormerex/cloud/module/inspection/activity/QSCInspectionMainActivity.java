/*
 * Builds the QSC inspection screen as a ViewPager of up to three tabs: today's checks, problem
 * focus and the notice board. The showOnlyFocus intent extra cuts it down to the focus tab alone.
 * The optional InspectionSetting extra decides whether the focus tab and the settings button
 * appear. tabTitles is filled once in initTabs, and InspectionPagerAdapter then reads it for the
 * page count, the titles and the choice of fragment. Red dots on the settings button and on the
 * last tab come from RedDotCache and a stored forum flag. They are refreshed on resume, on restart
 * and when a matching push arrives.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.HelpVideoPlayActivity;
import com.tormerex.cloud.activity.HelpVideosActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.HelpVideo;
import com.tormerex.cloud.bean.InspectionPush;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.inspection.InspectionSetting;
import com.tormerex.cloud.bean.inspection.InspectionUpdate;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.fragment.InspectionFocusFragment;
import com.tormerex.cloud.module.inspection.fragment.InspectionForumFragment;
import com.tormerex.cloud.module.inspection.fragment.InspectionTodayFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.List;

public class QSCInspectionMainActivity extends BaseActivity {

	private boolean showOnlyFocus;// 是否仅显示问题聚焦
	private boolean showInspectionSetting;// 是否显示设置按钮

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private InspectionPagerAdapter pagerAdapter;
	private InspectionTodayFragment inspectionFragment;
	private InspectionFocusFragment problemFocusFragment;
	private InspectionForumFragment noticeFragment;

	private InspectionSetting inspectionSetting;
	private View forumDotView;
	private TextView selectedTabText;

	/**
	 * Ordered tab titles, which are the only source the adapter uses for page count, titles and
	 * which fragment goes at each position, so they must be complete before the adapter is set.
	 */
	private List<String> tabTitles = new ArrayList<>();

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected boolean darkStatusBar() {
		return showOnlyFocus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that darkStatusBar, which returns this flag, already has
		// the right value if the base class asks for it during creation.
		showOnlyFocus = getIntent().getBooleanExtra("showOnlyFocus", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_qsc_inspection_main_layout);
		// May be null when the caller passes no setting; the code below treats null as "show
		// everything".
		inspectionSetting = (InspectionSetting) getIntent().getSerializableExtra("setting");
		initTabs();
	}

	private void initTabs() {
		if(showOnlyFocus){
			getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		}else{
			getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		}
		getHeadBar().setTitleText(showOnlyFocus ? "问题聚焦" : "QSC巡检");
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// Titles are added in a fixed order: today, then focus, then the notice board. Example: a
		// full screen with ShowProblemFocus 0 gives two tabs, with the notice board at index 1.
		if (!showOnlyFocus) {
			tabTitles.add("今日检查");
			// The settings button appears when no setting was passed or ShowInspectionSetting
			// equals 1. updateRedDot reuses this flag to decide whether to touch the head bar dot.
			showInspectionSetting = inspectionSetting == null || inspectionSetting.ShowInspectionSetting == 1;
			// 设置按钮
			if (showInspectionSetting) {
				getHeadBar().setRightIcon(R.drawable.inspection_setting);
				getHeadBar().setRightVisible(true);
				getHeadBar().setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToActivity(QSCInspectionTemManActivity.class);
					}
				});
			}
		}
		// Focus-only mode always adds this tab, so tabTitles is never empty. In full mode it holds
		// at least two entries.
		if (showOnlyFocus || inspectionSetting == null || inspectionSetting.ShowProblemFocus == 1) {
			tabTitles.add("问题聚焦");
		}
		if (!showOnlyFocus) {
			tabTitles.add("公示栏");
		}

		initLogEntry();

		pagerAdapter = new InspectionPagerAdapter(getSupportFragmentManager());
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 on each side keeps all pages of a three-tab pager alive, so switching tabs
		// does not recreate fragments.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);
		// The last tab gets a custom view with a dot. In full mode that is the notice board, and
		// in focus-only mode it is the single focus tab. Index size-1 is valid because the list is
		// never empty.
		TabLayout.Tab tab = tabLayout.getTabAt(tabTitles.size() - 1);
		tab.setCustomView(R.layout.item_custom_dot_tab_title);
		forumDotView = tab.getCustomView().findViewById(R.id.dotView);
		selectedTabText = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
		// The custom view replaces the tab's default text styling, so its colour is set by hand:
		// half-transparent white at first, full white only while this last tab is selected.
		selectedTabText.setTextColor(0x80FFFFFF);
		// With a single tab (focus-only mode) the strip is hidden and only the pager shows.
		tabLayout.setVisibility(tabTitles.size() <= 1 ? View.GONE : View.VISIBLE);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Only the last tab's text is managed here. Selecting any other tab dims it back
				// to half-transparent.
				selectedTabText.setTextColor(tab.getPosition() == tabTitles.size() - 1 ? 0xFFFFFFFF : 0x80FFFFFF);
				if (tab.getPosition() == tabTitles.size() - 1) {
					forumDotView.setVisibility(View.INVISIBLE);
					// Opening the last tab hides the dot and stores false under the same key that
					// updateRedDot and the forum push read, so the dot stays hidden later until
					// the flag is set again.
					BaseApplication.getInstance().putBoolean(true, "NEW_QSCINSPECTION_FORUM", false);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Static, so once the prompt has been shown it stays off for every later instance while the
	 * class stays loaded, unless something sets it back.
	 */
	public static boolean showDemoVideo = true;
	@Override
	protected void onResume() {
		super.onResume();
		// The demo prompt appears only in full mode, for a logged-in experience account, and only
		// while showDemoVideo is still true.
		if(!showOnlyFocus && App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().IsExperience && showDemoVideo){
			showDemoVideo = false;
			DialogBuilderFactory.createBuilder(mContext).setMessage("来看看演示视频吧")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HttpUtil.request("mCommon/GetHelpVideos", new RequestParams(App.sessionParams), new ListResponseHandler<HelpVideo>(HelpVideo.class) {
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
								
								@Override
								public void onSuccess(List<HelpVideo> list) {
									// Plays the first video titled "QSC巡检". If none matches, or
									// the list is empty, it opens the whole help video list.
									for(HelpVideo video : list){
										if(TextUtils.equals(video.Title, "QSC巡检")){
											Intent intent = new Intent(mContext, HelpVideoPlayActivity.class);
											intent.putExtra("video", video);
											jumpToActivity(intent);
											return;
										}
									}
									jumpToActivity(HelpVideosActivity.class);
								}
							});
						}
					}).setNegativeButton("取消",null).show();
		}
		// The refresh runs after a 100 ms delay through post instead of at once.
		post(new Runnable() {
			@Override
			public void run() {
				updateRedDot();
			}
		}, 100);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart also refreshes right away, so returning from another screen updates the dots
		// without waiting for the delayed call in onResume.
		updateRedDot();
	}

	/**
	 * Does nothing in focus-only mode, where there is no settings button and the last tab is not
	 * the notice board.
	 */
	private void updateRedDot() {
		if (!showOnlyFocus) {
			if (showInspectionSetting) {
				getHeadBar().setRedDotVisible(RedDotCache.hasDots(DotType.USE_THE_QSCINSPECTION));
			}
			boolean isNew = BaseApplication.getInstance().getBoolean3(true, "NEW_QSCINSPECTION_FORUM", false);
			forumDotView.setVisibility(isNew ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onPushReceive(int Id, String MsgKey, Intent intent) {
		super.onPushReceive(Id, MsgKey, intent);
		// Focus-only mode ignores every push, since its dot view sits on the focus tab, not the
		// notice board.
		if (showOnlyFocus) {
			return;
		}
		if (TextUtils.equals(MsgKey, "P100280000"/* QSC巡检信息更新 */)) {
			String jsonStr = intent.getStringExtra("pushMessage");
			LogManager.debug("qscinspection_onPushReceive" +jsonStr);
			PushMessage<InspectionPush> obj = JsonUtils.toObject(jsonStr, new JsonType<PushMessage<InspectionPush>>() {
			});
			if (obj != null) {
				InspectionPush inspectionId = obj.getOneModel();
				if (inspectionId != null) {
					LogManager.debug("type-----------------------------"+Id);
					LogManager.debug("inspectionId---------------------------"+inspectionId);
					// Only push Id 1 refreshes the settings dot from RedDotCache. For any other Id
					// the message is still parsed, and RequestParams.reset is still called.
					if (Id == 1) {
						LogManager.debug("qscisHasDot"+RedDotCache.hasDots(DotType.USE_THE_QSCINSPECTION));
						getHeadBar().setRedDotVisible(RedDotCache.hasDots(DotType.USE_THE_QSCINSPECTION));
					} 
					RequestParams.reset();
				}
			}
		} else if (TextUtils.equals(MsgKey, "P100290000"/* QSC公示栏信息更新 */)) {
			boolean forum = BaseApplication.getInstance().getBoolean3(true, "NEW_QSCINSPECTION_FORUM", false);
			LogManager.debug("qscinspection--forum-------------"+forum);
			forumDotView.setVisibility(forum ? View.VISIBLE : View.GONE);
		} else if (TextUtils.equals(MsgKey, "P100380000"/* QSC巡检详情更新 */)) {
			// Id 2 reloads the detail of the template named in the push. This happens only if the
			// today fragment has been captured by the adapter.
			if (Id == 2) {// 检查详情更新
				String jsonStr = intent.getStringExtra("pushMessage");
				LogManager.debug("update_onPushReceive" +jsonStr);
				PushMessage<InspectionUpdate> obj = JsonUtils.toObject(jsonStr, new JsonType<PushMessage<InspectionUpdate>>() {
				});
				InspectionUpdate update = obj != null ? obj.getOneModel() : null;
				if (update != null && inspectionFragment != null) {
					inspectionFragment.loadInspectionDetail(update.TemplateId);
				}
			}
		}
	}
	
	/**
	 * Builds pages by title rather than by position, because a hidden focus tab shifts the later
	 * positions.
	 */
	class InspectionPagerAdapter extends FragmentPagerAdapter {
		
		public InspectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}
		
		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		/**
		 * FragmentPagerAdapter can hand back a fragment that already exists without calling
		 * getItem. Capturing the today fragment here keeps inspectionFragment pointing at the live
		 * instance that the push handler uses.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (item instanceof InspectionTodayFragment) {
				inspectionFragment = (InspectionTodayFragment) item;
			}
			return item;
		}
		
		/**
		 * Each fragment is created once and then cached in its field, so repeated calls return the
		 * same instance.
		 */
		public BaseFragment createFragment(int position) {
			CharSequence pageTitle = getPageTitle(position);
			if (pageTitle.equals("今日检查")) {
				if(inspectionFragment == null){
					inspectionFragment = new InspectionTodayFragment();
					Bundle bundle = new Bundle();
					// Only the page at position 0 loads on its own. Example: in full mode the
					// today tab gets autoLoad true, while focus and notice board get false.
					bundle.putBoolean("autoLoad", position == 0);
					inspectionFragment.setArguments(bundle);
				}
				return inspectionFragment;
			}else if (pageTitle.equals("问题聚焦")) {
				if(problemFocusFragment == null){
					problemFocusFragment = new InspectionFocusFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("autoLoad", position == 0);
					// The focus tab receives the caller's type and attachment extras unchanged.
					bundle.putString("type", getIntent().getStringExtra("type"));
					bundle.putSerializable("attachment",getIntent().getSerializableExtra("attachment"));
					DebugLog.print("QZX4", "QSCInspectionMainActivity attachment="
							+ getIntent().getSerializableExtra("attachment"));
					problemFocusFragment.setArguments(bundle);
				}
				return problemFocusFragment;
			}else if(pageTitle.equals("公示栏")){
				if(noticeFragment == null){
					noticeFragment = new InspectionForumFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("autoLoad", position == 0);
					noticeFragment.setArguments(bundle);
				}
				return noticeFragment;
			}
			return inspectionFragment;
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}
	}
	
	/**
	 * Adds the log list button in the second right slot of the head bar. Unlike the settings
	 * button it is shown in both modes.
	 */
	private void initLogEntry() {
		getHeadBar().setRight2Enable(true);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setRight2Icon(R.drawable.inspection_log_list);
		getHeadBar().setRight2Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.warn("QZX:点击巡检日志");
				jumpToActivity(QSCInspectionLogActivity.class);
			}
		});
	}

}
