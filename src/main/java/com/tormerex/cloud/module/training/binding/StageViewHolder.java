/*
 * Binds one expandable training stage row in a list and keeps it in step with results from the
 * screens it opens. obtain caches a StageViewHolder on a recycled list ViewHolder. bind copies the
 * stage and its flags into fields, then redraws the title, files, theory exams, practical
 * subjects, evaluation and medals. Those sections and their click handlers read the shared fields
 * stageType, taskStatus, editable and apprenticeId to decide what to show and which actions to
 * wire. Jumps that expect a result call callback.onBeforeJump first, and some store the tapped
 * item in pendingItems, so the host must pass results to onActivityResult. Server calls change the
 * model objects in place on success and then notify the affected adapter.
 */
package com.tormerex.cloud.module.training.binding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.honor.HonorBase;
import com.tormerex.cloud.bean.training.EvaluationInfo;
import com.tormerex.cloud.bean.training.PracticalExamSubject;
import com.tormerex.cloud.bean.training.Stage;
import com.tormerex.cloud.bean.training.TheoryExam;
import com.tormerex.cloud.bean.training.TrainingFile;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.exam.activity.ExamCreateActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.training.TrainingModule;
import com.tormerex.cloud.module.training.activity.ApprenticeListActivity;
import com.tormerex.cloud.module.training.activity.TrainingAttachmentsActivity;
import com.tormerex.cloud.module.training.activity.TrainingEvaluationActivity;
import com.tormerex.cloud.module.training.adapter.HonorGridAdapter;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Click handlers built here read the fields at click time, not at bind time, so a handler created
 * in one bind acts on whatever the latest bind stored in stage, taskId, stageType and the other
 * data fields.
 */
public class StageViewHolder {
	/**
	 * Set only when obtain first creates the holder; a different callback passed to later obtain
	 * calls for the same row is ignored.
	 */
	private StageCallback callback;
	/**
	 * Keyed by exam.PapersId or subject.Id: holds the object tapped before a jump, so results 144
	 * and 123 can find and change that same object.
	 */
	private Map<String, Object> pendingItems = new HashMap<>();
	BaseActivity activity;
	View titleLayout;
	View detailLayout;
	TextView titleView;
	ImageView arrowView;
	TextView commentView;
	TextView unreadView;
	GridView fileGridView;
	GridView theoryGridView;
	GridView practicalGridView;
	View evaluationLayout;
	TextView evaluationTextView;
	View evaluationInfoLayout;
	View evaluationEditLayout;
	View evaluationCommitView;
	TextView evaluationDateView;
	TextView evaluationReplyView;
	TextView evaluationInputView;
	TextView evaluationCountView;
	View medalLayout;
	TextView medalTitleView;
	GridView medalGridView;

	HonorGridAdapter medalAdapter;
	private SimpleTextWatcher evaluationWatcher;
	View fileLayout;
	View fileLine;
	TextView theoryTitleView;
	TextView practicalTitleView;
	// data
	int stageType;
	/**
	 * Every create, score, evaluate and send action in this class requires taskStatus 0.
	 */
	int taskStatus;
	Stage stage;
	String taskId;
	String apprenticeId;
	String apprenticeName;
	/**
	 * False whenever the six-argument bind is used.
	 */
	boolean editable;

	/**
	 * View lookups happen once per row view. The medal grid's layout is set here, while the file,
	 * theory and practical grids get theirs only when their adapter is first created.
	 */
	private StageViewHolder(ViewHolder holder) {
		titleLayout = holder.findView(R.id.titleLayout);
		detailLayout = holder.findView(R.id.detailLayout);
		titleView = holder.findView(R.id.titleView);
		arrowView = holder.findView(R.id.arrowView);
		commentView = holder.findView(R.id.commentView);
		unreadView = holder.findView(R.id.unreadView);
		fileGridView = holder.findView(R.id.fileGridView);
		theoryGridView = holder.findView(R.id.theoryGridView);
		practicalGridView = holder.findView(R.id.practicalGridView);
		evaluationLayout = holder.findView(R.id.evaluationLayout);
		evaluationTextView = holder.findView(R.id.evaluationTextView);
		evaluationInfoLayout = holder.findView(R.id.evaluationInfoLayout);
		evaluationEditLayout = holder.findView(R.id.evaluationEditLayout);
		evaluationCommitView = holder.findView(R.id.evaluationCommitView);
		evaluationDateView = holder.findView(R.id.evaluationDateView);
		evaluationReplyView = holder.findView(R.id.evaluationReplyView);
		evaluationInputView = holder.findView(R.id.evaluationInputView);
		evaluationCountView = holder.findView(R.id.evaluationCountView);
		medalLayout = holder.findView(R.id.medalLayout);
		medalTitleView = holder.findView(R.id.medalTitleView);
		medalGridView = holder.findView(R.id.medalGridView);
		medalGridView.setLayout(4, 0, 0, 0);

		fileLayout = holder.findView(R.id.fileLayout);
		fileLine = holder.findView(R.id.fileLine);
		theoryTitleView = holder.findView(R.id.theoryTitleView);
		practicalTitleView = holder.findView(R.id.practicalTitleView);
	}

