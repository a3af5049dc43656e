/*
 * Supplies EmailSearchActivity's search list with its row layout, item binding and paged server
 * request. Each row is bound by renderItem, which sets the read, attachment and reply indicators.
 * It also reads the activity's folder code to choose whether the head and name show recipients or
 * the sender. Requests go to mEmail/GetEmailList with the activity's current keyword and folder
 * code added to the base list parameters.
 */
package com.tormerex.cloud.module.email.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.email.Email;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserAppendView;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.common.ui.imageview.HeadUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inner class of the generic search activity, so every instance needs an enclosing activity.
 */
class EmailSearchProxy extends SearchActivity2<Email>.SearchProxy<Email> {

	final EmailSearchActivity activity;
	
	EmailSearchProxy(EmailSearchActivity activity, BaseActivity context) {
		// The qualified super call binds the given activity as the enclosing instance.
		activity.super(context);
		this.activity = activity;
	}
	
	@Override
	protected ViewTypeProvider<Email> initItemLayoutProvider() {
		// All rows share one layout, so no per-item view type is needed.
		return new ViewTypeProvider.FixedViewTypeProvider<Email>(R.layout.email_item_email_layout);
	}
	
	@Override
	protected Class<Email> getItemClass() {
		return Email.class;
	}
	
	@Override
	protected void bindItemData(ViewHolder holder, Object item, int position) {
		renderItem(holder, (Email) item, position);
	}
	
	/**
	 * Holders are reused across rows, so every indicator, text, head and name must be set on each
	 * call.
	 */
	protected void renderItem(ViewHolder holder, Email item, int position) {
		View newView = holder.findView(R.id.newView);
		View fileView = holder.findView(R.id.fileView);
		View replyView = holder.findView(R.id.replyView);
		CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
		TextView titleView = (TextView) holder.findView(R.id.titleView);
		TextView contentView = (TextView) holder.findView(R.id.contentView);
		TextView timeView = (TextView) holder.findView(R.id.timeView);
		GroupHeadView head = (GroupHeadView) holder.findView(R.id.headView);
		UserAppendView name = (UserAppendView) holder.findView(R.id.nameView);
		// INVISIBLE keeps the marker's space, so read and unread rows stay aligned.
		newView.setVisibility(item.flagRead ? View.INVISIBLE : View.VISIBLE);
		fileView.setVisibility(item.flagAttachment ? View.VISIBLE : View.GONE);
		replyView.setVisibility(item.flagReply ? View.VISIBLE : View.GONE);
		// Selection checkboxes are always hidden in search results.
		checkView.setVisibility(View.GONE);
		titleView.setText(TextUtils.isEmpty(item.title) ? "(无主题)" : item.title);
		// Content is treated as HTML and reduced to plain text. Empty content shows a placeholder.
		contentView.setText(TextUtils.isEmpty(item.content) ? "(无内容)" : Html.fromHtml(item.content).toString());
		timeView.setText(DateUtil.relativeTimeFromString(item.date));
		// Clearing is needed because the head and name views append; otherwise a reused row would
		// keep the previous mail's users.
		head.reset();
		name.clear();
		// True only when a sender exists and its id equals the logged-in user's id.
		boolean isSelf = item.sender != null && TextUtils.equals(item.sender.id, App.getInstance().getLoginInfo().Id);
		// Drafts, sent mails and own deleted mails show the recipients; the rest show the sender
		if (activity.type == 0 || activity.type == 2 || (activity.type == 3 && isSelf)) {
			if (item.addressees != null && item.addressees.size() > 0) {
				List<HeadUser> users = new ArrayList<HeadUser>();
				for (int j = 0; j < item.addressees.size(); j++) {
					// Adds a comma before every name after the first, so three recipients read
					// A,B,C.
					if (j > 0) {
						name.append(",");
					}
					name.appendUser(item.addressees.get(j).id, item.addressees.get(j).name);
					users.add(new HeadUser(item.addressees.get(j).id, null, item.addressees.get(j).name, item.addressees.get(j).head));
				}
				head.showUser(users);
			} else {
				// With no recipients, a placeholder is shown, and the head falls back to the
				// logged-in user.
				name.append("(未填写收件人)");
				head.showUser(App.getInstance().getLoginInfo().Id, null, App.getInstance().getLoginInfo().UserName, App.getInstance().getLoginInfo().HeadIco);
			}
		} else if (activity.type == 1 || (activity.type == 3 && !isSelf)) {
			// A null sender leaves the head and name empty after the reset above.
			if (item.sender != null) {
				head.showUser(item.sender.id, null, item.sender.name, item.sender.head);
				name.appendUser(item.sender.id, item.sender.name);
			}
		}
	}
	
	@Override
	protected PageRequest2<Email> initRefreshRequest() {
		return new ListRequest<Email>(this, "mEmail/GetEmailList", Email.class) {
			@Override
			protected void initRequestParams(Map<String, String> params) {
				super.initRequestParams(params);
				// The keyword is read when the request is built, so each refresh uses the current
				// search text.
				params.put("keywords", activity.searchKeyword);
				params.put("type", "" + activity.type);
			}
		};
	}
	
}
