/*
 * Renders the earlier emails in a thread, one row per email. Each row gets a header built with
 * UserAppendView (sender, send time, recipients, cc and subject), a read-only HTML body, an
 * attachment list and an image grid. The adapter itself is the append listener that turns each
 * name into a profile link. Attachment clicks open the file viewer through the hosting activity.
 */
package com.tormerex.cloud.module.email.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.email.Email;
import com.tormerex.cloud.bean.email.EmailUser;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.core.view.richview.RichEditor;

import java.util.List;

public class HistoryEmailAdapter extends BaseListAdapter implements UserAppendView.AppendListener {
	
	private BaseActivity activity;
	/**
	 * 15dp converted to pixels once and reused as the image grid spacing.
	 */
	private int padding;
	
	public HistoryEmailAdapter(BaseActivity activity, List<Email> list) {
		super(activity, list, R.layout.email_item_history_email_layout);
		this.activity = activity;
		this.padding = (int) (15 * App.getInstance().getScreenDensity());
	}
	
	@Override
	public void onAppendUser(SpannableString string, int start, int end, final String userId, String name) {
		// An empty id gets no listener, so the time and subject text are not clickable. Every span
		// uses the same dark color, with no grey case for ids that start with a space.
		ColorClickableSpan.OnSpanClickListener listener = TextUtils.isEmpty(userId) ? null : new ColorClickableSpan.OnSpanClickListener() {
			@Override
			public void onSpanClick(View widget) {
				UserProfileLauncher.openUserInfo(context, userId);
			}
		};
		ColorClickableSpan span = new ColorClickableSpan(0xFF333333, false, listener);
		string.setSpan(span, start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	public void bindItem(ViewHolder holder, final Email email, int position) {
		UserAppendView titleView = (UserAppendView) holder.findView(R.id.titleView);
		RichEditor contentView = (RichEditor) holder.findView(R.id.contentView);
		GridView fileListView = (GridView) holder.findView(R.id.fileListView);
		ImageGridView imageGridView = (ImageGridView) holder.findView(R.id.imageGridView);
		// Grid layout and header settings are applied on every bind because rows may reuse views.
		imageGridView.setLayout(3, padding, padding, 0);
		titleView.setUserController(this);
		titleView.setRepeatable(true);
		titleView.setShowEmptyId(true);
		// Clearing first drops text left from a previous email shown in a reused row.
		titleView.clear();
		if (email.sender != null) {
			titleView.append("发件人：");
			titleView.appendUser(email.sender.id, email.sender.name);
		}
		if (!TextUtils.isEmpty(email.date)) {
			if (titleView.getText().length() > 0) {
				titleView.append("\n");
			}
			titleView.append("发送时间：");
			// Unlike the detail screen, this format includes the weekday (E) between the date and
			// the time.
			titleView.appendUser("", DateUtil.convertDateFormat(email.date, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日(E)HH:mm"));
		}
		if (email.addressees != null && email.addressees.size() > 0) {
			if (titleView.getText().length() > 0) {
				titleView.append("\n");
			}
			titleView.append("收件人：");
			for (int i = 0; i < email.addressees.size(); i++) {
				if (i > 0) {
					// Recipients are comma-separated on one line here, while the detail screen
					// puts one per line.
					titleView.append(",");
				}
				EmailUser user = email.addressees.get(i);
				titleView.appendUser(user.id, user.name);
			}
		}
		if (email.ccs != null && email.ccs.size() > 0) {
			if (titleView.getText().length() > 0) {
				titleView.append("\n");
			}
			titleView.append("抄送人：");
			for (int i = 0; i < email.ccs.size(); i++) {
				if (i > 0) {
					titleView.append(",");
				}
				EmailUser user = email.ccs.get(i);
				titleView.appendUser(user.id, user.name);
			}
		}
		// The subject line is always appended, even when the title is empty.
		if (titleView.getText().length() > 0) {
			titleView.append("\n");
		}
		titleView.append("主题：");
		titleView.appendUser("", email.title);
		titleView.complete();
		contentView.setInputEnabled(false);
		// Uses the same body conversion as the detail screen: a placeholder for empty content,
		// newlines to <br/>, and nowrap styles stripped.
		contentView.setHtml("<p style=\"font-size: 16px;\">" + (TextUtils.isEmpty(email.content) ? "无内容" : email.content.replaceAll("\\n", "<br/>").replaceAll("style=\"white-space: nowrap;\"", "")) + "</p>");
		if (email.attachments != null && email.attachments.size() != 0) {
			fileListView.setVisibility(View.VISIBLE);
			// Each bind creates a new, non-editable attachment adapter for that row's files.
			fileListView.setAdapter(new AttachmentAdapter(context, email.attachments, false));
		} else {
			fileListView.setVisibility(View.GONE);
		}
		if (email.images != null && email.images.size() != 0) {
			imageGridView.setVisibility(View.VISIBLE);
			imageGridView.setImages(email.images);
		} else {
			imageGridView.setVisibility(View.GONE);
		}
		
		// Set on every bind so the listener captures this row's email rather than one bound
		// earlier.
		fileListView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(GridView gridView, View v, int position) {
				if (email.attachments.size() >= position) {
					Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
					intent.putExtra("cloudFile", (Parcelable) email.attachments.get(position));
					activity.jumpToActivity(intent);
				}
			}
		});
	}

	@Override
	public void bindData(ViewHolder holder, Object item, int position) {
		// Every item must be an Email.
		bindItem(holder, (Email) item, position);
	}

}
