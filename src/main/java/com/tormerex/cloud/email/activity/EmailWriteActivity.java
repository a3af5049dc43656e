/*
 * Runs the screen for writing a new email, a reply, a forward, or an edit of an existing email;
 * the intent's "type" extra picks the mode. The views are built first, then initData fills the
 * title, recipients and history from the passed email, and edit mode also fetches fresh details
 * from the server. Recipients, CC users and attachments are chosen in other activities and come
 * back through onActivityResult, which refreshes the id lists, display text and change flags.
 * sendEmail checks the input (unless saving a draft), queues an AddEmailRequest, sets the result
 * and closes. onBackPressed compares the current input with the starting state to offer saving a
 * draft.
 */
package com.tormerex.cloud.email.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.activity.FilesChooseFromCloudDiskActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Email;
import com.tormerex.cloud.bean.EmailUser;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.email.R;
import com.tormerex.cloud.email.adapter.AttachmentAdapter;
import com.tormerex.cloud.email.adapter.EmailHistoryAdapter;
import com.tormerex.cloud.email.request.AddEmailRequest;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.queue.request.RequestManager;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.IntentFactory;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.app.AppContext;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**写邮件(新建、回复、转发、编辑)*/
public class EmailWriteActivity extends BaseActivity implements GridView.OnItemClickListener {
	
	private int type;// 0新建,1回复,2转发,3编辑
	/**
	 * The email passed in by the caller. It is null in new mode, so onBackPressed and sendEmail
	 * use it to tell new mail from reply, forward or edit.
	 */
	private Email email;
	
	private TextView toUserView;// 收件人视图
	private TextView ccUserView;// 抄送人视图
	private EditText titleView;// 标题视图
	private EditText contentView;// 内容视图
	private View picLayout;// 图片布局
	private SelectPicFragment picFragment;// 图片容器
	private GridView fileListView;// 附件视图
	private AttachmentAdapter fileAdapter;// 附件适配器
	private View historyLine;// 历史线
	
	private GridView historyEmailView;// 回复/转发原邮件视图
	private EmailHistoryAdapter historyAdapter;// 原邮件适配器
	
