/*
 * Shows the ranking for one exam. It fetches the ranked results from the server, lists them with
 * medal icons for the first three places, and pins the signed-in user's own entry above the list.
 * The host must be an ExaminationResultActivity, and the fragment must carry arguments with the
 * exam and paper ids, which onActivityCreated reads. loadSortResult is called from outside and
 * sends nothing while the exam id is empty. A successful response is appended to the sorts list,
 * which the adapter reads directly; a search run through the host activity then finds the user's
 * own index and binds the pinned row.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamSort;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.exam.activity.ExaminationResultActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class ExamSortFragment extends BaseFragment {

	private EmptyView emptyView;// 界面样式控件

	private TextView positionText;// 用户部门
	private TextView scoreText;// 用户考试分数
	private TextView timeText;// 用户考试时长
	private View infoLayout;// 布局

	private ListView listView;

	/**
	 * Backing list for the adapter. The adapter is built over this same list object, so entries
	 * added here appear after notifyDataSetChanged without building a new adapter.
	 */
	private List<ExamSort> sorts = new ArrayList<>();// 排名的集合
	private BaseListAdapter adapter;// 排名列表的adapter

	private LinearLayout userLayout;// 用户信息布局
	private ImageView numImage;// 前三名用到的图片
	private TextView numText;// 用户序号
	private UserHeadView headView;// 头像
	private UserNameView nameView;// 名字

	/**
	 * Set only when the search finds an entry whose ExecutorId matches the signed-in user. It
	 * stays null when the user is not in the results.
	 */
	private ExamSort selectedSort;// 用户自己

	private String currentUserId;// 存放当前登录用户的id

	private String examId;// 考试id
	private String papersId;// 试卷id
	private ExaminationResultActivity activity;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exam_activity_examination_read, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read on each view creation. Both the own-row search and the row highlight compare
		// ExecutorId against this id.
		currentUserId = App.getInstance().getLoginInfo().Id;
		initViews(view);// 初始化控件
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast ties this fragment to ExaminationResultActivity, and attaching it to any other
		// activity throws ClassCastException. findSelfSort needs this reference for asyOperation.
		activity = (ExaminationResultActivity) context;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are required: without them the next line throws NullPointerException. The keys
		// "id" and "PapersId" supply the ids sent with the ranking request.
		Bundle bundle = getArguments();
		examId = bundle.getString("id");
		papersId = bundle.getString("PapersId");
		// With no exam id the empty state is shown here, and loadSortResult will also skip its
		// request.
		if (TextUtils.isEmpty(examId)) {
			emptyView.showErrorDetail(0, "暂无考核排名");
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定自己的考试排名信息
	 * 
	 * @param position
	 *            所属名次
	 * @param sort
	 *            用户实体类
	 */
	private void bindRank(int position, ExamSort sort) {
		userLayout.setVisibility(View.VISIBLE);
		userLayout.setBackgroundColor(Color.parseColor("#fafafa"));
		// Position is a zero-based list index. Indexes 0 to 2 get medal images with the number
		// text cleared. Any other index shows index plus one in 24dp blue; for example, index 4
		// shows "5".
		switch (position) {
		case 0:// 第一名
			numText.setText("");
			numImage.setImageResource(R.drawable.exma_num1);
			break;
		case 1:// 第二名
			numText.setText("");
			numImage.setImageResource(R.drawable.exma_num2);
			break;
		case 2:// 第三名
			numText.setText("");
			numImage.setImageResource(R.drawable.exma_num3);
			break;
		default:
			numText.setBackgroundResource(0);
			numText.setText(String.valueOf(position + 1));
			numText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			numText.setTextColor(Color.parseColor("#2eb3e8"));
			break;
		}
		headView.loadHead(sort.ExecutorId, sort.HeadPortraitAddr, sort.UserName, true);
		nameView.bindName(sort.ExecutorId, sort.UserName, true);

		// The department line shows org and position joined by "-" when both are set, whichever
		// one is set when only one is, or a placeholder text when neither is.
		if (TextUtils.isEmpty(sort.OrgName)) {
			if (TextUtils.isEmpty(sort.PositionsName)) {
				positionText.setText("未设置部门与岗位");
			} else {
				positionText.setText(sort.PositionsName);
			}
		} else {
			if (TextUtils.isEmpty(sort.PositionsName)) {
				positionText.setText(sort.OrgName);
			} else {
				positionText.setText(sort.OrgName + "-" + sort.PositionsName);
			}
		}
		// An empty score shows a plain zero with no enlarged span.
		if (TextUtils.isEmpty(sort.Score)) {
			scoreText.setText("0分");
		} else {
			String score = sort.Score + "分";
			SpannableStringBuilder builder = new SpannableStringBuilder(score);
			// 这里设置字体大小:数字分数 的字号显示
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
			// The span covers every character but the trailing unit character, so only the number
			// is enlarged. For example, "85分" has length 3, so indexes 0 and 1 ("85") are drawn at
			// 24dp; true means the size is in dip.
			builder.setSpan(span, 0, score.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreText.setText(builder);
		}
		if (TextUtils.isEmpty(sort.ExactLength)) {
			timeText.setText("0分钟");
		} else {
			timeText.setText(sort.ExactLength + "分钟");
		}
	}

	/** 初始化控件 */
	private void initViews(View view) {
		infoLayout = view.findViewById(R.id.infoLayout);
		listView = (ListView) view.findViewById(R.id.listView);

		userLayout = (LinearLayout) view.findViewById(R.id.ll_user);// 存放自己考试信息的布局
		numText = (TextView) view.findViewById(R.id.tv_num);// 自己的序号
		numImage = (ImageView) view.findViewById(R.id.iv_num);// 前三名局特殊图标
		headView = (UserHeadView) view.findViewById(R.id.iv_head);// 头像
		nameView = (UserNameView) view.findViewById(R.id.tv_name);// 姓名
		positionText = (TextView) view.findViewById(R.id.tv_position);// 部门
		scoreText = (TextView) view.findViewById(R.id.tv_score);// 分数
		timeText = (TextView) view.findViewById(R.id.tv_time);// 考试时长

		emptyView = (EmptyView) view.findViewById(R.id.emptyView);// 界面样式
	}

	/**
	 * 计算排名中自己的名次及成绩
	 */
	private void findSelfSort() {
		// 进行自己的排名计算，这里放在后台运行，再通知用户是显示自己
		LogManager.debug("1===============");
		// runInBackground only scans the list and records the match. The views are changed in
		// onComplete, after the scan.
		activity.asyOperation(new BaseActivity.OperationCallback() {
			// Index of the first matching entry, or -1 until one is found. It is passed to
			// bindRank as the rank position.
			private int position = -1;

			@Override
			public void runInBackground() {
				// Stops at the first entry whose ExecutorId equals the signed-in user's id. With
				// duplicate ids, the higher-ranked entry wins.
				for (int i = 0; i < sorts.size(); i++) {
					// 找出自己的排名情况
					if (TextUtils.equals(currentUserId, sorts.get(i).ExecutorId)) {
						selectedSort = sorts.get(i);
						position = i;
						break;
					}
				}
			}

			@Override
			public void prepare() {

			}

			@Override
			public void onComplete() {
				// No match hides the own-rank row. A match makes it visible inside bindRank.
				if (selectedSort == null) {
					userLayout.setVisibility(View.GONE);
				} else {
					bindRank(position, selectedSort);
				}
			}
		});

	}

	/**
	 * 为列表设置适配器
	 */
	private void setupAdapter() {
		// 判断ListView是否设置适配器，没有设置说明第一次进行渲染
		if (adapter == null) {
			// Rows are read from the sorts list itself, so later appends need only
			// notifyDataSetChanged.
			adapter = new BaseListAdapter(getContext(), sorts, R.layout.exam_item_activity_examination_sort_or_statistics_read) {

				@Override
				public void bindData(ViewHolder viewHolder, Object data, final int position) {
					bindItem(viewHolder, (ExamSort) data, position);
				}

				public void bindItem(ViewHolder viewHolder, final ExamSort item, final int position) {
					LinearLayout layout = (LinearLayout) viewHolder.findView(R.id.ll_user);
					TextView timeText = (TextView) viewHolder.findView(R.id.tv_time);
					TextView scoreText = (TextView) viewHolder.findView(R.id.tv_score);
					TextView positionText = (TextView) viewHolder.findView(R.id.tv_position);
					UserNameView nameView = (UserNameView) viewHolder.findView(R.id.tv_name);
					UserHeadView headView = (UserHeadView) viewHolder.findView(R.id.iv_head);
					TextView numText = (TextView) viewHolder.findView(R.id.tv_num);
					ImageView numImage = (ImageView) viewHolder.findView(R.id.iv_num);

					// The signed-in user's row gets a tinted background so it stands out in the
					// full list.
					layout.setBackgroundColor(Color.parseColor(TextUtils.equals(item.ExecutorId, currentUserId) ? "#fffbf7" : "#ffffff"));
					switch (position) {
					case 0:// 第一名
						numText.setText("");
						numImage.setImageResource(R.drawable.exma_num1);
						break;
					case 1:// 第二名
						numText.setText("");
						numImage.setImageResource(R.drawable.exma_num2);
						break;
					case 2:// 第三名
						numText.setText("");
						numImage.setImageResource(R.drawable.exma_num3);
						break;
					default:
						// A ListView can reuse row views, so a row that showed a medal has its
						// image cleared when it is bound to a lower rank.
						numImage.setImageResource(R.color.transparent);
						numText.setText(String.valueOf(position + 1));
						numText.setTextColor(Color.parseColor("#666666"));
						break;
					}

					headView.loadHead(item.ExecutorId, item.HeadPortraitAddr, item.UserName, true);
					nameView.bindName(item.ExecutorId, item.UserName, true);
					LogManager.debug("--------" + item.ExecutorId);
					if (TextUtils.isEmpty(item.OrgName)) {
						if (TextUtils.isEmpty(item.PositionsName)) {
							positionText.setText("未设置部门与岗位");
							// A list row with neither org nor position hides this line, unlike the
							// own-rank row. The other branches set it visible again because the
							// row may be reused.
							positionText.setVisibility(View.GONE);
						} else {
							positionText.setVisibility(View.VISIBLE);
							positionText.setText(item.PositionsName);
						}
					} else {
						positionText.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(item.PositionsName)) {
							positionText.setText(item.OrgName);
						} else {
							positionText.setText(item.OrgName + "-" + item.PositionsName);
						}
					}
					if (TextUtils.isEmpty(item.Score)) {
						scoreText.setText("0分");
					} else {
						String score = item.Score + "分";
						SpannableStringBuilder builder = new SpannableStringBuilder(score);
						// 这里设置字体大小:数字分数 的字号显示
						AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
						builder.setSpan(span, 0, score.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						scoreText.setText(builder);
					}
					if (TextUtils.isEmpty(item.ExactLength)) {
						timeText.setText("0分钟");
					} else {
						timeText.setText(item.ExactLength + "分钟");
					}
				}

			};

			listView.setAdapter(adapter);
		} else {
			// 当前是刷新而不是第一次绑定list，则是刷新排名
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 访问网络，获取排名
	 */
	public void loadSortResult() {
		// Without an exam id no request is sent and the views stay as they are.
		if (!TextUtils.isEmpty(examId)) {
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("ExaminationId", examId);
			params.put("PapersId", papersId);
			HttpUtil.request(getContext(), "mExam/GetExamResultSortByExam", params, new ListResponseHandler<ExamSort>(ExamSort.class) {

				@Override
				public void onError(ErrorInfo errorInfo, String msg) {
					super.onError(errorInfo, msg);
					// A retryable error offers a retry action that hides the empty view and calls
					// this method again. For other errors, SERVER_ERROR shows the server's message
					// and any other type shows a generic server error.
					if (errorInfo.isRetryable()) {
						emptyView.showNetError(true, new OnClickListener() {
							@Override
							public void onClick(View v) {
								emptyView.setVisibility(View.GONE);
								loadSortResult();
							}
						});
					} else {
						ErrorType type = errorInfo.getErrorType();
						if (type == ErrorType.SERVER_ERROR) {
							emptyView.showError(0, msg);
						} else {
							emptyView.showServerError();
						}
					}
					emptyView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(List<ExamSort> list) {
					if (list.size() > 0) {
						// Results are appended, not replaced. The own-rank search starts before
						// the adapter is set up, and both read this same list.
						sorts.addAll(list);
						infoLayout.setVisibility(View.VISIBLE);
						findSelfSort();// 计算自己的排名位置，此方法放在后台运算，不阻塞主线程
						setupAdapter();// 为ListView设置适配器，若已经设置，则进行通知
					} else {
						emptyView.showErrorDetail(0, "暂无考核排名");
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

}
