/*
 * Runs the mail module's home screen: it fetches folder counts from the server and shows them in
 * the inbox, sent, drafts and deleted rows, and it opens the write screen or a folder list when a
 * row is tapped. Counts reload on every onResume, on pull-to-refresh, on either of the two local
 * email broadcasts, and on a push carrying one fixed code. The receiver registered in onCreate is
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.tormerex.cloud.module.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.email.EmailCount;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;

public class EmailMainActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Unread marker, visible only while the inbox has at least one unread mail.
	 */
	private View newView;
	private View writeLayout, receivedLayout, sendedLayout, draftLayout, deletedLayout;
	/**
	 * Count labels, written only by showCount after a successful load.
	 */
	private TextView receivedInfo, sendedInfo, draftInfo, deletedInfo;
	
	private RefreshViewContainer refreshContainer;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	@Override
	protected boolean isModuleMain() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_main_layout);
		// Must run after setContentView, because it looks up every view in the inflated layout.
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tormerex.dudu.action.AddEmail");
		filter.addAction("com.tormerex.dudu.action.DelEmail");
		// Either action triggers a fresh count load, so mail added or deleted elsewhere in the app
		// updates this screen.
		registerReceiver(emailReceiver, filter);
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	};
	
	private void initViews() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("企业邮箱");
		newView = findViewById(R.id.newView);
		writeLayout = findViewById(R.id.writeLayout);
		receivedLayout = findViewById(R.id.receivedLayout);
		sendedLayout = findViewById(R.id.sendedLayout);
		draftLayout = findViewById(R.id.draftLayout);
		deletedLayout = findViewById(R.id.deletedLayout);
		receivedInfo = (TextView) findViewById(R.id.receivedInfo);
		sendedInfo = (TextView) findViewById(R.id.sendedInfo);
		draftInfo = (TextView) findViewById(R.id.draftInfo);
		deletedInfo = (TextView) findViewById(R.id.deletedInfo);
		refreshContainer = (RefreshViewContainer) findViewById(R.id.refreshLayout);
		// A pull gesture calls onRefresh, which reloads the counts.
		refreshContainer.setOnRefreshListener(this);
		writeLayout.setOnClickListener(this);
		receivedLayout.setOnClickListener(this);
		sendedLayout.setOnClickListener(this);
		draftLayout.setOnClickListener(this);
		deletedLayout.setOnClickListener(this);
	}
	
	private void loadEmailCount() {
		// The request carries only the shared session parameters from App.
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "mEmail/GetEmailIndexInfo", params, new ObjectResponseHandler(EmailCount.class) {
			
			@Override
			protected void handStart() {
			}
			
			@Override
			protected void handFinish() {
				// Called when the request finishes, so the refresh animation stops whichever path
				// triggered the load.
				refreshContainer.refreshComplete();
			}
			
			@Override
			public void onSuccess(Object resultObj) {
				// The cast holds because the handler was built with EmailCount.class.
				showCount((EmailCount) resultObj);
			}
		});
	}
	
	protected void showCount(EmailCount emailCount) {
		// The inbox shows unread over total, so 3 unread of 20 reads "3/20". The empty-string
		// concatenation on the other labels makes each argument a String, so setText does not take
		// a number as a resource id.
		receivedInfo.setText(emailCount.inboxUnreadCount + "/" + emailCount.inboxCount);
		sendedInfo.setText("" + emailCount.outboxCount);
		draftInfo.setText("" + emailCount.draftsCount);
		deletedInfo.setText("" + emailCount.deletedCount);
		// GONE rather than INVISIBLE, so with 0 unread the marker takes no space.
		newView.setVisibility(emailCount.inboxUnreadCount > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Writing a new mail opens the editor with no extras.
		if (v == writeLayout) {
			jumpToActivity(EmailWriteActivity.class);
		} else {
			Intent intent;
			// Folder codes are sent as the "type" extra: received 1, sent 2, drafts 0, deleted 3.
			// EmailSearchActivity and EmailSearchProxy use the same codes.
			int type;
			if (v == receivedLayout) {
				intent = new Intent(mContext, EmailListActivity.class);
				type = 1;
			} else if (v == sendedLayout) {
				intent = new Intent(mContext, EmailListActivity.class);
				type = 2;
			} else if (v == draftLayout) {
				intent = new Intent(mContext, EmailListActivity.class);
				type = 0;
			} else if (v == deletedLayout) {
				intent = new Intent(mContext, EmailListActivity.class);
				type = 3;
			} else {
				// Clicks from any other view are ignored. Returning here also keeps the unassigned
				// intent from being used.
				return;
			}
			intent.putExtra("type", type);
			jumpToActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		loadEmailCount();
	}
	
	private BroadcastReceiver emailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both registered actions are handled the same way.
			loadEmailCount();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume makes the counts reflect changes made in the screens opened
		// from here.
		loadEmailCount();
	}

	@Override
	protected void onPushReceive(int category, String code, Intent intent) {
		super.onPushReceive(category, code, intent);
		// Only this push code triggers a reload. Every push is still passed to the base class
		// first.
		if (TextUtils.equals("P100330000", code)) {
			loadEmailCount();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate and runs before the base teardown.
		unregisterReceiver(emailReceiver);
		super.onDestroy();
	}
}
