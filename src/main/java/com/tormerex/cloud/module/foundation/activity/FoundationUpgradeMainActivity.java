package com.tormerex.cloud.module.foundation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomModule;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.VideoPlayLogDBHelper;
import com.tormerex.cloud.module.foundation.activity2.StudyOrderActivity;
import com.tormerex.cloud.module.foundation.bean.VideoPlayLogEntry;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.module.foundation.video.FoundationFileFragment;
import com.tormerex.cloud.module.foundation.video.FoundationVideoFragment2;
import com.tormerex.cloud.module.training.activity.TrainingFileTasksActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;

import java.util.List;

/**
 * Main screen with two tabs. Index 0 is the magazine file list and index 1 is the video list. Each
 * tab has its own red dot, driven by UnreadTracker.
 */
public class FoundationUpgradeMainActivity extends com.tormerex.cloud.activity.BaseActivity implements View.OnClickListener{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private View magazineDotView, videoDotView;
	private FoundationFileFragment magazineFragment;
	private FoundationVideoFragment2 videoFragment;
	
	/** 视频tab是否被打开过 */
	private boolean videoTabOpened;
	
	@Override
	protected boolean showGuideView() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundation_activity_foundation_main_layout);
		initViews();
		// Runs once per creation. Server play logs are copied into the local database regardless
		// of which tab is shown.
		syncPlayLogs();
	}
	
	private void initViews() {
		getHeadBar().setTitleText("基础学习");
		getHeadBar().setRightText("我的上传");
		getHeadBar().setRightVisible(false);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(MyFoundationUpgradeActivity.class);
			}
		});
		//用于查看排行榜
		getHeadBar().setRight2Icon(R.mipmap.ic_rank);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(StudyOrderActivity.class);
			}
		});
		
		findViewById(R.id.headView).setOnClickListener(this);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}
			@Override
			public Fragment getItem(int position) {
				// Fragments are kept in fields, so repeated getItem calls return the same instance
				// instead of building a new one.
				if (position == 0) {
					if (magazineFragment == null) {
						magazineFragment = new FoundationFileFragment();
					}
					return magazineFragment;
				} else {
					if (videoFragment == null) {
						videoFragment = new FoundationVideoFragment2();
						Bundle bundle = new Bundle();
						// autoLoad is read only once, when the fragment is first built. Any later
						// change to videoTabOpened reaches the fragment through reload() in
						// onPageSelected instead.
						bundle.putBoolean("autoLoad", videoTabOpened);
						videoFragment.setArguments(bundle);
					}
					return videoFragment;
				}
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0) {
					CustomModule m = UserCache.findCustomModule("Magazine");
					// The tab 0 title comes from the cached "Magazine" custom module name. If none
					// is cached, the default title is used.
					return m == null ? "企业内刊" : m.Name;
				} else {
					return "视频教学";
				}
			}
		});
		
		// Custom tab views must be set after this call, because it rebuilds the tabs from the
		// adapter. Both getTabAt calls are non-null only because getCount returns 2.
		tabLayout.setupWithViewPager(viewPager);
		TabLayout.Tab tab1 = tabLayout.getTabAt(0);
		tab1.setCustomView(R.layout.item_custom_dot_tab_title);
		TabLayout.Tab tab2 = tabLayout.getTabAt(1);
		tab2.setCustomView(R.layout.item_custom_dot_tab_title);
		// The dot views are looked up once here. updateDotVisibility depends on them, so it must
		// not run before initViews.
		magazineDotView =  tab1.getCustomView().findViewById(R.id.dotView);
		videoDotView =  tab2.getCustomView().findViewById(R.id.dotView);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the first switch to tab 1 loads. If the fragment does not exist yet, the
				// flag alone makes it autoload when getItem creates it.
				if (position == 1 && !videoTabOpened) {//第一次打开视频TAB，动态显示布局
					videoTabOpened = true;
					if (videoFragment != null) {
						videoFragment.refresh();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void updateDotVisibility() {
		magazineDotView.setVisibility(UnreadTracker.hasUnreadFiles() ? View.VISIBLE : View.GONE);
		videoDotView.setVisibility(UnreadTracker.hasUnreadVideos() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 同步观看记录到本地数据库
	 */
	private void syncPlayLogs() {
		// The request is deferred through post rather than sent inline during onCreate.
		post(new Runnable() {
			@Override
			public void run() {
				LogManager.debug("开始同步播放记录......");
				HttpUtil.request("mVideo/GetReadingLogByUserId", new RequestParams(App.sessionParams), new ListResponseHandler<VideoPlayLogEntry>(VideoPlayLogEntry.class) {
					@Override
					public void onSuccess(List<VideoPlayLogEntry> list) {
						LogManager.debug("开始同步播放记录 list=" + JsonUtils.toDebugJson(list));
						// A null or empty list leaves the local database untouched. Each entry is
						// keyed by its Url through mId before saving.
						if (list != null && list.size() > 0) {
							for (VideoPlayLogEntry v : list) {
								v.mId = v.Url;
							}
							VideoPlayLogDBHelper.getInstance().saveAll(list);
						}
					}
					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
					}
				});
			}
		});
	}
	
	@Override
	public void notifySometingChanged(int what, Bundle bundle) {
		super.notifySometingChanged(what, bundle);
		// Only code 100 refreshes the dots. All other codes go to super only.
		if (what == 100) {
			updateDotVisibility();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Dots are refreshed on every resume, so items read in child screens are reflected when
		// returning here.
		updateDotVisibility();
	}
	
	@Override
	protected void onPushReceive(int state, String pushCode, Intent data) {
		super.onPushReceive(state, pushCode, data);
		// Renames tab 0 live. The name is applied only when the pushed model's Key is "Magazine".
		if (TextUtils.equals(pushCode, "P100390000")) {//更改tab名称
			PushMessage<CustomModule> msg = JsonUtils.toObject(data.getStringExtra("pushMessage"), new JsonType<PushMessage<CustomModule>>() {});
			CustomModule m = msg.getOneModel();
			if (m != null && "Magazine".equals(m.Key)) {
				tabLayout.getTabAt(0).setText(m.Name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headView://jump to training file tasks
			Intent intent = new Intent(this,TrainingFileTasksActivity.class);
			jumpToActivity(intent,getCustomTheme());
			break;
		default:
			break;
		}
	}
}