	/**
	 * The holder is stored on the list ViewHolder under "stageHolder", so a recycled row view
	 * reuses its lookups and its callback instead of building new ones.
	 */
	public static StageViewHolder obtain(ViewHolder holder,
			StageCallback callback) {
		StageViewHolder stageHolder = (StageViewHolder) holder
				.getExtra("stageHolder");
		if (stageHolder == null) {
			stageHolder = new StageViewHolder(holder);
			stageHolder.callback = callback;
			holder.putExtra("stageHolder", stageHolder);
		}
		return stageHolder;
	}

	/**
	 * The file section appears only for stageType 0 and 1. The unread banner needs stageType 0 and
	 * a non-empty UnReadUsers list, and is hidden otherwise so a recycled row drops an old banner.
	 */
	private void refreshFiles() {
		if (stageType == 0 || stageType == 1) {
			if (stageType == 0 && stage.UnReadUsers != null && stage.UnReadUsers.size() > 0) {
				unreadView.setVisibility(View.VISIBLE);
				unreadView.setText(UserCache.joinUserNames(stage.UnReadUsers,2)+"未学");
				unreadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog reads stage.UnReadUsers when tapped, so it lists users from
						// the stage of the latest bind.
						android.widget.GridView gv = (android.widget.GridView) LayoutInflater.from (activity).inflate (R.layout.dialog_users_layout,null);
						AlertDialog dialog = DialogBuilderFactory.createBuilder(activity)
								.setTitle ("未读").setView (gv).setNegativeButton ("取消",null).create ();
						gv.setAdapter (new BaseListAdapter(activity,stage.UnReadUsers,R.layout.item_grid_user_layout) {
							public void bindUser(ViewHolder holder, SUser item, int position) {
								UserHeadView headView = holder.findView (R.id.headView);
								headView.setUser (item.Id,item.Head,item.Name);
								holder.setText2 (R.id.nameView,item.Name);
							}
							@Override
							public void bindData(ViewHolder holder, Object object, int position) {
								bindUser (holder, (SUser) object, position);
							}
						});
						dialog.show ();
					}
				});
			} else
				unreadView.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			fileLine.setVisibility(View.VISIBLE);
			// The adapter's showState is fixed to the stageType of the first bind that creates it;
			// later binds only swap the file list through refreshData.
			FileAdapter adapter = (FileAdapter) fileGridView.getAdapter();
			if (adapter == null) {
				adapter = new FileAdapter(activity, stage.Files, stageType);
				fileGridView.setLayout(1, 0, 0, 0);
				fileGridView.setAdapter(adapter);
			} else {
				adapter.refreshData(stage.Files);
			}
			// Opens the file viewer first, then for stageType 1 reports an unread file as read;
			// the row's unread mark clears only after the server call succeeds.
			fileGridView
					.setOnItemClickListener(new GridView.OnItemClickListener() {
						@Override
						public void onItemClick(
								GridView parent,
								View view,
								int position) {
							final TrainingFile file = (TrainingFile) parent
									.getAdapter().getItem(position);
							CloudFileShowActivity.start(activity,file,
									CloudFileType.TRAINING);
							if (stageType == 1 && file.Read != 1) {
								markFileRead(
										file,
										fileGridView.getAdapter());
							}
						}
					});
		} else {
			fileLayout.setVisibility(View.GONE);
			fileLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * showState 1 shows stateView for each file whose Read is not 1; any other showState removes
	 * it.
	 */
	public class FileAdapter extends BaseListAdapter {
		private int showState;

		public FileAdapter(Context context, List<TrainingFile> files,
				int showState) {
			super(context, files, R.layout.training_item_file_layout);
			this.showState = showState;
		}

		public void bindItem(ViewHolder holder, final TrainingFile file,
				int position) {
			ImageView iconView = holder.findView(R.id.iconView);
			// Suffix test is case-insensitive, so "MP4" and "clip.mp4" get the video icon, while
			// an empty or null extension falls to the file icon.
			if (!TextUtils.isEmpty(file.extension)
					&& file.extension.toLowerCase().endsWith("mp4")) {
				iconView.setImageResource(R.drawable.training_ic_task_video);
			} else {
				iconView.setImageResource(R.drawable.training_ic_task_file);
			}
			holder.setText2(R.id.nameView, file.name);
			if (showState == 1) {
				boolean read = file.Read == 1;
				// INVISIBLE rather than GONE keeps the row's layout the same width whether or not
				// the file has been read.
				holder.setVisibility2(R.id.stateView, read ? View.INVISIBLE
						: View.VISIBLE);
			} else {
				holder.setVisibility2(R.id.stateView, View.GONE);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			bindItem(holder, (TrainingFile) object, position);
		}

	}

	/**
	 * Theory exams are drawn for every stageType. The first bind sets a 0.5dp divider, converted
	 * with the file grid's context, and later binds reuse the adapter.
	 */
	private void refreshTheory() {
		TheoryAdapter adapter = (TheoryAdapter) theoryGridView.getAdapter();
		if (adapter == null) {
			adapter = new TheoryAdapter(activity, stage.TheoryExams);
			theoryGridView.setLayout(1,
					DensityUtil.dpToPx(fileGridView.getContext(), .5f), 0,
					0xFFdddddd);
			theoryGridView.setAdapter(adapter);
		} else {
			adapter.refreshData(stage.TheoryExams);
		}
	}

	/**
	 * As an inner class, reads the holder's stageType, taskStatus, taskId and apprenticeId while
	 * binding and when clicked.
	 */
	public class TheoryAdapter extends BaseListAdapter {

		public TheoryAdapter(Context context, List<TheoryExam> items) {
			super(context, items, R.layout.training_item_theory_exam_layout);
		}

		public void bindItem(ViewHolder holder, final TheoryExam exam,
				int position) {
			TextView nameView = holder.findView(R.id.nameView);
			TextView scoreView = holder.findView(R.id.scoreView);
			TextView stateView = holder.findView(R.id.stateView);
			TextView createView = holder.findView(R.id.createView);
			TextView resultView = holder.findView(R.id.resultView);
			View unExamLayout = holder.findView(R.id.unExamLayout);
			TextView unExamView = holder.findView(R.id.unExamView);
			View arrowView = holder.findView(R.id.arrowView);
			// The card background is created only for a row view that has none yet, so rebinding a
			// recycled row does not build another drawable.
			if (createView.getBackground() == null)
				createView
						.setBackgroundDrawable(TrainingModule.createCardBackground());
			nameView.setText(exam.PapersName);
			if (exam.IsKey == 1) {
				Drawable point = context.getResources().getDrawable(
						R.drawable.training_ic_star_red);
				point.setBounds(0, 0, point.getMinimumWidth(),
						point.getMinimumHeight());
				// Keeps the left drawable and sets or clears the right star, since a recycled row
				// may still carry the star of a key exam.
				nameView.setCompoundDrawables(nameView.getCompoundDrawables()[0], null, point, null);
			} else {
				nameView.setCompoundDrawables(nameView.getCompoundDrawables()[0], null, null, null);
			}
			// Everything optional starts hidden, because a recycled row keeps the visibility left
			// by its last item.
			scoreView.setVisibility(View.GONE);
			stateView.setVisibility(View.GONE);
			createView.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);
			unExamLayout.setVisibility(View.GONE);
			// An existing exam makes the whole row open ExamMainActivity for stageType 0 to 3; for
			// other types no arrow is shown.
			if (exam.HasExam) {
				boolean showArrow = stageType == 0 || stageType == 1
						|| stageType == 2 || stageType == 3 ;
				arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
				if (showArrow)
					holder.getRootView().setOnClickListener(
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											activity, ExamMainActivity.class);
									intent.putExtra("relationType", 1);
									intent.putExtra("relationId", taskId);
									intent.putExtra("papersId",
											exam.PapersId);
									intent.putExtra("apprenticeId",apprenticeId);
									intent.putExtra("QueryType", "");
									intent.putExtra("fromActivity",
											"TrainingTaskInfoActivity");
									activity.jumpToActivity(intent);
								}
							});
				// stageType 0 shows the pass rate and the count of those who have not taken the
				// exam. Other types show the own score, e.g. Score "80", FullScore 100 and
				// PassScore 60 give "80分" and "总分100,合格分60".
				if (stageType == 0) {
					if (!TextUtils.isEmpty(exam.PassRate)) {
						scoreView.setText(exam.PassRate);
						scoreView.setVisibility(View.VISIBLE);
						resultView.setText("合格率");
						resultView.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(exam.NoExams)) {
						unExamView.setText(exam.NoExams);
						unExamLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (!TextUtils.isEmpty(exam.Score)) {
						scoreView.setText(exam.Score + "分");
						scoreView.setVisibility(View.VISIBLE);
						resultView.setText("总分" + exam.FullScore + ",合格分"
								+ exam.PassScore);
						resultView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// With no exam yet, stageType 0 gets a create button only while taskStatus is 0,
				// other types get a state label, and the row click is cleared.
				if (stageType == 0) {
					if(taskStatus==0) {
						createView.setVisibility(View.VISIBLE);
						createView.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stored before the jump so that result 144 can find this exam by
								// paperId and mark it HasExam.
								pendingItems.put(exam.PapersId, exam);
								callback.onBeforeJump(StageViewHolder.this);
								Intent intent = new Intent(
										activity, ExamCreateActivity.class);
								intent.putExtra("relationType", 1);
								intent.putExtra("relationId", taskId);
								intent.putExtra("model", false);
								intent.putExtra("paperId",
										exam.PapersId);
								intent.putExtra("paperName",
										exam.PapersName);
								// A non-numeric PassScore is logged and sent as -1, e.g. "60"
								// gives 60 but "" gives -1.
								int passScore = -1;
								try {
									passScore = Integer
											.valueOf(exam.PassScore);
								} catch (Exception exp) {
									exp.printStackTrace();
								}
								intent.putExtra("passScore",
										passScore);
								intent.putExtra("fullScore",
										exam.FullScore);
								// The logged-in user is passed as the only entry of mainUsers.
								ArrayList<SUser> users = new ArrayList<SUser>();
								users.add(new SUser(App.getInstance().getLoginInfo().Id,
										App.getInstance().getLoginInfo().UserName,
										App.getInstance().getLoginInfo().HeadIco));
								intent.putExtra("mainUsers",
										users);
								LogManager.debug("-------------------"+exam.PapersId);
								// Request code 144 is matched in onActivityResult.
								activity.jumpToActivityForResult(intent, 144);
							}
						});
					}
				} else {
					stateView.setText("未组织考试");
					stateView.setVisibility(View.VISIBLE);
				}
				holder.getRootView().setOnClickListener(null);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			bindItem(holder, (TheoryExam) object, position);
		}
	}

	/**
	 * Same create-once, refresh-later pattern as refreshTheory, with the same divider.
	 */
	private void refreshPractical() {
		PracticalAdapter adapter = (PracticalAdapter) practicalGridView
				.getAdapter();
		if (adapter == null) {
			adapter = new PracticalAdapter(activity, stage.PracticalExamSubjects);
			practicalGridView.setLayout(1,
					DensityUtil.dpToPx(fileGridView.getContext(), .5f), 0,
					0xFFdddddd);
			practicalGridView.setAdapter(adapter);
		} else {
			adapter.refreshData(stage.PracticalExamSubjects);
		}
	}
	
	/**
	 * Click handlers cast context to BaseActivity; this holds because refreshPractical builds the
	 * adapter with the bound activity.
	 */
	public class PracticalAdapter extends BaseListAdapter {

		public PracticalAdapter(BaseActivity activity,
				List<PracticalExamSubject> items) {
			super(activity, items, R.layout.training_item_practical_exam_layout);
		}

		public void bindItem(ViewHolder holder,
				final PracticalExamSubject subject, int position) {
			TextView nameView = holder.findView(R.id.nameView);
			TextView scoreView = holder.findView(R.id.scoreView);
			TextView unscoreView = holder.findView(R.id.unscoreView);
			TextView doScoreView = holder.findView(R.id.doScoreView);
			TextView resultView = holder.findView(R.id.resultView);
			TextView masterView = holder.findView(R.id.masterView);
			TextView fileView = holder.findView(R.id.fileView);
			if (doScoreView.getBackground() == null)
				doScoreView
						.setBackgroundDrawable(TrainingModule.createCardBackground());
			// Numbers subjects from 1, e.g. position 0 and name "A" give "1-A".
			nameView.setText((position + 1) + "-" + subject.Name);
			holder.setText2(R.id.infoView, subject.Standard);
			if (subject.IsKey == 1) {
				Drawable point = context.getResources().getDrawable(
						R.drawable.training_ic_star_red);
				point.setBounds(0, 0, point.getMinimumWidth(),
						point.getMinimumHeight());
				nameView.setCompoundDrawables(nameView.getCompoundDrawables()[0], null, point, null);
			} else {
				nameView.setCompoundDrawables(nameView.getCompoundDrawables()[0], null, null, null);
			}
			scoreView.setVisibility(View.GONE);
			unscoreView.setVisibility(View.GONE);
			doScoreView.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			masterView.setVisibility(View.GONE);
			fileView.setVisibility(View.GONE);
			// For stageType 0, an empty PassRate means no rate yet. A non-empty rate is shown with
			// its label, and the button text changes to the rescore wording.
			if (stageType == 0) {// 师傅
				if (TextUtils.isEmpty(subject.PassRate)) {
					if(taskStatus==0) {
						doScoreView.setVisibility(View.VISIBLE);
						doScoreView
								.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Both score buttons store the subject by Id and send the
										// same extras with request code 123, whose result writes a
										// new PassRate into this stored subject.
										pendingItems.put(subject.Id, subject);
										callback.onBeforeJump(StageViewHolder.this);
										Intent intent = new Intent(
												context,
												ApprenticeListActivity.class);
										intent.putExtra("type", 100);
										intent.putExtra("taskId", taskId);
										intent.putExtra("totalScore",
												subject.TotalScore);
										intent.putExtra("passScore",
												subject.PassScore);
										intent.putExtra("practicalId",
												subject.Id);
										intent.putExtra("practicalName",
												subject.Name);
										intent.putExtra("fromMaster", true);
										intent.putExtra("taskStatu",
												taskStatus);
										((BaseActivity) context)
												.jumpToActivityForResult(
														intent, 123);
									}
								});
					}
				} else {
					scoreView.setText(subject.PassRate);
					scoreView.setVisibility(View.VISIBLE);
					resultView.setText("合格率");
					resultView.setVisibility(View.VISIBLE);
					if(taskStatus==0){
						doScoreView.setText("重新打分");
						doScoreView.setVisibility(View.VISIBLE);
						doScoreView .setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										pendingItems.put(subject.Id, subject);
										callback.onBeforeJump(StageViewHolder.this);
										Intent intent = new Intent(
												context,
												ApprenticeListActivity.class);
										intent.putExtra("type", 100);
										intent.putExtra("taskId", taskId);
										intent.putExtra("totalScore",
												subject.TotalScore);
										intent.putExtra("passScore",
												subject.PassScore);
										intent.putExtra("practicalId",
												subject.Id);
										intent.putExtra("practicalName",
												subject.Name);
										intent.putExtra("fromMaster", true);
										intent.putExtra("taskStatu",
												taskStatus);
										((BaseActivity) context).jumpToActivityForResult(intent, 123);
									}
								});
					}
				}
			} else {// 徒弟
				// The attachments link needs an apprentice id, so rows bound through the
				// six-argument bind never get it.
				if(!TextUtils.isEmpty(apprenticeId)) {
					fileView.setVisibility(View.VISIBLE);
					fileView.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									TrainingAttachmentsActivity.class);
							intent.putExtra("taskId", taskId);
							intent.putExtra("practicalId", subject.Id);
							intent.putExtra("practicalName",
									subject.Name);
							intent.putExtra("apprenticeId",
									apprenticeId);
							intent.putExtra("apprenticeName",
									apprenticeName);
							intent.putExtra("apprenticeScore",
									subject.Score);
							intent.putExtra("revisorName",
									subject.MasterName);
							activity.jumpToActivity(intent);
						}
					});
				}
				// A score brings in its totals and the scoring master's name, e.g. Score "75"
				// shows "75分".
				boolean hasScore = !TextUtils.isEmpty(subject.Score);
				if (hasScore) {
					scoreView.setText(subject.Score + "分");
					scoreView.setVisibility(View.VISIBLE);
					resultView.setText("总分" + subject.TotalScore + "，合格分"
							+ subject.PassScore);
					resultView.setVisibility(View.VISIBLE);
					masterView.setText("打分师傅：" + subject.MasterName);
					masterView.setVisibility(View.VISIBLE);
				}
				// Scoring here needs editable, stageType 2 and taskStatus 0. Otherwise a subject
				// with no score shows the unscored label, e.g. stageType 3 with an empty Score.
				if (editable && stageType == 2 && taskStatus == 0) {
					doScoreView.setText(hasScore ? "重新打分" : "打分");
					doScoreView.setVisibility(View.VISIBLE);
					doScoreView.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showScoreDialog(activity, apprenticeId,
											apprenticeName, taskId, subject);
								}
							});
				} else if (!hasScore) {
					unscoreView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			bindItem(holder, (PracticalExamSubject) object, position);
		}
	}

	/**
	 * The watcher keeps the input to whole numbers from 0 to TotalScore. Confirming with blank
	 * input sends nothing. A success stores the score on the subject and redraws the practical
	 * grid.
	 */
	private void showScoreDialog(final BaseActivity activity,
			final String targetUserId, final String apprenticeName,
			final String taskId, final PracticalExamSubject subject) {
		View dialogView = LayoutInflater.from(activity).inflate(
				R.layout.training_view_do_score_dialog_layout, null);
		com.tormerex.core.view.TextView infoView = dialogView.findViewById(R.id.infoView);
		infoView.setText("分值总分" + subject.TotalScore + ",合格分"
				+ subject.PassScore);
		final EditText scoreInput = dialogView.findViewById(R.id.inputView);
		scoreInput.addTextChangedListener(new SimpleTextWatcher() {
			// Last accepted text; it starts null, and restoring null leaves the field empty.
			CharSequence lastText;

			// 只接受 0 到总分之间的整数，否则恢复为上一次的有效输入
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (text.length() > 0) {
					try {
						// With TotalScore 100, "105" is out of range and reverts to the last
						// accepted "10", "007" parses to 7 and is rewritten to "7", and "abc"
						// fails to parse and reverts; each setText fires this watcher again, and
						// the rewritten value then passes and returns.
						int value = Integer.valueOf(text);
						if (value >= 0 && value <= subject.TotalScore) {
							lastText = String.valueOf(value);
							if (TextUtils.equals(lastText, text)) {
								scoreInput.setSelection(scoreInput.getText().length());
								return;
							}
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					scoreInput.setText(lastText);
					scoreInput.setSelection(scoreInput.getText().length());
				} else {
					lastText = text;
				}
			}
		});
		DialogBuilderFactory.createBuilder(activity)
				.setTitle("请给" + apprenticeName + "同学打分").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String score = scoreInput.getText().toString()
								.trim();
						if (score.length() > 0) {
							RequestParams params = new RequestParams(
									App.sessionParams);
							params.put("taskId", taskId);
							params.put("practicalId", subject.Id);
							params.put("score", score);
							params.putInt("needRate", 0);
							params.put("targetUserId", targetUserId);
							HttpUtil.request(activity,
									"TrainingTask/ScoreApprenticePractical",
									params, new HttpResultHandler(false, false) {
										@Override
										protected void handStart() {
											super.handStart();
											activity.showMyDialog();
										}

										@Override
										protected void handFinish() {
											super.handFinish();
											activity.closeMyDialog();
										}

										@Override
										public void onSuccess(String message) {
											ToastUtil.show("已打分");
											// The score saved is the trimmed text already
											// normalized by the watcher.
											subject.Score = score;
											practicalGridView.getAdapter()
													.notifyDataSetChanged();
										}
									});
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * stageType 1 with an evaluation gets a comment link with its reply count. stageType 2 and up
	 * gets either the read-only evaluation or, when editable with taskStatus 0 on stageType 2, an
	 * input form. Every other case reaches the end and hides the evaluation block.
	 */
	private void refreshEvaluation() {
		if (stageType == 1 && stage.Evaluation != null) {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText("1条评价");
			commentView.append("(回复" + stage.Evaluation.ReplyCount + ")");
			commentView.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callback.onBeforeJump(StageViewHolder.this);
							Intent intent = new Intent(activity,
									TrainingEvaluationActivity.class);
							intent.putExtra("id", stage.Evaluation.Id);
							intent.putExtra("type", 1);
							intent.putExtra("reply", true);
							// Request code 120 returns the new reply count to onActivityResult.
							activity.jumpToActivityForResult(intent, 120);
						}
					});
		} else if (stageType >= 2) {
			commentView.setVisibility(View.GONE);
			if (stage.Evaluation != null) {
				evaluationLayout.setVisibility(View.VISIBLE);
				evaluationTextView.setVisibility(View.VISIBLE);
				evaluationInfoLayout.setVisibility(View.VISIBLE);
				evaluationEditLayout.setVisibility(View.GONE);
				evaluationCommitView.setVisibility(View.GONE);
				evaluationTextView.setText(stage.Evaluation.Content);
				evaluationDateView.setText(stage.Evaluation.CreatTime);
				evaluationReplyView
						.setText("(回复)" + stage.Evaluation.ReplyCount);
				evaluationReplyView.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callback.onBeforeJump(StageViewHolder.this);
								Intent intent = new Intent(
										activity,
										TrainingEvaluationActivity.class);
								intent.putExtra("id", stage.Evaluation.Id);
								intent.putExtra("type", 1);
								// Replying is allowed only for stageType 2 and 3; stageType 4
								// opens the evaluation without it.
								intent.putExtra("reply",
										stageType == 2 || stageType == 3);
								activity.jumpToActivityForResult(intent, 121);
							}
						});
				// Returning here keeps the final line from hiding the evaluation block just shown.
				return;
			} else {
				if (editable && taskStatus == 0 && stageType == 2) {
					evaluationLayout.setVisibility(View.VISIBLE);
					evaluationTextView.setVisibility(View.GONE);
					evaluationInfoLayout.setVisibility(View.GONE);
					evaluationEditLayout.setVisibility(View.VISIBLE);
					evaluationCommitView.setVisibility(View.VISIBLE);
					// The draft lives on the stage, so text typed before the row was recycled
					// comes back on rebind.
					evaluationInputView.setText(stage.LocalEvaluation);
					// Removing the previous watcher keeps one watcher on the input; otherwise
					// every rebind would add another.
					if (evaluationWatcher != null)
						evaluationInputView.removeTextChangedListener(evaluationWatcher);
					evaluationInputView
							.addTextChangedListener(evaluationWatcher = new SimpleTextWatcher() {
								@Override
								public void afterTextChanged(Editable s) {
									// The toast fires once the text reaches 200 characters, and
									// the counter reads e.g. "45/200" for 45 characters.
									if (s.length() >= 200) {
										ToastUtil.show("输入文字上限是200！");
									}
									evaluationCountView.setText(s.toString().length() + "/200");
									stage.LocalEvaluation = s.toString();

								}
							});
					evaluationCommitView.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String text = evaluationInputView.getText()
											.toString().trim();
									if (TextUtils.isEmpty(text))
										ToastUtil.show("请填写评价");
									else
										createEvaluation(apprenticeId, text);
								}
							});
					return;
				}
			}
		} else {
			commentView.setVisibility(View.GONE);
		}
		evaluationLayout.setVisibility(View.GONE);
	}

	/**
	 * On success the returned evaluation replaces stage.Evaluation, and refreshEvaluation then
	 * takes its read-only branch, so the form disappears.
	 */
	private void createEvaluation(String targetUserId, String content) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId", taskId);
		params.put("stageId", stage.Id);
		params.put("content", content);
		params.put("targetUserId", targetUserId);
		HttpUtil.request(activity,"TrainingTask/CreateEvaluation",params,new ObjectResponseHandler<EvaluationInfo>(EvaluationInfo.class) {
			public void handleEvaluation(EvaluationInfo info) {
				stage.Evaluation = info;
				refreshEvaluation();
			}

			@Override
			protected void handStart() {
				super.handStart();
				activity.showMyDialog();
			}

			@Override
			protected void handFinish() {
				super.handFinish();
				activity.closeMyDialog();
			}

			@Override
			public void onSuccess(EvaluationInfo t) {
				handleEvaluation(t);
			}
		});
	}


	/**
	 * A null medal list is replaced with an empty one, so createMedal can add to it later.
	 */
	private void refreshMedals() {
		if (stage.Medals == null)
			stage.Medals = new ArrayList<HonorBase>();
		// The block shows to send or to display medals. For example, stageType 3 with no medals
		// hides it, while stageType 2, editable, with taskStatus 0 shows it even with an empty
		// list so medals can be added.
		boolean canSend = stageType == 2 && taskStatus == 0 && editable;
		boolean canDisplay = (stageType == 2 || stageType == 3 || stageType == 4)
				&& stage.Medals.size() > 0;
		if (canSend || canDisplay) {
			medalLayout.setVisibility(View.VISIBLE);
			medalTitleView.setText(canSend ? "发送勋章" : "勋章");
			// A new adapter is made on each bind. createMedal notifies this latest adapter, which
			// is backed by the same stage.Medals list it adds to.
			medalAdapter = new HonorGridAdapter(activity, stage.Medals, canSend) {
				@Override
				protected void onAddClick() {
					// Request code 122 brings the chosen honor back to onActivityResult.
					callback.onBeforeJump(StageViewHolder.this);
					activity.jumpToActivityForResult(HonorChooseActivity.class,
							activity.getCustomTheme(), 122);
				}

				@Override
				protected void onHonorClick() {

				}
			};
			medalGridView.setAdapter(medalAdapter);
		} else {
			medalLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 1 only when result 123 updated a stored subject; the grid is not redrawn here, so
	 * the caller decides what to refresh. Any other case, including a cancelled result, returns 0.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.debug("-------------------onActivityResult " + requestCode + "  " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 120 || requestCode == 121) {
				// 回复评价
				int count = data.getIntExtra("count", 0);
				// Codes 120 and 121 are launched only when stage.Evaluation exists, so it is
				// present when the count is written back.
				stage.Evaluation.ReplyCount = count;
				refreshEvaluation();
			} else if (requestCode == 122) {
				// 选择勋章
				HonorBase honor = new HonorBase();
				honor.Id = data.getStringExtra("honorId");
				honor.HonorName = data.getStringExtra("honorName");
				honor.HonorPic = data.getStringExtra("honorUrl");
				honor.EffectType = data.getIntExtra("honorEffectType", 0);
				createMedal(honor, apprenticeId);
			} else if (requestCode == 123) {
				// 更新实操合格率
				String practicalId = data.getStringExtra("practicalId");
				// The subject is found only if a scoring click stored it in pendingItems
				// under its Id, so a 123 result for a subject never put there is ignored.
				PracticalExamSubject subject = (PracticalExamSubject) pendingItems
						.get(practicalId);
				if (subject != null) {
					subject.PassRate = data.getStringExtra("passRate");
					return 1;
				}
			} else if (requestCode == 144) {
				// 创建理论考试回调
				String paperId = data.getStringExtra("paperId");
				// Setting HasExam and notifying the adapter redraws the row through the has-exam
				// branch, showing its arrow and click instead of the create button.
				TheoryExam exam = (TheoryExam) pendingItems.get(paperId);
				LogManager.debug("-------------------"+paperId+"  "+exam);
				if (exam != null) {
					exam.HasExam = true;
					theoryGridView.getAdapter().notifyDataSetChanged();
				}
			}
		}
		return 0;
	}

	/**
	 * Uses the callback's activity for the request. On success sets Read to 1 and notifies the
	 * given adapter, which hides the file's unread mark.
	 */
	private void markFileRead(final TrainingFile file, final BaseAdapter adapter) {
		final BaseActivity baseActivity = callback.getActivity();
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId",taskId);
		params.put("fileId",file.Id);
		params.put("trainingItemId", file.TrainingItemId);
		HttpUtil.request(baseActivity,"TrainingTask/SetToRead",params,new HttpResultHandler(false,false){
			@Override
			public void onSuccess(String message) {
				file.Read =1;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Medal goes to the target user for this task and stage; the progress dialog is shown on the
	 * callback's activity for the length of the request.
	 */
	private void createMedal(final HonorBase medal, String targetUserId){
		final BaseActivity baseActivity =  callback.getActivity();
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("taskId", taskId);
		params.put("medalId", medal.Id);
		params.put("stageId", stage.Id);
		params.putInt("targetType", 1);
		params.put("targetUserId", targetUserId);
		HttpUtil.request(baseActivity, "TrainingTask/CreateMedal", params,
				new HttpResultHandler() {
					@Override
					protected void handStart() {
						super.handStart();
						baseActivity.showMyDialog();
					}

					@Override
					protected void handFinish() {
						super.handFinish();
						baseActivity.closeMyDialog();
					}

					@Override
					public void onSuccess(String message) {
						stage.Medals.add(medal);
						medalAdapter.notifyDataSetChanged();
						ToastUtil.show(message);
					}
				});
	}

	/**
	 * Fields are stored before any refresh runs, because every refresh method and handler reads
	 * them. onBound is told before drawing starts.
	 */
	private void bindApprentice(final int position,final BaseActivity activity,String taskId, Stage stage,
							 final int stageType,final int taskStatus,
							 final String apprenticeId, final String apprenticeName,final boolean editable) {
		this.stage = stage;
		this.taskStatus = taskStatus;
		this.taskId = taskId;
		this.apprenticeId = apprenticeId;
		this.apprenticeName = apprenticeName;
		this.stageType = stageType;
		this.activity = activity;
		this.editable = editable;
		callback.onBound(this);
		titleLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expand is kept on the Stage model, so a row recycled onto this stage shows the
				// same expanded state.
				stage.Expand ^= true;
				detailLayout
						.setVisibility(stage.Expand ? View.VISIBLE : View.GONE);
				arrowView.setSelected(stage.Expand);
			}
		});
		// Addition runs before concatenation, e.g. position 2 gives "3-" followed by the name.
		titleView.setText(position+1 + "-" + stage.Name);
		arrowView.setSelected(stage.Expand);
		detailLayout.setVisibility(stage.Expand ? View.VISIBLE : View.GONE);
		refreshFiles();
		refreshTheory();
		refreshPractical();
		refreshEvaluation();
		refreshMedals();
	}

	/**
	 * Passes no apprentice and editable false, so the editable-gated scoring dialog, evaluation
	 * form and medal sending stay hidden, as does the attachments link.
	 */
	public void bind(int position, BaseActivity activity, String taskId, Stage stage,
					 int stageType, int taskStatus) { // 师傅角色
		bindApprentice(position,activity,taskId,stage,stageType,taskStatus,null,null,false);
	}

	public void bind(int position,BaseActivity activity, String taskId, Stage stage,
	int stageType, int taskStatus,final String apprenticeId, final String apprenticeName,
						final boolean editable) {
		bindApprentice(position,activity,taskId,stage,stageType,taskStatus,apprenticeId,apprenticeName,editable);
	}


	/**
	 * onBound runs on every bind after the fields are set. onBeforeJump runs before each jump in
	 * this class that expects a result (codes 120 to 123 and 144). getActivity supplies the
	 * activity for the mark-read and medal requests.
	 */
	public interface StageCallback {
		void onBound(StageViewHolder holder);
		void onBeforeJump(StageViewHolder holder);
		BaseActivity getActivity();
	}
}
