/*
 * Shows one bulletin-board post with its threaded replies, and lets the user reply, like replies,
 * delete their own replies and open the report a post links to. loadPost fetches the post named by
 * the "Id" extra. On success, bindPost fills the header views, builds the top-level reply adapter
 * over posts.ReplysList and reveals the content layout; failures are shown in the empty view
 * instead. sendReply, the delete dialogs and onActivityResult all change posts.ReplysList and
 * ReplyCount in place and then refresh the adapter. selectedReplyIndex must be set before the
 * reply detail screen is launched with request code 810, so that its result updates the right
 * entry. The reply draft is cached across pauses, and audio playback stops when the screen stops.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.bean.inspection.InspectionPosts;
import com.tormerex.cloud.bean.inspection.InspectionPosts.PostsReplys;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.module.inspection.f.MentionSpans;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ClickableLinkMovementMethod;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.ColorClickableSpan.OnSpanClickListener;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公示栏详情页面
 */
public class InspectionPostsDetailActivity extends BaseActivity {

	/**
	 * Loaded post; stays null until loadPost succeeds, which is why onBackPressed checks it before
	 * reading replies.
	 */
	InspectionPosts posts;
	/**
	 * Top-level reply adapter built in bindPost over posts.ReplysList itself, so adding to or
	 * removing from that list followed by notifyDataSetChanged updates the screen.
	 */
	BaseListAdapter<PostsReplys> replyAdapter;
	/**
	 * Index in posts.ReplysList of the reply whose detail screen was last opened; -1 until a row
	 * or nested reply is tapped. onActivityResult reads it to know which entry to update or
	 * remove.
	 */
	int selectedReplyIndex = -1;
	/**
	 * Server reply count captured when the post loads; onBackPressed compares the current list
	 * size against it to decide whether to report a change.
	 */
	private int initialReplyCount;
	private String postId;

	private LinearLayout contentLayout;
	private EmptyView emptyView;
	private UserHeadView headView;
	private UserNameView nameView;
	private HonorImageView honorImage;
	private TextView positionText, tenantText, timeText, contentText;
	private AudioView audioView;
	private ImageGridView imageGrid;
	private ImageView typeIcon;
	private View louzhuView;
	TextView commentCountText;
	private GridView replyList;
	private LinearLayout submitLayout;
	private AppCompatEditText replyInput;
	private View submitButton;

	private int avatarSize;
	
	/**
	 * qs星项目标识
	 */
	String qscFlag;

