/*
 * Lets the user write a notice with a title, a body, up to three attached cloud-disk files and a
 * recipient range, then posts it to the server. It either creates a new notice or updates an
 * existing one, depending on whether a noticeId extra was passed. onCreate fills the fields from
 * intent extras, or the body from a draft cache, and wires the publish button. setupListeners then
 * adds length limits and the two pickers, files (request 7) and range (request 98), whose results
 * come back through onActivityResult into shared fields. Publishing sends those fields; on success
 * it records a red dot, returns a result intent describing the notice and closes. Each pause saves
 * the body as a draft.
 */
package com.tormerex.cloud.notice.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.FilesChooseFromCloudDiskActivity;
import com.tormerex.cloud.activity.MixChooseContactsRangeActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.NoticeDetail;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.manager.RedDotManager;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.notice.R;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 创建或者修改通知栏的界面
 */
public class CreateNotificationActivity extends BaseActivity {

	/**
	 * One limit drives three things: the input filter, the "n/2000" counter and the limit toast.
	 */
	private int maxContentLength = 2000;

	private AppCompatEditText titleEdit;
	private AppCompatEditText contentEdit;
	private TextView countTextView;
	private TextView rangeTextView;//发布范围
	private TextView fileCountTextView;
	private ImageView fileHandlerView;
	private ImageView rangeHandlerView;
	private RecyclerView recyclerView;
	private FileAdapter fileAdapter;
	private AlertDialog exitDialog;
	/**
	 * These request values are sent as-is on publish; only targetUserIds, sendRange and isAll are
	 * changed by the range picker result.
	 */
	private String targetTenantIds = "";
	private String importantId = "";
	private int noticeType = 0;
	private String noticeId;
	private String noticeTitle;
	private String noticeContent;
	private String selectedMonth = "";
	private String groupId = "";
	private String targetUserIds = "";
	private String orgIds = "";
	private String sendRange = "";
	/**
	 * 0 means no range has been chosen, and creating a notice is blocked while it stays 0; a range
	 * picker result sets it to 3.
	 */
	private int isAll = 0;//默认一个也不选
	/**
	 * Set to 1 or 2 in onCreate from the user's IsHQ flag, and overwritten with 0 when publishing
	 * an edit.
	 */
	private int isHq = 0;
	/**
	 * The adapter holds this same list instance, so it must be changed in place (clear, addAll,
	 * remove) and never reassigned, or the list on screen would stop tracking it.
	 */
	private ArrayList<CloudFile> selectedFiles = new ArrayList<>();//选定的文件的信息
	/**
	 * Passed to the range picker so it can show the current choice, and replaced by the list the
	 * picker returns.
	 */
	private ArrayList<SimpleUser> selectedUsers = new ArrayList<>();

