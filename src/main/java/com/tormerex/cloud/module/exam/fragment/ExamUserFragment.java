/*
 * Shows the people who handed in an exam as a ranked list, with medal icons for the first three
 * places and the signed-in user's own entry pinned above the list. Data arrives from outside
 * through showUsers, which replaces the contents of users and starts a background search for the
 * user's own index on a copy. It then creates the adapter over that same list or refreshes it.
 * Tapping a list row or the pinned row opens ExamResultActivity for that person's result in this
 * exam, and tapping the avatar in the pinned row opens the user's profile.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.exam.activity.ExamResultActivity;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class ExamUserFragment extends BaseFragment {

	private String examId;// 考试id

	private EmptyView emptyView;// 界面样式控件
	private TextView positionText;// 用户部门
	private TextView scoreText;// 用户考试分数
	private TextView timeText;// 用户考试时长
	private View infoLayout;// 布局

	private ListView listView;

	/**
	 * Backing list for the adapter, refilled by showUsers. The adapter holds this same object, so
	 * a refresh needs only notifyDataSetChanged.
	 */
	private List<ExamUser> users = new ArrayList<>();// 排名的集合
	private BaseListAdapter adapter;// 排名列表的adapter

	private LinearLayout userLayout;// 用户信息布局
	private ImageView numImage;// 前三名用到的图片
	private TextView numText;// 用户序号
	private UserHeadView headView;// 头像
	private UserNameView nameView;// 名字

	/**
	 * Written by the background search and read in onComplete. It is reset to null at the start of
	 * each search.
	 */
	private ExamUser selectedUser;// 用户自己

	private String currentUserId;// 存放当前登录用户的id
	/**
	 * The last list passed to showUsers. It is kept even when it is null or empty.
	 */
	private ArrayList<ExamUser> userList;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exam_activity_examination_read, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read on each view creation. The own-row search and the row highlight compare userId
		// against this id.
		currentUserId = App.getInstance().getLoginInfo().Id;
		initViews(view);// 初始化控件
	}

	/**
	 * 绑定自己的考试排名信息
	 * 
	 * @param position
	 *            所属名次
	 * @param user
	 *            用户实体类
	 */
	private void bindRank(int position, final ExamUser user) {
		userLayout.setBackgroundColor(Color.parseColor("#fafafa"));
		// Position is a zero-based list index. Indexes 0 to 2 show medal images; any other index
		// clears the image and shows index plus one in 24dp blue. For example, index 7 shows "8".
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
			numImage.setImageResource(R.color.transparent);
			numText.setBackgroundResource(0);
			numText.setText(String.valueOf(position + 1));
			numText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			numText.setTextColor(Color.parseColor("#2eb3e8"));
			break;
		}
		// The avatar in the pinned row opens that user's profile rather than the exam result.
		headView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserProfileLauncher.openUserInfo(getContext(), user.userId);
			}
		});
		headView.showHead(user.userId, user.userIco, user.userName);
		nameView.showName(user.userId, user.userName);
		nameView.setText(user.userName);

		if (TextUtils.isEmpty(user.OrgName)) {
			if (TextUtils.isEmpty(user.PositionName)) {
				positionText.setText("未设置部门与岗位");
			} else {
				positionText.setText(user.PositionName);
			}
		} else {
			if (TextUtils.isEmpty(user.PositionName)) {
				positionText.setText(user.OrgName);
			} else {
				positionText.setText(user.OrgName + "-" + user.PositionName);
			}
		}
		// A zero score still gets the enlarged span over its single digit. "0分" has the span from
		// index 0 up to 1, which covers "0".
		if (user.Score == 0) {
			String score = "0分";
			SpannableStringBuilder builder = new SpannableStringBuilder(score);
			// 这里设置字体大小:数字分数 的字号显示
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
			builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreText.setText(builder);
		} else {
			String score = user.Score + "分";
			SpannableStringBuilder builder = new SpannableStringBuilder(score);
			// 这里设置字体大小:数字分数 的字号显示
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
			// The span covers all but the trailing unit character. For example, "92分" has length
			// 3, so indexes 0 and 1 are drawn at 24dp.
			builder.setSpan(span, 0, score.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreText.setText(builder);
		}
		timeText.setText(user.TakeTime + "分钟");
	}

	/** 初始化控件及监听器 */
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

		// The tapped position is used directly as an index into users. The list must hold exactly
		// those entries, in the adapter's order.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), ExamResultActivity.class);
				intent.putExtra("type", "exam");
				intent.putExtra("ExamId", examId);
				intent.putExtra("targetUserId", users.get(position).userId);
				jumpToActivity(intent);
			}
		});
		// The pinned row always targets the signed-in user, whose id is read from the login info
		// at tap time.
		userLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ExamResultActivity.class);
				intent.putExtra("type", "exam");
				intent.putExtra("ExamId", examId);
				intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
				jumpToActivity(intent);
			}
		});
	}

	/**
	 * 计算排名中自己的名次及成绩
	 */
	private void findSelfUser() {
		// 进行自己的排名计算，这里放在后台运行，再通知用户是显示自己
		// The search runs on a copy, since `showUsers` may refill `users` meanwhile.
		final List<ExamUser> snapshot = new ArrayList<>(users);
		baseActivity.asyOperation(new BaseActivity.OperationCallback() {
			private int position = -1;

			@Override
			public void runInBackground() {
				// Cleared first, so a list without the user hides the pinned row instead of
				// keeping an earlier match.
				selectedUser = null;
				// The first match wins. With duplicate userIds, the higher-ranked entry is used,
				// and its index becomes the shown rank.
				for (int i = 0; i < snapshot.size(); i++) {
					// 找出自己的排名情况
					if (TextUtils.equals(currentUserId, snapshot.get(i).userId)) {
						selectedUser = snapshot.get(i);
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
				// The pinned row becomes visible only after bindRank has filled it, and with no
				// match it is hidden.
				if (selectedUser == null) {
					userLayout.setVisibility(View.GONE);
				} else {
					bindRank(position, selectedUser);
					userLayout.setVisibility(View.VISIBLE);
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
			// Rows are read from the users list itself, so a refill needs only
			// notifyDataSetChanged.
			adapter = new BaseListAdapter(getContext(), users, R.layout.exam_item_activity_examination_sort_or_statistics_read) {

				@Override
				public void bindData(ViewHolder viewHolder, Object data, final int position) {
					bindItem(viewHolder, (ExamUser) data, position);
				}

				public void bindItem(ViewHolder viewHolder, final ExamUser item, final int position) {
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
					layout.setBackgroundColor(Color.parseColor(TextUtils.equals(item.userId, currentUserId) ? "#fffbf7" : "#ffffff"));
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
						// A ListView can reuse row views, so the medal image is cleared for ranks
						// below the third.
						numImage.setImageResource(R.color.transparent);
						numText.setText(String.valueOf(position + 1));
						numText.setTextColor(Color.parseColor("#666666"));
						break;
					}

					headView.showHead(item.userId, item.userIco, item.userName);
					nameView.showName(item.userId, item.userName);
					if (TextUtils.isEmpty(item.OrgName)) {
						if (TextUtils.isEmpty(item.PositionName)) {
							positionText.setText("未设置部门与岗位");
							// A row with neither org nor position hides this line. The other
							// branches make it visible again because the row may be reused.
							positionText.setVisibility(View.GONE);
						} else {
							positionText.setVisibility(View.VISIBLE);
							positionText.setText(item.PositionName);
						}
					} else {
						positionText.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(item.PositionName)) {
							positionText.setText(item.OrgName);
						} else {
							positionText.setText(item.OrgName + "-" + item.PositionName);
						}
					}
					// Both branches give the same span for a zero score. For "0分", length minus
					// one is 1, so only the digit is enlarged.
					if (item.Score == 0) {
						String score = "0分";
						SpannableStringBuilder builder = new SpannableStringBuilder(score);
						// 这里设置字体大小:数字分数 的字号显示
						AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
						builder.setSpan(span, 0, score.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						scoreText.setText(builder);
					} else {
						String score = item.Score + "分";
						SpannableStringBuilder builder = new SpannableStringBuilder(score);
						// 这里设置字体大小:数字分数 的字号显示
						AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
						builder.setSpan(span, 0, score.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						scoreText.setText(builder);
					}
					timeText.setText(item.TakeTime + "分钟");
				}
			};
			listView.setAdapter(adapter);
		} else {
			// 当前是刷新而不是第一次绑定list，则是刷新排名
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 传递考试人员数据，渲染列表
	 */
	public void showUsers(final String examId, ArrayList<ExamUser> userList) {
		// Both fields are stored before the empty check, so the click handlers see this examId
		// even when the list is empty.
		this.examId = examId;
		this.userList = userList;
		// An empty exam id, or a null or empty list, shows the empty state in place of the list and
		// leaves `users` as it was.
		if (TextUtils.isEmpty(examId) || this.userList == null || userList.size() == 0) {
			emptyView.showErrorDetail(0, "没有交卷的人");
			emptyView.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		} else {
			// Clearing before adding makes each call replace the list rather than append to it.
			// The search and the adapter refresh that follow both start from this content.
			users.clear();
			users.addAll(this.userList);
			LogManager.debug("-------------------------------====" + this.userList.size());
			findSelfUser();// 计算自己在考试排名中的位置
			setupAdapter();// 为ListView设置适配器，若已经设置，则进行通知
			// The info area is shown and the empty state hidden only once the list and adapter are
			// in place.
			infoLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

}