	/**
	 * These three flags are only ever set to true, by the picker results and the image listener,
	 * and onBackPressed reads them to decide whether an existing email was changed.
	 */
	private boolean fileChanged;// 附件是否变化
	private boolean imageChanged;// 图片是否变化
	private boolean userChanged;// 人员是否变化
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData and fillEmail write into the views
		// and adapters created there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_write_layout);
		initViews();
		initData();
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	private void initViews() {
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("发送");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail(false);
			}
		});
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = (EditText) findViewById(R.id.titleView);
		toUserView = (TextView) findViewById(R.id.toUserView);
		ccUserView = (TextView) findViewById(R.id.ccUserView);
		contentView = (EditText) findViewById(R.id.contentView);
		picLayout = findViewById(R.id.picLayout);
		historyLine = findViewById(R.id.historyLine);
		fileListView = (GridView) findViewById(R.id.fileListView);
		// files and historyEmails are declared further down, but field initializers run when the
		// activity is constructed, so both lists exist before onCreate reaches this line.
		fileAdapter = new AttachmentAdapter(mContext, files, true);
		fileListView.setupAdapter(1, 0, 0, fileAdapter);
		fileListView.setOnItemClickListener(this);
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.picFragment);
		picFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {
			@Override
			public void onPicSelect(SelectPicFragment fragment, int maxPicCount, boolean changed) {
				// The image area shows only while at least one image is selected. A change in
				// selection marks imageChanged so leaving the screen can prompt to save.
				picLayout.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
				if (changed) {
					imageChanged = true;
				}
			}
		});
		historyEmailView = (GridView) findViewById(R.id.historyEmailView);
		historyAdapter = new EmailHistoryAdapter(mContext, historyEmails);
		historyEmailView.setupAdapter(1, 0, 0, historyAdapter);
		
		titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for an Enter key event, which consumes it so Enter does not
				// act in the single-line title.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		
		titleView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String track = s.toString();
				// flag counts the characters of leading reply and forward prefixes, each three
				// characters with a full-width or ASCII colon, so they don't count toward the
				// 50-character limit.
				int flag = 0;
				while (true) {
					if (track.startsWith("回复：") || track.startsWith("回复:")) {
						track = track.substring(3);
						flag += 3;
						continue;
					}
					if (track.startsWith("转发：") || track.startsWith("转发:")) {
						track = track.substring(3);
						flag += 3;
						continue;
					}
					break;
				}
				// Example: "回复：" followed by 51 characters gives length 54 and flag 3, so 51 > 50
				// and one character is trimmed. With the cursor at position 0, index becomes 53
				// and the range 53 to 54 is deleted.
				if (s.length() - flag > 50) {
					ToastUtil.show("请输入50字以内的标题！");
					// Removes the text just before the cursor, i.e. the last typed input. The
					// watcher is detached during setText so this change doesn't re-enter
					// afterTextChanged. With the cursor at the start, as after a title set in code,
					// the excess at the end is removed instead.
					int index = titleView.getSelectionStart() - 1;
					int end = index < 0 ? s.length() : titleView.getSelectionEnd();
					if (index < 0) index = flag + 50;
					s.delete(index, end);
					titleView.removeTextChangedListener(this);
					titleView.setText(s);
					titleView.setSelection(index);
					titleView.addTextChangedListener(this);
				}
			}
		});
		contentView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 20000 characters or more; this watcher does not remove any text.
				if (s.length() >= 20000) {
					ToastUtil.show("内容不可以超过2万字哦！");
				}
			}
		});
	}
	
	private ArrayList<CloudFile> files = new ArrayList<CloudFile>();// 附件集合
	/**
	 * Reused builders holding the recipient and CC display text. Each fill resets them with
	 * setLength(0) before appending.
	 */
	private StringBuilder toUsersText = new StringBuilder();
	private StringBuilder ccUsersText = new StringBuilder();
	// 收件人集合
	private ArrayList<SimpleUser> addresseeUsers = new ArrayList<SimpleUser>();
	private ArrayList<String> addresseeIds = new ArrayList<String>();// 收件人id集合
	private ArrayList<String> ccIds = new ArrayList<String>();// 抄送人id集合
	// 转发|回复|编辑: 历史邮件集合
	private List<Email> historyEmails = new ArrayList<Email>();
	/**
	 * Sent as emailType. It stays 0 for new mail, equals type for reply and forward, and is copied
	 * from the email in edit mode.
	 */
	private int emailType;// 邮件类型
	
	/**根据已有邮件填充信息*/
	private void fillEmail(Email email) {
		// Each list is cleared before refilling, so the second call after loadEmail replaces the
		// first call's data.
		if (email.addressees != null) {
			appendEmailUsers(email.addressees, toUsersText, addresseeIds, addresseeUsers);
			toUserView.setText(toUsersText.toString());
		}
		if (email.ccs != null) {
			appendEmailUsers(email.ccs, ccUsersText, ccIds, null);
			ccUserView.setText(ccUsersText.toString());
		}
		titleView.setText(email.title);
		// Converts the stored HTML into trimmed plain text. Writing that text back into
		// email.content lets onBackPressed compare like with like.
		contentView.setText(Html.fromHtml(email.content).toString().trim());
		email.content = contentView.getText().toString();// 格式化Html
		if (email.attachments != null) {
			files.clear();
			files.addAll(email.attachments);
			if (files.size() > 0) {
				fileListView.setVisibility(View.VISIBLE);
				fileAdapter.notifyDataSetChanged();
			}
		}
		if (email.images != null) {
			picFragment.setImages(email.images);
		}
	}
	
	/**加载最新的邮件详情*/
	private void loadEmail(String id) {
		// The email id is added to the shared common parameters. The loading dialog stays open
		// between handStart and handFinish.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("id", id);
		HttpHelper.request(mContext, "mEmail/GetEmailDetails", params, new JsonCallback(Email.class) {
			public void handleEmail(Email email) {
				// The children are moved into the history list and cleared on the email, so they
				// are shown once in the history view.
				if (email.children != null) {
					historyEmails.clear();
					historyEmails.addAll(email.children);
					email.children = null;
				}
				fillEmail(email);
				// fillEmail rewrote the fetched email's content to plain text; copying it into the
				// activity's email updates the baseline that onBackPressed compares against.
				EmailWriteActivity.this.email.content = email.content;
				refreshHistory();
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onSuccess(Object entity) {
				handleEmail((Email) entity);
			}
		});
	}
	
	/**将选择的人员转为显示文本和id集合*/
	private void appendUserNames(List<SimpleUser> users, StringBuilder builder, List<String> ids) {
		// Ids are kept for every user, but only the first three names are shown.
		ids.clear();
		builder.setLength(0);
		// Example: with five users the text is "A,B,C等5人"; with three it is "A,B,C" and no count
		// is added; with one it is just "A".
		for (int i=0; i<users.size(); i++) {
			if (i <= 2) {
				builder.append(users.get(i).UserName);
				if (i < users.size() - 1) {
					if (i < 2) {
						builder.append(",");
					} else {
						builder.append("等" + users.size() + "人");
					}
				}
			}
			ids.add(users.get(i).Id);
		}
	}
	
	/**将收件人转为收件人列表和String*/
	private void appendEmailUsers(
			List<EmailUser> users, StringBuilder builder, List<String> ids, List<SimpleUser> simpleUsers) {
		ids.clear();
		builder.setLength(0);
		// Same display rule as appendUserNames. simpleUsers is cleared and refilled, and null
		// skips it.
		if (simpleUsers != null) {
			simpleUsers.clear();
		}
		for (int i=0; i<users.size(); i++) {
			if (i <= 2) {
				builder.append(users.get(i).name);
				if (i < users.size() - 1) {
					if (i < 2) {
						builder.append(",");
					} else {
						builder.append("等" + users.size() + "人");
					}
				}
			}
			ids.add(users.get(i).id);// id集合
			if (simpleUsers != null) {
				simpleUsers.add(new SimpleUser(users.get(i).id, users.get(i).name, users.get(i).head));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 100 is the recipient picker, 101 the CC picker, 102 the cloud file
		// chooser. Only RESULT_OK is handled.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// The picker's list replaces addresseeUsers outright, and appendUserNames rebuilds
				// the ids and text from it.
				addresseeUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
				appendUserNames(addresseeUsers, toUsersText, addresseeIds);
				toUserView.setText(toUsersText.toString());
				userChanged = true;
			}
			else if (requestCode == 101) {
				List<SimpleUser> simpleUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
				appendUserNames(simpleUsers, ccUsersText, ccIds);
				ccUserView.setText(ccUsersText.toString());
				userChanged = true;
			}else if (requestCode == 102 && data != null) {
				ArrayList<CloudFile> chooseFiles = data.getParcelableArrayListExtra("selectedFiles");
				if (chooseFiles != null) {
					// The chooser returns the full selection, seeded from files in onClick, so
					// files is replaced rather than added to.
					files.clear();
					files.addAll(chooseFiles);
					fileListView.setVisibility(View.VISIBLE);
					fileAdapter.notifyDataSetChanged();
					fileChanged = true;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// New mail prompts when any field holds input. An existing email prompts only when the
		// title or content differs from the email or a change flag is set. Otherwise the screen
		// closes.
		String currentTitle = titleView.getText().toString().trim();// 当前标题
		final String currentContent = contentView.getText().toString().trim();// 当前内容
		if (email == null && (!TextUtils.isEmpty(currentTitle) || !TextUtils.isEmpty(currentContent) || files.size() != 0
				|| ccIds.size() > 0 || addresseeIds.size() > 0 || picFragment.getSelectedImages().size() > 0)) {
			// Item 0 discards and closes. Item 1 saves a draft through sendEmail, which also
			// closes the screen.
			DialogUtil.createBuilder(mContext).setItems(new String[] {"不保存草稿", "保存草稿"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						finish();
					} else if (which == 1) {
						sendEmail(true);// 保存为草稿
					}
				}
			}).setNegativeButton("取消", null).show();
		} else if (email != null && (fileChanged || imageChanged || userChanged 
				|| !TextUtils.equals(currentTitle, email.title) || !TextUtils.equals(currentContent, email.content))) {
				DialogUtil.createBuilder(mContext).setMessage("邮件草稿有新的修改,是否保存？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendEmail(true);
						}
					})
					.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		} else {
			finish();
		}
	}
	
	/**
	 * Handles clicks on the views with these ids. The keyboard is hidden before each picker opens.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.toUserLayout) {
			hideKeyboard();
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("choose", true);
			intent.putExtra("title", "选择收件人");
			intent.putExtra("hideSelf", true);
			// Each contact picker hides the ids already in the other list, so a user cannot be
			// both a recipient and a CC. Only the recipient picker hides the current user.
			intent.putExtra("hideIds", ccIds);
			intent.putExtra("selectIds", addresseeIds);
			jumpToActivityForResult(intent, 100);
		} else if (v.getId() == R.id.ccUserLayout) {
			hideKeyboard();
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("choose", true);
			intent.putExtra("title", "选择抄送人");
			intent.putExtra("hideIds", addresseeIds);
			intent.putExtra("selectIds", ccIds);
			jumpToActivityForResult(intent, 101);
		} else if (v.getId() == R.id.addImage) {
			hideKeyboard();
			picFragment.openAlbum();
		} else if (v.getId() == R.id.addCamera) {
			hideKeyboard();
			picFragment.openCamera();
		} else if (v.getId() == R.id.addFile) {
			hideKeyboard();
			Intent intent = new Intent(mContext, FilesChooseFromCloudDiskActivity.class);
			intent.putExtra("isMultiSelect", true);
			// At most three cloud files can be chosen. The current files are passed so the chooser
			// starts with them selected.
			intent.putExtra("maxCount", 3);
			intent.putParcelableArrayListExtra("selectedFiles", files);
			jumpToActivityForResult(intent, getCustomTheme(), 102);
		}
	}
	
	private void initData() {
		// Type 0, the default, needs no email. Any other type without an email closes the screen
		// at once.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			this.getHeadBar().setTitleText("新建邮件");
			return;
		}
		email = (Email) getIntent().getSerializableExtra("email");
		if (email == null) {
			destroyCurrentActivity();
			return;
		}
		if (type == 1 || type == 2) {// 回复|转发
			// 去掉标题中的回复/转发前缀
			getHeadBar().setTitleText((type == 1? "回复邮件" : "转发邮件"));
			String title = email.title;
			List<String> prefix = new ArrayList<String>();// 需要去掉的邮件标题前缀列表
			// Strips all leading reply and forward prefixes and records each kind once, in
			// full-width form. Example: forwarding "回复：转发：回复:Hi" leaves "Hi" with [回复：, 转发：].
			// Removing 转发： leaves [回复：], so the title becomes "转发：回复：Hi".
			while (true) {
				if (title.startsWith("回复：") || title.startsWith("回复:")) {
					title = title.substring(3);
					if (!prefix.contains("回复：")) {
						prefix.add("回复：");
					}
				} else if (title.startsWith("转发：") || title.startsWith("转发:")) {
					title = title.substring(3);
					if (!prefix.contains("转发：")) {
						prefix.add("转发：");
					}
				} else {
					break;
				}
			}
			prefix.remove(type == 1 ? "回复：" : "转发：");// 剔除与当前操作类型相同的前缀
			// Only the first remaining prefix is kept, so at most one prefix of the other kind
			// follows the new one.
			String removePrefixTitle = prefix.size() > 0? prefix.get(0) + title : title;// 去除重复前缀后的标题
			titleView.setText((type == 1 ? "回复：" : "转发：") + removePrefixTitle);
			// 获取接收人和抄送人
			if (type == 1) {
				// A reply goes to the original sender, and the original CC users are copied. A
				// forward starts with no recipients.
				if (email.sender != null) {
					toUsersText.append(email.sender.name);
					addresseeIds.add(email.sender.id);
					toUserView.setText(toUsersText);
				}
				if (email.ccs != null) {
					appendEmailUsers(email.ccs, ccUsersText, ccIds, null);
					ccUserView.setText(ccUsersText);
				}
			}
			// 获取历史邮件(为多封邮件的集合)
			historyEmails.add(email);
			if (email.children != null) {
				this.historyEmails.addAll(email.children);
				email.children  = null;
			}
			emailType = type;
			refreshHistory();
		} else if (type == 3) {// 重新编辑
			getHeadBar().setTitleText("编辑邮件");
			// Edit mode fills from the passed email at once, then loadEmail refills from the
			// server copy when it arrives.
			emailType = email.emailType;
			fillEmail(email);
			loadEmail(email.id);
		} else {
			getHeadBar().setTitleText("新建邮件");
		}
	}

	/**刷新历史记录*/
	private void refreshHistory() {
		// The divider shows only when there is history. The history list is made visible and
		// refreshed only in that case.
		boolean hasHistory = historyEmails != null && historyEmails.size() > 0;
		historyLine.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
		if (hasHistory) {
			historyEmailView.setVisibility(View.VISIBLE);
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	/**隐藏键盘*/
	private void hideKeyboard() {
		// Clearing focus from the content field keeps it from taking the keyboard back while
		// another screen opens.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		// 清除焦点
		contentView.clearFocus();
	}
	
	/**发送邮件*/
	private void sendEmail(boolean isDraft) {
		String title = titleView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		// Drafts skip every check. Sending needs a recipient, a title, and at least one of
		// content, files, images or history.
		if (!isDraft) {
			if (addresseeIds.size() == 0) {
				ToastUtil.show("请选择收件人");
				return;
			}
			if (TextUtils.isEmpty(title)) {
				ToastUtil.show("请输入标题");
				return;
			}
			if (TextUtils.isEmpty(content) && files.size() == 0 && picFragment.getSelectedImages().size() == 0 && historyEmails.size() == 0) {
				ToastUtil.show("请输入内容或选择图片和附件");
				return;
			}
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("operate", (isDraft ? "0" : "1"));// 0:草稿 1:发件
		params.put("type", type + "");
		params.put("title", title);
		// Content is wrapped in a paragraph with a 16px font and URL-encoded as UTF-8. Empty
		// content is left out of the parameters.
		if (!TextUtils.isEmpty(content)) {
			try {
				params.put("content", URLEncoder.encode("<p style=\"font-size: 16px;\">" + content + "</p>", "utf-8"));
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		params.put("addresseeIds", JsonUtil.toJson(addresseeIds));
		params.put("ccIds", JsonUtil.toJson(ccIds));
		// coreId ties the mail to its thread: for reply and forward it is the original's id, and
		// for an edit it is the first history email's id, if any.
		if (type == 3) {// 编辑
			params.put("id", email.id);// 邮件id
			if (historyEmails.size() > 0) {
				params.put("coreId", historyEmails.get(0).id);
			}
		} else if (type == 1 || type == 2) {
			params.put("coreId", email.id);
		}
		params.put("emailType", emailType + "");
		if (files.size() > 0) {
			ArrayList<String> fileIds = new ArrayList<String>();
			for (CloudFile file : files) {
				fileIds.add(file.Id);
			}
			params.put("attachmentFileIds", JsonUtil.toJson(fileIds));
		}
		params.put("selectImages", JsonUtil.toJson(picFragment.getSelectedImages()));

		// The request is queued, and the activity closes without waiting for the result, so a send
		// failure is not shown on this screen.
		AddEmailRequest request = new AddEmailRequest("com.tormerex.dudu.action.AddEmail", params);
		RequestManager.addRequest(request);// 队列请求

		Intent intent = new Intent();
		intent.putExtra("send", !isDraft);
		// Only a saved edit draft returns its title, content, recipients and attachment flag.
		// Every other result carries only "send".
		if (type == 3 && isDraft) {
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			intent.putExtra("addresseeUsers", addresseeUsers);
			intent.putExtra("flagAttachment", files.size() > 0);
		}
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}

	@Override
	public void onItemClick(GridView parent, View view, int position) {
		if (files.size() >= position) {
			// Opens the tapped attachment in the cloud file viewer, looked up by name through
			// IntentFactory.
			Intent intent = IntentFactory.createIntent("CloudFileShowActivity");
			intent.putExtra("cloudFile", (Parcelable) files.get(position));
			intent.putExtra("cloudFileType", CloudFileType.WORKLOG);
			jumpToActivity(intent);
		}
	}

}