	/*********************************************************************************
	 * ********************************基础方法******************************************
	 * *********************************************************************************
	 */
	@Override
	public CustomTheme initCustomTheme() {
		// Only the exact string "1" selects the purple theme; a missing extra (null) or any other
		// value falls back to blue.
		if (TextUtils.equals(qscFlag, "1")) {
			return CustomTheme.PURPLE;
		} else {
			return CustomTheme.BLUE;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// qscFlag is read before super.onCreate so that any call to initCustomTheme during the
		// base setup already sees the flag.
		qscFlag = getIntent().getStringExtra("qsc");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_posts_detail);

		postId = intent.getStringExtra("Id");
		if (TextUtils.equals(qscFlag, "1")) {
			getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		}

		// Stored in a field but not read anywhere else in this class.
		avatarSize = DensityUtil.dp2px(this, 100);

		getHeadBar().setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// initViews must run before loadPost, because the load callbacks write into the views
		// found there.
		initViews();
		loadPost();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK the returned Intent is read without a null check, so the detail screen
		// must always attach "type" and "postsReplys" when it succeeds.
		if (resultCode == RESULT_OK && requestCode == 810) {
			String type = data.getStringExtra("type");
			PostsReplys postsReplys = (PostsReplys) data.getSerializableExtra("postsReplys");
			// 如果是从跟帖详情中点赞或其他
			if (!TextUtils.equals(type, "delete")) {
				// Only like state and nested replies are copied back onto the existing entry;
				// other fields of the local reply keep their values.
				PostsReplys reply = posts.ReplysList.get(selectedReplyIndex);
				reply.IsPraises = postsReplys.IsPraises;
				reply.ReplysItem = postsReplys.ReplysItem;
				reply.PraisesCount = postsReplys.PraisesCount;
			} else {
				// 如果是从跟帖详情删除
				deleteReply(postsReplys);
				// The delete request above is only sent; the local entry is removed at once rather
				// than after the server answers.
				posts.ReplysList.remove(selectedReplyIndex);
				posts.ReplyCount--;
				commentCountText.setText("评论 " + posts.ReplyCount);
			}
			replyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Example: the post loaded with ReplyCount 3, then one reply was sent, so the list size is
		// 4; the caller then receives RESULT_OK with replyCount 4. With no net change no result is
		// set.
		if (posts != null && posts.ReplysList != null && initialReplyCount != posts.ReplysList.size()) {
			Intent intent = new Intent();
			intent.putExtra("replyCount", posts.ReplysList.size());
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the trimmed draft under key 1013, which initViews reads back so the text survives
		// leaving and returning.
		InputCache.putInput(1013, replyInput.getText().toString().trim());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops playback started from the audio view once the screen is no longer visible.
		AudioPlayer.stop();
	}

	/*********************************************************************************
	 * ********************************初始化界面方法***************************************
	 * *********************************************************************************
	 */
	private void initViews() {
		getHeadBar().setTitleText("公示栏详情");

		contentLayout = (LinearLayout) findViewById(R.id.ll);
		// Kept hidden until bindPost has filled it, so a half-loaded post is never shown.
		contentLayout.setVisibility(View.GONE);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		headView = (UserHeadView) findViewById(R.id.iv_head);
		nameView = (UserNameView) findViewById(R.id.tv_name);
		honorImage = (HonorImageView) findViewById(R.id.honorImage);
		positionText = (TextView) findViewById(R.id.tv_position);
		tenantText = (TextView) findViewById(R.id.tv_tenant);
		timeText = (TextView) findViewById(R.id.tv_time);
		contentText = (TextView) findViewById(R.id.tv_content);
		imageGrid = (ImageGridView) findViewById(R.id.gv_img);
		audioView = (AudioView) findViewById(R.id.audioLayout);
		louzhuView = findViewById(R.id.iv_louzhu);
		typeIcon = (ImageView) findViewById(R.id.iv_type);
		commentCountText = (TextView) findViewById(R.id.tv_pinglun);

		replyList = (GridView) findViewById(R.id.listView);
		replyList.setLayout(1, DensityUtil.dp2px(this, 0.5f), 0, 0xFFdddddd);

		submitLayout = (LinearLayout) findViewById(R.id.rl_submit_reply);

		replyInput = (AppCompatEditText) findViewById(R.id.et_reply);
		// setFilters replaces any filters from the layout, so this length filter is the only one
		// on the reply field.
		replyInput.setFilters(new InputFilter[] { new MaxLengthInputFilter(401, "") });
		submitButton = findViewById(R.id.bt_submit);
		if (TextUtils.equals(qscFlag, "1")) {
			submitButton.setBackgroundResource(R.drawable.inspection_btn_send_purple);
		} else {
			submitButton.setBackgroundResource(R.drawable.nim_btn_send);
		}
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = replyInput.getText().toString().trim();
				// Whitespace-only input is ignored; otherwise the field is cleared right after the
				// request is sent, before its outcome is known.
				if (!TextUtils.isEmpty(content)) {
					sendReply(content);
					replyInput.setText("");
				}
			}
		});
		replyInput.setText(InputCache.getInput(1013));
		// Puts the cursor after the restored draft instead of at the start.
		replyInput.setSelection(replyInput.getText().length());

	}

	/**
	 * Sends the delete request and toasts the server's message on success. Every caller removes
	 * the reply from its local list right after calling, without waiting for this response.
	 */
	final void deleteReply(final PostsReplys reply) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ReplyId", reply.Id);

		HttpUtil.request(this, "BBS/DeletePublishReplys", params, new HttpResultHandler() {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String message) {
				ToastUtil.show(message + "");

			}
		});
	}

	/**
	 * Only sends the like; the caller has already marked the reply as liked and raised its count
	 * locally.
	 */
	private void praiseReply(final PostsReplys reply) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("systemReplyId", reply.Id);

		HttpUtil.request(this, "BBS/CreatePraise", params, new HttpResultHandler() {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String time) {
				ToastUtil.show("点赞成功");
			}
		});

	}

	/**
	 * Opens the screen linked to a report-type post, chosen by item.Type and the JSON map in
	 * item.Params. When no intent is built, nothing happens.
	 */
	private void openPostsTarget(final InspectionPosts item) {
		// An empty Id means the post has no server identity yet, so the user is asked to wait.
		if (TextUtils.isEmpty(item.Id)) {
			ToastUtil.show("正在上传中，请耐心等待");
			return;
		}
		LogManager.debug("item.Params----" + item.Params);
		// Params must be a flat JSON object of string values; a null or empty map stops here with
		// a toast.
		HashMap<String, String> map = JsonUtils.toObject(item.Params, new JsonType<HashMap<String, String>>() {
		});
		// 得到数据是空的
		if (map == null || map.isEmpty()) {
			ToastUtil.show("数据是空的！");
			return;
		}
		Intent intent = null;
		// 标识qs星的数据
		String qsc = map.get("qsc");
		// Types 5 and 6 open only when the map's "qsc" is "1"; otherwise intent stays null and the
		// tap does nothing. Any type not listed returns at once.
		switch (item.Type) {
			case 5:// 检查报告
				if (TextUtils.equals(qsc, "1")) {
					intent = new Intent(mContext, QSCInspectionReportActivity.class);
					intent.putExtra("type", "forum");
				}
				break;
			case 6:// 检查汇总
				if (TextUtils.equals(qsc, "1")) {
					intent = new Intent(mContext, QSCInspectionStoreReportActivity.class);
					intent.putExtra("type", "forum");
				}
				break;
			case 4:// 检查项关注
				intent = new Intent(mContext, QSCInspectionMainActivity.class);
				intent.putExtra("type", "forum");
				intent.putExtra("showOnlyFocus", true);
				break;
			case 9:// 問題關注
				intent = new Intent(getBaseContext(), InspectionProblemFocusDetailActivity.class);
				intent.putExtra("type", "newForum");
				break;
			case 7:// 整改率分析
				intent = new Intent(mContext, InspectionRectifyAnalysisActivity.class);
				intent.putExtra("type", "forum");
				break;
			case 8:// 发现问题趋势分析
				// Type 8 needs a non-empty "url"; with it, the screen opens directly without
				// filling InspectionDataHolder, and without it the tap does nothing.
				if (!TextUtils.isEmpty(map.get("url"))) {
					String url = map.get("url");

					intent = new Intent(mContext, InspectionTendencyAnalysisActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("type", "forum");

					jumpToActivity(intent);
					return;
				}
				break;
			default:
				return;
		}
		if (intent != null) {
			// The target screen reads these static holder fields instead of intent extras, so they
			// must be set before jumping.
			InspectionDataHolder.Params = item.Params;
			InspectionDataHolder.Json = item.ProblemsFocusedJson;
			jumpToActivity(intent);
		}
	}

	/**
	 * Posts the reply and, on success, builds a matching local PostsReplys from the returned id
	 * and the logged-in user, then appends it instead of reloading the whole post.
	 */
	private void sendReply(final String content) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("PublishId", posts.Id);
		params.put("content", content);

		HttpUtil.request(this, "BBS/CreateReply", params, new HttpResultHandler() {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String id) {
				ToastUtil.show("回复成功");
				PostsReplys item = new PostsReplys();
				// The local timestamp uses the same pattern that relativeTimeFromString later
				// parses for display.
				item.CreateTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				item.PraisesCount = 0;
				item.IsPraises = 0;
				item.ReplysItem = new ArrayList<>();
				item.Content = content;
				item.ReplysPositionname = App.getInstance().getLoginInfo().UserPosition;
				item.ReplysTenantName = App.getInstance().getLoginInfo().TenantName;
				item.UserId = App.getInstance().getLoginInfo().Id;
				item.ReplysUserUrl = App.getInstance().getLoginInfo().HeadIco;
				item.ParentId = "00000000-0000-0000-0000-000000000000";
				item.Id = id;
				item.UserName = App.getInstance().getLoginInfo().UserName;
				// Guards the case where the post loaded with no reply list and bindPost has not
				// yet replaced it.
				if (posts.ReplysList == null) {
					posts.ReplysList = new ArrayList<>();
				}
				posts.ReplysList.add(item);
				posts.ReplyCount++;
				// The count label follows ReplyCount here, while bindPost first sets it from the
				// list size.
				commentCountText.setText("评论 " + posts.ReplyCount);
				replyAdapter.notifyDataSetChanged();

			}
		});
	}

	/*********************************************************************************
	 * ********************************加载数据方法***************************************
	 * *********************************************************************************
	 */

	private void loadPost() {
		// Fetches the post by the id from the launching intent; it is also called again from the
		// retry button.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("PublishId", postId);

		HttpUtil.request(this, "BBS/BBSListOne", params, new ObjectResponseHandler(InspectionPosts.class) {

			// A null result is ignored, leaving the content hidden and the empty view untouched.
			public void handlePosts(InspectionPosts item) {
				if (item != null) {
					posts = item;
					// Taken from the server's ReplyCount, not from the list size, before any local
					// change.
					initialReplyCount = posts.ReplyCount;
					bindPost();
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String errorMsg) {
				super.onError(error, errorMsg);
				// Retryable errors get a retry button; the other branches only show a message.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The empty view is hidden before reloading so that the next outcome
							// decides what is shown.
							emptyView.setVisibility(View.GONE);
							loadPost();
						}
					});
				} else {
					// SERVER_ERROR shows the error's own message; every other non-retryable type
					// shows the generic server error.
					if (error.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, error.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				// Reached on every error path, so the empty view becomes visible whichever message
				// was set.
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Object obj) {
				handlePosts((InspectionPosts) obj);
			}
		});
	}

	/**
	 * Matches a literal hyphen. The bind methods add "-" after the post author's name, and this
	 * pattern finds it so the inspection_tip_louzhu image can be drawn over it.
	 */
	Pattern dashPattern = Pattern.compile("-");

	/**
	 * Renders the second-level replies under one top-level reply (hostReply) as single styled text
	 * lines, and hangs deeper levels below each line through ReplyItemAdapter.
	 */
	class ReplyListAdapter extends BaseListAdapter {

		/**
		 * The top-level reply that owns this list; its Id gates span clicks and its position in
		 * posts.ReplysList becomes selectedReplyIndex.
		 */
		private final PostsReplys hostReply;

		ReplyListAdapter(Context context, List list, int layoutResId, PostsReplys reply) {
			super(context, list, layoutResId);
			this.hostReply = reply;
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindReply(holder, (PostsReplys) item, position);
		}

		/**
		 * Hides the child list when there are no replies. Otherwise it builds a new
		 * ReplyItemAdapter on every bind, with nestedReply as the owner whose name appears after
		 * "回复".
		 */
		private void bindNestedReplies(final PostsReplys nestedReply, GridView nestedListView,
				final List<PostsReplys> nestedReplies) {
			if (nestedReplies == null || nestedReplies.isEmpty()) {
				nestedListView.setVisibility(View.GONE);
			} else {
				nestedListView.setVisibility(View.VISIBLE);
				nestedListView.setAdapter(new ReplyItemAdapter(InspectionPostsDetailActivity.this, nestedReplies,
						R.layout.inspection_item_inspection_discuss_reply_layout, nestedReply));
			}
		}

		public void bindReply(ViewHolder holder, final PostsReplys reply, final int position) {
			View deleteView = holder.findView(R.id.delete_view);
			// The delete control appears only on replies written by the logged-in user.
			if (TextUtils.equals(App.getInstance().getLoginInfo().Id, reply.UserId)) {
				deleteView.setVisibility(View.VISIBLE);

				deleteView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogBuilderFactory.createBuilder(InspectionPostsDetailActivity.this).setMessage("确定删除吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										LogManager.debug("删除评论的回复哦");
										// Removal by position from hostReply.ReplysItem, the same
										// list this adapter was built on, so the row disappears
										// after notifyDataSetChanged.
										if (hostReply.ReplysItem == null || hostReply.ReplysItem.isEmpty()) {
											return;
										}
										deleteReply(reply);
										hostReply.ReplysItem.remove(position);

										notifyDataSetChanged();
									}
								}).setNegativeButton("取消", null).show();

					}
				});
			} else {
				deleteView.setVisibility(View.GONE);
			}

			GridView lv_reply = (GridView) holder.findView(R.id.lv_reply_reply);

			bindNestedReplies(reply, lv_reply, reply.ReplysItem);
			TextView lvReply = (TextView) holder.findView(R.id.tv_reply);
			StringBuffer replyBuffer;
			// Example: a reply by "Li", who also wrote the post, with content "ok" gives "Li-: ok"
			// plus two spaces and the relative time. nameIndex is 5 and contentIndex is 7, so the
			// name span covers 0–5, the content 5–7 and the time the rest.
			if (TextUtils.equals(posts.UserId, reply.UserId)) {
				replyBuffer = new StringBuffer(reply.UserName + "-: ");
			} else {
				replyBuffer = new StringBuffer(reply.UserName + ": ");
			}
			// nameIndex includes the separator and colon, so tapping them also counts as a tap on
			// the name.
			int nameIndex = replyBuffer.length();

			replyBuffer.append(reply.Content);
			int contentIndex = replyBuffer.length();

			replyBuffer.append("  " + DateUtil.relativeTimeFromString(reply.CreateTime));

			SpannableStringBuilder replyBuilder = new SpannableStringBuilder(replyBuffer);

			// 设置回复者名字

			ColorClickableSpan nameSpan = new ColorClickableSpan(Color.parseColor("#446398"),
					new OnSpanClickListener() {

						@Override
						public void onSpanClick(View v) {

							// Clicks do nothing while hostReply has no Id.
							if (!TextUtils.isEmpty(hostReply.Id)) {
								UserProfileLauncher.openUserInfo(InspectionPostsDetailActivity.this, reply.UserId);
							}
						}
					});
			// 设置评论内容
			ColorClickableSpan contentSpan = new ColorClickableSpan(Color.parseColor("#343434"),
					new OnSpanClickListener() {

						@Override
						public void onSpanClick(View v) {

							if (!TextUtils.isEmpty(hostReply.Id)) {
								// Looked up by object identity in posts.ReplysList, so
								// onActivityResult updates the top-level reply, not this nested
								// one.
								selectedReplyIndex = posts.ReplysList.indexOf(hostReply);
								Intent intent = new Intent(InspectionPostsDetailActivity.this,
										InspectionForumDetailActivity.class);
								intent.putExtra("Id", posts.Id);
								intent.putExtra("postsUserId", posts.UserId);
								intent.putExtra("Reply", hostReply);
								intent.putExtra("qsc", qscFlag);
								intent.putExtra("UserId", reply.UserId);
								intent.putExtra("UserName", reply.UserName);
								intent.putExtra("replyId", reply.Id);
								jumpToActivityForResult(intent, 810);
							}
						}
					});
			// Used only for its grey colour; it is given no click listener.
			ColorClickableSpan timeSpan = new ColorClickableSpan(Color.parseColor("#999999"), null);
			replyBuilder.setSpan(nameSpan, 0, nameIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Only the first hyphen in the whole line is matched, which for the author's reply is
			// the one right after the name.
			if(TextUtils.equals(reply.UserId, posts.UserId)) {
				Matcher m = dashPattern.matcher(replyBuilder);
				if(m.find()) {
					replyBuilder.setSpan(new AlignedImageSpan(InspectionPostsDetailActivity.this, R.drawable.inspection_tip_louzhu), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			replyBuilder.setSpan(contentSpan, nameIndex, contentIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyBuilder.setSpan(timeSpan, contentIndex, replyBuffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The clickable spans need a link movement method to receive taps on the TextView.
			lvReply.setMovementMethod(ClickableLinkMovementMethod.getInstance());
			lvReply.setText(replyBuilder);
		}

		/**
		 * Renders third-level and deeper replies as "name 回复 owner: content  time" lines. It
		 * recurses through ReplyListAdapter.bindNestedReplies, so each level's owner is the reply
		 * it answers.
		 */
		class ReplyItemAdapter extends BaseListAdapter {

			private final PostsReplys owner;
			/**
			 * The list this adapter shows; delete removes from it by position.
			 */
			private final List nestedList;

			ReplyItemAdapter(Context context, List list, int layoutResId, PostsReplys owner) {
				super(context, list, layoutResId);
				this.nestedList = list;
				this.owner = owner;
			}

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				bindReply(holder, (PostsReplys) item, position);
			}

			public void bindReply(ViewHolder holder, final PostsReplys reply, final int position) {

				View deleteView = holder.findView(R.id.delete_view);
				if (TextUtils.equals(App.getInstance().getLoginInfo().Id, reply.UserId)) {
					deleteView.setVisibility(View.VISIBLE);

					deleteView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogBuilderFactory.createBuilder(InspectionPostsDetailActivity.this).setMessage("确定删除吗?")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											LogManager.debug("删除评论的回复哦");
											// An empty list stops the delete before any request is
											// sent.
											if (nestedList == null || nestedList.isEmpty()) {
												return;
											}
											deleteReply(reply);
											nestedList.remove(position);
											notifyDataSetChanged();
										}
									}).setNegativeButton("取消", null).show();
						}
					});
				} else {
					deleteView.setVisibility(View.GONE);
				}

				TextView lvReply = (TextView) holder.findView(R.id.tv_reply);
				StringBuffer replyBuffer;
				// The hyphen goes straight after the name with no colon, because this line's colon
				// follows the owner's name.
				if (TextUtils.equals(reply.UserId, posts.UserId)) {
					replyBuffer = new StringBuffer(reply.UserName + "-");
				} else {
					replyBuffer = new StringBuffer(reply.UserName);
				}

				int nameIndex = replyBuffer.length();

				replyBuffer.append(" 回复 ");
				int replyIndex = replyBuffer.length();
				// Example: "A" (the post author) answering "B" gives "A- 回复 B: ". nameIndex is 2,
				// the four-character " 回复 " makes replyIndex 6, and targetNameIndex is 9 where the
				// content starts.
				replyBuffer.append(owner.UserName + (TextUtils.equals(owner.UserId, posts.UserId) ? "-: " : ": "));

				int targetNameIndex = replyBuffer.length();

				replyBuffer.append(reply.Content);
				int contentIndex = replyBuffer.length();

				replyBuffer.append("  " + DateUtil.relativeTimeFromString(reply.CreateTime));
				int timeIndex = replyBuffer.length();

				SpannableStringBuilder replyBuilder = new SpannableStringBuilder(replyBuffer);

				// 设置回复者名字
				ColorClickableSpan nameSpan = new ColorClickableSpan(Color.parseColor("#446398"),
						new OnSpanClickListener() {

							@Override
							public void onSpanClick(View v) {
								LogManager.debug("点击回复者" + reply.UserName);
								if (!TextUtils.isEmpty(hostReply.Id)) {
									UserProfileLauncher.openUserInfo(InspectionPostsDetailActivity.this, reply.UserId);
								}
							}
						});

				// 设置被回复者名字
				ColorClickableSpan replyNameSpan = new ColorClickableSpan(Color.parseColor("#446398"),
						new OnSpanClickListener() {

							@Override
							public void onSpanClick(View v) {
								LogManager.debug("点击被回复者" + owner.UserName);
								if (!TextUtils.isEmpty(hostReply.Id)) {
									UserProfileLauncher.openUserInfo(InspectionPostsDetailActivity.this, owner.UserId);
								}
							}
						});
				// 设置评论内容
				ColorClickableSpan contentSpan = new ColorClickableSpan(Color.parseColor("#333333"),
						new OnSpanClickListener() {

							@Override
							public void onSpanClick(View v) {

								LogManager.debug("点击回复内容" + owner.UserName);

								if (!TextUtils.isEmpty(hostReply.Id)) {
									selectedReplyIndex = posts.ReplysList.indexOf(hostReply);
									Intent intent = new Intent(InspectionPostsDetailActivity.this,
											InspectionForumDetailActivity.class);
									intent.putExtra("Id", posts.Id);
									intent.putExtra("postsUserId", posts.UserId);
									intent.putExtra("Reply", hostReply);
									intent.putExtra("qsc", qscFlag);
									intent.putExtra("UserId", reply.UserId);
									intent.putExtra("UserName", reply.UserName);
									intent.putExtra("replyId", reply.Id);
									jumpToActivityForResult(intent, 810);
								}
							}
						});
				ColorClickableSpan timeSpan = new ColorClickableSpan(Color.parseColor("#999999"), null);

				// The region stops at targetNameIndex, so hyphens inside the content are never
				// replaced. Up to two matches cover the case where both the replier and the owner
				// wrote the post.
				if (TextUtils.equals(owner.UserId, posts.UserId) || TextUtils.equals(reply.UserId, posts.UserId)) {
					Matcher m = dashPattern.matcher(replyBuilder);
					m.region(0, targetNameIndex);
					int time = 0;
					while (m.find() && time < 2) {
						replyBuilder.setSpan(new AlignedImageSpan(InspectionPostsDetailActivity.this, R.drawable.inspection_tip_louzhu), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						time++;
					}
				}

				// The name span runs 0 to nameIndex and the owner span replyIndex to
				// targetNameIndex, so the " 回复 " gap between them is not clickable.
				replyBuilder.setSpan(nameSpan, 0, nameIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyBuilder.setSpan(replyNameSpan, replyIndex, targetNameIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyBuilder.setSpan(contentSpan, targetNameIndex, contentIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyBuilder.setSpan(timeSpan, contentIndex, timeIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Here the platform LinkMovementMethod is used, while the level above uses
				// ClickableLinkMovementMethod.
				lvReply.setMovementMethod(LinkMovementMethod.getInstance());
				lvReply.setText(replyBuilder);
				// 跟贴详情的跟帖列表在此
				GridView lvReplyList = (GridView) holder.findView(R.id.lv_reply_reply);
				// Each reply passes its own ReplysItem down, so every nesting level gets its own
				// ReplyItemAdapter.
				ReplyListAdapter.this.bindNestedReplies(reply, lvReplyList, reply.ReplysItem);

			}

		}
	}

	/**
	 * Fills the header from posts, sets up the top-level reply list and finally shows the content
	 * layout; it runs once per successful load.
	 */
	private void bindPost() {
		headView.setTag(posts);
		headView.setUserInfo(posts.UserId, posts.UserUrl, posts.UserName, !TextUtils.isEmpty(posts.UserId));
		nameView.setUserInfo(posts.UserId, posts.UserName, !TextUtils.isEmpty(posts.UserId));
		UserHonor honor = UserHonorCache.getHonor(posts.UserId);
		if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
			honorImage.setHonorImage(honor.HonorPic);
			honorImage.setStarAnimating(honor.HasDynomic);
			honorImage.setVisibility(View.VISIBLE);
		} else {
			honorImage.setVisibility(View.GONE);
		}
		positionText.setText(posts.PositionName);
		tenantText.setText(posts.TenantName);
		timeText.setText(DateUtil.relativeTimeFromString(posts.CreateTime));
		// Types 1 to 3 each have their own icon, and every type from 4 up shares the report icon;
		// other values leave the icon as the layout set it.
		if (posts.Type == 1) {
			typeIcon.setImageResource(R.drawable.inspection_tip_biaoyang);
		} else if (posts.Type == 2) {
			typeIcon.setImageResource(R.drawable.inspection_tip_wenti);
		} else if (posts.Type == 3) {
			typeIcon.setImageResource(R.drawable.inspection_tip_jianyi);
		} else if (posts.Type >= 4) {
			typeIcon.setImageResource(R.drawable.inspection_tip_baogao);
		}
		contentText.setMovementMethod(ClickableLinkMovementMethod.getInstance());

		// 拼接被@的用户
		List<String> ids = new ArrayList<>();
		StringBuffer atUsername = new StringBuffer();
		// Each mentioned user is appended as "@" + name, and their ids are collected in the same
		// order for highlighting.
		if (posts.AtUsers != null && posts.AtUsers.size() > 0) {
			for (int i = 0; i < posts.AtUsers.size(); i++) {
				atUsername.append("@");
				// The U+2000 space after each name separates mentions without using an ordinary
				// space.
				atUsername.append(posts.AtUsers.get(i).Name + "\u2000");
				ids.add(posts.AtUsers.get(i).Id);
			}
		}
		String content = posts.Content + atUsername.toString();

		// Report-type posts always set the text and open their target on tap; other types only
		// hide the text when it is empty.
		if (posts.Type >= 4) {
			contentText.setText(MentionSpans.highlightMentions(mContext, content, ids));
			contentText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPostsTarget(posts);
				}
			});
		} else {
			// 内容为空就不显示
			if (TextUtils.isEmpty(content)) {
				contentText.setVisibility(View.GONE);
			} else {
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(MentionSpans.highlightMentions(mContext, content, ids));
			}
		}

		// The initial label uses the list size, while later updates use ReplyCount.
		if (posts.ReplysList != null) {
			commentCountText.setText("评论 " + posts.ReplysList.size());
		} else {
			commentCountText.setText("评论 0");
		}

		List<Picture> imageList = posts.Imgs;
		if (imageList != null && imageList.size() > 0) {
			imageGrid.setVisibility(View.VISIBLE);
			imageGrid.setPictures(imageList);
		} else {
			imageGrid.setVisibility(View.GONE);
		}

		ArrayList<Sound> sounds = posts.Sounds;
		if (sounds != null && !sounds.isEmpty()) {
			audioView.setVisibility(View.VISIBLE);
			// Only the first recording is shown, even when several are attached.
			audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
		} else {
			audioView.setVisibility(View.GONE);
		}

		// A non-null list is needed because the adapter and all later adds and removes share this
		// same instance.
		if (posts.ReplysList == null) {
			posts.ReplysList = new ArrayList<>();
		}
		// Each top-level row shows author info, content, likes and its nested replies; taps open
		// the reply detail screen with request code 810.
		replyAdapter = new BaseListAdapter<InspectionPosts.PostsReplys>(this, posts.ReplysList,
				R.layout.inspection_item_inspection_discuss_layout) {

			@Override
			public void bindData(ViewHolder holder, InspectionPosts.PostsReplys item, int position) {
				bindReply(holder, item, position);
			}

			public void bindReply(ViewHolder holder, final PostsReplys item, final int position) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
				headView.setTag(item);
				headView.setUserInfo(item.UserId, item.ReplysUserUrl, item.UserName,
						!TextUtils.isEmpty(item.UserId));
				UserNameView nameView = (UserNameView) holder.findView(R.id.tv_name);
				nameView.setUserInfo(item.UserId, item.UserName, !TextUtils.isEmpty(item.UserId));
				UserHonor honor = UserHonorCache.getHonor(item.UserId);
				HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);
				if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
					honorImage.setHonorImage(honor.HonorPic);
					honorImage.setStarAnimating(honor.HasDynomic);
					honorImage.setVisibility(View.VISIBLE);
				} else {
					honorImage.setVisibility(View.GONE);
				}
				holder.setText2(R.id.tv_position, item.ReplysPositionname);
				holder.setText2(R.id.tv_tenant, item.ReplysTenantName);
				holder.setText2(R.id.tv_time, DateUtil.relativeTimeFromString(item.CreateTime));
				View louzhu = holder.findView(R.id.iv_louzhu);
				// The author tag shows only on rows written by the post's author.
				if(TextUtils.equals(posts.UserId, item.UserId)) {
					louzhu.setVisibility(View.VISIBLE);
				} else {
					louzhu.setVisibility(View.GONE);
				}
				holder.setText2(R.id.tv_content, item.Content);

				final TextView praiseView = (TextView) holder.findView(R.id.tv_praise);
				// A zero count shows an empty label instead of "0".
				if (item.PraisesCount > 0) {
					praiseView.setText(item.PraisesCount + "");
				} else {
					praiseView.setText("");
				}

				// The like listener is attached only to rows not yet liked; the check inside also
				// blocks a second like before the row is rebound.
				if (item.IsPraises == 0) {
					praiseView.setSelected(false);
					praiseView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The row is marked liked and its count raised before the request is
							// sent, so the screen changes even before the server answers.
							if (item.IsPraises == 0) {
								praiseView.setSelected(true);
								item.IsPraises = 1;
								item.PraisesCount += 1;
								praiseView.setText(item.PraisesCount + "");
								praiseReply(item);
							} else {
								ToastUtil.show("您已经点过赞了!");
							}
						}
					});
				} else {
					praiseView.setSelected(true);
				}

				holder.findView(R.id.pinglun).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row position is recorded first so that onActivityResult applies the
						// result to this entry.
						selectedReplyIndex = position;
						Intent intent = new Intent(InspectionPostsDetailActivity.this,
								InspectionForumDetailActivity.class);
						intent.putExtra("Id", posts.Id);
						intent.putExtra("postsUserId", posts.UserId);
						intent.putExtra("Reply", item);
						intent.putExtra("UserId", item.UserId);
						intent.putExtra("UserName", item.UserName);
						intent.putExtra("replyId", item.Id);
						intent.putExtra("qsc", qscFlag);
						jumpToActivityForResult(intent, 810);
					}
				});

				View deleteView = holder.findView(R.id.iv_delete);
				if (TextUtils.equals(App.getInstance().getLoginInfo().Id, item.UserId)) {
					deleteView.setVisibility(View.VISIBLE);
					deleteView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							DialogBuilderFactory.createBuilder(InspectionPostsDetailActivity.this)
									.setMessage("确定删除吗?")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											LogManager.debug("删除评论哦");
											// Removal by row position, with ReplyCount lowered to
											// match; the delete request is only sent, not awaited.
											if (posts.ReplysList == null || posts.ReplysList.isEmpty()) {
												return;
											}
											deleteReply(item);
											posts.ReplysList.remove(position);
											posts.ReplyCount--;
											commentCountText.setText("评论 " + posts.ReplyCount);
											replyAdapter.notifyDataSetChanged();
										}
									}).setNegativeButton("取消", null).show();
						}
					});
				} else {
					deleteView.setVisibility(View.GONE);
				}

				LinearLayout ll_ReplyList = (LinearLayout) holder.findView(R.id.ll_reply_list);
				if (item.ReplysItem == null || item.ReplysItem.size() <= 0) {
					ll_ReplyList.setVisibility(View.GONE);
				} else {
					ll_ReplyList.setVisibility(View.VISIBLE);
					// This local variable hides the replyAdapter field, which stays the top-level
					// adapter.
					ReplyListAdapter replyAdapter = new ReplyListAdapter(InspectionPostsDetailActivity.this, item.ReplysItem,
							R.layout.inspection_item_inspection_discuss_reply_layout, item);
					GridView lv_Replys = (GridView) holder.findView(R.id.lv_replys);
					lv_Replys.setAdapter(replyAdapter);
				}

				LinearLayout clickView = (LinearLayout) holder.findView(R.id.ll_reply_item);
				clickView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedReplyIndex = position;
						Intent intent = new Intent(InspectionPostsDetailActivity.this,
								InspectionForumDetailActivity.class);
						intent.putExtra("Id", posts.Id);
						intent.putExtra("postsUserId", posts.UserId);
						// Reads the reply back from the list by position, which at this point is
						// the same entry as item.
						PostsReplys reply = posts.ReplysList.get(position);
						intent.putExtra("Reply", reply);
						intent.putExtra("qsc", qscFlag);
						intent.putExtra("UserId", reply.UserId);
						intent.putExtra("UserName", reply.UserName);
						intent.putExtra("replyId", reply.Id);
						jumpToActivityForResult(intent, 810);
					}
				});

			}
		};

		replyList.setAdapter(replyAdapter);

		// Shown only now that every header and list view has been filled.
		contentLayout.setVisibility(View.VISIBLE);

	}

}
