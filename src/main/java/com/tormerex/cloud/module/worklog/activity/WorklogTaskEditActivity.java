/*
 * Edits a parent work task and its subtasks in one list, then submits the subtasks to the server.
 * The list holds the parent at index 0 followed by the same objects stored in parentTask.Sub, and
 * both lists are changed together when a subtask is added or deleted. Subtask rows write typed
 * text straight into each task through text watchers. The user picker, file picker and date dialog
 * write into whichever task was last stored in selectedTask. Saving checks every subtask, builds a
 * JSON array, and on success returns the parent task as the activity result.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.FileListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.view.CircleProgressView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WorklogTaskEditActivity extends BaseActivity {
	
	private ListView taskListView;
	private BaseListAdapter<WorklogTask> taskAdapter;
	/**
	 * Adapter data: the parent task first, then the same subtask references held in
	 * parentTask.Sub, so an edit made through either list reaches both.
	 */
	private ArrayList<WorklogTask> taskList;
	private WorklogTask parentTask;
	private View addButton;
	
	/**
	 * Created on the first click on a time row and then reused; its listener writes to
	 * selectedTask rather than to a captured task, so one dialog can serve every row.
	 */
	private DateRangeDialog dateRangePicker;
	/**
	 * The task that the next picker result applies to; it is set just before the user picker, file
	 * picker or date dialog opens, and read in onActivityResult and in the date callback.
	 */
	private WorklogTask selectedTask;
	
	
	
	public WorklogTaskEditActivity() {
		taskList = new ArrayList<WorklogTask>();
	}
	
	/**
	 * Checks subtasks in list order and stops at the first missing field with a toast, so nothing
	 * is sent until every subtask passes. Each subtask becomes a JSON object; the weights must
	 * then add up to exactly 100, so weights 40, 35 and 25 pass, while 40 and 50 are rejected
	 * after the loop.
	 */
	private void saveTasks() {
		if (parentTask.Sub != null && parentTask.Sub.size() > 0) {
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("id", parentTask.Id);
			int totalRate = 0;
			JSONObject task;
			JSONArray tasks = new JSONArray();
			for (int i = 0; i < parentTask.Sub.size(); i++) {
				WorklogTask child = parentTask.Sub.get(i);
				task = new JSONObject();
				try {
					
					// A subtask without an Id is sent without one; only subtasks that already have
					// one carry it.
					if (!TextUtils.isEmpty(child.Id)) {
						task.put("Id", parentTask.Sub.get(i).Id);
					}
					if (!TextUtils.isEmpty(child.Content)) {
						task.put("Content", child.Content);
					} else {
						ToastUtil.show("请填写指令内容");
						return;
					}
					if (child.Rate > 0) {
						task.put("Weight", child.Rate);
						totalRate += child.Rate;
					} else {
						ToastUtil.show("请填写权重");
						return;
					}
					if (!TextUtils.isEmpty(child.BeginTime)) {
						task.put("StartDate", child.BeginTime);
					} else {
						ToastUtil.show("请填写开始时间");
						return;
					}
					if (!TextUtils.isEmpty(child.EndTime)) {
						task.put("EndDate", child.EndTime);
					} else {
						ToastUtil.show("请填写结束时间");
						return;
					}
					
					// Order is the index in parentTask.Sub, so the server receives the order shown
					// on screen.
					task.put("Order", i);
					
					JSONArray duty = new JSONArray();
					JSONObject user;
					// At least one responsible user is required, and only each user's Id is sent.
					if (child.DutyList != null && child.DutyList.size() > 0) {
						for (WorklogTaskUser user_ : child.DutyList) {
							user = new JSONObject();
							try {
								user.put("UserId", user_.Id);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							duty.put(user);
						}
					} else {
						ToastUtil.show("请选择责任人");
						return;
					}
					task.put("ResponsibleUser", duty);
					
					// Attachments are optional; the key is left out when there are none, and only
					// file Ids are sent.
					if (child.Attachments != null && child.Attachments.size() > 0) {
						JSONArray attachments = new JSONArray();
						JSONObject attachment;
						for (CloudFile attach : child.Attachments) {
							attachment = new JSONObject();
							try {
								attachment.put("Id", attach.Id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							attachments.put(attachment);
						}
						task.put("Attachments", attachments);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tasks.put(task);
			}
			if (totalRate != 100) {
				ToastUtil.show("总权重不为100");
				return;
			}
			
			params.put("tasks", tasks.toString());
			// A progress dialog shows when the request starts and closes when it finishes. On
			// success the returned list is ignored, and the local parentTask, which carries the
			// edits, is handed back to the caller.
			HttpUtil.request(mContext, "mDailyReport/EditTasks", params, new ListResponseHandler<WorklogTask>(WorklogTask.class, true) {
				
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
				
				@Override
				protected void handStart() {
					showMyDialog();
				}
				
				@Override
				public void onSuccess(List<WorklogTask> t) {
					// 返回父级任务
					Intent data = new Intent();
					data.putExtra("task", parentTask);
					setResult(RESULT_OK, data);
					destroyCurrentActivity();
				}
			});
		} else {
			// A null or empty subtask list is rejected before any request is made.
			ToastUtil.show("必须要有次要任务");
		}
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
	/**
	 * Request code 100 comes from the responsible-user picker and 7 from the file picker. Both
	 * write into selectedTask and then redraw the list; any other code returns without a redraw.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// 选中人员
				@SuppressWarnings("unchecked")
				ArrayList<SUser> users = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
				if (selectedTask.DutyList == null) {
					selectedTask.DutyList = new ArrayList<WorklogTaskUser>();
				}
				// The picked users replace the previous responsible users rather than being added
				// to them.
				selectedTask.DutyList.clear();
				for (SUser user : users) {
					selectedTask.DutyList.add(new WorklogTaskUser(user.Id, user.Name, user.Head));
				}
				break;
				
			case 7:// 选择文件
				// Attachments is non-null here because bindItem creates it before the add-file
				// button can be tapped; a null file list simply clears the attachments.
				if (data == null) return;
				ArrayList<CloudFile> files = data.getParcelableArrayListExtra("selectedFiles");
				selectedTask.Attachments.clear();
				if (files != null) {
					selectedTask.Attachments.addAll(files);
				}
				break;
				
			default:
				return;
			}
			
			taskAdapter.notifyDataSetChanged();
		}
	};
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_task_edit_layout);
		
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("指令编辑");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("保存");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				saveTasks();
			}
		});

		// The caller must pass the parent task as the serializable extra "task"; it becomes row 0.
		parentTask = (WorklogTask) getIntent().getSerializableExtra("task");
		taskList.add(parentTask);
		if (parentTask.Sub != null) {
			taskList.addAll(parentTask.Sub);
		}
		addButton = findViewById(R.id.addView);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new subtask takes the parent's time range and Level 1, which selects the
				// editable row type. It is added to both parentTask.Sub and taskList, and the list
				// then scrolls to it.
				WorklogTask child = new WorklogTask();
				child.BeginTime = parentTask.BeginTime;
				child.EndTime = parentTask.EndTime;
				child.Level = 1;
				if (parentTask.Sub == null) {
					parentTask.Sub = new ArrayList<WorklogTask>();
				}
				parentTask.Sub.add(child);
				taskList.add(child);
				taskAdapter.notifyDataSetChanged();
				taskListView.setSelection(taskList.size() - 1);
			}
		});
		taskListView = (ListView) findViewById(R.id.listView);
		taskListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// Divider height is 10 dp converted to pixels, for example 20 px at density 2.0.
		float density = getResources().getDisplayMetrics().density;
		taskListView.setDividerHeight((int) (density * 10f));
		taskListView.setCacheColorHint(Color.TRANSPARENT);
		
		// Two row types: getTypeFor returns the task's Level, 0 for the parent and 1 for subtasks.
		// getTypeAt maps the value 1 to the subtask layout and any other value to the parent
		// layout.
		taskAdapter = new BaseListAdapter(this, taskList, new ViewTypeProvider<WorklogTask>() {
			@Override
			public int getTypeCount() {
				return 2;
			}
			
			@Override
			public int getTypeAt(int position) {
				if (position == 1) {
					return R.layout.worklog_item_task_edit_sub_layout;
				}
				return R.layout.worklog_item_task_edit_layout;
			}
			
			@Override
			public int getTypeFor(int position, WorklogTask t) {
				return t.Level;
			}
		}) {
			
			// Rows are recycled, so each bind resets the progress, texts, listeners and visibility
			// from the given task and does not rely on what the view showed before.
			public void bindItem(ViewHolder holder, final WorklogTask task, int position) {
				
				CircleProgressView progressView = (CircleProgressView) holder.findView(R.id.progressView);
				TextView progressTextView = (TextView) holder.findView(R.id.progressTextView);
				TextView dutyTextView = (TextView) holder.findView(R.id.dutyTextView);
				TextView timeTextView = (TextView) holder.findView(R.id.timeTextView);
				View line = holder.findView(R.id.fileLine);
				GridView attachGridView = (GridView) holder.findView(R.id.fileListView);

				// Every row takes its progress colour from the parent task; the ring track uses
				// the same colour at alpha 60 of 255.
				int color = getResources().getColor(parentTask.getProgressColorRes());
				int colorAlpha = Color.argb(60, Color.red(color), Color.green(color), Color.blue(color));
				progressView.setColors(color, colorAlpha);
				progressView.setStrokeWidth(2.5f * density);
				progressView.setProgress((int) task.Progress);
				progressTextView.setText("进度：" + NumberUtils.formatFloat(task.Progress) + "%");
				dutyTextView.setText("责任人：" + WorklogTaskUser.getUsersName(task.DutyList));
				timeTextView.setText("任务时间：" + DateUtil.convertDateFormat(task.BeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" + DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
				
				// The attachment grid keeps its adapter across recycling. The first bind creates
				// the adapter over task.Attachments, and later binds swap in the current task's
				// list.
				FileListAdapter adapter = (FileListAdapter) attachGridView.getAdapter();
				if (task.Attachments == null) {
					task.Attachments = new ArrayList<CloudFile>();
				}
				int visibility = View.GONE;
				if (adapter == null) {
					adapter = new FileListAdapter(mContext, task.Attachments, false);
					attachGridView.setAdapter(adapter);
					attachGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
						@Override
						public void onItemClick(GridView parent, View v, int position) {
							if (parent.getAdapter().getCount() >= position) {
								CloudFile item = (CloudFile) parent.getAdapter().getItem(position);
								Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
								intent.putExtra("cloudFile", (Parcelable) item);
								intent.putExtra("cloudFileType", CloudFileType.WORKLOG);
								jumpToActivity(intent, getCustomTheme());
							}
						}
					});
				} else {
					adapter.refreshData(task.Attachments);
				}
				
				// The parent row is read-only, and its file divider shows only when it has
				// attachments.
				if (task.Level == 0) {
					TextView contentView = (TextView) holder.findView(R.id.contentView);
					TextView weightView = (TextView) holder.findView(R.id.weightView);
					TextView copyTextView = (TextView) holder.findView(R.id.copyTextView);
					
					contentView.setText(task.Content);
					weightView.setText("权  重：" + NumberUtils.formatFloat(task.Rate) + "%");
					copyTextView.setText("抄送人：");
					if (task.CopyList != null && task.CopyList.size() > 0) {
						for (int i = 0; i < task.CopyList.size(); i++) {
							if (i > 0) {
								copyTextView.append("、");
							}
							copyTextView.append(task.CopyList.get(i).Name);
						}
					}
					if (adapter.getCount() != 0) {
						visibility = View.VISIBLE;
					}
					line.setVisibility(visibility);
				} else {
					final EditText contentView = (EditText) holder.findView(R.id.contentView);
					EditText weightView = (EditText) holder.findView(R.id.weightTextView);
					View dutyLayout = holder.findView(R.id.dutyLayout);
					View timeLayout = holder.findView(R.id.timeLayout);
					TextView stateView = (TextView) holder.findView(R.id.stateView);
					View deleteView = holder.findView(R.id.deleteView);
					View dutyArrow = holder.findView(R.id.dutyArrowView);
					View timeArrow = holder.findView(R.id.timeArrowView);
					View addFile = holder.findView(R.id.addFile);

					// 状态为0、1、2、5时可删除，0、2、5时可编辑
					boolean deleteState = task.Status == 0 || task.Status == 1 || task.Status == 2 || task.Status == 5;
					boolean workableState = task.Status == 0 || task.Status == 2 || task.Status == 5;
					deleteView.setVisibility(deleteState ? View.VISIBLE : View.INVISIBLE);
					contentView.setEnabled(workableState);
					weightView.setEnabled(workableState);
					dutyArrow.setVisibility(workableState ? View.VISIBLE : View.INVISIBLE);
					timeArrow.setVisibility(workableState ? View.VISIBLE : View.INVISIBLE);
					
					// Watchers left from an earlier bind of this recycled view are found through
					// the view tag and removed first. Otherwise the setText calls below would fire
					// them and write this task's text into the previous task.
					TextWatcher contentTextWatcher = (TextWatcher) contentView.getTag();
					if (contentTextWatcher != null) {
						contentView.removeTextChangedListener(contentTextWatcher);
					}
					TextWatcher weightTextWatcher = (TextWatcher) weightView.getTag();
					if (weightTextWatcher != null) {
						weightView.removeTextChangedListener(weightTextWatcher);
					}
					// The watchers are added only after setText, so filling the fields does not
					// write back into the task; the tag keeps them for removal on the next bind.
					task.initTextWatcher();
					contentView.setText(task.Content);
					contentView.addTextChangedListener(task.contentTextWatcher);
					contentView.setTag(task.contentTextWatcher);
					weightView.setText(NumberUtils.formatFloat(task.Rate));
					weightView.addTextChangedListener(task.weightTextWatcher);
					weightView.setTag(task.weightTextWatcher);
					stateView.setVisibility(task.isPass() ? View.VISIBLE : View.INVISIBLE);
					
					deleteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogBuilderFactory.createBuilder(mContext).setMessage("是否确定删除该任务？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The same object is removed from both lists so the adapter
									// and the save payload stay in step.
									taskList.remove(task);
									parentTask.Sub.remove(task);
									notifyDataSetChanged();
								}
							}).setNegativeButton("取消", null).show();
						}
					});
					dutyLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicks on rows in non-editable states do nothing.
							if (workableState) {
								selectedTask = task;
								ArrayList<String> userIds = new ArrayList<String>();
								if (task.DutyList != null && task.DutyList.size() > 0) {
									for (final WorklogTaskUser user : task.DutyList) {
										userIds.add(user.Id);
										// Each current responsible user is added to the local user
										// database if absent, and their ids are passed to the
										// picker.
										UserDBHelper.getInstance().addUserIfAbsent(user.Id, user.Name, null);
									}
								}
								// 进入负责人选择
								Intent intent = ContactsIntents.createMultiUserChooseIntent(mContext, "添加责任人", false, false, false, null, userIds);
								jumpToActivityForResult(intent, 100);
							}
						}
					});
					timeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (workableState) {
								// 进入日期选择
								selectedTask = task;
								if (dateRangePicker == null) {
									dateRangePicker = new DateRangeDialog(WorklogTaskEditActivity.this, new DateRangeDialog.DateRangeListener() {
										
										@Override
										public void onRangeSelected(String start, String end) {
											// The dialog returns dates only, so a midnight time is
											// appended to match the yyyy-MM-dd HH:mm:ss form that
											// the row parses when it binds.
											selectedTask.BeginTime = start + " 00:00:00";
											selectedTask.EndTime = end + " 00:00:00";
											taskAdapter.notifyDataSetChanged();
										}
									}, DateRangeDialog.RangeLimit.DEFAULT);
								}
								dateRangePicker.show();
								// The first ten characters of each stored time are its yyyy-MM-dd
								// part.
								dateRangePicker.setSelectedRange(task.BeginTime.substring(0,10), task.EndTime.substring(0, 10));
							}
						}
					});

					adapter.setEditable(workableState);
					// Opens the file picker in multi-select mode with a limit of 3 files and the
					// current attachments; the result comes back under request code 7.
					addFile.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedTask = task;
							mContext.hideSoftInput();
							Intent intent = new Intent(mContext, CloudFileListActivity.class);
							intent.putExtra("multiSelect", true);
							intent.putExtra("maxCount", 3);
							intent.putParcelableArrayListExtra("selectedFiles", task.Attachments);
							jumpToActivityForResult(intent, getCustomTheme(), 7);
						}
					});
					
					addFile.setVisibility(workableState ? View.VISIBLE : View.GONE);
					line.setVisibility(workableState ? View.VISIBLE : View.GONE);
				}
			}
			
			@Override
			public void bindData(ViewHolder holder, Object t, int position) {
				bindItem(holder, (WorklogTask) t, position);
			}
		};
		taskListView.setAdapter(taskAdapter);
	};
}
