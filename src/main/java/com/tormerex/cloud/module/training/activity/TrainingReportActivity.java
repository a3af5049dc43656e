/*
 * Shows one trainee's transcript for one training task, fetched from the server: total and
 * per-stage scores, pass state, the trainer's evaluation, awarded medals and the graduation
 * signature. onCreate reads the task and target user from intent extras or a chat attachment, sets
 * a provisional role, builds the views and calls loadReport. loadReport's success handler settles
 * the role and edit mode and then runs refreshView. In edit mode the trainer can write one
 * evaluation, award medals and sign; those screens report back through onActivityResult under
 * request codes 100, 121, 122 and 145. The shared fields report, editMode and userRole drive the
 * section visibility, and a day-changed broadcast receiver ends editing once the task's end time
 * has passed.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.honor.HonorBase;
import com.tormerex.cloud.bean.training.EvaluationInfo;
import com.tormerex.cloud.bean.training.Report;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.TrainingReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.mailbox.activity.AddMailboxActivity;
import com.tormerex.cloud.module.training.adapter.HonorGridAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.PopupMenuWrapper;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainingReportActivity extends BaseActivity implements OnClickListener {
	/**
	 * userId is the trainee whose transcript is shown; it is sent to the server as targetUserId in
	 * every request.
	 */
	private String taskId, userId, userName;
	/**
	 * editMode becomes true only in loadReport's success handler, for an unsigned, passed report
	 * on a task that has not ended, viewed by its master. receiverRegistered records whether
	 * dayChangedReceiver is registered, so that it is unregistered only once.
	 */
	private boolean editMode, receiverRegistered;
 	private int userRole;// 0：师傅 1：本人 2：其他人
	/**
	 * Built on the first tap of the head bar button and reused on later taps.
	 */
	private PopupMenuWrapper moreMenu;
	private ReportStageAdapter scoreAdapter;
	private HonorGridAdapter medalAdapter;
	
	/**
	 * Stays null until loadReport succeeds; refreshView, the click handlers and onActivityResult
	 * read it after that.
	 */
	private Report report;
	private View scrollView, scoreLayout, evaluationLayout, evaluationInfoLayout, evaluationEditLayout, evaluationCommitView,
			medalLayout, signLayout;
	private EmptyView emptyView;
	private TextView scoreView, passScoreView, evaluationTextView, evaluationDateView, evaluationReplyView,
			evaluationCountView, medalTitleView;
	private TextView evaluationInputView;
	private GridView scoreGridView, medalGridView;
	private ImageView signImageView;
	private View commitView, unpassView;

	/**
	 * Sets up the head bar and binds the views. The title here reflects only the "edit" extra;
	 * refreshView sets it again once the server decides editMode.
	 */
	private void initView() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText(editMode ? "出师签字" : "成绩单");
		if (userRole == 1) {
			getHeadBar().setRightIcon(R.drawable.icon_headbar_more);
		} else {
			getHeadBar().setRightText("学习明细");
		}
		// Viewers of their own report (role 1) get a popup menu with send, complaint and detail
		// actions; other viewers go straight to TrainingResultActivity.
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userRole == 1) {
					if (moreMenu == null) {
						moreMenu = PopupMenuWrapper.create(mContext, v, R.menu.menu_training_report, false,
								new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										if (item.getItemId() == R.id.action_send) {
											// The recipients picked here come back to
											// onActivityResult under request code 145, where the
											// report is sent to each of them.
											ShareToContactsActivity.share(mContext, 145, ShareConfig.build("发送给"));
										} else if (item.getItemId() == R.id.action_complaint) {
											Intent intent = new Intent(mContext, AddMailboxActivity.class);
											// Relation type 1 together with taskId links the new
											// mailbox entry to this training task.
											intent.putExtra("relationType", 1);
											intent.putExtra("relationId", taskId);
											jumpToActivity(intent);
										} else if (item.getItemId() == R.id.action_detail) {
											Intent intent = new Intent(mContext, TrainingResultActivity.class);
											intent.putExtra("taskId", taskId);
											intent.putExtra("userId", userId);
											intent.putExtra("userName", userName);
											jumpToActivity(intent);
										}
										return true;
									}
								});
					}
					moreMenu.toggle();
				} else {
					Intent intent = new Intent(mContext, TrainingResultActivity.class);
					intent.putExtra("taskId", taskId);
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					jumpToActivity(intent);
				}
			}
		});
		scrollView = findViewById(R.id.scrollView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		scoreView = (TextView) findViewById(R.id.scoreView);
		scoreLayout = findViewById(R.id.scoreLayout);
		passScoreView = (TextView) findViewById(R.id.passScoreView);
		scoreGridView = (GridView) findViewById(R.id.scoreGridView);
		evaluationLayout = findViewById(R.id.evaluationLayout);
		evaluationTextView = (TextView) findViewById(R.id.evaluationTextView);
		evaluationInfoLayout = findViewById(R.id.evaluationInfoLayout);
		evaluationEditLayout = findViewById(R.id.evaluationEditLayout);
		evaluationCommitView = findViewById(R.id.evaluationCommitView);
		evaluationDateView = (TextView) findViewById(R.id.evaluationDateView);
		evaluationReplyView = (TextView) findViewById(R.id.evaluationReplyView);
		evaluationInputView = (TextView) findViewById(R.id.evaluationInputView);
		evaluationCountView = (TextView) findViewById(R.id.evaluationCountView);
		medalLayout = findViewById(R.id.medalLayout);
		medalTitleView = (TextView) findViewById(R.id.medalTitleView);
		medalGridView = (GridView) findViewById(R.id.medalGridView);
		medalGridView.setLayout(4, 0, 0, 0);
		signLayout = findViewById(R.id.signLayout);
		signImageView = (ImageView) findViewById(R.id.signImageView);
		commitView = findViewById(R.id.commitView);
		commitView.setOnClickListener(this);
		unpassView = findViewById(R.id.unpassView);
		// Every card gets a 4dp rounded background, white for content sections and brown for the
		// two submit buttons.
		scoreLayout.setBackgroundDrawable(GradientHelper.createCornerDrawable(Color.WHITE, DensityUtil.dip2px(this, 4.0F)));
		evaluationLayout.setBackgroundDrawable(GradientHelper.createCornerDrawable(Color.WHITE, DensityUtil.dip2px(this, 4.0F)));
		medalLayout.setBackgroundDrawable(GradientHelper.createCornerDrawable(Color.WHITE, DensityUtil.dip2px(this, 4.0F)));
		signLayout.setBackgroundDrawable(GradientHelper.createCornerDrawable(Color.WHITE, DensityUtil.dip2px(this, 4.0F)));
		evaluationCommitView.setBackgroundDrawable(
				GradientHelper.createCornerDrawable(0xFF9D5D16, DensityUtil.dip2px(this, 4.0F)));
		commitView.setBackgroundDrawable(
				GradientHelper.createCornerDrawable(0xFF9D5D16, DensityUtil.dip2px(this, 4.0F)));
		scoreGridView.setLayout(1, DensityUtil.dip2px(this, 0.5f), 0, 0xFFdddddd);
	}

	@Override
	public void onClick(View v) {
		// commitView is shown only in edit mode while no signature exists (see updateSignature).
		// The mark text combines the trainee and training names, and the signature returns under
		// request code 100.
		if (v == commitView) {
			Intent intent = new Intent(getBaseContext(), SignMainActivity.class);
			intent.putExtra("necessary", true);
			intent.putExtra("mark", report.UserName + "的" + report.TrainingName + "培训出师");
			jumpToActivityForResult(intent, getCustomTheme(), 100);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_activity_report_layout);
		taskId = getIntent().getStringExtra("taskId");
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		editMode = getIntent().getBooleanExtra("edit", false);
		// A report opened from a shared chat message takes its task and user from the attachment,
		// which overrides the plain extras.
		TrainingReportAttachment attachment = (TrainingReportAttachment) getIntent().getSerializableExtra("attachment");
		if (attachment != null) {
			taskId = attachment.TaskId;
			userId = attachment.TargetUserId;
			userName = attachment.TargetUserName;
		}
		// Provisional role: 1 when the target is the logged-in user, otherwise 2. loadReport may
		// later change it to 0 if the logged-in user is the report's master.
		userRole = TextUtils.equals(userId, App.getInstance().getLoginInfo().Id) ? 1 : 2;
		initView();
		loadReport();
	}
	
	private void loadReport() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId", taskId);
		params.put("targetUserId", userId);
		HttpUtil.request(this, "TrainingTask/GetTranscript", params, new ObjectResponseHandler<Report>(Report.class, false, false) {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(Report result) {
				// The master check runs after the provisional role, so a master viewing a
				// trainee's report moves from role 2 to role 0.
				if (TextUtils.equals(result.MasterId, App.getInstance().getLoginInfo().Id)) {
					userRole = 0;
				}
				report = result;
				// The order matters: an ended task disables editing first. Otherwise a passed,
				// unsigned report registers the receiver but enables editing only for the master.
				// For example, a trainee viewing their own passed, unsigned report registers the
				// receiver but keeps editMode false.
				if (isTaskEnded()) {// 任务已结束状态，不允许评价和修改签字
					editMode = false;
				}else if (TextUtils.isEmpty(result.Signature) && result.IsPass == 1) {// 未签署而且已通过的，需要监听服务器日期变更
					// The flag is set together with registration so that onDestroy knows to
					// unregister.
					receiverRegistered = true;
					registerReceiver(dayChangedReceiver, new IntentFilter("com.tormerex.dudu.action.ServerDayChanged"));
					editMode = userRole == 0;
				} else {
					editMode = false;
				}
				refreshView();// 刷新界面
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// 服务器或网络错误，显示提示
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadReport();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Rebuilds the whole page from report and editMode. It runs after each successful load and
	 * when the day-changed receiver finds the task ended.
	 */
	private void refreshView() {
		getHeadBar().setRightVisible(true);
		getHeadBar().setTitleText(editMode ? "出师签字" : "成绩单");
		scrollView.setVisibility(View.VISIBLE);
		scoreView.setText(report.Score + "分");
		passScoreView.setText("合格线" + report.PassScore + "分");
		// The adapter is created once and only refreshed afterwards, so a repeated refreshView
		// does not replace the grid adapter.
		if (scoreAdapter == null) {
			scoreAdapter = new ReportStageAdapter(this, report.Stages);
			scoreGridView.setAdapter(scoreAdapter);
		} else {
			scoreAdapter.refreshData(report.Stages);
		}
		// IsPass equal to 1 means passed; any other value shows the not-passed marker.
		unpassView.setVisibility(report.IsPass == 1 ? View.GONE : View.VISIBLE);
		updateEvaluation();
		// A null medal list is replaced with an empty one, so the size check below and the later
		// add in createMedal can run.
		if (report.Medals == null) {
			report.Medals = new ArrayList<HonorBase>();
		}
		// The medal section is hidden only when there are no medals and the page is not in edit
		// mode; in edit mode the adapter also offers an add entry.
		if (report.Medals.size() > 0 || editMode) {
			medalLayout.setVisibility(View.VISIBLE);
			medalTitleView.setText(editMode ? "发送勋章" : "勋章");
			if (medalAdapter == null) {
				medalAdapter = new HonorGridAdapter(this, report.Medals, editMode) {
					@Override
					protected void onAddClick() {
						// The chosen honor comes back under request code 122 and is awarded
						// through createMedal.
						jumpToActivityForResult(HonorChooseActivity.class, getCustomTheme(), 122);
					}
					@Override
					protected void onHonorClick() {/*这里不用响应点击事件*/}
				};
				medalGridView.setAdapter(medalAdapter);
			} else {
				medalAdapter.setAddEnabled(editMode);
				medalAdapter.refreshData(report.Medals);
			}
		} else {
			medalLayout.setVisibility(View.GONE);
		}
		updateSignature();
	}

	/**
	 * Handles three states. Editing with no evaluation shows the input form. No evaluation outside
	 * edit mode hides the section. An existing evaluation is shown read-only with its date and
	 * reply count.
	 */
	private void updateEvaluation() {
		if (editMode && report.Evaluation == null) {
			evaluationLayout.setVisibility(View.VISIBLE);
			evaluationTextView.setVisibility(View.GONE);
			evaluationInfoLayout.setVisibility(View.GONE);
			evaluationEditLayout.setVisibility(View.VISIBLE);
			evaluationCommitView.setVisibility(View.VISIBLE);
			evaluationInputView.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// On each change the counter shows the current length, for example 57
					// characters gives "57/200". A toast appears whenever the length is 200 or
					// more.
					if (s.length() >= 200) {
						ToastUtil.show("输入文字上限是200！");
					}
					evaluationCountView.setText(s.toString().length() + "/200");
				}
			});
			evaluationCommitView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is trimmed first, so input made only of whitespace is rejected like
					// empty input.
					String content = evaluationInputView.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.show("请填写评价");
					}else {
						createEvaluation(content);
					}
				}
			});
		} else if (report.Evaluation == null) {
			evaluationLayout.setVisibility(View.GONE);
		} else {
			evaluationLayout.setVisibility(View.VISIBLE);
			evaluationTextView.setVisibility(View.VISIBLE);
			evaluationInfoLayout.setVisibility(View.VISIBLE);
			evaluationEditLayout.setVisibility(View.GONE);
			evaluationCommitView.setVisibility(View.GONE);
			evaluationTextView.setText(report.Evaluation.Content);
			// Reformats the server's full timestamp to month-day hour:minute for display.
			evaluationDateView.setText(DateUtil.convertDateFormat(report.Evaluation.CreatTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
			evaluationReplyView.setText("(回复)" + report.Evaluation.ReplyCount);
			evaluationReplyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TrainingEvaluationActivity.class);
					intent.putExtra("id", report.Evaluation.Id);
					intent.putExtra("type", 0);
					// Replying is allowed for the master and the trainee (roles 0 and 1) but not
					// for other viewers. The updated reply count returns under request code 121.
					intent.putExtra("reply", userRole != 2);
					jumpToActivityForResult(intent, 121);
				}
			});
		}
	}

	/**
	 * Hides both views first, then shows the stored signature image if there is one; otherwise the
	 * sign button appears only in edit mode.
	 */
	private void updateSignature() {
		signLayout.setVisibility(View.GONE);
		commitView.setVisibility(View.GONE);
		if (TextUtils.isEmpty(report.Signature)) {
			commitView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		} else {
			signLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(report.Signature, signImageView, BitmapUtils.memoryCacheOptions());
		}
	}

	/**
	 * Awards one medal to the trainee with target type 1. On success the medal is appended to the
	 * local list and the adapter is notified, so there is no full reload.
	 */
	private void createMedal(final HonorBase medal) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId", taskId);
		params.put("medalId", medal.Id);
		params.putInt("targetType", 1);
		params.put("targetUserId", userId);
		HttpUtil.request(this, "TrainingTask/CreateMedal", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				report.Medals.add(medal);
				medalAdapter.notifyDataSetChanged();// 刷新界面
				ToastUtil.show(result);
			}
		});
	}
	
	/**
	 * 给被培训者添加评价
	 */
	private void createEvaluation(String content) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId", taskId);
		params.put("content", content);
		params.put("targetUserId", userId);
		HttpUtil.request(this, "TrainingTask/CreateEvaluation", params, new ObjectResponseHandler<EvaluationInfo>(EvaluationInfo.class) {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(EvaluationInfo result) {
				// Storing the result makes updateEvaluation take its read-only branch, which
				// replaces the input form with the posted evaluation.
				report.Evaluation = result;
				updateEvaluation();
			}
		});
	}
	
	/**
	 * url is the uploaded signature image. On success the response text is stored as the
	 * signature, editing ends, the medal add entry is removed, and RESULT_OK tells the caller the
	 * report changed.
	 */
	private void createSignature(String url) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId", taskId);
		params.put("signature", url);
		params.put("targetUserId", userId);
		HttpUtil.request(mContext, "TrainingTask/CreateSignature", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				editMode = false;
				report.Signature = result;
				medalAdapter.setAddEnabled(false);
				medalAdapter.notifyDataSetChanged();
				updateSignature();
				setResult(RESULT_OK);
			}
		});
	}
	
	private boolean isTaskEnded() {
		// The task counts as ended when its end time is at or before the server time; for example,
		// an end time of 1000 ms against a server time of 1000 ms counts as ended.
		return DateUtil.parseToMillis(report.EndTime, "yyyy-MM-dd HH:mm:ss") <= TimeManager.getInstance().getServerTime();
	}
	
	/**
	 * Rechecks the end time on each server day change. Once the task has ended it redraws the page
	 * read-only, shows a toast and unregisters itself, clearing the flag so onDestroy does not
	 * unregister again.
	 */
	private BroadcastReceiver dayChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			if (isTaskEnded()) {// 服务器时间发生变更，通知用户任务已结束
				editMode = false;
				refreshView();
				ToastUtil.show("任务已结束");
				unregisterReceiver(this);
				receiverRegistered = false;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any of the launched screens are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {// 培训出师签字
				// The task may have ended while the user was signing, so the end time is checked
				// again before anything is uploaded.
				if (isTaskEnded()) {
					ToastUtil.show("任务已结束");
					return;
				}
				List<SelectImage> selectImages = new ArrayList<SelectImage>();
				selectImages.add(new SelectImage(data.getStringExtra("path"), SelectImage.Type.PICK));
				ImageUploader.upload(UploadModule.Training, selectImages, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
					@Override
					public void onResult(Map<String, Image> pathMap, List<Image> imgList, List<String> failList, List<String> unexistList) {
						// Any entry in failList means the upload failed. Only one image is
						// queued, so a success has exactly one entry at index 0.
						if (failList.size() > 0) {
							ToastUtil.show("签名失败");
						} else {
							FileUtils.addTempFiles(pathMap.keySet());
							createSignature(imgList.get(0).Url);
						}
					}
					
					@Override
					public void onProgress(int completeCount, int totalCount) {}
				});
			} else if (requestCode == 145) {// 分享成绩单
				// One chat message is sent per selected recipient, each carrying the trainee id,
				// the trainee name and the task id.
				List<ShareRecent> targets = (List<ShareRecent>) data.getSerializableExtra("recents");
				for (ShareRecent target : targets) {
					NIMTool.sendTrainingReportMessage(target.account, target.sessionType, userId, report.UserName, taskId);
				}
				ToastUtil.show("成绩单已发送");
			} else if (requestCode == 122) {// 给被培训者授予新勋章
				// Medal awards are also refused once the task has ended, even if the chooser was
				// opened earlier.
				if (isTaskEnded()) {
					ToastUtil.show("任务已结束");
					return;
				}
				// Rebuilds the chosen honor from the chooser's extras; the effect type defaults to
				// 0 when absent.
				HonorBase model = new HonorBase();
				model.Id = data.getStringExtra("honorId");
				model.HonorName = data.getStringExtra("honorName");
				model.HonorPic = data.getStringExtra("honorUrl");
				model.EffectType = data.getIntExtra("honorEffectType", 0);
				createMedal(model);
			} else if (requestCode == 121) {// 评价互动
				// The reply count returned by the evaluation screen replaces the local one, and
				// falls back to 0 when the extra is missing.
				int count = data.getIntExtra("count", 0);
				report.Evaluation.ReplyCount = count;
				evaluationReplyView.setText("(回复)" + report.Evaluation.ReplyCount);
			}
		}
	};

	/**
	 * Binds one row per report stage, showing that stage's score and the number of medals earned
	 * in it.
	 */
	public class ReportStageAdapter extends BaseListAdapter {

		public ReportStageAdapter(Context context, List<Report.ReportStage> entityList) {
			super(context, entityList, R.layout.training_item_report_score_layout);
		}

		public void bindStage(ViewHolder holder, Report.ReportStage stage, final int position) {
			holder.setText2(R.id.scoreView, stage.Name + "得分：" + stage.Score + "分");
			holder.setText2(R.id.medalView, "共获得" + stage.Medal + "枚勋章");
		}

		@Override
		public void bindData(ViewHolder viewHolder, Object t, int position) {
			// The list holds Report.ReportStage items, so the cast matches the entities passed to
			// the constructor.
			bindStage(viewHolder, (Report.ReportStage)t, position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when loadReport registered the receiver and the receiver has not
		// already removed itself.
		if (receiverRegistered) {
			unregisterReceiver(dayChangedReceiver);
		}
	}

}
