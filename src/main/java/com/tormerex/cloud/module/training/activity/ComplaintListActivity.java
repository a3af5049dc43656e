/*
 * Shows the user's training complaints loaded from "mMailsBox/GetTrainMails" in a list that
 * refreshes from both ends, each row showing a number, content, send time, training and task, and
 * an unread marker. Tapping a row remembers it and opens MailboxDetailActivity for result code 9.
 * When that returns RESULT_OK, the remembered complaint is marked read in memory and the list is
 * redrawn without fetching again.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.Complaint;
import com.tormerex.cloud.module.mailbox.activity.MailboxDetailActivity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

public class ComplaintListActivity extends RefreshListActivity {
	
	/**
	 * Only the most recently tapped complaint is kept, so the result handler marks just that one
	 * as read.
	 */
	private Complaint selectedComplaint;
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshAdapter();
	}
	
	protected ListPage<Complaint> createRefreshAdapter() {
		return new ListPage<Complaint>(this) {
			protected RefreshListConfig createConfig() {
				return new RefreshListConfig(RefreshMode.BOTH, null, Complaint.class, R.layout.view_include_empty_layout);
			}
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createConfig();
			}
			@Override
			protected ViewTypeProvider<Complaint> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Complaint>(R.layout.training_item_complaint_layout);
			}
			@Override
			protected PageRequest2<Complaint> initRefreshRequest() {
				return new ListRequest<Complaint>(this, "mMailsBox/GetTrainMails", Complaint.class);
			}
			@Override
			protected void bindItemData(ViewHolder holder, Complaint item, int index) {
				bindItem(holder, item, index);
			}
			protected void bindItem(ViewHolder holder, final Complaint item, int index) {
				// Rows are numbered from one: index 0 with content "late" shows "1.late".
				holder.setText2(R.id.contentView, (index+1) + "." + item.Content);
				holder.setText2(R.id.timeView, item.SendTime);
				holder.setText2(R.id.taskView, item.TrainingName + "/" + item.TaskName);
				holder.setVisibility2(R.id.newView, item.IsRead ? View.INVISIBLE : View.VISIBLE);
				holder.getRootView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedComplaint = item;
						Intent intent = new Intent(mContext, MailboxDetailActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("mailId", item.MailId);
						// The detail screen receives doRead as true only for a complaint that is
						// still unread.
						intent.putExtra("doRead", !item.IsRead);
						intent.putExtra("showInstruction", false);
						jumpToActivityForResult(intent, 9);
					}
				});
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9 && resultCode == RESULT_OK) {
			// An already-read complaint needs no redraw, so the list is refreshed only when the
			// flag actually changes.
			if (selectedComplaint != null && !selectedComplaint.IsRead) {
				selectedComplaint.IsRead = true;
				notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("我的投诉");
		// The first page is loaded as soon as the screen is created.
		startRefreshing();
	}
}
