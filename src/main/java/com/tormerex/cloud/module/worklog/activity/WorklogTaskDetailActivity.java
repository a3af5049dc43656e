/*
 * Shows one worklog task as a header of details above its discussion list, lets the user post
 * text, sticker, image, voice and cloud-file messages, and gives the task's duty user buttons to
 * update progress, accept or refuse, reward, award medals and edit. onCreate registers a result
 * intent, builds the views, and resolves the task from a full "task" extra, a "taskId" extra or a
 * red-dot item id; loadTaskDetail then fetches the full task and the first page of messages.
 * refreshTaskView turns the task's Level, Status and the login user into the header text and into
 * which menu buttons are visible. Each server call that changes the task writes new fields into
 * the task and the result intent, then calls refreshTaskView again. The messages list is shared by
 * paging (older pages go in front), local echoes of sent messages and pushed messages (both added
 * at the end). AudioPlayListener walks the bound row holders to animate voice rows and chains
 * playback on to the next voice message from another user.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.FileListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.PageInfo;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.Sticker;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskMessage;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.wallet.activity.AddRewardOrPunishActivity;
import com.tormerex.cloud.module.worklog.dialog.SubtaskEditDialog;
import com.tormerex.cloud.module.worklog.dialog.SubtaskListDialog;
import com.tormerex.cloud.module.worklog.dialog.SubtaskRefuseDialog;
import com.tormerex.cloud.module.worklog.task.WorklogFileTask;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.PageResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.CircleProgressView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.InputPanel;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.GifView;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.emoji.StickerItem;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works as its own text watcher to catch a typed "@", as the click listener for every header and
 * menu button (onClick tells them apart by view identity), and as the input panel's listener that
 * receives the send callbacks.
 */
public class WorklogTaskDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, InputPanel.InputListener{
	/**
	 * Bottom menu and action buttons; which of them are visible is decided in refreshTaskView from
	 * the task level, the status and whether the login user is the duty user.
	 */
	private TextView commentView, honorView, rewardView, editView, moreView, updateProgressView, refuseView, agreeView;
	
	// 子任务视图
	private TextView contentView, progressTextView, weightView, stateView, timeView, doneTimeView;//右边状态色块.
	private CircleProgressView progressView;
	private View checkView;
	private TextView checkerNameView, checkStatusView;//验收人,验收状态
	private GridView fileGridView;

    /**
     * Request codes for the pickers started from this screen; each value selects one branch in
     * onActivityResult, so they must all differ, including TAKE_PHOTO and FILE_CODE below.
     */
    private static final int SELECT_ALBUM_IMAGE = 100;//相册选图
    private static final int SELECT_AT_USER = 102;//群聊@人
    private static final int SELECT_REWARD_USER = 103;//选择奖罚人
    private static final int SELECT_CORE_USER = 104;//获奖人
    private static final int EDIT_TASK = 105;//编辑任务

    private static final int TAKE_PHOTO = 101;//拍照
	private static final int FILE_CODE = 300;
    /**
     * Index of the last item picked in the media picker: 0 camera, 1 album, 2 cloud file; it stays
     * -1 until the first pick.
     */
    private int chosenIndex = -1;

	// 列表视图
	private EmptyView emptyView;
	private InputPanel inputPanel;
	private View detailLayout;
	private View rightLayout, menuLayout;//右下角拒绝,验收 //底部负责人菜单
	
	private View dutyLine, dutyLayout;
	private TextView dutyTextView;
	private View copyLine, copyLayout;
	private TextView copyTextView;
	private View subLine, subLayout;
	private TextView subTextView;
	/**
	 * The task may at first be a shell that holds only an Id (from a taskId or a red dot) until
	 * GetTaskDetail replaces it with the full object; the send callbacks null-check it.
	 */
	private WorklogTask task;
	
