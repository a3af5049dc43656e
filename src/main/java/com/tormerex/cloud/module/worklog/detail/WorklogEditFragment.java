/*
 * Lets the user fill in and send one day's, week's or month's work log: content, summary and plan
 * text, three image pickers, attached cloud files, reviewers, copy recipients and the progress of
 * tasks fetched from the server. onCreateView runs initViews, which wires the widgets and hands
 * the "workLog" argument to showWorklog. showWorklog fills the form, starts the task fetch, may
 * fetch the last plan and default users, and starts a resignation check on the chosen users.
 * Picker screens report back through onActivityResult and replace the shared lists receiverUsers,
 * copyerUsers and fileList. saveWorklog copies the form back into worklog and stores a draft;
 * submit validates, saves, queues a background task with the payload and closes the activity.
 */
package com.tormerex.cloud.module.worklog.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.worklog.MyWorkLogReceiverAndCopyerBean;
import com.tormerex.cloud.bean.worklog.WorklogDraft;
import com.tormerex.cloud.bean.worklog.WorklogPlan;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.execute.ResignValidateTask;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.worklog.db.WorklogDBHelper;
import com.tormerex.cloud.module.worklog.dialog.SubtaskEditDialog;
import com.tormerex.cloud.module.worklog.task.WorklogTask2;
import com.tormerex.cloud.module.worklog.user.WorklogUsers;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.view.CircleProgressView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorklogEditFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
		SelectPicFragment.OnImageCountChangedListener , GridView.OnItemClickListener{
	/**
	 * Day being edited, in yyyy-MM-dd form (submit and saveWorklog convert it with that pattern);
	 * sent as "date" to GetTasks and as "logDatetime" on submit.
	 */
	private String date;
	/**
	 * Server date in yyyy-MM-dd form, used only when the fragment arguments carry no "dayString".
	 */
	private String today;
	/**
	 * Cap handed to each of the three picture pickers, so each section holds at most 9 images.
	 */
	private int maxPicCount = 9;
	private Paint smallPaint = new Paint();
	/**
	 * Attached cloud files. This list is shared with FileAdapter, whose delete button removes from
	 * it directly, and saveWorklog stores this same list object in worklog.Files.
	 */
	private ArrayList<CloudFile> fileList = new ArrayList<>();
	/**
	 * Reviewers; submit refuses to send while this is empty. saveWorklog stores this list object
	 * itself in the worklog, so later edits also change the worklog's list.
	 */
	private ArrayList<SUser> receiverUsers = new ArrayList<>();
	/**
	 * Copy recipients; optional, and sent only when non-empty.
	 */
	private ArrayList<SUser> copyerUsers = new ArrayList<>();
	private TextView contentTypeView;
	private TextView summaryTypeView;
	private TextView planTypeView;
	private EditText contentLogView;
	private EditText summaryLogView;
	private EditText planLogView;
	private FileAdapter fileAdapter;
	private TextView fileInfoView;
	/**
	 * Log being edited. It is set by showWorklog and cleared by submit; saveWorklog and submit
	 * return at once while it is null.
	 */
	private Worklog worklog;
	private SelectPicFragment contentPicFragment;
	private SelectPicFragment summaryPicFragment;
	private SelectPicFragment planPicFragment;
	private TextView reviewUserView;
	private TextView copyUserView;
	private View contentPic, summaryPic, planPic;
	private View contentPicLayout, summaryPicLayout, planPicLayout;
	private View fileLayout, reviewLayout, copyLayout;
	private View taskLayout;
	private GridView fileListView, taskListView;
	private SubTaskAdapter subTaskAdapter;
	private Paint bluePaint = new Paint();
    private Paint titlePaint = new Paint();
    /**
     * Created on the first edit click and reused afterwards. Its submit listener is attached only
     * once and writes into currentTask.
     */
    private SubtaskEditDialog taskProgressDialog;
    /**
     * Task whose edit button was tapped last; the dialog's listener writes the new progress here.
     */
    private WorklogTask currentTask; 
	/**
	 * Id returned by the latest resignation check; a result carrying any other id is ignored.
	 */
	private long pendingRequestId;
    private ResignValidateTask userSelectHelper;
    private ResignValidateTask.ResignListener userRemovedListener;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	/**
	 * One watcher serves all three editors, so any of them reaching 2000 characters shows the
	 * toast. Every later edit at or above that length shows it again, and the text is not cut.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() >= 2000) {
			ToastUtil.show("字数已经到达2000上限！");
		}
	}
	
	
	/**
	 * Request codes match those set in onClick: 100 is the single reviewer, 101 the copy list and
	 * 102 the cloud files. Any result other than RESULT_OK leaves the form unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// A picked reviewer replaces the whole list, even when loadLastPlan had filled in
			// several reviewers.
			receiverUsers.clear();
			SUser user = (SUser) data.getSerializableExtra("selectUser");
			receiverUsers.add(user);
			reviewUserView.setText(user.Name);
		}else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			copyerUsers.clear();
			@SuppressWarnings("unchecked")
			ArrayList<SUser> users = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
			copyerUsers.addAll(users);
			copyUserView.setText(UserCache.getUserNamesSummary(copyerUsers));
		}else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			ArrayList<CloudFile> files = data.getParcelableArrayListExtra("selectedFiles");
			LogManager.debug("files              ---" + files);
			// A null file list leaves the current attachments as they are; an empty one clears the
			// label and hides the grid.
			if(files != null){
				LogManager.debug("files              ---" + files.size());
				fileList.clear();
				fileList.addAll(files);
				if(fileList.size()> 0){
					fileInfoView.setText(fileList.size() + "个");
					fileListView.setVisibility(View.VISIBLE);
				}else{
					fileInfoView.setText(null);
					fileListView.setVisibility(View.GONE);
				}
				fileAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Must run before showWorklog, which writes into every view looked up here.
	 */
	private void initViews(View view) {

		// Text sizes are in pixels scaled by screen density; at density 3 the 14 gives 42 px and
		// the 16 gives 48 px.
		smallPaint.setTextSize((App.getInstance().getScreenDensity()) * 14);
        smallPaint.setAntiAlias(true);
        
        bluePaint.setTextSize((App.getInstance().getScreenDensity()) * 14);
        bluePaint.setAntiAlias(true);
        bluePaint.setColor(getResources().getColor(R.color.defaultBlue));
        
        titlePaint.setTextSize((App.getInstance().getScreenDensity()) * 16);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.BLACK);
        
		contentTypeView = (TextView) view.findViewById(R.id.contentTypeView);
		summaryTypeView = (TextView) view.findViewById(R.id.summaryTypeView);
		planTypeView = (TextView) view.findViewById(R.id.planTypeView);
		
		contentLogView = (EditText) view.findViewById(R.id.contentLogView);
		summaryLogView = (EditText) view.findViewById(R.id.summaryLogView);
		planLogView = (EditText) view.findViewById(R.id.planLogView);
		
		
		
		// The three pickers are child fragments declared in the inflated layout, so they are found
		// through the child fragment manager.
		contentPicFragment = (SelectPicFragment) getChildFragmentManager().findFragmentById(R.id.contentPicFragment);
		summaryPicFragment = (SelectPicFragment) getChildFragmentManager().findFragmentById(R.id.summaryPicFragment);
		planPicFragment = (SelectPicFragment) getChildFragmentManager().findFragmentById(R.id.planPicFragment);
		
		contentPicFragment.setMaxCount(maxPicCount);
		summaryPicFragment.setMaxCount(maxPicCount);
		planPicFragment.setMaxCount(maxPicCount);
		
		contentPicFragment.setOnImageCountChangedListener(this);
		summaryPicFragment.setOnImageCountChangedListener(this);
		planPicFragment.setOnImageCountChangedListener(this);
		
		
		fileLayout = view.findViewById(R.id.fileLayout);
		reviewLayout = view.findViewById(R.id.reviewLayout);
		copyLayout = view.findViewById(R.id.copyLayout);
		
		fileInfoView = (TextView) view.findViewById(R.id.fileInfoView);
		reviewUserView = (TextView) view.findViewById(R.id.reviewUserView);
		copyUserView = (TextView) view.findViewById(R.id.copyUserView);
		
		contentPicLayout = view.findViewById(R.id.contentPicLayout);
		summaryPicLayout = view.findViewById(R.id.summaryPicLayout);
		planPicLayout = view.findViewById(R.id.planPicLayout);
		
		contentPic = view.findViewById(R.id.contentPic);
		summaryPic = view.findViewById(R.id.summaryPic);
		planPic = view.findViewById(R.id.planPic);
		
		taskLayout = view.findViewById(R.id.taskLayout);
		taskListView = (GridView) view.findViewById(R.id.taskListView);
		fileListView = (GridView) view.findViewById(R.id.fileListView);
		 
		// The adapter gets fileList itself, so later changes to fileList show after
		// notifyDataSetChanged.
		fileAdapter = new FileAdapter(getContext(), fileList);
		fileListView.setAdapter(fileAdapter);
		
		fileListView.setOnItemClickListener(this);
		
		fileLayout.setOnClickListener(this);
		reviewLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		
		contentPic.setOnClickListener(this);
		summaryPic.setOnClickListener(this);
		planPic.setOnClickListener(this);
		
		contentTypeView.setOnClickListener(this);
		summaryTypeView.setOnClickListener(this);
		planTypeView.setOnClickListener(this);

		contentLogView.addTextChangedListener(this);
		summaryLogView.addTextChangedListener(this);
		planLogView.addTextChangedListener(this);
		
		
		
		// "dayString" is optional and falls back to today's server date. "workLog" must be
		// present, because toSimpleString is called on it straight away.
		String dayString = getArguments().getString("dayString");
		today = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
		if (dayString == null) {
			dayString = today;
		}
		
		Worklog worklog = (Worklog) getArguments().getSerializable("workLog");
		LogManager.warn("缓存 worklog=" + worklog.toSimpleString());
		showWorklog(dayString, worklog);
			
	}

	/**
	 * Returns at once if the content editor already has text. Otherwise it asks
	 * GetMyWorkLogReceiverAndCopyer for this date and only fills gaps: the last plan goes into the
	 * content editor, and the reviewers and copy recipients are filled only where none are set
	 * yet.
	 */
	private void loadLastPlan(final String dayString) {
		LogManager.warn("getLastPlan mToDayString="+dayString);
		// This is checked again when the response arrives, with trimming, because the user may
		// type while the request is pending.
		if (!TextUtils.isEmpty(contentLogView.getText().toString())) {
			return;
		}
		RequestParams params = new RequestParams(App.sessionParams);
		
		params.put("date", dayString);
		HttpUtil.request(getContext(), "mWorkLog/GetMyWorkLogReceiverAndCopyer", params,
				new ObjectResponseHandler<MyWorkLogReceiverAndCopyerBean>(MyWorkLogReceiverAndCopyerBean.class) {
					@Override
					public void onSuccess(MyWorkLogReceiverAndCopyerBean object) {
						handleResult(object);
					}

					private void handleResult(MyWorkLogReceiverAndCopyerBean object) {
						LogManager.warn("MyWorkLogReceiverAndCopyerBean="+object);
						if (object != null) {
							if (!TextUtils.isEmpty(object.getLastPlan())
									&& TextUtils.isEmpty(contentLogView.getText().toString().trim())) {
								contentLogView.setText(object.getLastPlan());
							}
							
							 // Both the list and its label must be empty. For example, if the user
							 // picked a reviewer before the response came, receiverUsers is not
							 // empty and the server's reviewers are ignored.
							 if(receiverUsers.size() == 0 && object.getReceiverList() != null && object.getReceiverList().size() > 0){
								 if (TextUtils.isEmpty(reviewUserView.getText().toString())) {
									 for (int j = 0; j < object.getReceiverList().size(); j++) {
										 MyWorkLogReceiverAndCopyerBean.ReceiverListBean receiverListBean = object.getReceiverList().get(j);
										 SUser user=new SUser(receiverListBean.getUserId(), receiverListBean.getUserName(), null);
										 receiverUsers.add(user);
									 }
									 reviewUserView.setText(UserCache.getUserNamesSummary(receiverUsers));
								 }
							 }
							 
							
							 if (copyerUsers.size() == 0&& object.getCopyerList() != null && object.getCopyerList().size() > 0) {
								 if (TextUtils.isEmpty(copyUserView.getText().toString())) {
									 for (int i = 0; i < object.getCopyerList().size(); i++) {
										 MyWorkLogReceiverAndCopyerBean.CopyerListBean copyerListBean = object.getCopyerList().get(i);
										 SUser user=new SUser(copyerListBean.getUserId(), copyerListBean.getUserName(), null);
										 copyerUsers.add(user);
									 }
									 copyUserView.setText(UserCache.getUserNamesSummary(copyerUsers));
								 }
							 }
						}
					}
				});

	}
	
	/**
	 * Starts a ResignValidateTask for the given ids. A result with the matching request id removes
	 * each reviewer and copy recipient whose Id is in resignUserIds, then rewrites both labels.
	 */
	private void registerUserRemovedListener(List<String> userIds) {
		userRemovedListener = new ResignValidateTask.ResignListener() {
			
			@Override
			public void onResult(long requestId, List<String> resignUserIds) {
				// Comparing ids drops results from an earlier check; each call replaces the
				// listener, the helper and pendingRequestId.
				if(pendingRequestId == requestId){
					Iterator<SUser> iterator = receiverUsers.iterator();
					while(iterator.hasNext()){
						SUser user = iterator.next();
						if(resignUserIds.contains(user.Id)) iterator.remove();
					}
					iterator = copyerUsers.iterator();
					while(iterator.hasNext()){
						SUser user = iterator.next();
						if(resignUserIds.contains(user.Id)) iterator.remove();
					}
					reviewUserView.setText(UserCache.getUserNamesSummary(receiverUsers));
					copyUserView.setText(UserCache.getUserNamesSummary(copyerUsers));
				}
			}
		};
		userSelectHelper = new ResignValidateTask(userRemovedListener);
		pendingRequestId = userSelectHelper.requestWithParam(true, userIds);
	}

	/**
	 * Rows for the tasks from GetTasks. Progress set in the dialog is written into the task
	 * objects in this adapter's list, and submit later reads them from there.
	 */
	class SubTaskAdapter extends BaseListAdapter {

		public SubTaskAdapter(Context context, List<WorklogTask> list) {
			super(context, list, R.layout.worklog_item_subtask_layout);
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			final WorklogTask task = (WorklogTask) item;
			bindSubTask(holder, task, position);
			
		}

		public void bindSubTask(ViewHolder holder, final WorklogTask task, int position) {
			TextView contentView = (TextView)holder.findView(R.id.contentView);
			CircleProgressView progressView = (CircleProgressView)holder.findView(R.id.progressView);
			TextView progressTextView = (TextView)holder.findView(R.id.progressTextView);
			TextView weightView = (TextView)holder.findView(R.id.weightView);
			TextView dutyView = (TextView)holder.findView(R.id.dutyView);
			View editView = holder.findView(R.id.editView);
			
			// Rows are numbered from 1, so position 0 shows as "1、" before the content.
			contentView.setText((position + 1) + "、" + task.Content);
            int color = getResources().getColor(task.getProgressColorRes());
            // The ring's second color is the same hue with alpha 60 out of 255, giving a faint
            // track behind the progress color.
            progressView.setColors(color, Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
            progressView.setStrokeWidth(getResources().getDisplayMetrics().density * 2.5f);
            // The ring takes progress cut to an int, while the label shows the formatted double
            // with a percent sign.
            progressView.setProgress((int) task.Progress);
            progressTextView.setText(NumberUtils.formatDouble(task.Progress) + "%");
            
            weightView.setText(NumberUtils.formatDouble(task.Rate) + "%");
            dutyView.setText("责任人：" + WorklogTaskUser.getUsersName(task.DutyList));
            
            editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// currentTask is set on every click because the dialog's listener, attached
					// only once, reads currentTask and not the task captured when the dialog was
					// built.
					currentTask = task;
					if(taskProgressDialog == null){
						taskProgressDialog = new SubtaskEditDialog(baseActivity);
						taskProgressDialog.setSubmitListener(new SubtaskEditDialog.OnSubmitListener() {
							@Override
							public void onSubmit(int progress) {
								currentTask.Progress = progress;
								SubTaskAdapter.this.notifyDataSetChanged();
							}
						});
					}
					taskProgressDialog.setData(task);
					taskProgressDialog.show();
				}
			});
		}

	}

	/**
	 * Rows for the attached cloud files. The list it gets is fileList, so deleting a row also
	 * changes what submit and saveWorklog see.
	 */
	class FileAdapter extends BaseListAdapter {

		public FileAdapter(Context context, List<CloudFile> list) {
			super(context, list, R.layout.worklog_item_worklog_file_layout);
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			final CloudFile file = (CloudFile) item;
			bindFile(holder, file, position);
		}

		public void bindFile(ViewHolder holder, final CloudFile file, int position) {
			holder.setText2(R.id.tv_file_name, file.name + file.extension);
			// Size is multiplied by 1024 before formatting, so it is treated as kilobytes: a size
			// of 5 is formatted as 5120 bytes.
			holder.setText2(R.id.tv_file_size, FileUtil.formatFileSize(file.size * 1024L) + "");
			int setFileIcon = FileIcons.getIcon(file.name + file.extension);
			holder.findView(R.id.iv_file_pic).setBackgroundResource(setFileIcon);	
			holder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the last file is removed, the grid is hidden and the label cleared, but
					// the adapter is not told of the change.
					getList().remove(file);
					if (getList().size() > 0) {
						fileInfoView.setText(getList().size() + "个");
						notifyDataSetChanged();
					}else{
						fileInfoView.setText("");
						fileListView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Hides the task section until a non-empty list arrives. It reads worklog.Type and date, so
	 * showWorklog sets both before calling it. A progress dialog is shown at request start and
	 * closed at finish.
	 */
	private void loadTasks(){
		taskLayout.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("type", worklog.Type + "");
		params.put("date", date);
		HttpUtil.request(baseActivity, "mDailyReport/GetTasks", params, new ListResponseHandler<WorklogTask>(WorklogTask.class, false, false) {
			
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
				ToastUtil.show("日清周结任务获取失败");
			}
			
			@Override
			public void onSuccess(List<WorklogTask> list) {
				// The first non-empty result creates the adapter; later ones refresh it. An empty
				// result hides the section again.
				if(list.size() > 0){
					taskLayout.setVisibility(View.VISIBLE);
					if(subTaskAdapter == null){
						subTaskAdapter = new SubTaskAdapter(baseActivity, list);
						taskListView.setAdapter(subTaskAdapter);
					}else{
						subTaskAdapter.refreshData(list);
					}
				}else{
					taskLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Checks run in this order: content text first, then at least one reviewer; each failure shows
	 * a toast and sends nothing.
	 */
	public void submit(){
		if(worklog == null) return;
		String content = contentLogView.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			ToastUtil.show("请输入工作内容");
			return;
		}
		if(receiverUsers.size() == 0){
			ToastUtil.show("请选择批阅人");
			return;
		}
		Map<String, String> jobparam = new HashMap<String, String>();
		jobparam.put("logType", worklog.Type + "");
		
		String summary = summaryLogView.getText().toString().trim();
		String plan = planLogView.getText().toString().trim();
		
		jobparam.put("content", content);
		jobparam.put("summary", summary);
		jobparam.put("plan", plan);
		jobparam.put("logDatetime", date);

		// DateTimeNow is the chosen day at yyyy-MM-dd HH:mm:ss, the same value saveWorklog sets
		// when sending.
		worklog.DateTimeNow = DateUtil.convertDateFormat(date, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
		List<String> ids = new ArrayList<>();
		for (SUser user : receiverUsers) { ids.add(user.Id); }
		// Reviewer ids are sent as a JSON array and also stored through WorklogUsers, which
		// showWorklog reads as the default when a worklog has none.
		jobparam.put("replyUsers",JsonUtils.toJson(ids));
		WorklogUsers.setReceiveUsers(ids);
		// copyToUsers and uploadfileslist are put in the payload only when their lists are
		// non-empty; the three picture lists are always sent.
		if (copyerUsers.size() > 0) {
			ids.clear();
			for (SUser copyer : copyerUsers) ids.add(copyer.Id);
			jobparam.put("copyToUsers",JsonUtils.toJson(ids));
			WorklogUsers.setCopyUsers(ids);
		}
		if (fileList.size() > 0) {
			List<String> fileIds = new ArrayList<>();
			for (CloudFile cloudfile : fileList) {
				fileIds.add(cloudfile.Id);
			}
			jobparam.put("uploadfileslist",JsonUtils.toJson(fileIds));
		}
		jobparam.put("contentPics", JsonUtils.toJson(contentPicFragment.getSelectedImages()));
		jobparam.put("summaryPics", JsonUtils.toJson(summaryPicFragment.getSelectedImages()));
		jobparam.put("planPics", JsonUtils.toJson(planPicFragment.getSelectedImages()));
		
		// Task progress goes out as a JSON array of {id, progress} objects. It is sent only once
		// the task fetch has created an adapter with at least one task.
		if(subTaskAdapter != null){
			List<WorklogTask> list = subTaskAdapter.getList();
			if(list != null && list.size() > 0){
				JSONArray jsonArray = new JSONArray();
				for(WorklogTask task: list){
					JSONObject obj = new JSONObject();
					try {
						obj.put("id", task.Id);
						obj.put("progress", task.Progress);
						jsonArray.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jobparam.put("tasks", jsonArray.toString());
				LogManager.debug(jsonArray.toString());
			}
			
		}
		
		// Saving first makes worklog hold the current form, with SendStatus 2, and stores the plan
		// and draft before worklog is serialized into the payload.
		saveWorklog(true,true);
		jobparam.put("worklog", JsonUtils.toJson(worklog));
		BackgroundTaskManager.addTask(new WorklogTask2("com.tormerex.dudu.action.AddWorkLog", jobparam));
		// Clearing worklog makes any later save or submit call return early before the activity
		// closes.
		worklog = null;
		baseActivity.destroyCurrentActivity();
	}
	
	/**
	 * Sets worklog and date and starts the task fetch before filling the form. Missing local
	 * images are pruned, and if any were removed the pruned worklog is written back as a draft.
	 */
	public void  showWorklog(String dayString, Worklog worklog) {
		Worklog tmpWorklog = worklog;
		this.worklog = worklog;
		this.date = dayString;
		loadTasks();
		boolean hasChange = false;
		
		//本地没有缓存,先取旧计划
		if (tmpWorklog == null ||
				tmpWorklog != null && TextUtils.isEmpty(tmpWorklog.WorkContent)) {
			LogManager.warn("缓存 null worklog 需要进行网络请求");
			loadLastPlan(date);
		}
		
		TextView content = contentTypeView;
		TextView summary = summaryTypeView;
		TextView plan = planTypeView;
		// Type 1 labels the sections for a week and type 2 for a month; any other type labels them
		// for a day.
		if (worklog.Type == 1) {
			content.setText("本周工作");
			summary.setText("本周总结");
			plan.setText("下周计划");
		} else if (worklog.Type == 2) {
			content.setText("本月工作");
			summary.setText("本月总结");
			plan.setText("下月计划");
		} else {
			content.setText("今日工作");
			summary.setText("今日总结");
			plan.setText("明日计划");
			
		}
		contentLogView.setText(worklog.WorkContent);
		// Each editor's cursor is placed after the loaded text.
		contentLogView.setSelection(contentLogView.getText().length());
		summaryLogView.setText(worklog.SummarizeContent);
		summaryLogView.setSelection(summaryLogView.getText().length());
		planLogView.setText(worklog.PlanContent);
		planLogView.setSelection(planLogView.getText().length());
		
		
		// For each section, local images whose file no longer exists are removed from the
		// worklog's local list (SERVER images are not checked), then server images are appended.
		// For example, 3 local images with one file missing plus 2 server images show 4 images.
		contentPicFragment.clearImages();
		List<SelectImage> selectImages = new ArrayList<SelectImage>();
		SelectImage image;
			if (worklog.WorkContentPictureLocalList != null && worklog.WorkContentPictureLocalList.size() > 0) {
				Iterator<SelectImage> iterator = worklog.WorkContentPictureLocalList.iterator();
				while (iterator.hasNext()) {
					image = iterator.next();
					if (image.type != SelectImage.Type.SERVER) {
						File file = new File(image.path);
						if(!file.exists()){
							iterator.remove();
							hasChange = true;
						}
					}
				}
				selectImages.addAll(worklog.WorkContentPictureLocalList);
			}
				
			if (worklog.WorkContentPictureList != null && worklog.WorkContentPictureList.size() > 0) {
				for (Image image2 : worklog.WorkContentPictureList) {
					image = new SelectImage(image2);
					selectImages.add(image);
				}
			}
				
				
			if (selectImages.size() > 0) {
				contentPicFragment.addSelectedImages(selectImages);
				contentPic.setVisibility(View.GONE);
				contentPicLayout.setVisibility(View.VISIBLE);
			}else {
				contentPic.setVisibility(View.VISIBLE);
				contentPicLayout.setVisibility(View.GONE);
			}
		
		// The same list is reused for each section after being cleared, because the picker's copy
		// has already been handed over.
		selectImages.clear();
		summaryPicFragment.clearImages();
		if (worklog.SummarizeContentPictureLocalList != null && worklog.SummarizeContentPictureLocalList.size() > 0) {
			Iterator<SelectImage> iterator = worklog.SummarizeContentPictureLocalList.iterator();
			while (iterator.hasNext()) {
				image = iterator.next();
				if (image.type != SelectImage.Type.SERVER) {
					File file = new File(image.path);
					if(!file.exists()){
						iterator.remove();
						hasChange = true;
					}
				}
			}
			selectImages.addAll(worklog.SummarizeContentPictureLocalList);
		}
				
		if (worklog.SummarizeContentPictureList != null && worklog.SummarizeContentPictureList.size() > 0) {
			for (Image image2 : worklog.SummarizeContentPictureList) {
				image = new SelectImage(image2);
				selectImages.add(image);
			}
		}
				
				
		if (selectImages.size() > 0) {
			summaryPicFragment.addSelectedImages(selectImages);
			summaryPic.setVisibility(View.GONE);
			summaryPicLayout.setVisibility(View.VISIBLE);
		}else {
			summaryPic.setVisibility(View.VISIBLE);
			summaryPicLayout.setVisibility(View.GONE);
		}
		
		selectImages.clear();
		planPicFragment.clearImages();
			if (worklog.PlanContentPictureLocalList != null && worklog.PlanContentPictureLocalList.size() > 0) {
				Iterator<SelectImage> iterator = worklog.PlanContentPictureLocalList.iterator();
				while (iterator.hasNext()) {
					image = iterator.next();
					if (image.type != SelectImage.Type.SERVER) {
						File file = new File(image.path);
						if(!file.exists()){
							iterator.remove();
							hasChange = true;
						}
					}
				}
				selectImages.addAll(worklog.PlanContentPictureLocalList);
			}
				
			if (worklog.PlanContentPictureList != null && worklog.PlanContentPictureList.size() > 0) {
					for (Image image2 : worklog.PlanContentPictureList) {
						image = new SelectImage(image2);
						selectImages.add(image);
					}
				}
				
				
			if (selectImages.size() > 0) {
				planPicFragment.addSelectedImages(selectImages);
				planPic.setVisibility(View.GONE);
				planPicLayout.setVisibility(View.VISIBLE);
			}else {
				planPic.setVisibility(View.VISIBLE);
				planPicLayout.setVisibility(View.GONE);
			}
		
		// True whenever the worklog carries at least one file.
		boolean fileHasChange = worklog.Files != null && worklog.Files.size() > 0;
		fileInfoView.setText(fileHasChange ? worklog.Files.size() + "个" : "");
		
		fileList.clear();
		if (fileHasChange) {
			fileList.addAll(worklog.Files);
			fileListView.setVisibility(View.VISIBLE);
			fileAdapter.notifyDataSetChanged();
		}else{
			fileListView.setVisibility(View.GONE);
		}
		
		receiverUsers.clear();
		
	    List<String> userIds = new ArrayList<String>();
				
		// Reviewers come from the worklog's own list; if that is empty, they come from the
		// defaults WorklogUsers holds from the last submit. Copy recipients are chosen the same
		// way below.
		if (worklog.ReceiveMyLogUserLocalList != null &&
				worklog.ReceiveMyLogUserLocalList.size() > 0) {
			receiverUsers.addAll(worklog.ReceiveMyLogUserLocalList);
		}else {
			List<SUser> couldBeReceiverUsers = WorklogUsers.getReceiveUsers();
			if (couldBeReceiverUsers != null && couldBeReceiverUsers.size() > 0) {
				receiverUsers.addAll(couldBeReceiverUsers);
			}
		}	
		for (SUser sUser : receiverUsers) {
			userIds.add(sUser.Id);
		}		
		copyerUsers.clear();
		
		if (worklog.CopyMyLogUserLocalList != null &&
				worklog.CopyMyLogUserLocalList.size() > 0) {
			copyerUsers.addAll(worklog.CopyMyLogUserLocalList);
		} else {
			List<SUser> couldBeCopyerUsers = WorklogUsers.getCopyUsers();
			if (couldBeCopyerUsers != null && couldBeCopyerUsers.size() > 0) {
				copyerUsers.addAll(couldBeCopyerUsers);
			}
		}
		
		for (SUser sUser : copyerUsers) {
			userIds.add(sUser.Id);
		}	
		
		reviewUserView.setText(UserCache.getUserNamesSummary(receiverUsers));
		copyUserView.setText(UserCache.getUserNamesSummary(copyerUsers));
		
		if (hasChange) {
			WorklogDBHelper.getInstance().addDraft(new WorklogDraft(worklog));
		}
		
		//注册用户已离职事件
		if(userIds.size() > 0){
			registerUserRemovedListener(userIds);
		}
	}
			
	/**
	 * isSend chooses between sending (SendStatus 2, plus a stored plan) and a local save
	 * (SendStatus 1); a draft is written in both cases.
	 */
	public void saveWorklog(boolean isSend,boolean isToast) {
		if (worklog == null)
			return;
		
		String content = contentLogView.getText().toString().trim();
		String summary = summaryLogView.getText().toString().trim();
		String plan = planLogView.getText().toString().trim();
		
		worklog.WorkContent = content;
		worklog.SummarizeContent = summary;
		worklog.PlanContent = plan;
		// Server picture lists are nulled and the local lists rebuilt from the pickers, so every
		// current image, including ones that came from the server, ends up in the local lists that
		// showWorklog reads back.
		worklog.WorkContentPictureList = null;
		worklog.WorkContentPictureLocalList = new ArrayList<>();
		worklog.WorkContentPictureLocalList.addAll(contentPicFragment.getSelectedImages());
		worklog.SummarizeContentPictureList = null;
		worklog.SummarizeContentPictureLocalList = new ArrayList<>();
		worklog.SummarizeContentPictureLocalList.addAll(summaryPicFragment.getSelectedImages());
		worklog.PlanContentPictureList = null;
		worklog.PlanContentPictureLocalList = new ArrayList<>();
		worklog.PlanContentPictureLocalList.addAll(planPicFragment.getSelectedImages());

		// These are the fragment's live list objects, not copies.
		worklog.CopyMyLogUserLocalList = copyerUsers;
		worklog.ReceiveMyLogUserLocalList = receiverUsers;
		worklog.Files = fileList;
		worklog.SendStatus = isSend ? 2 : 1;
		if(isSend){
			worklog.DateTimeNow = DateUtil.convertDateFormat(date, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
			// A plan record is stored only when sending.
			WorklogDBHelper.getInstance().addPlan(new WorklogPlan(worklog));
		}
		WorklogDBHelper.getInstance().addDraft(new WorklogDraft(worklog));
		// The result intent carries the log type, so the calling screen knows which kind of log
		// changed.
		Intent intent = new Intent();
		intent.putExtra("type", worklog.Type);
		baseActivity.setResult(Activity.RESULT_OK, intent);
		
		if (isToast)
			ToastUtil.show(isSend ? "正在发送日志" : "日志已保存至本地");
	}
		
	
	/**
	 * The three picker launches share the jump at the end, each with its request code and theme;
	 * the other views are handled inline and return early.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		CustomTheme theme = null;
		int requestCode = 0;
		if (v == fileLayout){
			intent = new Intent(baseActivity, CloudFileListActivity.class);
			intent.putExtra("multiSelect", true);
			// Up to 3 files may be chosen, and the current attachments are passed in as
			// preselected.
			intent.putExtra("maxCount", 3);
			intent.putParcelableArrayListExtra("selectedFiles", fileList);
			theme = baseActivity.getCustomTheme();
			requestCode = 102;
		}else if (v == reviewLayout){
			ArrayList<String> selectedIds = null;
			// The reviewer chooser gets the ids of both reviewers and copy recipients together.
			if (receiverUsers.size() > 0 || copyerUsers.size() > 0) {
				List<SUser> selectedUsers = new ArrayList<>();
				selectedUsers.addAll(receiverUsers);
				selectedUsers.addAll(copyerUsers);
				selectedIds = UserCache.getUserIds(selectedUsers);
			}
			
			intent = ContactsIntents.createSingleUserChooseIntent(baseActivity, "选择批阅人", true,false, false, selectedIds);
			theme = CustomTheme.GREEN;
			requestCode = 100;
		}else if (v == copyLayout){
			ArrayList<String> receiverIds = null;
			ArrayList<String> copyerIds = null;
			
			if(receiverUsers.size() > 0){
				receiverIds = UserCache.getUserIds(receiverUsers);
			}
			
			if(copyerUsers.size() > 0){
				copyerIds = UserCache.getUserIds(copyerUsers);
			}
			
			// The copy chooser gets reviewer ids and copy recipient ids as two separate lists.
			intent = ContactsIntents.createMultiUserChooseIntent(baseActivity, "选择抄送人", false, false, false, receiverIds, copyerIds);
			intent.putExtra("showRightSubmit", false);
			theme = CustomTheme.GREEN;
			requestCode = 101;
		}else if(v == contentTypeView || v == summaryTypeView || v == planTypeView) {
			// Tapping a section title only hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return;
			
		}else if (v == contentPic) {
			contentPicFragment.showPickDialog();
			return;
		}else if (v == summaryPic) {
			summaryPicFragment.showPickDialog();
			return;
		}else if (v == planPic){
			planPicFragment.showPickDialog();
			return;
		}
		if(intent == null) return;
		this.jumpToActivityForResult(intent, theme, requestCode);
	}


	/**
	 * For each section, shows the image grid when it holds images and the add button when it is
	 * empty.
	 */
	@Override
	public void onImageCountChanged(SelectPicFragment picFragment, int count, boolean hasChanged) {
		if(picFragment == contentPicFragment){
			contentPic.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
			contentPicLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}else if(picFragment == summaryPicFragment){
			summaryPic.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
			summaryPicLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}else if(picFragment == planPicFragment){
			planPic.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
			planPicLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
        // The layout is inflated without a parent; initViews must run here, before the view is
        // returned.
        View rootView = inflater.inflate(R.layout.worklog_fragment_worklog_edit_layout, null);

		initViews(rootView);

        return rootView;
	}
	
	/**
	 * Opens the tapped attachment in the cloud file viewer, marked with the WORKLOG file type.
	 */
	@Override
	public void onItemClick(GridView parent, View view, int position) {
		if(fileList.size() >= position){
			Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
			intent.putExtra("cloudFile", (Parcelable) fileList.get(position));
			intent.putExtra("cloudFileType", CloudFileType.WORKLOG);
			baseActivity.jumpToActivity(intent);
		}
		
	}
}
