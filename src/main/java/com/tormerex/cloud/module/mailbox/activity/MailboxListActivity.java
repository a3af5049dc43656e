package com.tormerex.cloud.module.mailbox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.mailbox.Mailbox;
import com.tormerex.cloud.module.mailbox.fragment.MailboxListFragment;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

/**
 * 总经理信箱列表
 */
public class MailboxListActivity extends BaseActivity {

	/**
	 * This is set only from the create page's result (request 9). The refresh receiver uses it to
	 * pick a tab; -1 or 0 refreshes both fragments when both exist.
	 */
	private int type;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private MailboxListFragment suggestFragment;
	private MailboxListFragment complaintFragment;
	private TextView clearButton;

	private boolean showCreate;

	private void initView() {
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// There are two fixed pages. Fragments are created lazily and cached in fields, so
		// countListener, refresh and replaceItem reach the same instances.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					if (suggestFragment == null) {
						suggestFragment = new MailboxListFragment().setCountListener(countListener);
						Bundle args = new Bundle();
						args.putInt("type", 1);
						// "0" when showCreate is on, "1" otherwise. showCreate must already be
						// read, which is why onCreate calls initHeadBar before initView.
						args.putString("isAll", showCreate ? "0" : "1");
						suggestFragment.setArguments(args);
					}
					return suggestFragment;
				} else {
					if (complaintFragment == null) {
						complaintFragment = new MailboxListFragment().setCountListener(countListener);
						Bundle args = new Bundle();
						args.putInt("type", 2);
						args.putString("isAll", showCreate ? "0" : "1");
						complaintFragment.setArguments(args);
					}
					return complaintFragment;
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "建议" : "投诉";
			}
		});
		tabLayout.setupWithViewPager(viewPager);
		clearButton = (TextView) findViewById(R.id.tv_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogBuilderFactory.createBuilder(MailboxListActivity.this)
					.setMessage("确定要清除所有的红点吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Page index 0 or 1 maps to type 1 or 2.
							clearUnRead(viewPager.getCurrentItem()+1);
						}
					}).setNegativeButton("取消", null).show();
			}
		});
	}
	
	/** 清除未读 */
	private void clearUnRead(final int type){
		RequestParams params = new RequestParams(App.sessionParams);
		// String concatenation, so type 1 sends "21" and type 2 sends "22".
		params.put("type", "2"+type);
		HttpUtil.request(this, "MobileBase/ClearUnRead", params, new HttpResultHandler() {
			@Override
			protected void handStart() {}
			@Override
			protected void handFinish() {}
			@Override
			public void onSuccess(String result) {
				// Only the fragment for the cleared type has its marks hidden. A fragment not yet
				// created is skipped.
				if (type == 1 && suggestFragment != null) {
					suggestFragment.hideNewMarks();
				}
				if (type == 2 && complaintFragment != null) {
					complaintFragment.hideNewMarks();
				}
				ToastUtil.showToast("清除红点成功");
			}
		});
	}

	private void initHeadBar() {
		getHeadBar().applyInvertedTheme(getCustomTheme());
		getHeadBar().setTitleText("总经理信箱");
		Intent intent = getIntent();
		showCreate = intent.getBooleanExtra("showCreate", false);
		if (showCreate) {
			getHeadBar().setRightText("创建");
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToActivityForResult(AddMailboxActivity.class, 9);
				}
			});
			getHeadBar().setRightVisible(true);
		} else {
			getHeadBar().setRightVisible(false);
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogManager.debug("requestCode"+requestCode);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 9://创建信箱页面
				type = data.getIntExtra("type", -1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_new_activity_manager_mailbox);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(refreshReceiver, new IntentFilter("mMailsBox/CreateMailRelase"));
		initHeadBar();
		initView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// type 1 or 2 refreshes that tab and switches to it. Any other value refreshes both,
			// but only once both fragments exist.
			if (type == 1 && suggestFragment != null) {
				suggestFragment.refreshData();
				viewPager.setCurrentItem(0);
			} else if (type == 2 && complaintFragment != null) {
				complaintFragment.refreshData();
				viewPager.setCurrentItem(1);
			} else if (suggestFragment != null && complaintFragment != null) {
				suggestFragment.refreshData();
				complaintFragment.refreshData();
			}
		}
	};
	
	/** 更新已查看的信件 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Mailbox mails = (Mailbox) intent.getSerializableExtra("mails");
			int position = intent.getIntExtra("position", 0);
			// intType 0 replaces the item at position in the suggestion list and 1 in the
			// complaint list. Other values change nothing.
			int intType = intent.getIntExtra("type", 0);
			if (mails != null) {
				LogManager.debug("mails             mails" + mails.Replys.size());
				LogManager.debug("mails             mails" + position);
				// The mail is marked read before replacing, so the list row drops its unread
				// state.
				mails.isRead = true;
				switch (intType) {
				case 0:
					suggestFragment.replaceItem(mails, position);
					break;
				case 1:
					complaintFragment.replaceItem(mails, position);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private MailboxListFragment.MailboxCountListener countListener = new MailboxListFragment.MailboxCountListener() {
		@Override
		public void onCountsChanged(int suggestCount, int complaintCount) {
			LogManager.debug("titleLeft");
			// Tabs are looked up on each call and null tabs are skipped. Titles show counts, for
			// example "建议(3)".
			TabLayout.Tab tab0 = tabLayout.getTabAt(0);
			TabLayout.Tab tab1 = tabLayout.getTabAt(1);
			if (tab0 != null) {
				tab0.setText("建议(" + suggestCount + ")");
			}
			if (tab1 != null) {
				tab1.setText("投诉(" + complaintCount + ")");
			}
		}
	};
}
