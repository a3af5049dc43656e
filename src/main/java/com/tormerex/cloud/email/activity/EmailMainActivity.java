/*
 * Shows the mail home screen: it fetches folder counts from "mEmail/GetEmailIndexInfo" and writes
 * them into four count labels and an unread marker. The counts are reloaded on pull-to-refresh, on
 * every resume, on a push with one specific id, and on either of two broadcast actions. Tapping a
 * row opens the compose screen or the mail list with a numeric folder code. The broadcast receiver
 * is registered in onCreate and unregistered in onDestroy, so it is active for the whole created
 * lifetime, including while the screen is paused.
 */
package com.tormerex.cloud.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.EmailCount;
import com.tormerex.cloud.email.R;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.view.refresh.RefreshViewContainer;
import com.loopj.android.http.RequestParams;

public class EmailMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

	private View newView;
	private View writeLayout, receivedLayout, sendedLayout, draftLayout, deletedLayout;
	private TextView receivedInfo, sendedInfo, draftInfo, deletedInfo;
	/**
	 * Pull-to-refresh container whose indicator is ended in the request's handFinish callback.
	 */
	private RefreshViewContainer refreshContainer;

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	protected boolean isModuleMain() {
		return true;
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_main_layout);
		initViews();
		// Both actions call the same reload, so adding or deleting mail anywhere that sends these
		// broadcasts refreshes the counts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tormerex.dudu.action.AddEmail");
		filter.addAction("com.tormerex.dudu.action.DelEmail");
		registerReceiver(actionReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Must pair with the registerReceiver call in onCreate; skipping it leaks the receiver
		// past the activity.
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}
	
	private void initViews() {
		getHeadBar().applyTheme(getCustomTheme());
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
		refreshContainer.setOnRefreshListener(this);
		
		writeLayout.setOnClickListener(this);
		receivedLayout.setOnClickListener(this);
		sendedLayout.setOnClickListener(this);
		draftLayout.setOnClickListener(this);
		deletedLayout.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		loadEmailCount();
	}

	private void loadEmailCount() {
		// No extra parameters are added, so the request carries only the app-wide common params.
		RequestParams rp = new RequestParams(AppContext.commonParams);
		HttpHelper.request(mContext, "mEmail/GetEmailIndexInfo", rp, new JsonCallback(EmailCount.class) {
			
			@Override
			protected void handStart() {
			}
			
			@Override
			protected void handFinish() {
				// Ends the pull indicator; every load path goes through here, not only pulls.
				refreshContainer.finishRefresh();
			}

			@Override
			public void onSuccess(Object result) {
				EmailCount ec = (EmailCount) result;
				bindCount(ec);
			}
			
			public void bindCount(EmailCount ec){
				// Inbox shows unread over total, e.g. inboxUnreadCount 3 and inboxCount 20 give
				// "3/20"; the other folders show a plain total.
				receivedInfo.setText(ec.inboxUnreadCount + "/" + ec.inboxCount);
				sendedInfo.setText("" + ec.outboxCount);
				draftInfo.setText("" + ec.draftsCount);
				deletedInfo.setText("" + ec.deletedCount);
				// The marker is shown only for a positive unread count; zero hides it with GONE.
				newView.setVisibility(ec.inboxUnreadCount > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initViews.
		if (v == writeLayout) {
			jumpToActivity(EmailWriteActivity.class);
		}
		else if(v == receivedLayout){
			// Folder codes passed as "type": 1 inbox, 2 sent, 0 drafts, 3 deleted.
			Intent intent = new Intent(mContext, EmailListActivity.class);
			intent.putExtra("type", 1);
			jumpToActivity(intent);
		}
		else if(v == sendedLayout){
			Intent intent = new Intent(mContext, EmailListActivity.class);
			intent.putExtra("type", 2);
			jumpToActivity(intent);
		}
		else if(v == draftLayout){
			Intent intent = new Intent(mContext, EmailListActivity.class);
			intent.putExtra("type", 0);
			jumpToActivity(intent);
		}
		else if(v == deletedLayout){
			Intent intent = new Intent(mContext, EmailListActivity.class);
			intent.putExtra("type", 3);
			jumpToActivity(intent);
		}
	}

	/**
	 * 收到最新的邮件
	 */
	@Override
	protected void onPushReceive(int type, String id, Intent intent) {
		super.onPushReceive(type, id, intent);
		// Only a push with this exact id triggers a reload; every other push is left to the base
		// class.
		if (TextUtils.equals("P100330000", id)) {
			loadEmailCount();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume makes the counts reflect changes made in screens opened from
		// here.
		loadEmailCount();
	}
	
	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			loadEmailCount();
		}
	};
	
}
