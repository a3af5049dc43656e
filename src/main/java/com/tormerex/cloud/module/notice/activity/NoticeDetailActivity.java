/*
 * Shows a single notice that is loaded from the server by id, and lets the user reply to it.
 * onCreate works out the notice id from one of three kinds of launch intent, marks the item read
 * in the red-dot store, binds the views in initViews and then calls loadNoticeDetail. The detail
 * callback fills in the title, the creator line, the read-only HTML body, the attachments (through
 * FileAdapter) and the replies (through a BaseListAdapter). sendReply and onActivityResult add
 * replies to that same shared list without reloading. Leaving the screen sends back the reply
 * count, an update code and the list position through setResult.
 */
package com.tormerex.cloud.module.notice.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.notice.NoticeDetail;
import com.tormerex.cloud.bean.notice.NoticeReply;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.R;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.ExpandableTextView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ClickableLinkMovementMethod;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.view.richview.RichEditor;
import com.tormerex.cloud.net.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends BaseActivity {

	private TextView titleView;
	private TextView creatorInfoView;
	private RichEditor contentEditor;
	private LinearLayout fileLayout;
	private RecyclerView fileRecycler;
	private TextView expandButton;
	private ExpandableTextView sendRangeView;
	private LinearLayout replyLayout;
	private TextView replyCountView;
	private ScrollListView replyListView;
	private LinearLayout replyInputLayout;
	private AppCompatEditText replyEditText;
	private TextView sendButton;

	private FileAdapter fileAdapter;
	private BaseListAdapter<NoticeReply> replyAdapter;
	/**
	 * Both lists are the backing lists that their adapters hold. showReplies and showCloudFiles
	 * clear and refill them instead of replacing them, so each adapter keeps seeing the same
	 * instance.
	 */
	private List<NoticeReply> replies = new ArrayList<>();
	private ArrayList<CloudFile> cloudFiles = new ArrayList<>();

	private LinearLayout allLayout;

	/**
	 * Set in onCreate before anything else runs. The detail request, replies, the red-dot mark and
	 * cancelling the notification all use it as their key.
	 */
	private String noticeId;
	/**
	 * Stays null until a detail response arrives. The right head-bar button checks it before it
	 * opens the editor.
	 */
	private NoticeDetail notice;
	/**
	 * When this equals "search", the deleted-notice dialog builds its result intent for
	 * NoticeSearchActivity; any other value builds it for NoticeListActivity.
	 */
	private String  fromSource;
	
	private ScrollView scrollView;
	
	/**
	 * Defaults to -1 when the caller passed no position. Every result this screen sets sends it
	 * back unchanged.
	 */
	private int listPosition;
	//用于区分是 小红点 过来还是listview中过来的
	private boolean fromRedDot = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity_notice_detail);
		Intent intent = getIntent();
		// The id comes from one of three sources, checked in this order: the jump extra, then a
		// RedDot extra, then a NoticeDetail extra.
		String jumpType = intent.getStringExtra("jump");
		fromSource = intent.getStringExtra("from");
		listPosition=intent.getIntExtra("position", -1);
		// When jump is exactly "201", the id is read straight from the "id" extra and neither
		// serializable extra is looked at.
		if (TextUtils.equals("201", jumpType)) {
			 noticeId = intent.getStringExtra("id");
			 fromRedDot = false;
		} else {
			NoticeDetail notice = (NoticeDetail) intent.getSerializableExtra("notice");
			RedDot serializableDot= (RedDot) intent.getSerializableExtra("serializable");//下拉栏跳转
			// A RedDot extra takes precedence. The notice extra is only read when there is no
			// RedDot, and in that case notice.Id is dereferenced directly.
			if (serializableDot==null) {
				fromRedDot = false;
				noticeId = notice.Id;
			} else {
				LogManager.debug("下拉栏过来的");
				fromRedDot=true;
				noticeId = serializableDot.getItemId();
			}
		}
		// Marks this notice read in the red-dot database before the views are built or the detail
		// is requested.
		RedDotDBHelper.getInstance().readItem("P100020000", noticeId);
		// initViews must run first, because the detail callback and the reply handlers write to
		// the view fields that it assigns.
		initViews();
		loadNoticeDetail();
	}

	private void loadNoticeDetail() {
		// Starts from a copy of the session parameters and adds noticeId, the only parameter
		// specific to this request.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("noticeId", noticeId);
		HttpUtil.request(this, "Notice/GetNoticeDetail", params, new ObjectResponseHandler<NoticeDetail>(NoticeDetail.class) {

			@Override
			protected void handStart() {
				// The progress dialog opens here and is closed in handFinish.
				showMyDialog();
			}

			// Called from onSuccess. A null notice takes the same "deleted" dialog path as the
			// sentinel id below; the only difference is the message text.
			@SuppressWarnings("all")
			public void handleDetail(final NoticeDetail notice) {
				/**
				 * 首先对传入的参数做判断 NoticeDetail 对象是否为null 
				 * 如果不为null的话判断其中noticeId 是否为 00000000-0000-0000-0000-000000000000
				 * 为null 或者noticeId 为 00000000-0000-0000-0000-000000000000 的话表示 已被删除
				 * notice   noticeId
				 */
				if (notice!=null) {
					// Stored before the id check, so the edit button's null guard passes even when
					// this branch ends up showing the deleted dialog.
					NoticeDetailActivity.this.notice=notice;
					if (TextUtils.equals(notice.Id,"00000000-0000-0000-0000-000000000000")) {
						// The dialog cannot be cancelled. Its only button sets a result carrying
						// update 7 and the list position, then closes the screen.
						DialogBuilderFactory.createBuilder(NoticeDetailActivity.this).setMessage("此条通知已被创建人删除,点击确定返回")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent=null;
									if (TextUtils.equals("search", fromSource)) {
										 intent=new Intent(NoticeDetailActivity.this,NoticeSearchActivity.class);
									}else {
										 intent=new Intent(NoticeDetailActivity.this,NoticeListActivity.class);
									}
									intent.putExtra("update", 7);
									intent.putExtra("position", listPosition);
									setResult(RESULT_OK, intent);
									destroyCurrentActivity();
								}
							}).setCancelable(false).show();
					}else {
						// An empty or null title falls back to "通知".
						titleView.setText(TextUtils.isEmpty(notice.Title) ? "通知" : notice.Title);
						creatorInfoView.setText(notice.CreatorName + "　" + notice.SendTime + "　" + notice.UnReadNum + "人未读," + notice.ReadNum + "人已读");
						creatorInfoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(NoticeDetailActivity.this, NoticeReadOrUnReadActivity.class);
								intent.putExtra("readNum", notice.ReadNum);
								intent.putExtra("unReadNum", notice.UnReadNum);
								intent.putExtra("noticeId", noticeId);
								intent.putExtra("isDelete", notice.IsDelete);
								jumpToActivity(intent);
							}
						});
						// The RichEditor is used for display only, so input is turned off before
						// the content is set.
						contentEditor.setInputEnabled(false);
						try {
							// Newlines become <br/> and the nowrap style is removed, so long lines
							// wrap; the result is wrapped in a 16px paragraph. If anything here
							// throws, for example on null Content, the raw content is set instead.
							String tempContent = notice.Content.replaceAll("\\n", "<br/>").replaceAll("style=\"white-space: nowrap;\"", "");
							contentEditor.setHtml("<p style=\"font-size: 16px;\">" + tempContent + "</p>");
						} catch (Exception e) {
							e.printStackTrace();
							contentEditor.setHtml(notice.Content);
						}
						// When IsDelete is true the right button shows "修改". The same flag is
						// passed to showCloudFiles, where it chooses the file type used when a
						// file is opened.
						if (notice.IsDelete) {
							getHeadBar().setRightVisible(true);
							getHeadBar().setRightText("修改");
						} else {
							getHeadBar().setRightVisible(false);
						}
						// These locals shadow the fields of the same name. The show methods copy
						// them into the fields.
						List<NoticeReply> replies = notice.Replies;
						List<CloudFile> cloudFiles = notice.CloudDisk;
						if (cloudFiles != null) {
							showCloudFiles(cloudFiles, notice.IsDelete);
							// Visibility is decided from the field copy that showCloudFiles has
							// just filled, so an empty attachment list hides the section.
							fileLayout.setVisibility(NoticeDetailActivity.this.cloudFiles.isEmpty() ? View.GONE : View.VISIBLE);
						} else {
							fileLayout.setVisibility(View.GONE);
						}
						// When Replies is null, the reply section, count and background are left
						// exactly as laid out.
						if (replies != null) {
							showReplies(replies);
						}
						// An empty SendRange hides both the range text and its expand button.
						if (TextUtils.isEmpty(notice.SendRange)) {
							sendRangeView.setVisibility(View.GONE);
							expandButton.setVisibility(View.GONE);
						} else {
							sendRangeView.setVisibility(View.VISIBLE);
							sendRangeView.setText(notice.SendRange);
							sendRangeView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
							sendRangeView.setOnExpandListener(new ExpandableTextView.ExpandListener() {
								@Override
								public void onExpandChanged(Boolean expanded) {
									// A null state hides the button completely; otherwise the
									// label switches between 收起 and 展开 to match the current state.
									if (expanded == null) {
										expandButton.setVisibility(View.GONE);
									} else if (expanded) {
										expandButton.setText("收起");
										expandButton.setVisibility(View.VISIBLE);
									} else {
										expandButton.setText("展开");
										expandButton.setVisibility(View.VISIBLE);
									}
								}
							});
							expandButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sendRangeView.toggleExpanded();
								}
							});
						}
						// The content layout is made visible only on this successful path, so a
						// deleted or null notice never shows partial content.
						allLayout.setVisibility(View.VISIBLE);
					}	
				}
				else {
					DialogBuilderFactory.createBuilder(NoticeDetailActivity.this).setMessage("此条通知已被发送人删除,点击确定返回")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=null;
							if (TextUtils.equals("search", fromSource)) {
								 intent=new Intent(NoticeDetailActivity.this,NoticeSearchActivity.class);
							}else {
								 intent=new Intent(NoticeDetailActivity.this,NoticeListActivity.class);
							}
							intent.putExtra("update", 7);
							intent.putExtra("position", listPosition);
							setResult(RESULT_OK, intent);
							destroyCurrentActivity();
						}
					}).setCancelable(false).show();
				} 
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(NoticeDetail notice) {
				handleDetail(notice);
			}
		});
	}

	// 发送通知回复
	private void sendReply(final String content) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("noticeId", noticeId);
		params.put("content", content);
		HttpUtil.request(this, "Notice/ReplyNotice", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String t) {
					replyEditText.setText(null);
				// The reply is built from the logged-in user's info, and its time is the current
				// moment formatted "yyyy-MM-dd HH:mm", which is accurate to the minute.
				replies.add(
						new NoticeReply(
								App.getInstance().getLoginInfo().Id,
								App.getInstance().getLoginInfo().UserName,
								content,
								new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
								App.getInstance().getLoginInfo().UserPosition,
								App.getInstance().getLoginInfo().TenantName,
								App.getInstance().getLoginInfo().HeadIco
						)
				);
				// The count label, section visibility and background are all derived from
				// replies.size(): white when there are no replies, #fafafa otherwise. The same
				// three steps appear in showReplies and onActivityResult.
				replyCountView.setText("回复　" + replies.size());
				replyLayout.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
				scrollView.setBackgroundColor(replies.isEmpty() ? Color.parseColor("#ffffff") : Color.parseColor("#fafafa"));
				// The adapter exists only after showReplies has run once. Until then the count
				// changes but there is no list to refresh.
				if (replyAdapter != null) {
					replyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	private void showReplies(List<NoticeReply> replies) {
		this.replies.clear();
		this.replies.addAll(replies);
		this.replyCountView.setText("回复　" + this.replies.size());

		replyLayout.setVisibility(NoticeDetailActivity.this.replies.isEmpty() ? View.GONE : View.VISIBLE);
		scrollView.setBackgroundColor(NoticeDetailActivity.this.replies.isEmpty() ? Color.parseColor("#ffffff") : Color.parseColor("#fafafa"));

		// The adapter is created on the first call and wraps the shared replies field. Later calls
		// only notify it, because the list has already been refilled in place.
		if (replyAdapter == null) {
			replyAdapter = new BaseListAdapter<NoticeReply>(this, this.replies, R.layout.notice_item_notice_reply) {
				@Override
				public void bindData(ViewHolder holder, NoticeReply t, int p) {
					bindReply(holder, t, p);
				}

				public void bindReply(ViewHolder holder, NoticeReply reply, int position) {
					UserHeadView iv_head = (UserHeadView)holder.findView(R.id.iv_head);
					HonorImageView honorImageView = (HonorImageView) holder.findView(R.id.honorImage);
					iv_head.setUserInfo(reply.UserId, reply.HeadImg, reply.UserName, true);
					View line = holder.findView(R.id.v_line);
					holder.setText2(R.id.tv_name, reply.UserName + "");
					// A reply with no position name hides the divider line and blanks the position
					// text.
					if (TextUtils.isEmpty(reply.PositionName)) {
						line.setVisibility(View.GONE);
						holder.setText2(R.id.tv_position, "");
					} else {
						line.setVisibility(View.VISIBLE);
						holder.setText2(R.id.tv_position, reply.PositionName + "");
					}

					// The honor comes from UserHonorCache by user id. The image is hidden when
					// there is no entry or its picture is empty.
					UserHonor honor = UserHonorCache.getHonor(reply.UserId);
					if (honor == null || TextUtils.isEmpty(honor.HonorPic))
						honorImageView.setVisibility(View.GONE);
					else {
						honorImageView.setHonorImage(honor.HonorPic);
						honorImageView.setStarAnimating(honor.HasDynomic);
						honorImageView.setVisibility(View.VISIBLE);
					}
					holder.setText2(R.id.tv_tenant, reply.TenantName);
					// CreateTime is passed through DateUtil's smart formatting rather than being
					// shown as received.
					holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(reply.CreateTime));
					TextView content = (TextView) holder.findView(R.id.tv_content);
					content.setText(reply.Content);
				}
			};
			replyListView.setAdapter(replyAdapter);
		} else {
			replyAdapter.notifyDataSetChanged();
		}
	}

	private void showCloudFiles(List<CloudFile> cloudFiles, final boolean isDelete) {
		this.cloudFiles.clear();
		this.cloudFiles.addAll(cloudFiles);
		// The click listener, and the isDelete value it captures, are fixed when the adapter is
		// first created. Later calls reuse that listener whatever isDelete is passed.
		if (fileAdapter == null) {
			fileAdapter = new FileAdapter(this.cloudFiles);
			fileAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, CloudFile cloudFile) {
					if (cloudFile != null) {
						Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
						intent.putExtra("cloudFile", (Parcelable) cloudFile);
						// The file opens as CloudFileType.MYFILE when isDelete is true and as
						// CloudFileType.NOTICE otherwise.
						intent.putExtra("cloudFileType", isDelete ? CloudFileType.MYFILE : CloudFileType.NOTICE);
						jumpToActivity(intent);
					}
				}
			});
			fileRecycler.setAdapter(fileAdapter);
		} else {
			fileAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		getHeadBar().setTitleText("通知详情");
		// The back arrow sets the same result as onBackPressed: replyCount, update 9 and position.
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("replyCount", replies.size());
				intent.putExtra("update",9);
				intent.putExtra("position", listPosition);
				setResult(RESULT_OK,intent);
				destroyCurrentActivity();
			}
		});
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against tapping before any detail response has arrived.
				if (notice==null) {
					ToastUtil.show("此通知数据不存在");
					return;
				}
				Intent intent = new Intent(NoticeDetailActivity.this, NoticeCreateActivity.class);
				intent.putExtra("title",""+titleView.getText().toString());
				LogManager.debug("richContent     "+contentEditor.getHtml());
				// When IsResolution is 1, the HTML content is turned into plain text with
				// Html.fromHtml; otherwise the raw content string is passed on.
				intent.putExtra("content",""+
						(notice.IsResolution==1?Html.fromHtml(notice.Content).toString():notice.Content));
				intent.putExtra("showText",""+sendRangeView.getText().toString());
				intent.putExtra("noticeId",""+noticeId);
				intent.putParcelableArrayListExtra("cloudFiles", cloudFiles);
				// Request code 8 matches the branch in onActivityResult that forwards the editor's
				// result.
				jumpToActivityForResult(intent, 8);

			}
		});

		allLayout = (LinearLayout) findViewById(R.id.rl_all);
		scrollView = (ScrollView)findViewById(R.id.sc);
		titleView = (TextView) findViewById(R.id.tv_title);
		creatorInfoView = (TextView) findViewById(R.id.tv_name_and_time_and_read);

		contentEditor = (RichEditor) findViewById(R.id.richContent);

		fileLayout =(LinearLayout) findViewById(R.id.ll_have_file);
		fileRecycler = (RecyclerView) findViewById(R.id.recycle);
		// A vertical, non-reversed list for the attachments.
		fileRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));

		expandButton = (TextView) findViewById(R.id.tv_handler);
		sendRangeView = (ExpandableTextView) findViewById(R.id.tv_range);

		replyLayout = (LinearLayout) findViewById(R.id.ll_have_reply);
		replyCountView = (TextView) findViewById(R.id.replyCount);
		replyListView = (ScrollListView) findViewById(R.id.lv);

		replyInputLayout = (LinearLayout) findViewById(R.id.ll_reply);

		replyEditText = (AppCompatEditText) findViewById(R.id.et_reply);
		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until noticeId is set. Content is trimmed, so input made only of
				// whitespace shows the "please enter" toast instead of being sent.
				if (!TextUtils.isEmpty(noticeId)) {
					String content = replyEditText.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.show("请输入回复内容");
					} else {
						sendReply(content);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 89, a reply is added using the name, time and content from the returned
		// data, with the position, tenant and avatar taken from the logged-in user.
		if (resultCode == RESULT_OK &&requestCode == 89) {
			if (data != null) {
				String userName = data.getStringExtra("name");
				String time = data.getStringExtra("time");
				String content = data.getStringExtra("content");

				replies.add(
						new NoticeReply(
								App.getInstance().getLoginInfo().Id,
								userName,
								content,
								time,
								App.getInstance().getLoginInfo().UserPosition,
								App.getInstance().getLoginInfo().TenantName,
								App.getInstance().getLoginInfo().HeadIco
						)
				);
				replyCountView.setText("回复　" + replies.size());
				replyLayout.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
				scrollView.setBackgroundColor(replies.isEmpty() ? Color.parseColor("#ffffff") : Color.parseColor("#fafafa"));
				if (replyAdapter != null) {
					replyAdapter.notifyDataSetChanged();
				}
			}
		}else if (RESULT_OK==resultCode&&8==requestCode){
			data.putExtra("position", listPosition);
			setResult(RESULT_OK, data);
			destroyCurrentActivity();
		}
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("replyCount", replies.size());
		intent.putExtra("update",9);
		intent.putExtra("position", listPosition);
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and clears any system notification keyed by this notice's id.
		NotificationHelper.cancelByKey(noticeId);
	}

	interface OnItemClickListener {
		void onItemClick(View view, CloudFile cloudFile);
	}

	/**
	 * Adapter over the shared cloudFiles list. Clicks reach the listener through the CloudFile
	 * stored in each item view's tag.
	 */
	private class FileAdapter extends RecyclerView.Adapter<FileViewHolder> {
		private final List<CloudFile> files;
		private OnItemClickListener listener;

		public FileAdapter(List<CloudFile> files) {
			this.files = files;
		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(FileViewHolder holder, int position) {
			bindItemView(holder, position);
		}

		@Override
		public int getItemCount() {
			return files.size();
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		public void bindItemView(FileViewHolder holder, int position) {
			CloudFile cloudFile = files.get(position);
			// The tag is refreshed on every bind, so a recycled view reports the file it currently
			// shows when clicked.
			holder.itemView.setTag(cloudFile);
			// Name and extension are joined with no separator, and the same joined string is used
			// to choose the icon.
			holder.nameView.setText(cloudFile.name + cloudFile.extension);
			// The size is multiplied by 1024 before formatting, so it is treated as kilobytes.
			// Example: 2048 becomes 2,097,152 bytes.
			holder.sizeView.setText(FileUtil.formatFileSize(cloudFile.size * 1024L));
			int resId = FileIcons.getIcon(cloudFile.name + cloudFile.extension);
			holder.picView.setBackgroundResource(resId);
			// The delete icon in the shared item layout is always hidden on this screen.
			holder.deleteView.setVisibility(View.GONE);
		}

		public FileViewHolder createItemView(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(NoticeDetailActivity.this).inflate(R.layout.notice_item_activity_notice_detail_or_create, parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored until setOnItemClickListener has been called.
					if (FileAdapter.this.listener != null) {
						FileAdapter.this.listener.onItemClick(v, (CloudFile)v.getTag());
					}
				}
			});
			FileViewHolder holder = new FileViewHolder(view);
			return holder;
		}
	}

	/**
	 * Looks up the four item views once, when the holder is created, so binding does not repeat
	 * findViewById.
	 */
	private class FileViewHolder extends RecyclerView.ViewHolder {
		private final ImageView picView;
		private final TextView nameView;
		private final TextView sizeView;
		private final ImageView deleteView;

		public FileViewHolder(View itemView) {
			super(itemView);
			picView = (ImageView)itemView.findViewById(R.id.iv_file_pic);
			nameView = (TextView)itemView.findViewById(R.id.tv_file_name);
			sizeView = (TextView)itemView.findViewById(R.id.tv_file_size);
			deleteView = (ImageView)itemView.findViewById(R.id.iv_delete);
		}
	}
}
