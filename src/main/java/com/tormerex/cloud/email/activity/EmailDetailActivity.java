/*
 * Shows one email from a list handed over by the caller, or from a single email id, and lets the
 * user step to the next or previous email in that list. Each step binds whatever the list item
 * already holds, then fetches the full email from the server and binds it again with its body.
 * When the list runs out and more pages exist, it broadcasts a request and the registered receiver
 * appends the next page and advances. From the detail the user can delete the email, reply to it
 * or forward it, and results are reported back to the caller.
 */
package com.tormerex.cloud.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Email;
import com.tormerex.cloud.bean.EmailUser;
import com.tormerex.cloud.email.R;
import com.tormerex.cloud.email.adapter.AttachmentAdapter;
import com.tormerex.cloud.email.adapter.EmailHistoryAdapter;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.IntentFactory;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.ProfileNavigator;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.richview.RichEditor;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件详情
 */
public class EmailDetailActivity extends BaseActivity implements View.OnClickListener, GridView.OnItemClickListener {

	/**
	 * Mailbox type sent to the server on delete; value 3 makes deletion permanent.
	 */
	private int type;
	/**
	 * Index into emails of the email on screen, updated by showEmail.
	 */
	private int position;
	/**
	 * Whether further pages of emails can be requested beyond the loaded list.
	 */
	private boolean hasMore;
	private List<Email> emails;
	private Email email;
	private TextView titleView;
	private RichEditor contentView;
	private GridView fileListView;
	private ImageGridView imageGridView;
	private View unexpandLayout;
	private View expandLayout;
	private UserNameView senderView;
	private TextView fileTipView;
	private UserAppendView userInfoView;
	private TextView showDetailView;
	private TextView hideDetailView;
	private TextView deleteView;
	private TextView replyView;
	private TextView forwardView;
	private AttachmentAdapter attachmentAdapter;
	private View operateLayout;
	private View historyLine;
	private GridView historyEmailView;
	private EmailHistoryAdapter historyAdapter;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleView);
		contentView = (RichEditor) findViewById(R.id.contentView);
		contentView.setInputEnabled(false);
		fileListView = (GridView) findViewById(R.id.fileListView);
		imageGridView = (ImageGridView) findViewById(R.id.imageGridView);
		unexpandLayout = findViewById(R.id.unexpandLayout);
		expandLayout = findViewById(R.id.expandLayout);
		senderView = (UserNameView) findViewById(R.id.senderView);
		fileTipView = (TextView) findViewById(R.id.fileTipView);
		userInfoView = (UserAppendView) findViewById(R.id.userInfoView);
		showDetailView = (TextView) findViewById(R.id.showDetaileView);
		hideDetailView = (TextView) findViewById(R.id.hideDetaileView);
		deleteView = (TextView) findViewById(R.id.deleteView);
		replyView = (TextView) findViewById(R.id.replyView);
		forwardView = (TextView) findViewById(R.id.forwardView);
		operateLayout = findViewById(R.id.operateLayout);
		historyLine = findViewById(R.id.historyLine);
		historyEmailView = (GridView) findViewById(R.id.historyEmailView);

		// 15 dp converted to pixels using the screen density.
		int padding = (int) (15 * AppContext.getInstance().getDensity());
		imageGridView.setSpacing(padding, padding);
		showDetailView.setOnClickListener(this);
		hideDetailView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		replyView.setOnClickListener(this);
		forwardView.setOnClickListener(this);
		fileListView.setOnItemClickListener(this);
		userInfoView.setRepeatable(true);
		userInfoView.setShowEmptyId(true);
		userInfoView.setUserController(new UserAppendView.UserController() {
			@Override
			public void setUserSpan(SpannableString ssb, int start, int end, final String userId, String name) {
				LinkSpan.OnLinkClickListener clickListener;
				if (!TextUtils.isEmpty(userId)) {
					clickListener = new LinkSpan.OnLinkClickListener() {
						@Override
						public void onLinkClick(View view) {
							ProfileNavigator.openUserInfo(mContext, userId);
						}
					};
				} else {
					clickListener = null;
				}
				// Ids starting with a space mark the post suffix appended in bindEmail, drawn
				// grey; names are drawn dark. Empty ids get no click handler.
				ssb.setSpan(new LinkSpan(userId != null && userId.startsWith(" ") ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51), clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		});
		userInfoView.setMovementMethod(LinkMovementMethod.getInstance());

		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", 0);
		hasMore = getIntent().getBooleanExtra("hasMore", false);
		emails = (List<Email>) getIntent().getSerializableExtra("emails");
		// Without a list, a single-item list is built from the email id extra; with no id either
		// the screen is closed.
		if (emails == null) {
			emails = new ArrayList<Email>();
			if (TextUtils.isEmpty(getIntent().getStringExtra("emailId"))) {
				destroyCurrentActivity();
				return;
			}
			Email e = new Email();
			e.id = getIntent().getStringExtra("emailId");
			emails.add(e);
		}
		// Next and previous buttons appear only when there is more than one email to step through.
		if (emails.size() > 1) {
			getHeadBar().setRightText("下一篇");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Advances within the loaded list; past its end, asks for the next page by
					// broadcast and lets emailReceiver advance once it arrives.
					if (emails.size() > position + 1) {
						showEmail(position + 1);
					} else if (hasMore) {
						sendBroadcast(new Intent("com.tormerex.dudu.action.GetNextPageEmail"));
					}
					// Runs after showEmail has updated position; e.g. 3 emails and position now 2
					// with no more pages disables the next button.
					if (!hasMore && emails.size() == position + 1) {
						getHeadBar().setRightEnable(false);
					}
					if (position > 0) {
						getHeadBar().setRight2Enable(true);
					}
				}
			});
			getHeadBar().setRight2Text("上一篇");
			getHeadBar().setRight2Visible(true);
			getHeadBar().setRight2Listener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position > 0) {
						showEmail(position - 1);
					}
					if (position == 0) {
						getHeadBar().setRight2Enable(false);
					}
					if (emails.size() > position + 1) {
						getHeadBar().setRightEnable(true);
					}
				}
			});
			// Initial button states: next while more emails are loaded or can be fetched, previous
			// when not at the first.
			getHeadBar().setRightEnable(hasMore || emails.size() > position + 1);
			getHeadBar().setRight2Enable(position > 0);
		}

		showEmail(position);
	}

	private void showEmail(int position) {
		this.position = position;
		email = emails.get(position);
		// Binds the list item's summary at once when it has a title, so the screen is not empty
		// while the full email loads.
		if (!TextUtils.isEmpty(email.title)) {
			bindEmail(false);
		}
		loadEmailDetail();
	}

	private void deleteEmail(String id, boolean force) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ids", JsonUtil.toJson(ids));
		// Operation code 3 deletes permanently and 2 moves the email aside, matching the two
		// confirmation messages in onClick.
		params.put("operate", force ? "3" : "2");
		params.put("type", type + "");
		HttpHelper.request(mContext, "mEmail/DeleteEmail", params, new RequestCallback2() {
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
				ToastUtil.show(result);
				// Broadcasts the deletion and returns delete=true so the list screens can refresh,
				// then closes this screen.
				sendBroadcast(new Intent("com.tormerex.dudu.action.DelEmail"));
				Intent data = new Intent();
				data.putExtra("delete", true);
				setResult(RESULT_OK, data);
				destroyCurrentActivity();
			}
			
		});
		
	}

	private void bindEmail(boolean bindContent) {
		titleView.setText(email.title);
		if (bindContent) {
			// Wraps the body in a 16px paragraph, turns newlines into line breaks and strips
			// nowrap styles so long lines wrap; an empty body shows a placeholder.
			contentView.setHtml("<p style=\"font-size: 16px;\">" + (TextUtils.isEmpty(email.content) ? "无内容" :
					email.content.replaceAll("\\n", "<br/>").replaceAll("style=\"white-space: nowrap;\"", "")) + "</p>");
		}
		if (email.attachments != null && email.attachments.size() != 0) {
			fileListView.setVisibility(View.VISIBLE);
			attachmentAdapter = new AttachmentAdapter(mContext, email.attachments, false);
			fileListView.setAdapter(1, 0, 0, attachmentAdapter);
		} else {
			fileListView.setVisibility(View.GONE);
		}

		imageGridView = (ImageGridView) findViewById(R.id.imageGridView);
		if (email.images != null && email.images.size() != 0) {
			imageGridView.setVisibility(View.VISIBLE);
			imageGridView.setImages(email.images);
		} else {
			imageGridView.setVisibility(View.GONE);
		}
		
		if (email.sender != null) {
			senderView.setUser(email.sender.id, email.sender.name);
		}
		int fileCount = 0;
		if (email.attachments != null) {
			fileCount += email.attachments.size();
		}
		if (fileCount > 0) {
			fileTipView.setVisibility(View.VISIBLE);
			fileTipView.setText(fileCount + "");
		} else {
			// INVISIBLE rather than GONE keeps the tip's layout space when there are no
			// attachments.
			fileTipView.setVisibility(View.INVISIBLE);
		}
		// The header text is built between startAppend and endAppend; each section adds a newline
		// only when text already precedes it.
		userInfoView.startAppend();
		if (email.sender != null) {
			userInfoView.append("发件人：");
			userInfoView.appendUser(email.sender.id, email.sender.name);
			if (!TextUtils.isEmpty(email.sender.post)) {
				// The post is appended as a second user entry with the id prefixed by a space,
				// which the span controller draws grey.
				userInfoView.appendUser(" " + email.sender.id, "(" + email.sender.post + ")");
			}
		}
		if (email.addressees != null && email.addressees.size() > 0) {
			if (userInfoView.getText().length() > 0) {
				userInfoView.append("\n");
			}
			userInfoView.append("收件人：");
			for (int index = 0; index < email.addressees.size(); index++) {
				if (index > 0) {
					// Later recipients start on a new line indented with full-width spaces so they
					// line up under the first one.
					userInfoView.append("\n　　　　");
				}
				EmailUser user = email.addressees.get(index);
				userInfoView.appendUser(user.id, user.name);
				if (!TextUtils.isEmpty(user.post)) {
					userInfoView.appendUser(" " + user.id, "(" + user.post + ")");
				}
			}
		}
		if (email.ccs != null && email.ccs.size() > 0) {
			if (userInfoView.getText().length() > 0) {
				userInfoView.append("\n");
			}
			userInfoView.append("抄送人：");
			for (int index = 0; index < email.ccs.size(); index++) {
				if (index > 0) {
					userInfoView.append("\n　　　　");
				}
				EmailUser user = email.ccs.get(index);
				userInfoView.appendUser(user.id, user.name);
				if (!TextUtils.isEmpty(user.post)) {
					userInfoView.appendUser(" " + user.id, "(" + user.post + ")");
				}
			}
		}
		if (!TextUtils.isEmpty(email.date)) {
			if (userInfoView.getText().length() > 0) {
				userInfoView.append("\n");
			}
			userInfoView.append("　时间：");
			// Reformats the server date from yyyy-MM-dd HH:mm:ss to a localized pattern without
			// seconds.
			userInfoView.appendUser("", DateUtils.convert(email.date, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm"));
		}
		if (fileCount > 0) {
			if (userInfoView.getText().length() > 0) {
				userInfoView.append("\n");
			}
			userInfoView.append("　附件：");
			userInfoView.appendUser("", fileCount + "个");
		}
		userInfoView.endAppend();
		
		// Earlier emails in the thread are listed only when the email has children.
		boolean hasHistory = email.children != null && email.children.size() > 0;
		historyLine.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
		historyEmailView.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
		if (hasHistory) {
			historyAdapter = new EmailHistoryAdapter(mContext, email.children);
			historyEmailView.setAdapter(1, 0, 0, historyAdapter);
		}
	}

	private void loadEmailDetail() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("id", email.id);
		HttpHelper.request(mContext, "mEmail/GetEmailDetails", params, new JsonCallback(Email.class) {
			public void onEmailLoaded(Email e) {
				// Replaces the list item with the full email from the server, shows the operation
				// bar and rebinds including the body.
				email = e;
				operateLayout.setVisibility(View.VISIBLE);
				bindEmail(true);
			}
			
			@Override
			public void onSuccess(Object obj) {
				onEmailLoaded((Email) obj);
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	@Override
	public void onItemClick(GridView gridview, View view, int index) {
		if (email.attachments.size() >= index) {
			Intent intent = IntentFactory.create("CloudFileShowActivity");
			intent.putExtra("cloudFile", (Parcelable) email.attachments.get(index));
			jumpToActivity(intent);
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the reply screen; when it reports a sent reply, reply=true is passed back
		// to this screen's caller.
		if (requestCode == 100 && resultCode == RESULT_OK && data.getBooleanExtra("send", false)) {
			data = new Intent();
			data.putExtra("reply", true);
			setResult(RESULT_OK, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == showDetailView) {
			unexpandLayout.setVisibility(View.GONE);
			expandLayout.setVisibility(View.VISIBLE);
		} else if (v == hideDetailView) {
			unexpandLayout.setVisibility(View.VISIBLE);
			expandLayout.setVisibility(View.GONE);
		} else if (v == deleteView) {
			// type 3 triggers the permanent-deletion warning and a forced delete; other types use
			// the ordinary message.
			DialogUtil.createBuilder(mContext).setMessage(type == 3 ? "确定要永久删除该邮件吗？\n（删除后不可恢复）" : "确定要删除该邮件吗？\n（删除后移至已删除）")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteEmail(email.id, type == 3);
				}
			}).setNegativeButton("否", null).show();
		} else if (v == replyView) {
			Intent intent = new Intent(mContext, EmailWriteActivity.class);
			// Write screen type 1 is used for replies and type 2 for forwards; only the reply is
			// started for a result.
			intent.putExtra("type", 1);
			intent.putExtra("email", email);
			jumpToActivityForResult(intent, 100);
		} else if (v == forwardView) {
			Intent intent = new Intent(mContext, EmailWriteActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("email", email);
			jumpToActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_activity_detail_layout);
		
		initViews();
		
		// Registered not exported, so only broadcasts from within this app deliver the next page.
		registerReceiver(emailReceiver, new IntentFilter("com.tormerex.dudu.action.ReceiveNextPageEmail"), Context.RECEIVER_NOT_EXPORTED);
	}

	private BroadcastReceiver emailReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tormerex.dudu.action.ReceiveNextPageEmail".equals(intent.getAction())) {
				List<Email> list = (List<Email>) intent.getSerializableExtra("emails");
				// An empty page means nothing more to fetch, so the next button is disabled.
				if (list == null || list.size() == 0) {
					hasMore = false;
					getHeadBar().setRightEnable(false);
				} else {
					// hasMore defaults to true when the extra is absent; the new page is appended
					// and the first email after the current one is shown.
					hasMore = intent.getBooleanExtra("hasMore", true);
					emails.addAll(list);
					showEmail(position + 1);
					getHeadBar().setRightEnable(hasMore || emails.size() > position + 1);
					getHeadBar().setRight2Enable(position > 0);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate so it does not outlive the activity.
		unregisterReceiver(emailReceiver);
		super.onDestroy();
	}
}