	/**
	 * 设置各种监听
	 */
	private void setupListeners() {
		// The filter stops input at exactly 2000 characters, so the length can never exceed the
		// limit.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxContentLength) });
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Because of the filter, this only holds when the length equals the limit, and
				// then it toasts on every edit that leaves the text full.
				if (s.length() >= maxContentLength) {
					ToastUtil.show("输入文字上限是" + maxContentLength + "！");
				}
				countTextView.setText(s.toString().length() + "/" + maxContentLength);
			}
		});
		/**
		 * 标题中屏蔽回车键
		 */
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a real Enter key event is swallowed; editor actions that arrive without a
				// KeyEvent (event is null) return false and get the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
		/**
		 * 设置标题输入的最多字数为50
		 */
		titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		/**
		 * 输入文字的监听
		 */
		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 50)
					ToastUtil.show("输入文字上限是50！");
			}
		});

		// The range text and its arrow icon open the same picker; picking is allowed only in
		// create mode, i.e. when noticeId is empty.
		rangeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(noticeId)) {
					//点击"发布范围"和三角,进入选择发布人(发布范围)
					Intent intent = new Intent(CreateNotificationActivity.this, MixChooseContactsRangeActivity.class);
					intent.putExtra("where", "notice");
					intent.putExtra("selectUsers", selectedUsers);
					// The concatenation produces the title "选择发布范围1/2".
					intent.putExtra("title", "选择发布范围" + 1 + "/" + 2);
					jumpToActivityForResult(intent, 98);
				} else {
					ToastUtil.show("修改通知栏,发布范围不能修改");
				}
			}
		});
		rangeHandlerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(noticeId)) {
					//点击"发布范围"和三角,进入选择发布人(发布范围)
					Intent intent = new Intent(CreateNotificationActivity.this, MixChooseContactsRangeActivity.class);
					intent.putExtra("where", "notice");
					intent.putExtra("selectUsers", selectedUsers);
					intent.putExtra("title", "选择发布范围" + 1 + "/" + 2);
					jumpToActivityForResult(intent, 98);
				} else {
					ToastUtil.show("修改通知栏,发布范围不能修改");
				}
			}
		});
		/**
		 * 选择文件
		 */
		fileCountTextView.setOnClickListener(new View.OnClickListener() {
			@Override    //(点击)选择文件
			public void onClick(View v) {
				Intent intent = new Intent(CreateNotificationActivity.this, FilesChooseFromCloudDiskActivity.class);
				intent.putExtra("isMultiSelect", true);
				intent.putExtra("maxCount", 3);
				intent.putParcelableArrayListExtra("selectedFiles", selectedFiles);
				jumpToActivityForResult(intent, getCustomTheme(), 7);//(点击)重新选择文件
			}
		});
		fileHandlerView.setOnClickListener(new View.OnClickListener() {
			@Override //重新选择文件
			public void onClick(View v) {
				Intent intent = new Intent(CreateNotificationActivity.this, FilesChooseFromCloudDiskActivity.class);
				intent.putExtra("isMultiSelect", true);
				intent.putExtra("maxCount", 3);
				intent.putParcelableArrayListExtra("selectedFiles", selectedFiles);
				jumpToActivityForResult(intent, getCustomTheme(), 7);
			}
		});
	}

	/**
	 * 点击选择文件后,显示选择的文件
	 */
	private void showSelectedFiles(List<CloudFile> files) {
		// Clearing and refilling keeps the list the adapter already holds; a null argument just
		// empties the selection.
		selectedFiles.clear();
		if (files != null) {
			selectedFiles.addAll(files);
		}

		// The label shows the count, e.g. two files give "(点击选择文件)2个".
		if (selectedFiles.isEmpty()) {
			fileCountTextView.setText("点击选择文件");
		} else {
			fileCountTextView.setText("(点击选择文件)" + selectedFiles.size() + "个");
		}

		// The adapter and its click and delete listeners are created only on the first call; later
		// calls just refresh the existing adapter.
		if (fileAdapter != null) {//将选择的文件显示出来
			fileAdapter.notifyDataSetChanged();
		} else {
			fileAdapter = new FileAdapter(selectedFiles);
			fileAdapter.setOnItemClickListener(new OnFileClickListener() {
				@Override
				public void onClick2(View view, CloudFile file) {
					if (file != null) {
						// The viewer is looked up by name through IntentFactory and is always
						// opened with the MYFILE type.
						Intent intent = IntentFactory.create("CloudFileShowActivity");
						intent.putExtra("cloudFile", (Parcelable) file);
						intent.putExtra("cloudFileType", CloudFileType.MYFILE);
						jumpToActivity(intent);
					}
				}
			});
			fileAdapter.setOnItemDeleteListener(new OnFileDeleteListener() {
				@Override
				public void onDelete(View view, CloudFile file) {
					// List.remove(Object) drops the first element equal to this file; the label
					// and the list then refresh the same way as after a pick.
					selectedFiles.remove(file);

					if (selectedFiles.isEmpty()) {
						fileCountTextView.setText("点击选择文件");
					} else {
						fileCountTextView.setText("(点击选择文件)" + selectedFiles.size() + "个");
					}

					if (fileAdapter != null) {
						fileAdapter.notifyDataSetChanged();
					}
				}
			});
			recyclerView.setAdapter(fileAdapter);
		}
	}

	private void bindViews() {
		titleEdit = (AppCompatEditText) findViewById(R.id.et_title);
		contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
		countTextView = (TextView) findViewById(R.id.tv_count);
		rangeTextView = (TextView) findViewById(R.id.tv_range);//发布范围
		fileCountTextView = (TextView) findViewById(R.id.tv_file_count);
		fileHandlerView = (ImageView) findViewById(R.id.iv_file_handler);
		rangeHandlerView = (ImageView) findViewById(R.id.iv_range_handler);
		recyclerView = (RecyclerView) findViewById(R.id.recycle);
		recyclerView.setLayoutManager(new LinearLayoutManager(CreateNotificationActivity.this, LinearLayoutManager.VERTICAL, false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("requestCode" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode) {

			// A null list leaves the selection unchanged, while an empty list clears it through
			// showSelectedFiles.
			if (requestCode == 7) {//点击选择文件
				if (data != null) {
					ArrayList<CloudFile> files = data.getParcelableArrayListExtra("selectedFiles");
					if (files != null) {
						showSelectedFiles(files);//显示选择的文件
					}
				}
			} else if (requestCode == 98) {//设置发布人
				if (data != null) {
					String showText = data.getStringExtra("showText");//发布范围
					String id = data.getStringExtra("id");
					// The users come back as a Serializable, while files travel as Parcelables; if
					// the extra is absent this becomes null and is passed on the next time the
					// picker opens.
					selectedUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
					LogUtil.log("id" + id);
					LogUtil.log("showText" + showText);
					// Any successful range pick marks the range as chosen, which unlocks the
					// create path in the publish handler.
					isAll = 3;
					targetUserIds = id;
					rangeTextView.setText("" + showText);
					sendRange = showText;
				}
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Only the body decides whether to confirm; a typed title alone does not trigger the
		// dialog. The dialog is built once and reused. Its positive button is labelled cancel and
		// has no listener, so it only dismisses; the negative "确定" exits.
		if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			super.onBackPressed();
		} else {
			if (exitDialog == null) {    //提示框(取消|确定)
				exitDialog = DialogUtil.createBuilder(CreateNotificationActivity.this).setTitle("温馨提示").setMessage("通知内容尚未发布,是否退出?").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						destroyCurrentActivity();
					}
				}).create();
			}
			exitDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity_create_notification);
		bindViews();
		Intent intent = getIntent();
		// A non-empty noticeId switches to edit mode: the update endpoint, the "修改通知栏" title and a
		// locked range.
		noticeId = intent.getStringExtra("noticeId");
		String showText = intent.getStringExtra("showText");
		rangeTextView.setText(showText);
		ArrayList<CloudFile> cloudFiles = intent.getParcelableArrayListExtra("cloudFiles");
		if (cloudFiles != null) {
			showSelectedFiles(cloudFiles);//选择文件
		}
		noticeTitle = intent.getStringExtra("title");//标题
		noticeContent = intent.getStringExtra("content");//内容

		importantId = intent.getStringExtra("importantId");
		selectedMonth = intent.getStringExtra("selectedMonth");
		noticeType = intent.getIntExtra("type", 0);
		if (!TextUtils.isEmpty(noticeTitle)) {
			titleEdit.setText("" + noticeTitle);
			titleEdit.setSelection(titleEdit.getText().toString().length());
		}
		// Content passed by the caller takes priority; the draft stored under key 1000 is used
		// only when no content extra was given.
		if (!TextUtils.isEmpty(noticeContent)) {
			contentEdit.setText("" + noticeContent);
			contentEdit.setSelection(contentEdit.getText().toString().length());
		} else {
			contentEdit.setText(DraftCache.get(1000));
			contentEdit.setSelection(contentEdit.getText().length());
		}
		// The counter is set by hand here because the TextWatcher is only added later in
		// setupListeners, so the text set above did not update it.
		countTextView.setText(contentEdit.getText().toString().length() + "/" + maxContentLength);
		if (AppContext.getInstance().getUser().IsHQ) {
			isHq = 1;//判断是否是hq用户
		} else {
			isHq = 2;
		}
		getHeadBar().setTitleText(TextUtils.isEmpty(noticeId) ? "创建通知栏" : "修改通知栏");
		getHeadBar().setRightText("发布");//发布
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: title, then body (both trimmed), then, for creation
				// only, the range.
				if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
					ToastUtil.show("请输入通知标题");
					return;
				}
				if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
					ToastUtil.show("请输入通知內容");
					return;
				}
				RequestParams params = new RequestParams(AppContext.commonParams);
				String url;//修改或新建
				// Edits send isAll=0 and isHQ=0 and skip the range check; this also resets the
				// fields themselves, not just the request.
				if (!TextUtils.isEmpty(noticeId)) {
					isHq = 0;
					isAll = 0;
					params.put("noticeId", noticeId);
					url = "Notice/UpdateNotice";
				} else {
					if (isAll == 0) {
						ToastUtil.show("请选择发布范围");
						return;
					}
					url = "Notice/CreateNotice";
				}
				params.put("targettenantIds", "" + targetTenantIds);
				params.put("content", "" + contentEdit.getText().toString());
				params.put("title", "" + titleEdit.getText().toString());
				// The empty check sends "" for a null or empty value instead of the text "null"
				// that "" + null would give.
				if (TextUtils.isEmpty(importantId)) {
					params.put("id", "");
				} else {
					params.put("id", "" + importantId);
				}
				params.put("type", "" + noticeType);
				if (TextUtils.isEmpty(selectedMonth)) {
					params.put("selectedMonth", "");
				} else {
					params.put("selectedMonth", "" + selectedMonth);
				}
				// The server gets the selected files as a JSON-encoded list of CloudFile.Id values
				// under "cloudDiskId".
				List<String> cloudDiskIds = new ArrayList<>();
				for (CloudFile cloudFile : selectedFiles) {
					cloudDiskIds.add(cloudFile.Id);
				}
				params.put("cloudDiskId", "" + JsonUtil.toJson(cloudDiskIds));

				params.put("isAll", "" + isAll);
				params.put("isHQ", "" + isHq);
				params.put("orgIds", "" + orgIds);
				params.put("groupId", "" + groupId);
				params.put("targetUserIds", "" + targetUserIds);
				params.put("range", "" + sendRange);
				// The progress dialog is shown when the request starts and closed when it
				// finishes; only the success case is handled here.
				HttpHelper.request(CreateNotificationActivity.this, url, params, new RequestCallback2() {
					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					public void onSuccess(String s) {
						//重点提醒发布的红点添加
						long currentTime = AppSession.getInstance().getCurrentTime();
						String tv = "" + currentTime;
						RedDot redDot = new RedDot(tv, tv, "P100020000", 1, titleEdit.getText().toString().trim(), tv, 1, DateUtils.format(currentTime, "yyyy-MM-dd HH:mm:ss"), true, false, true, AppContext.getInstance().getUser().Id);
						RedDotManager.getInstance().add(redDot);
						ToastUtil.show(TextUtils.isEmpty(noticeId) ? "创建成功" : "修改成功");
						Intent intent = new Intent();
						// Create mode returns a full NoticeDetail under "type"="create"; edit mode
						// returns separate extras flagged with "update"=8. In both, SendTime is
						// the device clock formatted as "yyyy-MM-dd HH:mm".
						if (TextUtils.isEmpty(noticeId)) {//创建通知栏
							NoticeDetail noticeDetail = new NoticeDetail();
							noticeDetail.AimedUserId = AppContext.getInstance().getUser().Id;
							noticeDetail.Content = "" + contentEdit.getText().toString().trim();
							noticeDetail.CreatorName = AppContext.getInstance().getUser().UserName;
							noticeDetail.IsHaveCloudDiskFile = !selectedFiles.isEmpty();
							noticeDetail.IsDelete = true;
							noticeDetail.Title = "" + titleEdit.getText().toString();
							noticeDetail.IsReaded = "1";
							//只有选择发布范围后，才可以发布通知栏
							noticeDetail.SendRange = sendRange;
							noticeDetail.SendTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
							intent.putExtra("type", "create");
							intent.putExtra("NoticeDetail", noticeDetail);
						} else {
							intent.putExtra("update", 8);
							intent.putExtra("Content", contentEdit.getText().toString().trim());
							intent.putExtra("Title", titleEdit.getText().toString().trim());
							intent.putExtra("SendTime", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
							intent.putExtra("IsHaveCloudDiskFile", !selectedFiles.isEmpty());
						}
						// Clearing the body means that any later onPause stores an empty draft
						// instead of the published text.
						contentEdit.setText(null);
						setResult(RESULT_OK, intent);
						LogUtil.log("intent_result" + intent);
						destroyCurrentActivity();

					}
				});
			}
		});
		getHeadBar().setRightVisible(true);
		// The head bar's back button uses the same exit rule as onBackPressed and shares the same
		// cached dialog.
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(contentEdit.getText().toString())) {
					destroyCurrentActivity();
				} else {
					if (exitDialog == null) {
						exitDialog = DialogUtil.createBuilder(CreateNotificationActivity.this).setTitle("温馨提示").setMessage("通知内容尚未发布,是否退出?").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								destroyCurrentActivity();
							}
						}).create();
					}
					exitDialog.show();
				}
			}
		});
		// Listeners and filters are attached after the prefill, so setText above neither triggered
		// the watchers nor was cut by the length filters.
		setupListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The trimmed body is saved on every pause, including when a picker opens, and is restored
		// in onCreate when no content extra arrives.
		DraftCache.put(1000, contentEdit.getText().toString().trim());
	}

	private class FileViewHolder extends RecyclerView.ViewHolder {
		private final ImageView fileIconView;
		private final TextView fileNameView;
		private final TextView fileSizeView;
		private final ImageView deleteButton;


		public FileViewHolder(View itemView) {
			super(itemView);
			fileIconView = (ImageView) itemView.findViewById(R.id.iv_file_pic);
			fileNameView = (TextView) itemView.findViewById(R.id.tv_file_name);
			fileSizeView = (TextView) itemView.findViewById(R.id.tv_file_size);
			deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
		}
	}

	private class FileAdapter extends RecyclerView.Adapter {

		private final List<CloudFile> files;

		private OnFileClickListener clickListener;

		private OnFileDeleteListener deleteListener;

		public FileAdapter(List<CloudFile> files) {
			this.files = files;
		}

		/**
		 * The item click listener is attached once per created view and reads the file from the
		 * view's tag, which bindItemView resets on each bind, so recycled rows report their
		 * current file.
		 */
		public FileViewHolder createItemView(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(CreateNotificationActivity.this).inflate(R.layout.notice_item_activity_notice_detail_or_create, parent, false);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击文件条,进入cloudFileShow界面
					if (clickListener != null) {
						clickListener.onClick2(v, (CloudFile) v.getTag());
					}
				}
			});
			return new FileViewHolder(itemView);
		}

		public void bindItemView(final FileViewHolder holder, int position) {
			final CloudFile file = files.get(position);
			holder.itemView.setTag(file);
			// The name and extension are joined directly, both for display and to choose the icon.
			holder.fileNameView.setText(file.name + file.extension);//主名称
			// Size is multiplied by 1024 before formatting, so a size of 2048 is formatted as
			// 2097152 bytes.
			holder.fileSizeView.setText("" + FileUtil.formatFileSize(file.size * 1024L));//文件大小
			int fileResId = FileIconUtil.getIconRes(file.name + file.extension);//文件图片
			holder.fileIconView.setBackgroundResource(fileResId);
			// The delete listener is rebound on every bind so it captures the file now shown in
			// this row.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.onDelete(holder.deleteButton, file);//点击叉号,删除文件
					}
				}
			});
		}

		public void setOnItemClickListener(OnFileClickListener listener) {
			this.clickListener = listener;
		}

		public void setOnItemDeleteListener(OnFileDeleteListener listener) {
			this.deleteListener = listener;
		}

		@Override
		public int getItemCount() {
			return files.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder returns only FileViewHolder instances.
			bindItemView((FileViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}

	}

	/**
	 * Row click callback: it receives the clicked row view and the CloudFile taken from its tag,
	 * which may be null.
	 */
	interface OnFileClickListener {
		void onClick2(View view, CloudFile file);
	}

	/**
	 * Row delete callback: it receives the delete icon view and the file bound to that row.
	 */
	interface OnFileDeleteListener {
		void onDelete(View view, CloudFile file);//删除文件
	}
}
