/*
 * Composes a new mail, a reply, a forward or an edited draft, then hands it to a background task
 * to send it or save it as a draft. onCreate builds the views, then initIntentData reads the
 * "type" and "email" extras to prefill the recipients, title and history; for drafts it also loads
 * server detail through loadEmailDetail and showEmail. Contact, file and image pickers report back
 * through onActivityResult and the picture fragment into shared lists that the adapters display.
 * submit validates the input, builds a parameter map plus a local Email copy, queues
 * CreateEmailTask and closes the screen. onBackPressed uses the change flags and a text comparison
 * to decide whether to offer saving a draft first.
 */
package com.tormerex.cloud.module.email.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.email.Email;
import com.tormerex.cloud.bean.email.EmailUser;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.email.adapter.AttachmentAdapter;
import com.tormerex.cloud.module.email.adapter.HistoryEmailAdapter;
import com.tormerex.cloud.module.email.task.CreateEmailTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 写邮件界面
 * @type 0新建，1回复，2转发，3草稿
 */
public class EmailWriteActivity extends BaseActivity implements GridView.OnItemClickListener{
	/**
	 * Blue theme for this screen; initViews applies it to the head bar, and onClick passes it on
	 * to the file chooser.
	 */
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	private EditText titleView;
	private TextView toUserView, ccUserView;
	private EditText contentView;
	private View picLayout, historyLine;
	private GridView fileListView;
	private AttachmentAdapter fileAdapter;
	private GridView historyEmailView;
	private HistoryEmailAdapter historyAdapter;
	private SelectPicFragment picFragment;						//图片选择Fragment
	
	/**
	 * The same list object backs fileAdapter and is passed to the file chooser, so it is always
	 * refilled in place with clear and addAll rather than replaced.
	 */
	private ArrayList<CloudFile> selectedFiles = new ArrayList<>();		//选择的文件
	/**
	 * Display text for the recipient rows; appendNames clears and rebuilds it, and reply setup
	 * appends the sender's name to it.
	 */
	private StringBuilder toNameBuilder = new StringBuilder();	
	private StringBuilder ccNameBuilder = new StringBuilder();	
	/**
	 * The same list object backs historyAdapter; refreshHistory must run after it changes for the
	 * grid to show the new entries.
	 */
	private List<Email> historyEmails = new ArrayList<Email>();	//历史邮件

	/**
	 * Set only from a contact-picker result; submit sends it instead of a user list when any org
	 * node, position or role is chosen.
	 */
	private String toAddressText;								//收件人信息
	private ArrayList<SUser> toUsers = new ArrayList<SUser>();	
	private ArrayList<OrgNode> toOrgNodes = new ArrayList<OrgNode>();	
	private ArrayList<PositionOrgNode> toPositions = new ArrayList<PositionOrgNode>();	
	private ArrayList<Role> toRoles = new ArrayList<Role>();	
	
	private String ccAddressText;								//抄送信息
	private ArrayList<SUser> ccUsers = new ArrayList<SUser>();	
	private ArrayList<OrgNode> ccOrgNodes = new ArrayList<OrgNode>();	
	private ArrayList<PositionOrgNode> ccPositions = new ArrayList<PositionOrgNode>();	
	private ArrayList<Role> ccRoles = new ArrayList<Role>();	
	
	/**
	 * Also sent to the server as "type", and it decides which source id submit adds.
	 */
	private int actionType;						//0新建邮件，1回复邮件，2转发邮件，3草稿箱的邮件
	private Email sourceEmail;					//源邮件(回复邮件、转发邮件、草稿箱的邮件)
	/**
	 * 0 for a new mail, equal to actionType for replies and forwards, and copied from the source
	 * for drafts; sent as "emailType".
	 */
	private int emailType;						//邮件类型
	/**
	 * These three flags are read only by onBackPressed, to tell whether a loaded email was edited.
	 */
	private boolean imagesChanged;				//图片变化(草稿)
	private boolean attachmentsChanged;		//附件变化(草稿)
	private boolean ccChanged;					//抄送收件人变化(草稿)
	
