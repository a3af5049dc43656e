/*
 * Shows one email out of a list passed in the Intent and lets the user page next and previous,
 * delete, reply or forward. The fields emails, position, hasMore and email hold the paging state,
 * and every handler reads or updates them. showEmail picks the entry, and loadDetail fetches the
 * full email from the server and hands it to fillEmail. When the user moves past the last loaded
 * email, a GetNextPageEmail broadcast is sent, and nextPageReceiver appends the page that comes
 * back. The screen reports its result through "reply" or "delete" extras.
 */
package com.tormerex.cloud.module.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.email.Email;
import com.tormerex.cloud.bean.email.EmailUser;
import com.tormerex.cloud.module.email.adapter.AttachmentAdapter;
import com.tormerex.cloud.module.email.adapter.HistoryEmailAdapter;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.richview.RichEditor;

import java.util.ArrayList;
import java.util.List;

public class EmailDetailActivity extends BaseActivity implements GridView.OnItemClickListener, View.OnClickListener {

	/**
	 * Read from the "type" extra, defaulting to 0. A value of 3 hides reply and forward, makes
	 * delete permanent, and is also sent as "type" in the delete request.
	 */
	private int type;
	private EmptyView emptyView;
	private View infoLayout;
	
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
	
	private TextView deleteView;	// 删除
	private TextView replyView;	// 回复
	private TextView forwardView;	// 转发
	private View replyLine;
	private View forwardLine;
	
	private View historyLine;
	private GridView historyEmailView;
	private HistoryEmailAdapter historyAdapter;
	
	private AttachmentAdapter attachmentAdapter;