	/**
	 * Page number for the next GetTaskLogs request; reloadMessages resets it to 1 and each
	 * successful page adds one.
	 */
	private int pageIndex = 1;
	/**
	 * Holds every row holder that has been bound; the holders have no equals of their own, so each
	 * row view's holder is stored once, and the audio listener sweeps this set to update voice
	 * rows.
	 */
	private Set<MessageViewHolder> viewHolders = new HashSet<MessageViewHolder>();
	/**
	 * Messages kept with the oldest first, because each loaded page is reversed and put in front;
	 * element 0 supplies the preTime anchor for the next page.
	 */
	private List<WorklogTaskMessage> messages = new ArrayList<WorklogTaskMessage>();
	private ListView listView;
	private BaseListAdapter messageAdapter;
	/**
	 * Same pattern as the server times parsed elsewhere in this class; it stamps CreateTime on
	 * locally echoed messages.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SubtaskEditDialog editDialog;
	private SubtaskListDialog subTaskDialog;

	private SubtaskRefuseDialog refuseDialog;
	private AudioPlayListener audioListener = new AudioPlayListener();
	/**
	 * True when the last page held a full 10 rows; it controls the "more" link shown on the first
	 * row.
	 */
	private boolean hasMoreMessages;
	/**
	 * Path of the most recently picked or photographed image; the send methods clear it after
	 * handing it off.
	 */
	private String imagePath;
	/**
	 * Registered once with RESULT_OK in onCreate; later calls add "progress" and "status" extras
	 * to this same instance, so the caller receives the latest values however the screen is
	 * closed.
	 */
	private Intent resultIntent;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count > 0 skips deletions; the check looks at the text up to the end of the inserted
		// chunk. Example: typing "@" after "hi" gives start 2 and count 1, so subSequence(0, 3) is
		// "hi@" and the member picker opens; pasting "a@b" ends in "b" and does not.
		if (count > 0 && s.subSequence(0, start + count).toString().endsWith("@")) {
			if(task == null){
				ToastUtil.showToast("获取指令信息失败 无法@人");
				return ;
			}

			// The chosen member comes back under SELECT_AT_USER, where onActivityResult inserts
			// the mention into the input panel.
			Intent intent = new Intent(mContext, WorklogTaskMemberActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("hideMe", true);
			intent.putExtra("chooseMode", 1);
			intent.putExtra("task", task);
			jumpToActivityForResult(intent, getCustomTheme(), SELECT_AT_USER);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Must run before refreshTaskView, which touches every field assigned here; onCreate calls it
	 * before it resolves the task.
	 */
	private void initViews() {
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		detailLayout = findViewById(R.id.detailLayout);
        menuLayout = findViewById(R.id.menuLayout);
        
		inputPanel = (InputPanel) findViewById(R.id.inputPanel);
		// The message list layout is inflated into the input panel's view stub, which is why
		// listView is looked up through inputPanel further down.
		inputPanel.inflateViewStub(R.layout.worklog_activity_task_message_layout);
		inputPanel.setHint("汇报进展、提问、讨论...");
		inputPanel.setInputListener(this);
        inputPanel.addTextWatcher(this);
		// 恢复输入草稿
		inputPanel.setInput(InputCache.getInput(5000));
		inputPanel.setMaxLength(200);
		// The reserved button on the input bar switches back to the duty menu: its click hides the
		// input bar and shows menuLayout.
		inputPanel.getReservedView().setImageResource(R.drawable.worklog_ic_task_tool_switch);
		inputPanel.getReservedView().setOnClickListener(this);
		
		rightLayout = findViewById(R.id.rightLayout);
		refuseView = (TextView) findViewById(R.id.refuseView);//提交右下角,拒绝
		agreeView = (TextView) findViewById(R.id.agreeView);//提交右下角,验收
		agreeView.setSelected(true);

		commentView = (TextView) findViewById(R.id.commentView);
		rewardView = (TextView) findViewById(R.id.jiangfaView);
		honorView = (TextView) findViewById(R.id.xunzhangView);
		updateProgressView = (TextView) findViewById(R.id.updateProgressView);//更新进度
		moreView = (TextView) findViewById(R.id.moreView);
		editView = (TextView) findViewById(R.id.editView);

		refuseView.setOnClickListener(this);
		agreeView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		rewardView.setOnClickListener(this);
		honorView.setOnClickListener(this);
		updateProgressView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		editView.setOnClickListener(this);

		// Inflated with no parent and then added as a list header; addHeaderView is called before
		// setAdapter, which older ListView versions require.
		View headView = LayoutInflater.from(mContext).inflate(R.layout.worklog_view_task_detail_layout, null);
		contentView = (TextView) headView.findViewById(R.id.contentView);
		progressTextView = (TextView) headView.findViewById(R.id.progressTextView);
		progressView = (CircleProgressView) headView.findViewById(R.id.progressView);
		weightView = (TextView) headView.findViewById(R.id.weightView);
		stateView = (TextView) headView.findViewById(R.id.stateView);
		timeView = (TextView) headView.findViewById(R.id.timeView);
		doneTimeView = (TextView) headView.findViewById(R.id.doneTimeView);
		checkView = headView.findViewById(R.id.checkView);
		checkerNameView = (TextView) headView.findViewById(R.id.checkorNameView);
		checkStatusView = (TextView) headView.findViewById(R.id.checkStatuView);
		fileGridView = (GridView) headView.findViewById(R.id.fileListView);
		dutyLine = headView.findViewById(R.id.dutyLine);
		dutyLayout = headView.findViewById(R.id.dutyLayout);
		dutyLayout.setOnClickListener(this);
		dutyTextView = (TextView) headView.findViewById(R.id.dutyTextView);
		copyLine = headView.findViewById(R.id.copyLine);
		copyLayout = headView.findViewById(R.id.copyLayout);
		copyLayout.setOnClickListener(this);
		copyTextView = (TextView) headView.findViewById(R.id.copyTextView);
		subLine = headView.findViewById(R.id.subLine);
		subLayout = headView.findViewById(R.id.subLayout);
		subLayout.setOnClickListener(this);
		subTextView = (TextView) headView.findViewById(R.id.subTextView);

		listView = (ListView) inputPanel.findViewById(R.id.listView);
		
		// The adapter shares the messages list, so each change to that list here is followed by
		// notifyDataSetChanged; each row is filled by bindMessageView.
		messageAdapter = new BaseListAdapter(mContext, messages, R.layout.worklog_item_task_message_layout) {
			@Override
			public void bindData(ViewHolder holder, Object obj, int position) {
				WorklogTaskMessage message = (WorklogTaskMessage) obj;
				bindMessageView(holder, message, position);
			}
		};
		listView.addHeaderView(headView);
		listView.setAdapter(messageAdapter);
	}

	/**
	 * Sends a one-element Reports array holding the task id and the new progress. On success, 100
	 * marks the task status 1; any other value gives status 0, or 5 when EndTime is already before
	 * server time. Example: progress 60 on a task that ended yesterday gives status 5. The task
	 * and the result intent both get the values before the view is refreshed.
	 */
	private void updateProgress(final int progress){
        RequestParams params = new RequestParams(App.sessionParams);
        JSONArray reports = new JSONArray();
        JSONObject report = new JSONObject();
        try {
			report.put("id", task.Id);
			report.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        reports.put(report);
        // The array goes to the server as a JSON string under "Reports", not as separate
        // parameters.
        params.put("Reports", reports.toString());

        // The progress dialog opens in handStart and closes in handFinish, so it closes whether or
        // not the call succeeds.
        HttpUtil.request(this, "mDailyReport/UpdateProgressForTask", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                resultIntent.putExtra("progress", progress);
                if (progress == 100) {
                    resultIntent.putExtra("status", 1);
					task.Status = 1;
                } else {
                    long time = TimeManager.getInstance().getServerTime();
                    int status = 0;
                    long endTime = DateUtil.parseToMillis(task.EndTime, "yyyy-MM-dd HH:mm:ss");
                    if (endTime < time) {
                        status = 5;
                    }
                    resultIntent.putExtra("status", status);
                    task.Status = status;
                }
                task.Progress = progress;
                // true so the status tag and the check badge are redrawn for the new status.
                refreshTaskView(true);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }
	
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Runs after a voice message finishes, to auto-play the following one. It finds current
	 * through indexOf, which uses the message's equals, and looks at the next message only: empty
	 * content ends the chain, a message not ending in ".aac" also ends it, your own voice message
	 * is skipped by recursing, and another user's voice is played. Example: after A (another
	 * user's voice), B (your voice) is skipped and C (another user's voice) plays.
	 */
	private void playNextVoice(final WorklogTaskMessage current) {
		post(new Runnable() {
			@Override
			public void run() {
				int index = messages.indexOf(current);
				// The pre-increment moves to the following position only once the current message
				// has been found.
				if (index >= 0 && messages.size() > ++index) {
					WorklogTaskMessage message = messages.get(index);
					if (TextUtils.isEmpty(message.Content)) {
						return ;
					}
					if (message.Content.endsWith(".aac")) {
						if (message.SendBySelf) {
							playNextVoice(message);
						} else {
							audioListener.setPendingAudio(message);
							AudioPlayer.play(message.Content, audioListener);
						}
					}
				}
			}
		});
	}
	
	/**打开图片浏览,定位到点击的图片*/
	private void showMessageImages(String imageClick, ImageView imageView) {
		List<String> imageUrls = new ArrayList<String>();
		int index = 0;
		WorklogTaskMessage worklogTaskMessage;
		for (Iterator<WorklogTaskMessage> iterator = messages.iterator(); iterator.hasNext();) {
			worklogTaskMessage = iterator.next();
			if (TextUtils.isEmpty(worklogTaskMessage.Content)) {
				continue;
			}
			if (worklogTaskMessage.Content.endsWith(".aac")) {
				continue;
			}
			
			imageUrls.add(StringHelper.isUrl(worklogTaskMessage.Content) ? worklogTaskMessage.Content : "file://" + worklogTaskMessage.Content);
			// The raw content is compared before any prefix is added; when the same content
			// appears twice, the later position wins.
			if (worklogTaskMessage.Content.equals(imageClick)) {
				index = imageUrls.size() - 1;
			}
		}
		
		Intent intent = new Intent(this, ImageScaleShowActivity.class);
		intent.putExtra("position", index);
		intent.putExtra("imageUrls", (ArrayList<String>) imageUrls);
		intent.putExtra("imageLocation", new ImageLocation(imageView));
		jumpToActivity(intent);
	}
	
	/**发送一个网盘文件消息*/
	private void sendCloudFileMessage(String taskId, CloudFile file) {
		// A null file is ignored without any message to the user.
		if (file == null) {
			return ;
		}
		
		// Type 9 messages carry the CloudFile in Attachment, which bindMessageView reads to draw
		// the file card; the echo is added to the list before the request, so it shows at once.
		WorklogTaskMessage message = new WorklogTaskMessage();
		message.UserName = App.getInstance().getLoginInfo().UserName;
		message.Type = 9;
		message.TaskId = taskId;
		message.CreateTime = dateFormat.format(new Date());
		message.HeadIcon = App.getInstance().getLoginInfo().HeadIco;
		message.CreateUserId = App.getInstance().getLoginInfo().Id;
		message.Attachment = file;
		
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("type", "9");
		params.put("taskId", taskId);
		// Only the file's Id is sent as the message body; the local echo keeps the whole CloudFile
		// object.
		params.put("msg", file.Id);
		LogManager.debug("===" + params.toString());
		// The handlers are empty, so the list is not changed by the response.
		HttpUtil.request(this, "mDailyReport/SendTalkMessageRelase", params, new HttpResultHandler() {
			@Override
			protected void handFinish() {

			}

			@Override
			protected void handStart() {

			}

			@Override
			public void onSuccess(String result) {
			}
		});
	}
	
	/**发送一个图片消息*/
	private void sendImageMessage(String taskId, SelectImage image) {
		// Image and voice sends are checked for network first; when offline, nothing is added to
		// the list and a toast asks the user to check the connection.
		if (SystemUtil.isNetworkAvailable(mContext)) {
			WorklogTaskMessage message = new WorklogTaskMessage();
			message.UserName = App.getInstance().getLoginInfo().UserName;
			message.Type = 1;
			message.TaskId = taskId;
			message.CreateTime = dateFormat.format(new Date());
			message.HeadIcon = App.getInstance().getLoginInfo().HeadIco;
			message.CreateUserId = App.getInstance().getLoginInfo().Id;
            message.Content = image.path;

			messages.add(message);
			messageAdapter.notifyDataSetChanged();
			scrollToBottom();
			
			imagePath = "";
		
			// 交给后台任务发送
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("taskId", taskId);
            params.put("image", JsonUtils.toJson(image));
			BackgroundTaskManager.addTask(new WorklogFileTask("mDailyReport/SendTalkMessageRelase", params));
		} else {
			ToastUtil.showToast("请检查网络连接");
		}
	}

	/**发送一个语音消息*/
	private void sendSoundMessage(String taskId, Sound sound) {
		if (SystemUtil.isNetworkAvailable(mContext)) {
			WorklogTaskMessage message = new WorklogTaskMessage();
			message.UserName = App.getInstance().getLoginInfo().UserName;
			message.Type = 8;
			message.TaskId = taskId;
			message.CreateTime = dateFormat.format(new Date());
			message.HeadIcon = App.getInstance().getLoginInfo().HeadIco;
			message.CreateUserId = App.getInstance().getLoginInfo().Id;
			message.Content = sound.Url;// content存放的是音频路径
			// Original holds the duration in milliseconds, cast from the Sound size; rows show it
			// divided by 1000, so 3500 displays as 3".
			message.Original = (int) sound.Size;// Original存放的是播放时长
			
			messages.add(message);
			messageAdapter.notifyDataSetChanged();
			
			imagePath = "";
		
			// 交给后台任务发送
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "8");
            params.put("taskId", taskId);
            params.put("sound", JsonUtils.toJson(new Sound(sound.Size, sound.Url)));
			BackgroundTaskManager.addTask(new WorklogFileTask("mDailyReport/SendTalkMessageRelase", params));
		} else {
			ToastUtil.showToast("请检查网络连接");
		}
	}
	
	/**新增一个文本消息*/
	private void sendTextMessage(String taskId, String content, List<String> atUserIds) {
		// Null or empty text is dropped. Stickers also arrive here as Sticker JSON with type 0,
		// and bindMessageView tells them apart with isStickerMessage.
		if (TextUtils.isEmpty(content)) {
			return ;
		}
		
		WorklogTaskMessage message = new WorklogTaskMessage();
		message.UserName = App.getInstance().getLoginInfo().UserName;
		message.Content = content;
		message.Type = 0;
		message.TaskId = taskId;
		message.CreateTime = dateFormat.format(new Date());
		message.HeadIcon = App.getInstance().getLoginInfo().HeadIco;
		message.CreateUserId = App.getInstance().getLoginInfo().Id;
		
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("type", "0");
		params.put("taskId", taskId);
		params.put("msg", content);
		// atUsers is sent only when mentions were given; sendText and sendSticker pass null.
		if (atUserIds != null) {//@的人
			params.put("atUsers", JsonUtils.toJson(atUserIds));
		}
		LogManager.debug("===" + params.toString());
		HttpUtil.request(this, "mDailyReport/SendTalkMessageRelase", params, new HttpResultHandler() {
			@Override
			protected void handFinish() {
			}
			
			@Override
			protected void handStart() {
				
			}
			
			@Override
			public void onSuccess(String result) {
			}
		});
	}

    /**
     * Pass updateStatus false to skip the status tag and check badge, as onCreate does for a task
     * passed in before the detail has loaded; the other callers pass true. The method does nothing
     * while task is null.
     */
    private void refreshTaskView(boolean updateStatus) {//刷新任务Ui
        if (task != null) {
			//设置任务内容
			contentView.setText(task.Content);
			//设置进度条颜色
			int progressColor = getResources().getColor(task.getProgressColorRes());
			// The ring's track uses the same RGB as the progress colour at alpha 60 out of 255, so
			// it reads as a faint version of it.
			progressView.setColors(progressColor, Color.argb(60, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)));
			// 2.5 dp turned into pixels; at density 3.0 the stroke is 7.5 px.
			progressView.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
			// The ring takes an int, so fractional progress is truncated there, while the label
			// shows the formatted double.
			progressView.setProgress((int) task.Progress);
			progressTextView.setText(NumberUtils.formatDouble(task.Progress) + "%");
			weightView.setText(NumberUtils.formatDouble(task.Rate) + "%");//占比

			//任务时间
			StringBuilder builder = new StringBuilder();
			builder.append("任务时间：");
			builder.append(DateUtil.convertDateFormat(task.BeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
			builder.append("~");
			builder.append(DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
			// The length of the plain time range, kept so that any due or overdue note appended
			// after it can be coloured red from this offset to the end.
			int count = builder.length();
			if (!task.isPass()) {//任务未通过审核
				long time = TimeManager.getInstance().getServerTime();
				long endTime = DateUtil.parseToMillis(task.EndTime, "yyyy-MM-dd HH:mm:ss");
				if (endTime > time) {//任务还没过期
					// Days left are whole days of the remaining milliseconds plus one. Example: 30
					// hours left is 108,000,000 / 86,400,000 = 1, plus 1 gives 2, so "2 days left"
					// is appended; 10 days left gives 11, over 7, so nothing is appended.
					int ms = (int) ((endTime - time) / (1000 * 60 * 60 * 24)) + 1;
					if (ms <= 7) {
						builder.append("(还有");
						builder.append(ms);
						builder.append("天到期）");
					}
				} else if (endTime < time) {//任务已过期
					int ms = (int) ((time - endTime) / (1000 * 60 * 60 * 24)) + 1;
					builder.append("(已延期");
					builder.append(ms);
					builder.append("天）");
				}
			}
			//设置时间
			if (count != builder.length()) {//有补充字符
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), count, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				timeView.setText(spannableStringBuilder);
			} else {
				timeView.setText(builder);
			}

			//设置附件。。。
			if (task.Attachments != null && task.Attachments.size() > 0) {
				fileGridView.setVisibility(View.VISIBLE);
				FileListAdapter adapter = (FileListAdapter) fileGridView.getAdapter();
				if(adapter == null) {
					adapter = new FileListAdapter(mContext, task.Attachments, false);
					fileGridView.setAdapter(adapter);
					fileGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

						@Override
						public void onItemClick(GridView parent, View view, int position) {
							if (parent.getAdapter().getCount() >= position) {
								CloudFile item = (CloudFile) parent.getAdapter().getItem(position);
                                Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
                                // Opens the shared file viewer through an action intent, tagged
                                // with the WORKLOG file type.
                                intent.putExtra("cloudFile", (Parcelable) item);
                                intent.putExtra("cloudFileType", CloudFileType.WORKLOG);
                                jumpToActivity(intent, getCustomTheme());
							}
						}

					});
				} else {
					adapter.refreshData(task.Attachments);
				}
			} else {
				fileGridView.setVisibility(View.GONE);
			}

			//设置负责人。。。
			if (task.DutyList != null && task.DutyList.size() > 0) {
				dutyLine .setVisibility(View.VISIBLE);
				dutyLayout. setVisibility(View.VISIBLE);
				dutyTextView.setText(WorklogTaskUser.getUsersName(task.DutyList));//获取负责人名字
			} else {
				dutyLine .setVisibility(View.GONE);
				dutyLayout. setVisibility(View.GONE);
			}
			// The copy row, the sub-task row and the done time start hidden on each refresh and
			// are reopened below only for a Level 0 task (copy, sub) or a passed task of another
			// level (done time).
			copyLine.setVisibility(View.GONE);
			copyLayout. setVisibility(View.GONE);
			subLine.setVisibility(View.GONE);
			subLayout. setVisibility(View.GONE);
			doneTimeView.setVisibility(View.GONE);

			// For Level 0 the duty check goes through task.isDuty with the login id; for other
			// levels the login id must equal PrimaryTaskUser.
			boolean isDutyUser = task.Level == 0 ? task.isDuty(App.getInstance().getLoginInfo().Id): TextUtils.equals(task.PrimaryTaskUser, App.getInstance().getLoginInfo().Id);// 登录用户是否是负责人
			// A duty user starts with the menu shown and the input bar hidden, and the reserved
			// button lets them switch back; for other users the menu and the reserved button are
			// hidden and the input bar's visibility is left as it is.
			if (isDutyUser) {
				menuLayout.setVisibility(View.VISIBLE);
				inputPanel.setInputBarVisible(false);
				inputPanel.getReservedView().setVisibility(View.VISIBLE);
			} else {
				menuLayout.setVisibility(View.GONE);
				
				inputPanel.getReservedView().setVisibility(View.GONE);
			}
			// Sets the same menu visibility as the branch above.
			menuLayout.setVisibility(isDutyUser ? View.VISIBLE : View.GONE);
			
			if (task.Level == 0) {
				// Level 0 tasks list copy users and show the count of sub-tasks; the sub-task row
				// opens SubtaskListDialog.
				if(task.CopyList != null && task.CopyList.size() > 0){//抄送人
					copyLine.setVisibility(View.VISIBLE);
					copyLayout. setVisibility(View.VISIBLE);
					copyTextView.setText(WorklogTaskUser.getUsersName(task.CopyList));
				}
				if(task.Sub != null && task.Sub.size() > 0){
					subLine.setVisibility(View.VISIBLE);
					subLayout. setVisibility(View.VISIBLE);
					subTextView.setText(task.Sub.size() + "");
				}
				
				// At Level 0 a duty user may edit only while the task is not passed, and never
				// gets the progress or accept/refuse buttons.
				if (isDutyUser) {//负责人可以编辑,奖罚,评论
					rightLayout.setVisibility(View.GONE);
					moreView.setVisibility(View.GONE);
					rewardView.setVisibility(View.VISIBLE);
					honorView.setVisibility(View.VISIBLE);
					
					editView.setVisibility(task.isPass() ? View.GONE : View.VISIBLE);
					commentView.setVisibility(View.VISIBLE);
				}
				updateProgressView.setVisibility(View.GONE);
			} else {
				// For tasks other than Level 0 the actual completion date is shown once the task
				// is passed.
				if (task.isPass()) {//审核通过
					doneTimeView.setVisibility(View.VISIBLE);
					doneTimeView.setText("任务实际完成时间：" + DateUtil.convertDateFormat(task.DoneTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
				}
				
				if (isDutyUser) {//不编辑,可以奖罚,评论
					// Statuses 0, 5 and 2 allow a progress update; 5 comes from updateProgress
					// when overdue and 2 from a refusal in updateTaskStatus. Status 1, set when
					// progress reaches 100, shows the accept/refuse pair in rightLayout. Users who
					// are not duty users keep these buttons as the layout left them, since the
					// whole menu is hidden for them.
					if (task.Status == 0 || task.Status == 5 || task.Status == 2) {//可更新进度
						rightLayout.setVisibility(View.GONE);
						moreView.setVisibility(View.GONE);
						rewardView.setVisibility(View.VISIBLE);
						honorView.setVisibility(View.VISIBLE);
						updateProgressView.setVisibility(View.VISIBLE);
					} else if (task.Status == 1) {//待验收
						rightLayout.setVisibility(View.VISIBLE);
						moreView.setVisibility(View.GONE);
						rewardView.setVisibility(View.VISIBLE);
						honorView.setVisibility(View.VISIBLE);
						updateProgressView.setVisibility(View.GONE);
					} else {
						rightLayout.setVisibility(View.GONE);
						moreView.setVisibility(View.GONE);
						rewardView.setVisibility(View.VISIBLE);
						honorView.setVisibility(View.VISIBLE);
						updateProgressView.setVisibility(View.GONE);
					}

					editView.setVisibility(View.GONE);
					commentView.setVisibility(View.VISIBLE);
				}
			}
			
			// Statuses 3 and 4 show the check badge instead of the status tag; 3 is what
			// updateTaskStatus sets locally when a task is accepted.
			if (updateStatus) {
				if (task.Status != 3 && task.Status != 4) {// 未验收时显示状态标签
					//控制右边色块
					checkView.setVisibility(View.GONE);
					String statusTag = task.getStatusTag();
					// INVISIBLE rather than GONE for a null tag, so the header keeps its space.
					stateView.setVisibility(statusTag == null ? View.INVISIBLE : View.VISIBLE);
					stateView.setText(statusTag);
					
					int statusTagColor = mContext.getResources().getColor(task.getStatusTagColor());
					stateView.setTextColor(statusTagColor);
					// The tag background is the tag colour at alpha 25 of 255.
					stateView.setBackgroundColor(Color.argb(25, Color.red(statusTagColor),Color.green(statusTagColor),Color.blue(statusTagColor)));
				} else {
					int color = getResources().getColor(R.color.defaultGreen);
					checkView.setBackgroundResource(R.drawable.inspection_ic_hege);
					checkStatusView.setTextColor(color);
					checkerNameView.setTextColor(color);
					checkView.setVisibility(View.VISIBLE);
					// Level 0 shows "已完成" with the pass date; other levels show the checker's name
					// and "合格" with the date, both filled in locally by updateTaskStatus after an
					// accept.
					if (task.Level == 0) {//任务完成
						checkerNameView.setText("已完成");
						checkStatusView.setText(DateUtil.convertDateFormat(task.PassTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
					} else {//验收
						checkerNameView.setText(task.PrimaryTaskUserName);
						checkStatusView.setText("合格 " + DateUtil.convertDateFormat(task.PassTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
					}
					stateView.setVisibility(View.INVISIBLE);
				}
			}

            // 根据任务Id清空本条任务的红点数据
            RedDotDBHelper.getInstance().readItem("P100170000", task.Id);
        }
	}

	//子任务验收,任务审核
	private void updateTaskStatus(final boolean isPass, final String reason, final int progress) {
        // An accept sends status 3; a refusal sends status 4 with the progress and reason. On
        // success the task turns locally into 3 or 2, takes the given progress, and records the
        // login user and the current server time as checker and PassTime. Example: refusing at
        // progress 80 leaves the task at status 2 with progress 80, so the duty user sees the
        // update-progress button again.
        RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", task.Id);
		params.putInt("status", isPass ? 3 : 4);
		if (!isPass) {
			params.putInt("progress", progress);
			params.put("reason", reason);
		}
		HttpUtil.request(this, "mDailyReport/SetTaskStatus", params, new HttpResultHandler() {
			
			@Override
			protected void handStart() {
                showMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				resultIntent.putExtra("status", isPass ? 3 : 2);
                task.Progress = progress;
                task.Status = isPass ? 3 : 2;
                task.PrimaryTaskUserName = App.getInstance().getLoginInfo().UserName;
                task.PassTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
				refreshTaskView(true);
			}

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
	}

	/**加载详情以及消息第一页*/
	private void loadTaskDetail() {
        RequestParams params = new RequestParams(App.sessionParams);
        // Request parameters are built from the shell's Id alone, so the detail call works before
        // the full task is known.
        putData("taskId", task.Id);
        params.put("id", task.Id);
        HttpUtil.request(this, "mDailyReport/GetTaskDetail", params, new ObjectResponseHandler<WorklogTask>(WorklogTask.class, false, false) {
            @Override
            public void onSuccess(WorklogTask result) {
                // The whole task object is replaced by the server copy, dropping the shell or the
                // task passed in.
                task = result;
                detailLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
				refreshTaskView(true);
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
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors show a retry button that hides the empty view and calls
                // loadTaskDetail again, which also reloads the messages; server errors show the
                // server's message; anything else shows the generic server error.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadTaskDetail();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
                detailLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
		
		// 加载沟通记录第一页
		reloadMessages(false, false);
	}
	
	/**
	 * Caches the subviews of a row and is stored in the adapter holder's "holder" extra. The
	 * in/out fields are re-pointed on every bind to match the sender, and audioMessage is non-null
	 * only while the row shows a voice message, which is how the audio listener finds voice rows.
	 */
	private class MessageViewHolder {
		UserHeadView headView;
		TextView nameView, createTimeView;
		TextView textView, titleView, detailView;
		View outLayout, inLayout;
		View outContentLayout, inContentLayout;
		TextView hintView;
		View audioLayout;
		ImageView audioAnimView;
		TextView audioDurationView;
		ProgressBar loadingView;
		TextView moreView;
		WorklogTaskMessage audioMessage;
		ImageView imageView;
		ImageView medalView;
		ImageView stickerView;
		GifView gifView;
		View cloudFileLayout;
		ImageView cloudFileIconView, cloudFileImageView;
		TextView cloudFileNameView, cloudFileSizeView;
	}
	
	private void scrollToBottom() {
		// Delayed by 200 ms on the list's queue so that it runs after the rows just added by
		// notifyDataSetChanged.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(Integer.MAX_VALUE); // ListView滚到底部
			}
		}, 200);
	}
	
	public void reloadMessages(boolean isShowDialog, boolean handFinish) {
		// Resets to the first page before loading; the list itself is cleared only when that page
		// arrives.
		pageIndex = 1;
		loadMessages(isShowDialog, handFinish);
	}
	
	/**
	 * Requests 10 rows of the current page, anchored by preTime: the CreateTime of the oldest
	 * loaded message, or the current best time when the list is empty. On a reload with messages
	 * still present, preTime still comes from the current oldest message, because the list is
	 * cleared only in the success callback.
	 */
	public void loadMessages(final boolean isShowDialog, boolean handFinish) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", task.Id);
        params.put("page", "" + pageIndex);
        params.put("rows", "10");
        params.put("preTime", messages.size() > 0 ? messages.get(0).CreateTime : DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss"));
        HttpUtil.request(mContext, "mDailyReport/GetTaskLogs", params, new PageResponseHandler<WorklogTaskMessage>(WorklogTaskMessage.class, handFinish) {

            @Override
            protected void handStart() {
                if (isShowDialog) {
                    showMyDialog();
                }
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onPageSuccess(PageInfo pageInfo, List<WorklogTaskMessage> beans) {
                if (pageIndex == 1) {
                    messages.clear();
                }
                // A full page of 10 means there may be more, which shows the "more" link on the
                // first row.
                hasMoreMessages = beans.size() >= 10;
                // Drops messages already in the list, matched by equals, such as local echoes or
                // pushed messages.
                beans.removeAll(messages);
                int size = beans.size();
                if (size > 0) {// 将本页消息顺序反转后插到前面
                    // Reverses the page in place by moving each element to the front. Example: [a,
                    // b, c] gives [b, a, c] at i = 1, then [c, b, a] at i = 2; the reversed page
                    // is then put before the messages already loaded.
                    for (int i = 1; i < size; i++) {
                        beans.add(0, beans.remove(i));
                    }
                    messages.addAll(0, beans);
                }

                // The page counter advances even when the page was empty or held only duplicates.
                pageIndex++;
                messageAdapter.notifyDataSetChanged();
                // After the increment, pageIndex > 2 means at least the second request; the toast
                // shows only when it added nothing.
                if (pageIndex > 2 && beans.size() == 0) {
                    ToastUtil.showToast("没有更多消息了");
                }
            }
        });
    }
	
	/**
	 * The row holder is created once per row view and reused. audioMessage is reset at once so
	 * that a recycled row that last showed a voice message is no longer treated as a voice row
	 * unless the type 8 branch sets it again.
	 */
	protected void bindMessageView(final ViewHolder holder, final WorklogTaskMessage message, int position) {
		MessageViewHolder viewHolder = (MessageViewHolder) holder.getExtra("holder");
		if (viewHolder == null) {
			viewHolder = new MessageViewHolder();
			holder.putExtra("holder", viewHolder);
		}
		viewHolder.audioMessage = null;	
		viewHolders.add(viewHolder);
		
		viewHolder.moreView = (TextView) holder.findView(R.id.chat_more);
		viewHolder.medalView = (ImageView) holder.findView(R.id.chat_medal);
		viewHolder.createTimeView = (TextView) holder.findView(R.id.chat_createDate);
		viewHolder.outLayout = holder.findView(R.id.chat_out_layout);
		viewHolder.inLayout = holder.findView(R.id.chat_in_layout);
		viewHolder.outContentLayout = holder.findView(R.id.chat_out_content_layout);
		viewHolder.inContentLayout = holder.findView(R.id.chat_in_content_layout);
		viewHolder.hintView = (TextView) holder.findView(R.id.chat_hint);
		
		// SendBySelf is worked out again on every bind by comparing CreateUserId with the login
		// id; playNextVoice reads it to skip the user's own voice messages.
		message.SendBySelf = TextUtils.equals(message.CreateUserId, App.getInstance().getLoginInfo().Id);
		viewHolder.createTimeView.setText(message.CreateTime);
		// The "more" link shows only on the first message row while more pages may exist; its
		// click loads the next page without resetting pageIndex.
		viewHolder.moreView.setVisibility(position == 0 && hasMoreMessages ? View.VISIBLE : View.GONE);
		viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMessages(false, false);
			}
		});
		
		// Types 2, 3 and 4 are drawn as a hint line with no bubble, showing their Content.
		if (message.Type == 2 ||
			message.Type == 3 ||
			message.Type == 4) {
			viewHolder.inLayout.setVisibility(View.GONE);
			viewHolder.outLayout.setVisibility(View.GONE);
			viewHolder.hintView.setVisibility(View.VISIBLE);
			viewHolder.hintView.setText(message.Content);
		} else {
			viewHolder.hintView.setVisibility(View.GONE);
			// Own messages use the "out" views and the login user's avatar; other messages use the
			// "in" views and the author details carried by the message.
			if (message.SendBySelf) {
				viewHolder.textView = (TextView) holder.findView(R.id.chat_out_text);
				viewHolder.nameView = (TextView) holder.findView(R.id.chat_out_name);
				viewHolder.titleView = (TextView) holder.findView(R.id.chat_out_title);
				viewHolder.detailView = (TextView) holder.findView(R.id.chat_out_detail);
				viewHolder.headView = (UserHeadView) holder.findView(R.id.chat_out_icon);
				viewHolder.imageView = (ImageView) holder.findView(R.id.chat_out_image);
				viewHolder.stickerView = (ImageView) holder.findView(R.id.chat_out_sticker);
				viewHolder.gifView = (GifView) holder.findView(R.id.chat_out_gif_sticker);
				viewHolder.audioLayout = holder.findView(R.id.chat_out_audio_layout);
				viewHolder.audioAnimView = (ImageView) holder.findView(R.id.chat_out_audio_animation);
				viewHolder.audioDurationView = (TextView) holder.findView(R.id.chat_out_audio_duration);
				viewHolder.loadingView = (ProgressBar) holder.findView(R.id.chat_out_loadingView);
				viewHolder.cloudFileLayout = holder.findView(R.id.chat_out_cloudFile);
				viewHolder.cloudFileIconView = (ImageView) holder.findView(R.id.chat_out_cloudFile_icon);
				viewHolder.cloudFileImageView = (ImageView) holder.findView(R.id.chat_out_cloudFile_image);
				viewHolder.cloudFileNameView = (TextView) holder.findView(R.id.chat_out_cloudFile_name);
				viewHolder.cloudFileSizeView = (TextView) holder.findView(R.id.chat_out_cloudFile_size);
				viewHolder.inLayout.setVisibility(View.GONE);
				viewHolder.outLayout.setVisibility(View.VISIBLE);
				viewHolder.outContentLayout.setVisibility(View.VISIBLE);
				viewHolder.headView.setUserInfo(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco, App.getInstance().getLoginInfo().UserName);
			} else {
				viewHolder.textView = (TextView) holder.findView(R.id.chat_in_text);
				viewHolder.nameView = (TextView) holder.findView(R.id.chat_in_name);
				viewHolder.titleView = (TextView) holder.findView(R.id.chat_in_title);
				viewHolder.detailView = (TextView) holder.findView(R.id.chat_in_detail);
				viewHolder.headView = (UserHeadView) holder.findView(R.id.chat_in_icon);
				viewHolder.imageView = (ImageView) holder.findView(R.id.chat_in_image);
				viewHolder.stickerView = (ImageView) holder.findView(R.id.chat_in_sticker);
				viewHolder.gifView = (GifView) holder.findView(R.id.chat_in_gif_sticker);
				viewHolder.audioLayout = holder.findView(R.id.chat_in_audio_layout);
				viewHolder.audioAnimView = (ImageView) holder.findView(R.id.chat_in_audio_animation);
				viewHolder.audioDurationView = (TextView) holder.findView(R.id.chat_in_audio_duration);
				viewHolder.loadingView = (ProgressBar) holder.findView(R.id.chat_in_loadingView);
				viewHolder.cloudFileLayout = holder.findView(R.id.chat_in_cloudFile);
				viewHolder.cloudFileIconView = (ImageView) holder.findView(R.id.chat_in_cloudFile_icon);
				viewHolder.cloudFileImageView = (ImageView) holder.findView(R.id.chat_in_cloudFile_image);
				viewHolder.cloudFileNameView = (TextView) holder.findView(R.id.chat_in_cloudFile_name);
				viewHolder.cloudFileSizeView = (TextView) holder.findView(R.id.chat_in_cloudFile_size);
				viewHolder.outLayout.setVisibility(View.GONE);
				viewHolder.inLayout.setVisibility(View.VISIBLE);
				viewHolder.inContentLayout.setVisibility(View.VISIBLE);
				viewHolder.headView.setUserInfo(message.CreateUserId, message.HeadIcon, message.UserName);
			}
			
			viewHolder.nameView.setText(message.UserName);
			// Each content view is hidden first because rows are recycled; exactly one type branch
			// below shows what it needs.
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.medalView.setVisibility(View.GONE);
			viewHolder.audioLayout.setVisibility(View.GONE);
			viewHolder.titleView.setVisibility(View.GONE);
			viewHolder.detailView.setVisibility(View.GONE);
			viewHolder.stickerView.setVisibility(View.GONE);
			viewHolder.gifView.setVisibility(View.GONE);
			viewHolder.cloudFileLayout.setVisibility(View.GONE);
			
			// A sticker is a type 0 message whose content parses as a Sticker. When no matching
			// sticker item is found, the method returns with every content view hidden.
			if (message.Type == 0 && message.isStickerMessage()) {
				Sticker sticker = JsonUtils.toObject(message.Content, Sticker.class);
				StickerItem stickerItem = StickerManager.getInstance().getStickerItem(sticker.catalogId, sticker.chartletId);
				if (stickerItem == null) {
					return ;
				}
				
				// GIF stickers load from the assets path "sticker/<category>/<name>"; others load
				// through Glide without disk cache or animation, with a fallback image on failure.
				if (stickerItem.isGif()) {
					viewHolder.gifView.setVisibility(View.VISIBLE);
					viewHolder.gifView.loadAssets("sticker/" + stickerItem.getCategory() + "/" + stickerItem.getName());
				} else {
					viewHolder.stickerView.setVisibility(View.VISIBLE);
					Glide.with(mContext).load(StickerManager.getInstance().getStickerUri(stickerItem.getCategory(), stickerItem.getName())).apply(new RequestOptions().error(R.drawable.nim_default_img_failed).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()).into(viewHolder.stickerView);
				}
				
				(message.SendBySelf ? viewHolder.outContentLayout : viewHolder.inContentLayout).setVisibility(View.GONE);
			} else if (message.Type == 1) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				if (StringHelper.isUrl(message.Content)) {
					ImageLoader.getInstance().displayImage(message.Content, viewHolder.imageView, BitmapUtils.coverOptions());
				} else {
					ImageLoader.getInstance().displayImage("file://" + message.Content, viewHolder.imageView, BitmapUtils.coverOptions());
				}
				
				// A final copy so the click listener can reach this row's image view.
				final MessageViewHolder finalHolder = viewHolder;
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMessageImages(message.Content, finalHolder.imageView);
					}
				});
			} else if (message.Type == 5) {//员工奖励
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.detailView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText("员工奖励");
				viewHolder.detailView.setText(message.Content);
				viewHolder.titleView.setTextColor(getResources().getColor(R.color.defaultYellow));
			} else if (message.Type == 6) {//员工处罚
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.detailView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText("员工处罚");
				viewHolder.detailView.setText(message.Content);
				viewHolder.titleView.setTextColor(getResources().getColor(R.color.defaultRed));
			} else if (message.Type == 7) {//勋章
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.detailView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText("勋章");
				viewHolder.detailView.setText(message.Content);
				viewHolder.titleView.setTextColor(getResources().getColor(R.color.defaultYellow));
			} else if (message.Type == 8) {
				viewHolder.audioMessage = message;
                viewHolder.audioLayout.setVisibility(View.VISIBLE);
				// Integer division of the milliseconds in Original gives whole seconds: 3500 shows
				// as 3".
				viewHolder.audioDurationView.setText(message.Original / 1000 + "\"");
				AnimationDrawable anim = (AnimationDrawable) viewHolder.audioAnimView.getBackground();
				// The animation runs only on the row whose path is the current player's; the other
				// rows sit still on frame 2.
				if (AudioPlayer.isCurrent(message.Content)) {
					anim.start();
				} else {// 停止动画后，默认显示状态为第一帧，所以把它改为最后一帧。
					anim.stop();
					anim.selectDrawable(2);
				}
				
				// A tap on the playing message stops it; otherwise pending is set before play,
				// because onStart copies pending into playing.
				viewHolder.audioLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogManager.debug("onClick " + message.Content);
						if (AudioPlayer.isCurrent(message.Content)) {
							AudioPlayer.stopIfCurrent(message.Content);
						} else {
							audioListener.setPendingAudio(message);
							AudioPlayer.play(message.Content, audioListener);
						}
					}
				});
				
				// A long press lets the user pick the audio output before playing; returning true
				// stops the tap from also firing.
				viewHolder.audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						audioListener.setPendingAudio(message);
						AudioPlayer.showOutputChoiceAndPlay(mContext, message.Content, audioListener);
						return true;
					}
				});
			} else if (message.Type == 9) {
				// A type 9 message reads the CloudFile from Attachment.
				CloudFile cf = message.Attachment;
				viewHolder.cloudFileLayout.setVisibility(View.VISIBLE);
				viewHolder.cloudFileNameView.setText(cf.name);
				// size is multiplied by 1024 before formatting, so it is treated as kilobytes:
				// 2048 becomes 2,097,152 bytes.
				viewHolder.cloudFileSizeView.setText(FileUtil.formatFileSize(cf.size * 1024L));
				
				// The extension is lowercased before lookup; formats that support image display
				// get a thumbnail, others a small type icon.
				FileFormat format = FileFormat.getFileFormat(cf.extension.toLowerCase());
				if (format != null && format.supportOpenByImage()) {
					// The resize parameters are appended to the source path to request a 200 by
					// 200 fill image.
					ImageLoader.getInstance().displayImage(cf.sourcePath + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100", viewHolder.cloudFileImageView, BitmapUtils.coverFailImageOptions());
					viewHolder.cloudFileIconView.setVisibility(View.GONE);
					viewHolder.cloudFileImageView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.cloudFileIconView.setVisibility(View.VISIBLE);
					viewHolder.cloudFileImageView.setVisibility(View.GONE);
					int iconId = FileIcons.getSmallIcon(cf.extension);
					viewHolder.cloudFileIconView.setImageResource(iconId);
				}
				
				viewHolder.cloudFileLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
                        intent.putExtra("cloudFile", (Parcelable) message.Attachment);
                        intent.putExtra("cloudFileType", CloudFileType.MESSAGE);
                        jumpToActivity(intent, getCustomTheme());
					}

				});
			} else {
				// Any other type is plain text: MoonUtil turns emoji codes into image spans, and
				// LinkMovementMethod makes any link spans clickable.
				viewHolder.textView.setVisibility(View.VISIBLE);
				MoonUtil.identifyFaceExpression(mContext, viewHolder.textView, message.Content, ImageSpan.ALIGN_BOTTOM);
				viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {//界面初始化
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_task_detail_layout);
		getHeadBar().setTitleText("任务详情");
		getHeadBar().applyCustomTheme(getCustomTheme());
		
		// Registered before anything else so that any exit, including a failed lookup, returns
		// RESULT_OK with whatever extras were added.
		resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		
		initViews();
		
		// There are three ways in: a full task is drawn at once without its status section;
		// otherwise a taskId, or else the red dot's item id, builds a shell task. With none of
		// them the screen shows a toast and closes, and the return skips loadTaskDetail.
		task = (WorklogTask) getIntent().getSerializableExtra("task");
		if (task != null) {
            refreshTaskView(false);
		} else {
			String taskId = getIntent().getStringExtra("taskId");
			// 从红点
            RedDot redDot = (RedDot) getIntent().getSerializableExtra("serializable");
			if (TextUtils.isEmpty(taskId)) {
				if (redDot == null || TextUtils.isEmpty(redDot.getItemId())) {
					ToastUtil.showToast("获取重要指令信息失败");
                    destroyCurrentActivity();
                    return;
				} else {
					task = new WorklogTask();
					task.Id = redDot.getItemId();
				}
			} else {
                task = new WorklogTask();
                task.Id = taskId;
			}
		}
		
		// Runs even when a full task came in, so the header is refreshed from the server and the
		// status section is drawn.
		loadTaskDetail();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//返回结果处理
		// Every branch below runs only on RESULT_OK and reads data, so the pickers are expected to
		// return an intent.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_ALBUM_IMAGE) {
                // Both image pickers return the path under "path"; a null path gives a toast and
                // nothing is sent.
                imagePath = data.getStringExtra("path");
				if (imagePath == null) {
					ToastUtil.showToast("获取图片失败");
				} else {
					sendImageMessage(task.Id, new SelectImage(imagePath, SelectImage.Type.PICK));
				}
			} else if (requestCode == TAKE_PHOTO) {
				imagePath = data.getStringExtra("path");
				if (imagePath == null) {
					ToastUtil.showToast("获取图片失败");
				} else {
					sendImageMessage(task.Id, new SelectImage(imagePath, SelectImage.Type.CAMERA));
				}
			} else if (requestCode == SELECT_AT_USER && resultCode == RESULT_OK) {
				boolean all = data.getBooleanExtra("all", false);
				if (all) {
					// "Everyone" inserts the special id "all"; both cases append NimUIKit's
					// at-blank spacing after the display name.
					inputPanel.insertAtMention("all", "全体成员" + NimUIKit.getAtBlank(mContext));
				} else {
					WorklogTaskUser user = (WorklogTaskUser) data.getSerializableExtra("user");
					inputPanel.insertAtMention(user.Id, user.Name + NimUIKit.getAtBlank(mContext));
				}
			} else if (requestCode == SELECT_REWARD_USER && resultCode == RESULT_OK) {
				// The picked members are converted into SUser records and handed to the
				// reward/penalty form with the task id as category.
				List<WorklogTaskUser> users = (List<WorklogTaskUser>) data.getSerializableExtra("users");
				ArrayList<SUser> sUsers = new ArrayList<SUser>();
				for (WorklogTaskUser worklogTaskUser : users) {
					sUsers.add(new SUser(worklogTaskUser.Id, worklogTaskUser.Name, worklogTaskUser.HeadIcon));
				}
				Intent intent = new Intent(mContext, AddRewardOrPunishActivity.class);
				intent.putExtra("from", 1);//任务奖罚
				intent.putExtra("category", task.Id);//任务Id
				intent.putExtra("selectUsers", sUsers);
				jumpToActivity(intent);
			} else if (requestCode == SELECT_CORE_USER && resultCode == RESULT_OK) {
				List<WorklogTaskUser> users = (List<WorklogTaskUser>) data.getSerializableExtra("users");
				ArrayList<SUser> sUsers = new ArrayList<SUser>();
				for (WorklogTaskUser worklogTaskUser : users) {
					sUsers.add(new SUser(worklogTaskUser.Id, worklogTaskUser.Name, worklogTaskUser.HeadIcon));
				}

                // The medal flow is opened through an action intent, with the picked users and
                // this task as source.
                Intent intent = AppIntents.createActionIntent("AddHonorActivity");
                intent.putExtra("selectUsers", sUsers);
                intent.putExtra("source", "日清周结");
                intent.putExtra("sourceId", task.Id);//任务Id
                jumpToActivity(intent);
            } else if (requestCode == EDIT_TASK && resultCode == RESULT_OK) {
				WorklogTask subTask = (WorklogTask) data.getSerializableExtra("task");
				// Only the Sub list is copied from the edited task.
				task.Sub = subTask.Sub;
			} else if (requestCode == FILE_CODE && resultCode == RESULT_OK) {
				ArrayList<CloudFile> items = data.getParcelableArrayListExtra("selectedFiles");
				// A send needs exactly one picked file, as the picker was opened with multiSelect
				// false; the scroll runs either way.
				if (items != null && items.size() == 1) {
					sendCloudFileMessage(task.Id, items.get(0));
				}
				scrollToBottom();
			}
		}
		
		// The superclass gets the result after this handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean sendAudio(File file, long duration) {//发送语音
		if(task == null){
			ToastUtil.showToast("无法获取指令信息 无法发送消息");
			return false;
		}

		// Recordings of 1000 ms or less have their file deleted and the user is asked to record
		// again. Example: 800 ms is discarded and 3500 ms is sent. The method returns false only
		// when there is no task.
		if (duration > 1000) {
			sendSoundMessage(task.Id, new Sound(duration, file.getAbsolutePath()));
			scrollToBottom();
		} else {
			file.delete();
			ToastUtil.showToast("录音时间太短，请重新再录");
		}
		return true;
	}

	@Override
	public void sendSticker(String category, String item) {//发送表情
		if(task == null){
			ToastUtil.showToast("无法获取指令信息 无法发送消息");
			return ;
		}

		// Only the name without its extension is stored; the sticker goes out as Sticker JSON in a
		// type 0 text message.
		Sticker sticker = new Sticker(category, FileUtil.getFileNameNoEx(item));
		sendTextMessage(task.Id, JsonUtils.toJson(sticker), null);
		scrollToBottom();
	}

	@Override
	public boolean sendText(String text) {//发送文本
		if(task == null){
			ToastUtil.showToast("无法获取指令信息 无法发送消息");
			return false;
		}

		sendTextMessage(task.Id, text, null);
		scrollToBottom();
		return true;
	}

	@Override
	public boolean sendTextWithMentions(String text, List<String> mentions) {//发送@文本
		if(task == null){
			ToastUtil.showToast("无法获取指令信息 无法发送消息");
			return false;
		}

		// The mention ids become the atUsers parameter of the send request.
		sendTextMessage(task.Id, text, mentions);
		scrollToBottom();
		return true;
	}

	@Override
	public boolean canStartRecord() {
		// Returns whether the audio permission is already held; when it is granted through the
		// request, the user is told to start recording again, since this attempt already returned
		// false.
		boolean hasPermission = requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限",
				new PermissionHandler() {

					@Override
					protected void onRequestDenied(List<String> permissions, int reqCode) {
						ToastUtil.showToast("没有授予录音权限 无法发送语音消息");
					}

					@Override
					protected void onRequestSuccess(int reqCode) {
						super.onRequestSuccess(reqCode);
						ToastUtil.showToast("已获取录音权限 请重新开始录音");
					}

				});
		return hasPermission;
	}

	@Override
	public void onMoreFunctionClick() {//更多功能
		if(task == null){
			ToastUtil.showToast("无法获取指令信息 无法发送消息");
			return ;
		}

        // Guarded by the task check above, because every picker result sends with task.Id.
        showMediaPicker();
	}

	@Override
	public void onInputShown() {
		scrollToBottom();
	}

	@Override
	public CustomTheme initCustomTheme() {
		// The green theme is used for the header bar here and passed to the screens opened with
		// getCustomTheme.
		return CustomTheme.GREEN;
	}

	@Override
	public void notifySometingChanged(int eventType, Bundle data) {
		super.notifySometingChanged(eventType, data);
		// Event 1 carries a pushed message as JSON under "messageString"; messages for other tasks
		// are ignored.
		if (eventType == 1 && data != null && data.containsKey("messageString")) {
			WorklogTaskMessage message = JsonUtils.toObject(data.getString("messageString"), WorklogTaskMessage.class);
			if (message != null) {
				LogManager.debug("addChatMessage    " + message.TaskId + "------------" + task.Id);
				if (!TextUtils.equals(message.TaskId, task.Id)) {
					return ;
				}
				
				// Duplicates found by equals, such as the sender's own echo, are not added twice.
				if (!messages.contains(message)) {
					messages.add(message);
					messageAdapter.notifyDataSetChanged();
					// The header takes list position 0, so messages.size() is the position of the
					// last message row; with 5 messages the rows are 1 to 5.
					listView.setSelection(messages.size());
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 保存输入草稿
		InputCache.putInput(5000, inputPanel.getInput());
	};
	
	@Override
	protected void onResume() {//清除通知栏
		super.onResume();
		// Clears the notification keyed by this task's id each time the screen returns to the
		// foreground.
		if(task != null)
		NotificationHelper.cancelByKey(task.Id);
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice playback when the screen is no longer visible.
		AudioPlayer.stop();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open emoticon picker; the screen closes only when there was nothing
		// to collapse.
		if (!inputPanel.collapseEmoticonPicker(true)) {
			super.onBackPressed();
		}
	}

    @Override
    public void onClick(View v) {
        // The duty and copy rows open the member list read-only, with type 1 for duty users and
        // type 2 for copy users.
        if (v == dutyLayout) {
            Intent intent = new Intent(mContext, WorklogTaskMemberActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("hideMe", false);
            intent.putExtra("chooseMode", 0);
			intent.putExtra("task", task);
            jumpToActivity(intent, getCustomTheme());
        } else if (v == copyLayout) {
            Intent intent = new Intent(mContext, WorklogTaskMemberActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("hideMe", false);
            intent.putExtra("chooseMode", 0);
			intent.putExtra("task", task);
            jumpToActivity(intent, getCustomTheme());
        } else if (v == subLayout) {
			// Created once, with a height of 70% of the content view measured at the first open;
			// later opens reuse that height and only swap in the current Sub list.
			if(subTaskDialog == null){
				subTaskDialog = new SubtaskListDialog(mContext, (int) (getContentView().getHeight() * 0.7f));
			}
			subTaskDialog.setData(task.Sub);
			subTaskDialog.show();
        } else if (v == updateProgressView) {
            // Created once; a submitted value goes to updateProgress, and setData refreshes the
            // dialog from the current task each time it opens.
            if (editDialog == null) {
				editDialog = new SubtaskEditDialog(mContext);
				editDialog.setSubmitListener(new SubtaskEditDialog.OnSubmitListener() {
					@Override
					public void onSubmit(int progress) {
						updateProgress(progress);
					}
				});
			}
			editDialog.setData(task);
			editDialog.show();
		} else if (v == inputPanel.getReservedView()) {
            // Switches from the input bar back to the duty menu and hides the keyboard;
            // commentView does the reverse.
            inputPanel.setInputBarVisible(false);
			menuLayout.setVisibility(View.VISIBLE);
			hideSoftInput();
		} else if (v == commentView) {// 评论
            inputPanel.setInputBarVisible(true);
            menuLayout.setVisibility(View.GONE);
		} else if (v == moreView) {
			// Reuses the reward and medal branches by calling onClick again with those buttons.
			DialogBuilderFactory.createBuilder(mContext).setItems(new String[] { "奖罚单", "发勋章" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            WorklogTaskDetailActivity.this.onClick(rewardView);
                            break;
                        case 1:
                            WorklogTaskDetailActivity.this.onClick(honorView);
                            break;
                    }
                }
			}).show();
		} else if (v == rewardView) {//奖罚
			Intent intent = new Intent(mContext, WorklogTaskMemberActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hideMe", true);
			intent.putExtra("chooseMode", 2);
			intent.putExtra("task", task);
			// Level 0 tasks also let the user pick people from the sub-tasks.
			if (task.Level == 0) {//一级任务可以选择子任务的人
				intent.putExtra("showSubUser", true);
			}
			// 请选择要奖罚的人
			jumpToActivityForResult(intent, getCustomTheme(), SELECT_REWARD_USER);
		} else if (v == honorView) {//获奖
			Intent intent = new Intent(mContext, WorklogTaskMemberActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hideMe", true);
			intent.putExtra("chooseMode", 2);
			intent.putExtra("task", task);
			if (task.Level == 0) {//一级任务可以选择子任务的人
				intent.putExtra("showSubUser", true);
			}
			// 请选择获奖人
			jumpToActivityForResult(intent, getCustomTheme(), SELECT_CORE_USER);
		} else if (v == refuseView) {//子任务验收不通过,任务审核不通过
			// Created once; a refusal gives a progress value and a reason, which go to
			// updateTaskStatus as a non-pass.
			if (refuseDialog == null) {
				refuseDialog = new SubtaskRefuseDialog(mContext);
				refuseDialog.setRefuseListener(new SubtaskRefuseDialog.RefuseListener() {
					@Override
					public void onRefuse(int progress, String reason) {
						//拒绝
						updateTaskStatus(false, reason, progress);
					}
				});
			}
			refuseDialog.setData(task);
			refuseDialog.show();
		}  else if (v == agreeView) {
			// Accepting asks for confirmation, then passes the task with progress 100.
			DialogBuilderFactory.createBuilder(mContext).setMessage( "是否确定通过审核该任务？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateTaskStatus(true, null, 100);
				}
			}).setNegativeButton("取消", null).show();
		} else if(v == editView) {//编辑任务
			// The edited task returns under EDIT_TASK; this launch does not pass the custom theme.
			Intent intent = new Intent(mContext, WorklogTaskEditActivity.class);
            intent.putExtra("task", task);
            jumpToActivityForResult(intent, EDIT_TASK);
        }
	}
	
	/**
	 * Tracks the message that is playing and the one about to play. Callers set pending before
	 * each play, onStart moves it into playing, and each callback sweeps the bound voice rows,
	 * showing state on the row whose Content equals the player's path and resetting the rest.
	 */
	public class AudioPlayListener implements AudioPlayer.PlayListener {
		private WorklogTaskMessage playing;// 正在播放
		private WorklogTaskMessage pending;// 准备
		
		public void setPendingAudio(WorklogTaskMessage audio) {
			pending = audio;
		}
		
		/**
		 * Puts every voice row back to idle: spinner hidden, animation stopped on frame 2, full
		 * duration shown. Only onComplete passes playNext, which chains from the row matching
		 * path; when no bound row matches, it chains from the message recorded as playing.
		 */
		private void updatePlaybackState(String path, boolean playNext) {
			boolean contentShouldPlayed = false;
			for (Iterator<MessageViewHolder> iterator = viewHolders.iterator(); iterator.hasNext();) {
				MessageViewHolder viewHolder = iterator.next();
				if (viewHolder.audioMessage == null) {
					continue;
				}
				
				viewHolder.loadingView.setVisibility(View.GONE);
				viewHolder.audioAnimView.setVisibility(View.VISIBLE);
				viewHolder.audioDurationView.setText(viewHolder.audioMessage.Original / 1000 + "\"");
				AnimationDrawable anim = (AnimationDrawable) viewHolder.audioAnimView.getBackground();
				anim.stop();
				anim.selectDrawable(2);
				if (playNext && viewHolder.audioMessage.Content.equals(path)) {
					contentShouldPlayed = true;
					
					playNextVoice(viewHolder.audioMessage);
				}
			}
			if (playNext && !contentShouldPlayed) {
				playNextVoice(playing);
			}
		}
		
		@Override
		public void onStart(String path) {
			// Promotes the pending message so that a chain can still continue when the row has
			// been scrolled out of view.
			playing = pending;
			for (Iterator<MessageViewHolder> iterator = viewHolders.iterator(); iterator.hasNext();) {
				MessageViewHolder viewHolder = iterator.next();
				if (viewHolder.audioMessage == null) {
					continue;
				}
				
				AnimationDrawable anim = (AnimationDrawable) viewHolder.audioAnimView.getBackground();
				viewHolder.loadingView.setVisibility(View.GONE);
				viewHolder.audioAnimView.setVisibility(View.VISIBLE);
				if (viewHolder.audioMessage.Content.equals(path)) {
					anim.start();
				} else {
					anim.stop();
					anim.selectDrawable(2);
				}
			}
		}
		
		@Override
		public void onComplete(String path) {
			updatePlaybackState(path, true);
		}
		
		@Override
		public void onPrepare(String path) {
			// Shows the loading spinner instead of the animation on the row being prepared, and
			// clears it on every other voice row.
			for (Iterator<MessageViewHolder> iterator = viewHolders.iterator(); iterator.hasNext();) {
				MessageViewHolder viewHolder = iterator.next();
				if (viewHolder.audioMessage == null) {
					continue;
				}
				
				if (viewHolder.audioMessage.Content.equals(path)) {
					viewHolder.loadingView.setVisibility(View.VISIBLE);
					viewHolder.audioAnimView.setVisibility(View.GONE);
				} else {
					viewHolder.loadingView.setVisibility(View.GONE);
					viewHolder.audioAnimView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void onProgress(String path, long current, long total) {
			for (Iterator<MessageViewHolder> iterator = viewHolders.iterator(); iterator.hasNext();) {
				MessageViewHolder viewHolder = iterator.next();
				if (viewHolder.audioMessage == null) {
					continue;
				}
				
				viewHolder.loadingView.setVisibility(View.GONE);
				viewHolder.audioAnimView.setVisibility(View.VISIBLE);
				if (viewHolder.audioMessage.Content.equals(path)) {
					// The playing row counts up in whole seconds, so 4200 ms shows as 4"; the
					// other rows keep their full duration.
					viewHolder.audioDurationView.setText(current / 1000 + "\"");
				} else {
					viewHolder.audioDurationView.setText(viewHolder.audioMessage.Original / 1000 + "\"");
				}
			}
		}
		
		@Override
		public void onStop(String path) {
			updatePlaybackState(path, false);
		}
		
		@Override
		public void onError(String path) {
			// A playback error shows a toast and resets the rows without chaining to the next
			// voice.
			ToastUtil.showToast("语音播放失败");
			updatePlaybackState(path, false);
		}
	}

    /**
     * 打开底部选择框:拍照、相册、网盘文件
     *
     */
    private void showMediaPicker() {
        // The choice is stored in chosenIndex, and the matching picker returns to onActivityResult
        // under TAKE_PHOTO, SELECT_ALBUM_IMAGE or FILE_CODE.
        DialogBuilderFactory.createBuilder(WorklogTaskDetailActivity.this).setItems(new String[]{"拍照", "相册", "网盘文件"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosenIndex = which;
                if (chosenIndex == 0) {// 拍照
					MediaProvideActivity.startCropImageFromActivity(mContext, TAKE_PHOTO, false, false, false, BitmapUtils.defaultFormat);
                } else if (chosenIndex == 1) {// 相册
					MediaProvideActivity.startImageCrop(mContext, SELECT_ALBUM_IMAGE, false, false, getCustomTheme());
				} else if(chosenIndex == 2) {
					Intent intent = AppIntents.createActionIntent("CloudFileListActivity");
                    intent.putExtra("multiSelect", false);
                    // Single selection, matching the one-file check in onActivityResult.
                    jumpToActivityForResult(intent, FILE_CODE);
				}
            }
        }).show();
	}
	
}