	/**
	 * Must run before initIntentData, which writes into these views and so already triggers the
	 * watchers set up here.
	 */
	private void initViews() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("发送");
		getHeadBar().setRightListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit(false);
			}
		});
		getHeadBar().setLeftListener(new View.OnClickListener() {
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
		fileAdapter = new AttachmentAdapter(mContext, selectedFiles, true);
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(this);
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.picFragment);
		picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			public void onImageCountChanged(SelectPicFragment picFragment, int width, boolean userAction) {
				// Visibility follows the fragment's image count. Only user actions set
				// imagesChanged, so images filled in by code do not count as an edit.
				picLayout.setVisibility((EmailWriteActivity.this.picFragment.getSelectedImages().size() > 0) ? View.VISIBLE : View.GONE);
				if (userAction)
					imagesChanged = true;
			}
		});
		historyEmailView = (GridView) findViewById(R.id.historyEmailView);
		historyAdapter = new HistoryEmailAdapter(mContext, historyEmails);
		historyEmailView.setAdapter(historyAdapter);
		// Consumes Enter key events so the title stays on one line; IME actions that arrive
		// without a key event pass through.
		titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});
		titleView.addTextChangedListener(new SimpleTextWatcher() {
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// Reply and forward prefixes are three characters each and do not count toward the
				// 50-character limit. Example: two prefixes plus 50 characters give length 56 and
				// headLength 6, and 56 - 6 = 50 is still accepted.
				int headLength = 0;
				while (content.startsWith("回复：") || content.startsWith("回复:") || content.startsWith("转发：") || content.startsWith("转发:")) {
					content = content.substring(3);
					headLength += 3;
				}
				if (s.length() - headLength > 50) {
					ToastUtil.showToast("请输入50字以内的标题！");
					// Removes the character before the cursor, which is normally the one just
					// typed. With the cursor at the start, as after a title set in code, the
					// excess at the end is removed instead. Editing the Editable here runs this
					// watcher again.
					int start = titleView.getSelectionStart();
					if (start > 0)
						s.delete(start - 1, titleView.getSelectionEnd());
					else
						s.delete(headLength + 50, s.length());
				}
			}
		});
		contentView.addTextChangedListener(new SimpleTextWatcher() {
			public void afterTextChanged(Editable s) {
				// Only a warning: it fires on every change while the length is 20000 or more, and
				// the text stays as typed.
				if (s.length() >= 20000) {
					ToastUtil.showToast("内容不可以超过2万字哦！");
				}
			}
		});
	}

	/**
	 * Fills the form from an Email. Addressees become plain toUsers only, with no org nodes,
	 * positions or roles.
	 */
	private void showEmail(Email email) {
		if (email.addressees != null) {
			appendNames(email.addressees, toNameBuilder, toUsers);
			toUserView.setText(toNameBuilder.toString());
		}
		if (email.ccs != null) {
			appendNames(email.ccs, ccNameBuilder, ccUsers);
			ccUserView.setText(ccNameBuilder.toString());
		}
		titleView.setText(email.title);
		// The HTML body is turned into trimmed plain text, and the email's content is overwritten
		// with it. onBackPressed can then compare it directly with the trimmed editor text.
		Spanned spanned = Html.fromHtml(email.content);
		String content = spanned.toString().trim();
		contentView.setText(content);
		email.content = contentView.getText().toString();
		if (email.attachments != null) {
			// The list is replaced rather than appended to, because a draft is shown twice: first
			// from the intent, then from the server detail.
			selectedFiles.clear();
			selectedFiles.addAll(email.attachments);
			if (selectedFiles.size() > 0) {
				fileListView.setVisibility(View.VISIBLE);
				fileAdapter.notifyDataSetChanged();
			}
		}
		if (email.images != null) {
			picFragment.clearImages();
			picFragment.addImages(email.images);
		}
	}
	
	/**
	 * Fetches the full draft. handStart and handFinish show and close a progress dialog around the
	 * request, and onSuccess passes the parsed Email to onEmailLoaded.
	 */
	private void loadEmailDetail(String emailId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", emailId);
		HttpUtil.request(mContext, "mEmail/GetEmailDetails", params, new ObjectResponseHandler(Email.class) {
			public void onEmailLoaded(Email result) {
				if (result.children != null) {
					historyEmails.clear();
					historyEmails.addAll(result.children);
					// The children are moved into historyEmails and cleared on the result before
					// it is displayed.
					result.children = null;
				}
				showEmail(result);
				// Takes the plain text that showEmail left in result, so the draft's baseline for
				// onBackPressed matches what the editor shows.
				sourceEmail.content = result.content;
				refreshHistory();
			}
			protected void handStart() {
				showMyDialog();
			}
			protected void handFinish() {
				closeMyDialog();
			}
			public void onSuccess(Object result) {
				onEmailLoaded((Email) result);
			}
		});
	}
	
	/**
	 * Shows at most the first three names and then a total. Example: five users give "A,B,C等5人",
	 * and exactly three give "A,B,C". rebuilder is cleared and refilled with every user, not only
	 * the shown ones. Pass null to build the text only.
	 */
	private void appendNames(List<EmailUser> users, StringBuilder sb, List<SUser> rebuilder) {
		// Clearing first makes repeated calls replace the earlier output instead of adding to it.
		sb.setLength(0);
		if (rebuilder != null) {
			rebuilder.clear();
		}
		for (int i = 0; i < users.size(); i++) {
			if (i <= 2) {
				sb.append(users.get(i).name);
				if (i < users.size() - 1) {
					// At index 2, with more users following, the total is appended instead of a
					// comma. Later indices add no text but are still copied into rebuilder.
					sb.append((i < 2) ? "," :"等" + users.size() + "人");
				}
			}
			if (rebuilder != null) {
				rebuilder.add(new SUser(users.get(i).id, users.get(i).name, users.get(i).head));
			}
		}
	}
	
	/**
	 * 提交邮件(保存或发送)
	 * @param saveAsDraft = false，提交邮件，true保存草稿
	 */
	private void submit(boolean saveAsDraft) {
		// A draft save skips all three checks, so even an empty draft can be queued.
		String title = titleView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		if (!saveAsDraft) {
			// Any one kind of recipient is enough to send.
			if (toUsers.size() == 0 && toOrgNodes.size() == 0 && toPositions.size() == 0 && toRoles.size() == 0) {
				ToastUtil.showToast("请选择收件人");
				return;
			}
			if (TextUtils.isEmpty(title)) {
				ToastUtil.showToast("请输入标题");
				return;
			}
			// History counts as content, so a reply or forward with an empty body and no files is
			// still accepted.
			if (TextUtils.isEmpty(content) && selectedFiles.size() == 0 && picFragment.getSelectedImages().size() == 0 && historyEmails.size() == 0) {
				ToastUtil.showToast("请输入内容或选择图片和附件");
				return;
			}
		}
		// 本地对象
		Email localEmail = new Email();
		// The local Email is serialized into "localObject" for the task. Its date comes from
		// server time, and it is marked read because the current user is the sender.
		localEmail.date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
		localEmail.content = content;
		localEmail.title = title;
		localEmail.emailType = 0;
		localEmail.sender = new EmailUser();
		localEmail.sender.id = App.getInstance().getLoginInfo().Id;
		localEmail.flagRead = true;	//自己发出的邮件标记为已读
		// When groups are chosen, no addressee list is built; only the text description from the
		// picker is kept.
		if (toOrgNodes.size() > 0 || toPositions.size() > 0 || toRoles.size() > 0) {
			localEmail.addresseesString = toAddressText;
		} else {
			localEmail.addressees = new ArrayList<EmailUser>();
			for (int i = 0; i < toUsers.size(); i++) {
				EmailUser emailUser = new EmailUser();
				emailUser.id = toUsers.get(i).Id;
				emailUser.head = toUsers.get(i).Head;
				emailUser.name = toUsers.get(i).Name;
				localEmail.addressees.add(emailUser);
			}
		}
		// 请求参数信息
		Map<String, String> map = new HashMap<String, String>();
		// "0" saves a draft and "1" sends.
		map.put("operate", saveAsDraft ? "0" : "1");
		map.put("type", actionType + "");
		map.put("title", title);
		String encodeString = null;
		try {
			// The body is wrapped in a 16px paragraph and URL-encoded as UTF-8. If encoding
			// throws, encodeString is null, TextUtils.isEmpty is true and the raw content is sent
			// instead.
			encodeString = "<p style=\"font-size: 16px;\">" + content + "</p>";
			encodeString = URLEncoder.encode(encodeString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encodeString = null;
		}
		map.put("content", TextUtils.isEmpty(encodeString) ? content : encodeString);
		// To-recipients go under the default selection keys, and cc-recipients under the
		// c-prefixed keys given here.
		ContactsIntents.putDefaultSelectionMap(map, toUsers, toOrgNodes, toPositions, toRoles);
		ContactsIntents.putSelectionMap(map, "ctargetUserIds", ccUsers, "corgIds", "cstoreIds", ccOrgNodes, "cpositions", ccPositions, "croleIds", ccRoles);
		// A draft sends its own id, plus the first history email's id as coreId when there is
		// history. Replies and forwards send the source id as coreId.
		if (actionType == 3) {
			map.put("id", sourceEmail.id);		//草稿箱提交（草稿id）
			if (historyEmails.size() > 0) {
				map.put("coreId", historyEmails.get(0).id);	//第一封历史邮件的id
			}
		} else if (actionType == 1 || actionType == 2) {
			map.put("coreId", sourceEmail.id);		//回复or转发(源邮件id)
		}
		map.put("emailType", emailType + "");
		if (selectedFiles.size() > 0) {
			List<String> ids = new ArrayList<String>();
			for (CloudFile fileItem : selectedFiles) {
				ids.add(fileItem.Id);
			}
			map.put("attachmentFileIds", JsonUtils.toJson(ids));
			localEmail.flagAttachment = true;
		}
		// Images are always sent, as an empty JSON list when none are chosen.
		map.put("selectImages", JsonUtils.toJson(picFragment.getSelectedImages()));
		map.put("localObject", JsonUtils.toJson(localEmail));
		// The task is only queued; the activity sets its result and closes right after without
		// waiting for it.
		BackgroundTaskManager.addTask(new CreateEmailTask("com.tormerex.dudu.action.AddEmail", map));
		Intent intent = new Intent();
		// The caller always gets "send". For a saved draft edit, it also gets the new title,
		// content, recipients and attachment flag.
		intent.putExtra("send", !saveAsDraft);
		if (actionType == 3 && saveAsDraft) {
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			if (toOrgNodes.size() > 0 || toPositions.size() > 0 || toRoles.size() > 0) {
				intent.putExtra("addresseeString", toAddressText);
			} else {
				intent.putExtra("addresseeUsers", toUsers);
			}
			intent.putExtra("flagAttachment", selectedFiles.size() > 0);
		}
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}
	
	private void initIntentData() {
		// A missing extra means a new mail.
		actionType = getIntent().getIntExtra("type", 0);
		if (actionType == 0) {
			getHeadBar().setTitleText("新建邮件");
			return;
		}
		sourceEmail = (Email) getIntent().getSerializableExtra("email");
		// Every type other than 0 needs the source email; without it the screen closes.
		if (sourceEmail == null) {
			this.destroyCurrentActivity();
			return;
		}
		if (actionType == 1 || actionType == 2) {
			getHeadBar().setTitleText(actionType == 1 ? "回复邮件" : "转发邮件");
			// Strips every leading reply or forward prefix, with either colon, and keeps one of
			// each kind in order of first appearance. Example: replying to "转发：回复：Hi" gives the
			// list [转发：, 回复：] and subject "Hi". Removing 回复： leaves "转发：Hi", so the title becomes
			// "回复：转发：Hi".
			String subject = sourceEmail.title;
			List<String> replys = new ArrayList<String>();
			while (subject.startsWith("回复：") || subject.startsWith("回复:") || subject.startsWith("转发：") || subject.startsWith("转发:")) {
				String r = subject.startsWith("回复") ? "回复：" : "转发：";
				subject = subject.substring(3);
				if (!replys.contains(r)) {
					replys.add(r);
				}
			}
			// The current action's prefix is removed here because it is always put back in front
			// when the title is set.
			replys.remove(actionType == 1 ? "回复：" : "转发：");
			if (replys.size() > 0) {
				subject = replys.get(0) + subject;
			}
			titleView.setText((actionType == 1 ? "回复：" : "转发：") + subject);
			// Only a reply prefills recipients: the sender becomes the sole to-user and the cc
			// list is copied. A forward starts with none.
			if (actionType == 1) {
				if (sourceEmail.sender != null) {
					toNameBuilder.append(sourceEmail.sender.name);
					toUsers.add(new SUser(sourceEmail.sender.id, sourceEmail.sender.name, sourceEmail.sender.head));
					toUserView.setText(toNameBuilder);
				}
				if (sourceEmail.ccs != null) {
					appendNames(sourceEmail.ccs, ccNameBuilder, ccUsers);
					ccUserView.setText(ccNameBuilder);
				}
			}
			// The source email goes first in the history, followed by its own earlier emails.
			historyEmails.add(sourceEmail);
			if (sourceEmail.children != null) {
				historyEmails.addAll(sourceEmail.children);
				sourceEmail.children = null;
			}
			emailType = actionType;
			refreshHistory();
		} else if (actionType == 3) {
			getHeadBar().setTitleText("编辑邮件");
			emailType = sourceEmail.emailType;
			// The draft is shown at once from the intent data, then refreshed when the server
			// detail arrives.
			showEmail(sourceEmail);
			loadEmailDetail(sourceEmail.id);
		} else {
			getHeadBar().setTitleText("新建邮件");
		}
	}
	
	private void refreshHistory() {
		// The history grid is shown here but never hidden.
		boolean visible = historyEmails != null && historyEmails.size() > 0;
		historyLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			historyEmailView.setVisibility(View.VISIBLE);
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request codes match onClick: 100 for the to-picker, 101 for the cc-picker, 102 for
			// the file chooser.
			if (requestCode == 100) {
				ContactsIntents.readSelection(toUsers, toOrgNodes, toPositions, toRoles, data);
				toAddressText = ContactsIntents.describeSelection(toUsers, toOrgNodes, toPositions, toRoles);
				toUserView.setText(toAddressText);
				// Changes to either recipient list set ccChanged, the only recipient flag that
				// onBackPressed checks.
				ccChanged = true;
			} else if (requestCode == 101) {
				ContactsIntents.readSelection(ccUsers, ccOrgNodes, ccPositions, ccRoles, data);
				ccAddressText = ContactsIntents.describeSelection(ccUsers, ccOrgNodes, ccPositions, ccRoles);
				ccUserView.setText(ccAddressText);
				ccChanged = true;
			} else if (requestCode == 102) {
				if (data == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<CloudFile> selectedList = data.getParcelableArrayListExtra("selectedFiles");
				if (selectedList == null) {
					return;
				}
				// The chooser received the current selection and returns the full set, so the old
				// list is replaced rather than merged.
				selectedFiles.clear();
				selectedFiles.addAll(selectedList);
				fileListView.setVisibility(View.VISIBLE);
				fileAdapter.notifyDataSetChanged();
				attachmentsChanged = true;
			}
		}
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.toUserLayout) {
			hideKeyboard();
			// In the to-picker, the cc users and the current user are locked. In the cc-picker,
			// the to-users are locked.
			ArrayList<String> lockIds = new ArrayList<String>();
			for (SUser cuser : ccUsers) {
				lockIds.add(cuser.Id);
			}
			lockIds.add(App.getInstance().getLoginInfo().Id);
			Intent intent = ContactsIntents.createMixChooseIntent(mContext, "选择收件人", 
					lockIds, toUsers, null, toOrgNodes, null, toPositions, null, toRoles, null);
			// 不显示右上角的‘确定’按钮，邮件有自己的发送邮件按钮
			intent.putExtra("showRightSubmit", false);
			jumpToActivityForResult(intent, 100);
		} else if (v.getId() == R.id.ccUserLayout) {
			hideKeyboard();
			ArrayList<String> lockIds = new ArrayList<String>();
			for (SUser cuser : toUsers) {
				lockIds.add(cuser.Id);
			}
			Intent intent = ContactsIntents.createMixChooseIntent(mContext, "选择抄送人",
					lockIds, ccUsers, null, ccOrgNodes, null, ccPositions, null, ccRoles, null);
			intent.putExtra("showRightSubmit", false);
			jumpToActivityForResult(intent, 101);
		} else if (v.getId() == R.id.addImage) {
			hideKeyboard();
			// Both the album and the file chooser are capped at 12 items.
			picFragment.setMaxCount(12);
			picFragment.openAlbum();
		} else if (v.getId() == R.id.addCamera) {
			hideKeyboard();
			picFragment.openCameraWithAlbum();
		} else if (v.getId() == R.id.addFile) {
			hideKeyboard();
			Intent intent = new Intent(mContext, CloudFileListActivity.class);
			intent.putExtra("multiSelect", true);
			intent.putExtra("maxCount", 12);
			intent.putParcelableArrayListExtra("selectedFiles", selectedFiles);
			jumpToActivityForResult(intent, getCustomTheme(), 102);
		}
	}
	
	/**
	 * Hides the soft keyboard using contentView's window token and takes focus off the body.
	 */
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		contentView.clearFocus();
	}
	
	public void onBackPressed() {
		String title = titleView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		// A new mail with any input offers "don't save" or "save draft", plus cancel. With a
		// source email, a prompt appears only if a flag is set or the title or body differs from
		// the source.
		if (sourceEmail == null && (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || selectedFiles.size() != 0
				|| toUsers.size() > 0 || toOrgNodes.size() > 0 || toPositions.size() > 0 || toRoles.size() > 0 
				|| ccUsers.size() > 0 || ccOrgNodes.size() > 0 || ccPositions.size() > 0 || ccRoles.size() > 0
				|| picFragment.getSelectedImages().size() > 0)) {
			DialogBuilderFactory.createBuilder(mContext).setItems(new String[] { "不保存草稿", "保存草稿" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							if (position == 0) {
								EmailWriteActivity.this.finish();
							} else if (position == 1) {
								submit(true);
							}
						}
					}).setNegativeButton("取消", null).show();
		} else {
			if (sourceEmail != null && (attachmentsChanged || imagesChanged || ccChanged 
					|| !TextUtils.equals(title, sourceEmail.title) || !TextUtils.equals(content, sourceEmail.content))) {
				DialogBuilderFactory.createBuilder(mContext).setMessage("邮件草稿有新的修改,是否保存？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						submit(true);
					}
				}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EmailWriteActivity.this.finish();
					}
				}).show();
			} else {
				this.finish();
			}
		}
	}
	
	/**
	 * initViews has to come before initIntentData, because the intent data is written into the
	 * views and adapters it creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_write_layout);
		initViews();
		initIntentData();
	}
	
	/**
	 * Opens the tapped attachment in the file viewer through an action intent.
	 */
	public void onItemClick(GridView parent, View view, int position) {
		if (selectedFiles.size() >= position) {
			Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
			intent.putExtra("cloudFile", (Parcelable) selectedFiles.get(position));
			intent.putExtra("cloudFileType", CloudFileType.WORKLOG);
			jumpToActivity(intent);
		}
	}
}