	// 邮件数据
	private Email email; // 当前邮件
	private List<Email> emails; // 邮件列表
	private int position;  // 邮件位置
	private boolean hasMore; // 是否有更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_detail_layout);
		initViews();
		// The receiver is registered as not exported, so only this app's ReceiveNextPageEmail
		// broadcasts reach it. onDestroy unregisters it.
		registerReceiver(nextPageReceiver, new IntentFilter("com.tormerex.dudu.action.ReceiveNextPageEmail"), Context.RECEIVER_NOT_EXPORTED);
	}
	
	private void initViews() {
		infoLayout = findViewById(R.id.infoLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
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
		replyLine = findViewById(R.id.replyLine);
		forwardLine = findViewById(R.id.forwardLine);
		historyLine = findViewById(R.id.historyLine);
		historyEmailView = (GridView) findViewById(R.id.historyEmailView);
		// Converts 15dp to pixels; for example, a density of 3 gives 45 px of spacing for the
		// image grid.
		int padding = (int) (15 * App.getInstance().getScreenDensity());
		// The image grid uses 3 columns and shows at most 12 images.
		imageGridView.setLayout(3, padding, padding, 0);
		imageGridView.setMaxCount(12);
		
		showDetailView.setOnClickListener(this);
		hideDetailView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		replyView.setOnClickListener(this);
		forwardView.setOnClickListener(this);
		fileListView.setOnItemClickListener(this);
		
		userInfoView.setRepeatable(true);
		userInfoView.setShowEmptyId(true);
		userInfoView.setUserController(new UserAppendView.AppendListener() {
			@Override
			public void onAppendUser(SpannableString string, int start, int end, final String userId, String name) {
				// Segments appended with an empty id get no listener, so the date and attachment
				// count are not clickable. Ids that start with a space, as used for the bracketed
				// post after a name, are drawn grey (0xFF999999); real names are drawn dark.
				ColorClickableSpan.OnSpanClickListener listener = TextUtils.isEmpty(userId) ? null : new ColorClickableSpan.OnSpanClickListener() {
					@Override
					public void onSpanClick(View widget) {
						UserProfileLauncher.openUserInfo(mContext, userId);
					}
				};
				ColorClickableSpan span = new ColorClickableSpan(userId != null && userId.startsWith(" ") ? 0xFF999999 : 0xFF333333, listener);
				string.setSpan(span, start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		});
		userInfoView.setMovementMethod(LinkMovementMethod.getInstance());
		
		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", 0);
		hasMore = getIntent().getBooleanExtra("hasMore", false);
		// If no list was passed, a one-item list is built from the "emailId" extra so that
		// showEmail can load it by id. If neither extra is present, the screen closes.
		emails = (List<Email>) getIntent().getSerializableExtra("emails");
		if (emails == null) {
			emails = new ArrayList<>();
			if (TextUtils.isEmpty(getIntent().getStringExtra("emailId"))) {
				destroyCurrentActivity();
				// Returning here skips the head-bar setup and showEmail, which would otherwise
				// index an empty list.
				return;
			}
			Email e = new Email();
			e.id = getIntent().getStringExtra("emailId");
			emails.add(e);
		}
		
		// Paging buttons appear only when more than one email was passed in, so a single email
		// opened by id never gets next or previous.
		if (emails.size() > 1) {
			getHeadBar().setRightText("下一篇");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with 5 loaded emails at position 2, this shows index 3. At the last
					// loaded index with hasMore true, it only broadcasts a request, and position
					// stays put until nextPageReceiver appends the page and advances.
					if (emails.size() > position + 1) {
						showEmail(position + 1);
					} else if (hasMore) {
						sendBroadcast(new Intent("com.tormerex.dudu.action.GetNextPageEmail"));
					}
					// This runs after showEmail, so position already points at the newly shown
					// email.
					if (!hasMore && emails.size() == position + 1) {
						getHeadBar().setRightEnable(false);	// 没有更多的下一篇了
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
					// Example: at position 1 this shows index 0, and the check below then disables
					// previous.
					if (position > 0) {
						showEmail(position - 1);
					}
					if (position == 0) {
						getHeadBar().setRight2Enable(false);	// 没有更多的上一篇了
					}
					if (emails.size() > position + 1) {
						getHeadBar().setRightEnable(true);
					}
				}
			});
			// Sets the initial button state. Example: position 0 of 2 emails with hasMore false
			// enables next (2 > 1) and disables previous.
			getHeadBar().setRightEnable(hasMore || emails.size() > position + 1);
			getHeadBar().setRight2Enable(position > 0);
		}
		
		// For type 3 the reply and forward actions and their divider lines are hidden, leaving
		// only delete.
		if (type == 3) {
			replyLine.setVisibility(View.GONE);
			replyView.setVisibility(View.GONE);
			forwardLine.setVisibility(View.GONE);
			forwardView.setVisibility(View.GONE);
		}
		
		showEmail(position);
	}

	/**
	 * When the list entry already has a title, its summary fields are shown at once without the
	 * body (fillEmail(false)). The full details are then always fetched by id.
	 */
	private void showEmail(int position) {
		this.position = position;
		this.email = emails.get(position);
		if (!TextUtils.isEmpty(email.title)) {
			fillEmail(false);
		}
		loadDetail();
	}

	private void loadDetail() {
		// Both layouts stay hidden while the request runs. infoLayout appears only after a
		// successful load, and emptyView appears only on error.
		emptyView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", email.id);
		// The handler parses the response as Email, so onSuccess receives an Email, casts it and
		// passes it to onEmailLoaded.
		HttpUtil.request(mContext, "mEmail/GetEmailDetails", params, new ObjectResponseHandler(Email.class, false, false) {
			public void onEmailLoaded(Email email) {
				// This replaces only the current email field with the detailed object. The
				// matching entry in emails keeps its list data.
				EmailDetailActivity.this.email = email;
				emptyView.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
				fillEmail(true);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors show a retry button that reruns loadDetail for the same email.
				// Other errors show a server error with no retry.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadDetail();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(Object response) {
				onEmailLoaded((Email) response);
			}
		});
	}
	
	/**
	 * loadContent false skips the HTML body, so it can render list data before the body has
	 * loaded. Every other section is rebuilt from email on each call.
	 */
	private void fillEmail(boolean loadContent) {
		// 显示邮件内容
		titleView.setText(email.title);
		// 邮件内容
		if (loadContent) {
			// Empty content becomes the "无内容" placeholder. Otherwise newlines become <br/> and
			// nowrap styles are stripped so text can wrap. The result is wrapped in a 16px
			// paragraph.
			contentView.setHtml("<p style=\"font-size: 16px;\">" + (TextUtils.isEmpty(email.content) ? "无内容" : email.content.replaceAll("\\n", "<br/>").replaceAll("style=\"white-space: nowrap;\"", "")) + "</p>");
		}
		// 附件(附件列表和图片信息都要显示)
		if (email.attachments != null && email.attachments.size() != 0) {
			fileListView.setVisibility(View.VISIBLE);
			// Created as not editable, so attachment rows show no delete icon.
			attachmentAdapter = new AttachmentAdapter(mContext, email.attachments, false);
			fileListView.setAdapter(attachmentAdapter);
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
		// Counts only attachments, not images. Example: 2 attachments and 3 images show "2".
		int fileCount = email.attachments != null ? 0 + email.attachments.size() : 0;
		if (fileCount > 0) {
			fileTipView.setVisibility(View.VISIBLE);
			fileTipView.setText("" + fileCount);
		} else {
			// INVISIBLE rather than GONE keeps the tip's space in the layout.
			fileTipView.setVisibility(View.INVISIBLE);
		}
		// The sender, recipient, cc, time and attachment text is rebuilt from scratch with clear()
		// and then closed with complete().
		userInfoView.clear();
		if (email.sender != null) {
			userInfoView.append("发件人：");
			userInfoView.appendUser(email.sender.id, email.sender.name);
			if (!TextUtils.isEmpty(email.sender.post)) {
				// The post goes in as a separate user segment whose id is prefixed with a space,
				// which the append listener draws in grey.
				userInfoView.appendUser(" " + email.sender.id, "(" + email.sender.post + ")");
			}
		}
		if (email.addressees != null && email.addressees.size() > 0) {
			// A newline is added only when text already precedes it, so a missing sender leaves no
			// blank first line.
			if (userInfoView.getText().length() > 0) {
				userInfoView.append("\n");
			}
			userInfoView.append("收件人：");
			for (int i = 0; i < email.addressees.size(); i++) {
				if (i > 0) {
					// Further recipients go on new lines indented with four full-width spaces,
					// matching the four-character "收件人：" label.
					userInfoView.append("\n　　　　");
				}
				EmailUser user = email.addressees.get(i);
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
			for (int i = 0; i < email.ccs.size(); i++) {
				if (i > 0) {
					userInfoView.append("\n　　　　");
				}
				EmailUser user = email.ccs.get(i);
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
			// The leading full-width space pads the two-character label to the four-character
			// width of the other labels.
			userInfoView.append("　时间：");
			// Converts the server's "yyyy-MM-dd HH:mm:ss" text to a Chinese date format. The empty
			// id leaves it unclickable.
			userInfoView.appendUser("", DateUtil.convertDateFormat(email.date, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm"));
		}
		if (fileCount > 0) {
			if (userInfoView.getText().length() > 0) {
				userInfoView.append("\n");
			}
			userInfoView.append("　附件：");
			userInfoView.appendUser("", fileCount + "个");
		}
		userInfoView.complete();

		// 历史邮件
		boolean showChildren = email.children != null && email.children.size() > 0;
		// The history divider and list show only when the email has child emails.
		historyLine.setVisibility(showChildren ? View.VISIBLE : View.GONE);
		historyEmailView.setVisibility(showChildren ? View.VISIBLE : View.GONE);
		if (showChildren) {
			historyAdapter = new HistoryEmailAdapter(mContext, email.children);
			historyEmailView.setAdapter(historyAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(nextPageReceiver);
		super.onDestroy();
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is used only by reply. Forward starts without a result, so only a sent
		// reply sets "reply" true on this screen's result.
		if (requestCode == 100 && resultCode == RESULT_OK && data.getBooleanExtra("send", false)) {
			Intent intent = new Intent();
			intent.putExtra("reply", true);	// 对邮件进行过回复操作
			setResult(RESULT_OK, intent);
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
			// The confirmation text differs for type 3, where deletion is permanent rather than a
			// move to the deleted folder.
			DialogBuilderFactory.createBuilder(mContext).setMessage((type == 3 ? "确定要永久删除该邮件吗？\n（删除后不可恢复）" : "确定要删除该邮件吗？\n（删除后移至已删除）"))
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only type 3 sends a permanent delete; deleteEmail maps true to
							// operate "3" and false to "2".
							boolean delete = type == 3;
							deleteEmail(email.id, delete);
						}
					}).setNegativeButton("否", null).show();
		} else if (v == replyView) {
			Intent intent = new Intent(mContext, EmailWriteActivity.class);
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
	
	private void deleteEmail(String emailId, boolean delete) {
		// The single id is wrapped in a list so that "ids" is sent as a JSON array.
		List<String> emailIds = new ArrayList<>();
		emailIds.add(emailId);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ids", JsonUtils.toJson(emailIds));
		params.put("operate", (delete ? "3" : "2"));
		params.put("type", "" + type);
		HttpUtil.request(mContext, "mEmail/DeleteEmail", params, new HttpResultHandler() {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				ToastUtil.showToast(result);
				// On success the screen shows the server's message and broadcasts DelEmail. It
				// then returns "delete" true and closes.
				sendBroadcast(new Intent("com.tormerex.dudu.action.DelEmail"));
				Intent intent = new Intent();
				intent.putExtra("delete", true); // 邮件被删除标识
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
	}
	
	/**
	 * Handles the reply to a GetNextPageEmail request that the next button sends when position is
	 * at the last loaded email.
	 */
	private BroadcastReceiver nextPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tormerex.dudu.action.ReceiveNextPageEmail".equals(intent.getAction())) {
				List<Email> newEmaols = (List<Email>) intent.getSerializableExtra("emails");
				// A null or empty page means there are no more emails: hasMore becomes false, next
				// is disabled and position does not change.
				if (newEmaols == null || newEmaols.size() == 0) {
					hasMore = false;	// 没有更多邮件了
					getHeadBar().setRightEnable(false);
				} else {
					// A missing "hasMore" extra defaults to true.
					hasMore = intent.getBooleanExtra("hasMore", true);
					emails.addAll(newEmaols);
					// The request is sent only from the last loaded index, so position + 1 is the
					// first appended email.
					showEmail(position + 1);
					getHeadBar().setRightEnable(hasMore || emails.size() > position + 1);
					getHeadBar().setRight2Enable(position > 0);
				}
			}
		}
	};

	@Override
	public void onItemClick(GridView gridView, View v, int position) {
		if (email.attachments.size() >= position) {
			Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
			// The attachment is passed to the file viewer as a Parcelable.
			intent.putExtra("cloudFile", (Parcelable) email.attachments.get(position));
			jumpToActivity(intent);
		}
	}

}
