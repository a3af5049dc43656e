/*
 * Shows one bulletin-board post, fetched by its publish id, with its author, honor badge, text
 * with @-mentions, images, first audio clip, and a nested thread of replies and sub-replies.
 * onCreate reads the "qsc" and "Id" extras, builds the views in initViews, then calls loadPosts;
 * its callback stores the post and calls bindPosts, which fills the header and builds the reply
 * adapter. Reply, praise and delete actions call BBS endpoints through HttpHelper and then patch
 * posts.ReplysList and the comment count in place instead of reloading. Tapping a reply opens
 * InspectionForumDetailActivity for a result, and replyPosition records which top-level row that
 * was so onActivityResult can update or remove it. onBackPressed hands back the new reply count
 * when it differs from the loaded one.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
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

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionPosts;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.http.HttpCallback;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.util.MentionSpanHelper;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DensityUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.LinkMovement;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InspectionPostsDetailActivity extends BaseActivity {

	/**
	 * Post id taken from the "Id" extra in onCreate and sent as PublishId to BBS/BBSListOne.
	 */
	private String publishId;

	private LinearLayout rootLayout;

	private UserHeadView headView;
	private UserNameView nameView;
	private HonorImageView honorView;
	private TextView positionView, tenantView;
	private TextView timeView, contentView;
	private ImageGridView imageGrid;
	private AudioView audioView;
	private View louzhuView;
	private ImageView typeView;
	/**
	 * Holds the "评论 N" label; bindPosts fills it from ReplysList.size(), while later edits write
	 * posts.ReplyCount after changing it.
	 */
	TextView commentCountView;
	private ScrollListView replyListView;
	private LinearLayout replyBar;
	private AppCompatEditText replyInput;
	private View submitButton;

	private int avatarSizePx;

	/**
	 * Null until loadPosts succeeds; every click handler created in bindPosts reads it, so they
	 * exist only after it is set.
	 */
	InspectionPosts posts;

	/**
	 * Built in bindPosts over posts.ReplysList itself, so adding to or removing from that list and
	 * then calling notifyDataSetChanged is how the reply list refreshes.
	 */
	CommonAdapter<InspectionPosts.PostsReplys> replysAdapter;

	/**
	 * Value of the "qsc" extra; "1" selects the purple theme and send button, and the value is
	 * forwarded to every InspectionForumDetailActivity launch.
	 */
	String qscFlag;

	/**
	 * The root layout starts hidden and only bindPosts makes it visible, so nothing half-filled
	 * shows while loading; qscFlag must already be set because it picks the send button drawable.
	 */
	private void initViews() {
		getHeadBar().setTitleText("公示栏详情");
		rootLayout = (LinearLayout) findViewById(R.id.ll);
		rootLayout.setVisibility(View.GONE);

		headView = (UserHeadView) findViewById(R.id.iv_head);
		nameView = (UserNameView) findViewById(R.id.tv_name);
		honorView = (HonorImageView) findViewById(R.id.honorImage);
		positionView = (TextView) findViewById(R.id.tv_position);
		tenantView = (TextView) findViewById(R.id.tv_tenant);
		timeView = (TextView) findViewById(R.id.tv_time);
		contentView = (TextView) findViewById(R.id.tv_content);
		imageGrid = (ImageGridView) findViewById(R.id.gv_img);
		audioView = (AudioView) findViewById(R.id.audioLayout);
		louzhuView = findViewById(R.id.iv_louzhu);
		typeView = (ImageView) findViewById(R.id.iv_type);
		commentCountView = (TextView) findViewById(R.id.tv_pinglun);

		replyListView = (ScrollListView) findViewById(R.id.listView);
		replyBar = (LinearLayout) findViewById(R.id.rl_submit_reply);
		replyInput = (AppCompatEditText) findViewById(R.id.et_reply);
		// Caps what can be typed into the reply box with MaxLengthFilter, given a limit of 401.
		replyInput.setFilters(new InputFilter[] { new MaxLengthFilter(401, "") });
		submitButton = findViewById(R.id.bt_submit);
		if (TextUtils.equals(qscFlag, "1")) {
			submitButton.setBackgroundResource(R.drawable.inspection_btn_send_purple);
		} else {
			submitButton.setBackgroundResource(R.drawable.nim_btn_send);
		}
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text sends nothing and leaves the box
				// untouched; otherwise the box is cleared as soon as the request is started, not
				// when it succeeds.
				String content = replyInput.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					submitReply(content);
					replyInput.setText("");
				}
			}
		});
		// 草稿
		replyInput.setText(DraftCache.getDraft(1013));
		// Puts the cursor after the restored draft; the draft uses the fixed key 1013, which
		// onPause writes back, so every post opened here shares one draft.
		replyInput.setSelection(replyInput.getText().length());

	}

	/**
	 * Sends a praise for one reply id to BBS/CreatePraise; the caller has already flipped
	 * IsPraises and raised PraisesCount on screen, so the success callback only shows a toast.
	 */
	private void praiseReply(final InspectionPosts.PostsReplys replys) {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("systemReplyId", replys.Id);
		HttpHelper.request(this, "BBS/CreatePraise", params, new RequestCallback2() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String response) {
				ToastUtil.show("点赞成功");
			}
		});
	}

	/** 打开各个公示栏的详情 */
	private void openPostDetail(InspectionPosts item) {
		// An empty Id is treated as a post still being uploaded. Params is parsed as a JSON object
		// of string values; an unparsable or empty result shows the "empty data" toast and nothing
		// opens.
		if (!TextUtils.isEmpty(item.Id)) {
			LogUtil.log("item.Params----" + item.Params);
			HashMap<String, String> paramsMap = JsonUtil.fromJson(item.Params, new JsonType<HashMap<String, String>>() {
			});
			if (paramsMap != null && !paramsMap.isEmpty()) {
				String qsc = paramsMap.get("qsc");
				// Type picks the target screen, and for 5 and 6 the "qsc" entry picks the QSC
				// variant: for example Type 6 with Params {"qsc":"1"} opens
				// QSCInspectionStoreReportActivity, while Type 6 without qsc opens
				// InspectionStoreReportActivity. The raw Params and ProblemsFocusedJson go across
				// through static InspectionDataHolder fields, not intent extras. Types below 4 or
				// above 9 do nothing.
				switch (item.Type) {
				case 4:
					Intent intent1 = new Intent(mContext, InspectionProblemFocusActivity.class);
					intent1.putExtra("type", "forum");
					InspectionDataHolder.Params = item.Params;
					InspectionDataHolder.Json = item.ProblemsFocusedJson;
					jumpToActivity(intent1);
					break;
				case 5:
					if (TextUtils.equals(qsc, "1")) {
						Intent intent12 = new Intent(mContext, QSCInspectionReportActivity.class);
						intent12.putExtra("type", "forum");
						InspectionDataHolder.Params = item.Params;
						InspectionDataHolder.Json = item.ProblemsFocusedJson;
						jumpToActivity(intent12);
					} else {
						Intent intent12 = new Intent(mContext, InspectionReportActivity.class);
						intent12.putExtra("type", "forum");
						InspectionDataHolder.Params = item.Params;
						InspectionDataHolder.Json = item.ProblemsFocusedJson;
						jumpToActivity(intent12);
					}
					break;
				case 6:
					if (TextUtils.equals(qsc, "1")) {
						Intent intent3 = new Intent(mContext, QSCInspectionStoreReportActivity.class);
						intent3.putExtra("type", "forum");
						InspectionDataHolder.Params = item.Params;
						InspectionDataHolder.Json = item.ProblemsFocusedJson;
						jumpToActivity(intent3);
					} else {
						Intent intent2 = new Intent(mContext, InspectionStoreReportActivity.class);
						intent2.putExtra("type", "forum");
						InspectionDataHolder.Params = item.Params;
						InspectionDataHolder.Json = item.ProblemsFocusedJson;
						jumpToActivity(intent2);
					}
					break;
				case 7:
					Intent intent4 = new Intent(mContext, QSCRectifyAnalysisActivity.class);
					intent4.putExtra("type", "forum");
					InspectionDataHolder.Params = item.Params;
					InspectionDataHolder.Json = item.ProblemsFocusedJson;
					jumpToActivity(intent4);
					break;
				case 8:
					// Type 8 only needs the "url" entry, passed as an extra; InspectionDataHolder
					// is not touched, and a missing url means no screen opens.
					if (!TextUtils.isEmpty(paramsMap.get("url"))) {
						String webUrl = paramsMap.get("url");
						Intent intent = new Intent(mContext, InspectionTendencyAnalysisActivity.class);
						intent.putExtra("url", webUrl);
						intent.putExtra("type", "forum");
						jumpToActivity(intent);
					}
					break;
				case 9:
					// Type 9 builds its intent from getBaseContext and marks it "newForum" rather
					// than "forum".
					Intent intent5 = new Intent(getBaseContext(), InspectionProblemFocusDetailActivity.class);
					intent5.putExtra("type", "newForum");
					InspectionDataHolder.Params = item.Params;
					InspectionDataHolder.Json = item.ProblemsFocusedJson;
					jumpToActivity(intent5);
					break;
				default:
					break;
				}
			} else {
				ToastUtil.show("数据是空的！");
			}
		} else {
			ToastUtil.show("正在上传中，请耐心等待");
		}
	}

	/**
	 * Posts the reply to BBS/CreateReply; on success the response body is taken as the new reply's
	 * id and a local PostsReplys is built from the current user, so the list grows without a
	 * reload.
	 */
	private void submitReply(final String content) {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("PublishId", posts.Id);
		params.put("content", content);
		HttpHelper.request(this, "BBS/CreateReply", params, new RequestCallback2() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String response) {
				ToastUtil.show("回复成功");

				InspectionPosts.PostsReplys replys = new InspectionPosts.PostsReplys();
				// Uses the local clock; the row binder later reformats CreateTime to "MM-dd HH:mm"
				// for display.
				replys.CreateTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				replys.PraisesCount = 0;
				replys.IsPraises = 0;
				replys.ReplysItem = new ArrayList<InspectionPosts.PostsReplys>();
				replys.Content = content;
				replys.ReplysPositionname = AppContext.getInstance().getUser().UserPosition;
				replys.ReplysTenantName = AppContext.getInstance().getUser().TenantName;
				replys.UserId = AppContext.getInstance().getUser().Id;
				replys.ReplysUserUrl = AppContext.getInstance().getUser().HeadIco;
				replys.ParentId = "00000000-0000-0000-0000-000000000000";
				// The server's response string becomes the reply id that deleteReply and
				// praiseReply later send back.
				replys.Id = response;
				replys.UserName = AppContext.getInstance().getUser().UserName;

				// bindPosts already creates the list, but the guard keeps add from failing if it
				// is still null.
				if (posts.ReplysList == null) {
					posts.ReplysList = new ArrayList<InspectionPosts.PostsReplys>();
				}
				posts.ReplysList.add(replys);
				// ReplyCount and the list grow together here, so the label written next matches
				// the list size set by bindPosts.
				posts.ReplyCount++;

				commentCountView.setText("评论 " + posts.ReplyCount);
				replysAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Loads the post through BBS/BBSListOne; JsonCallback parses the body into an InspectionPosts,
	 * which onSuccess casts and hands to handlePosts. A null result leaves the screen hidden.
	 */
	private void loadPosts() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("PublishId", publishId);
		HttpHelper.request(this, "BBS/BBSListOne", params, new JsonCallback(InspectionPosts.class) {

			public void handlePosts(InspectionPosts posts) {
				if (posts != null) {
					InspectionPostsDetailActivity.this.posts = posts;
					// The loaded ReplyCount is kept so onBackPressed can tell whether replies were
					// added or removed here.
					initialReplyCount = InspectionPostsDetailActivity.this.posts.ReplyCount;
					bindPosts();
				}
			};

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onError(HttpCallback.ErrorType errorType, String msg) {
				super.onError(errorType, msg);
				// A SERVER_ERROR closes the screen; any other error type only runs the base
				// handling and leaves the root layout hidden.
				if (errorType == HttpCallback.ErrorType.SERVER_ERROR) {
					destroyCurrentActivity();
				}
			}

			@Override
			public void onSuccess(Object t) {
				handlePosts((InspectionPosts) t);
			}
		});
	}

	/**
	 * 删除评论
	 * 
	 * @param replys
	 */
	final void deleteReply(final InspectionPosts.PostsReplys replys) {
		// Sends the reply id to BBS/DeletePublishReplys and toasts whatever text the server
		// returns; each caller removes the row from its local list right after calling, without
		// waiting for the response.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ReplyId", replys.Id);
		HttpHelper.request(this, "BBS/DeletePublishReplys", params, new RequestCallback2() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String response) {
				ToastUtil.show("" + response);
			}
		});
	}

	/**
	 * Requires posts to be non-null; it fills every header view and builds a new reply adapter on
	 * each call.
	 */
	private void bindPosts() {
		headView.setTag(posts);
		// The last argument is true only when the post has a non-empty author id.
		headView.bindUser(posts.UserId, posts.UserUrl, posts.UserName, !TextUtils.isEmpty(posts.UserId));
		nameView.bindUser(posts.UserId, posts.UserName, !TextUtils.isEmpty(posts.UserId));
		// 设置荣耀值
		UserHonor userHonor = HonorCache.getHonor(posts.UserId);
		if (userHonor == null || TextUtils.isEmpty(userHonor.HonorPic)) {
			honorView.setVisibility(View.GONE);
		} else {
			honorView.setHonorImage(userHonor.HonorPic);
			honorView.setDynamic(userHonor.HasDynomic);
			honorView.setVisibility(View.VISIBLE);
		}
		positionView.setText(posts.PositionName);
		tenantView.setText(posts.TenantName);
		timeView.setText(DateUtils.reformat(posts.CreateTime, "MM-dd HH:mm"));
		// Types 1, 2 and 3 each get their own tag and every type from 4 up shares the report tag;
		// zero or negative types leave the image as the layout set it.
		if (posts.Type == 1) {
			typeView.setImageResource(R.drawable.inspection_tip_biaoyang);
		} else if (posts.Type == 2) {
			typeView.setImageResource(R.drawable.inspection_tip_wenti);
		} else if (posts.Type == 3) {
			typeView.setImageResource(R.drawable.inspection_tip_jianyi);
		} else if (posts.Type >= 4) {
			typeView.setImageResource(R.drawable.inspection_tip_baogao);
		}

		contentView.setMovementMethod(LinkMovement.getInstance());
		List<String> usersIdList = new ArrayList<>();
		String memberNamesFormat = "";// 备注名字 以@开头
		if (posts.AtUsers != null && posts.AtUsers.size() > 0) {
			for (int i = 0; i < posts.AtUsers.size(); i++) {
				String name = "@" + posts.AtUsers.get(i).Name + "\u2000";
				memberNamesFormat += name;
				usersIdList.add(posts.AtUsers.get(i).Id);
			}
		}
		String text = posts.Content + memberNamesFormat;
		// Report posts (Type 4 and up) always show their text and open the report on tap through
		// openPostDetail; other types hide the text view when the combined text is empty.
		if (posts.Type >= 4) {
			contentView.setText(MentionSpanHelper.build(mContext, text, usersIdList));
			contentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPostDetail(posts);
				}
			});
		} else if (TextUtils.isEmpty(text)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(MentionSpanHelper.build(mContext, text, usersIdList));
		}

		// The label counts the replies actually delivered in ReplysList, not the server's
		// ReplyCount field.
		if (posts.ReplysList != null) {
			commentCountView.setText("评论 " + posts.ReplysList.size());

		} else {
			commentCountView.setText("评论 0");
		}

		List<Picture> pictures = posts.Imgs;
		if (pictures != null && pictures.size() > 0) {
			imageGrid.setVisibility(View.VISIBLE);
			imageGrid.setPictures(pictures);
		} else {
			imageGrid.setVisibility(View.GONE);
		}
		ArrayList<Sound> sounds = posts.Sounds;
		if (sounds != null && !sounds.isEmpty()) {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
		} else {
			audioView.setVisibility(View.GONE);
		}

		// Creating the list here means the adapter and every later add or remove work on the same
		// list object held by posts.
		if (posts.ReplysList == null) {
			posts.ReplysList = new ArrayList<InspectionPosts.PostsReplys>();
		}
		replysAdapter = new CommonAdapter(this, posts.ReplysList,
				R.layout.item_inspection_discuss_layout) {

			// Binds one top-level reply row: author, honor badge, post-owner marker, praise,
			// delete, the nested replies and the row tap target.
			public void bindItem(ViewHolder holder, final InspectionPosts.PostsReplys topReply, final int position) {
				UserHeadView headView = (UserHeadView) holder.getView(R.id.iv_head);
				headView.setTag(topReply);
				headView.bindUser(topReply.UserId, topReply.ReplysUserUrl, topReply.UserName, !TextUtils.isEmpty(topReply.UserId));
				UserNameView userNameView = (UserNameView) holder.getView(R.id.tv_name);
				userNameView.bindUser(topReply.UserId, topReply.UserName, !TextUtils.isEmpty(topReply.UserId));
				// 设置荣耀值
				UserHonor userHonorR = HonorCache.getHonor(topReply.UserId);
				HonorImageView honorImageViewR = (HonorImageView) holder.getView(R.id.honorImage);
				if (userHonorR == null || TextUtils.isEmpty(userHonorR.HonorPic)) {
					honorImageViewR.setVisibility(View.GONE);
				} else {
					honorImageViewR.setHonorImage(userHonorR.HonorPic);
					honorImageViewR.setDynamic(userHonorR.HasDynomic);
					honorImageViewR.setVisibility(View.VISIBLE);
				}

				holder.setText(R.id.tv_position, topReply.ReplysPositionname);
				holder.setText(R.id.tv_tenant, topReply.ReplysTenantName);
				holder.setText(R.id.tv_time, DateUtils.reformat(topReply.CreateTime, "MM-dd HH:mm"));

				View louzhuView = holder.getView(R.id.iv_louzhu);
				// The owner marker shows when the reply's author is also the post's author.
				if (TextUtils.equals(posts.UserId, topReply.UserId)) {
					louzhuView.setVisibility(View.VISIBLE);
				} else {
					louzhuView.setVisibility(View.GONE);
				}

				holder.setText(R.id.tv_content, topReply.Content);
				final TextView praiseView = (TextView) holder.getView(R.id.tv_praise);
				// A zero count shows as blank text rather than "0".
				if (topReply.PraisesCount > 0) {
					praiseView.setText(topReply.PraisesCount + "");
				} else {
					praiseView.setText("");
				}
				// Praise is optimistic: the flag and count change on screen first and praiseReply
				// sends the request afterwards; the inner IsPraises check stops a second tap from
				// sending again.
				if (topReply.IsPraises == 0) {
					praiseView.setSelected(false);
					praiseView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (topReply.IsPraises == 0) {
								praiseView.setSelected(true);
								topReply.IsPraises = 1;
								topReply.PraisesCount++;
								praiseView.setText("" + topReply.PraisesCount);

								praiseReply(topReply);
							} else {
								ToastUtil.show("您已经点过赞了!");
							}
						}
					});
				} else {
					praiseView.setSelected(true);
				}

				View replys = holder.getView(R.id.pinglun);
				replys.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row position is stored before launching for a result so
						// onActivityResult knows which element of ReplysList to patch or remove.
						replyPosition = position;

						Intent intent = new Intent(InspectionPostsDetailActivity.this, InspectionForumDetailActivity.class);
						intent.putExtra("Id", posts.Id);
						intent.putExtra("postsUserId", posts.UserId);
						intent.putExtra("Reply", topReply);
						intent.putExtra("UserId", topReply.UserId);
						intent.putExtra("UserName", topReply.UserName);
						intent.putExtra("replyId", topReply.Id);

						intent.putExtra("qsc", qscFlag);

						jumpToActivityForResult(intent, ACTIVITY_FORUM_DETAIL);
					}
				});

				final View deleteView = holder.getView(R.id.iv_delete);
				// Only replies written by the signed-in user get a visible delete button.
				if (TextUtils.equals(AppContext.getInstance().getUser().Id, topReply.UserId)) {
					deleteView.setVisibility(View.VISIBLE);
					deleteView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.createBuilder(InspectionPostsDetailActivity.this).setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LogUtil.log("删除评论哦");
									// After the server call starts, the row is removed by its
									// bound position and ReplyCount drops by one, so the label and
									// list change together.
									if (posts.ReplysList == null || posts.ReplysList.isEmpty()) {
										return;
									}
									deleteReply(topReply);
									posts.ReplysList.remove(position);
									posts.ReplyCount--;
									commentCountView.setText("评论 " + posts.ReplyCount);
									replysAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton("取消", null).show();

						}
					});
				} else {
					deleteView.setVisibility(View.GONE);
				}

				// The second level lists topReply.ReplysItem; each of those rows can hold a
				// third-level list, and bindSubReplies recurses from there for any depth.
				LinearLayout replyLayout = (LinearLayout) holder.getView(R.id.ll_reply_list);
				if (topReply.ReplysItem != null && topReply.ReplysItem.size() > 0) {
					replyLayout.setVisibility(View.VISIBLE);
					ScrollListView replyListView = (ScrollListView) holder.getView(R.id.lv_replys);
					replyListView.setAdapter(new CommonAdapter(InspectionPostsDetailActivity.this,
							topReply.ReplysItem, R.layout.item_inspection_discuss_reply_layout) {

						// Recursive binder: a null or empty list hides its list view, which ends
						// the recursion; otherwise a new adapter is set whose rows read "name 回复
						// parent: content  time" and which descend into each row's own ReplysItem.
						private void bindSubReplies(final InspectionPosts.PostsReplys parentReply, final ScrollListView replyListView,
								final List<InspectionPosts.PostsReplys> replysList) {
							if (replysList == null || replysList.isEmpty()) {
								replyListView.setVisibility(View.GONE);
							} else {
								replyListView.setVisibility(View.VISIBLE);
								replyListView.setAdapter(new CommonAdapter(InspectionPostsDetailActivity.this,
										replysList, R.layout.item_inspection_discuss_reply_layout) {
									@Override
									public void bindData(ViewHolder holder, Object t, final int position) {
										bindSubReply(holder, (InspectionPosts.PostsReplys) t, position);
									}

									public void bindSubReply(final ViewHolder holder, final InspectionPosts.PostsReplys reply, final int index) {
										final View deleteView = holder.getView(R.id.delete_view);
										if (TextUtils.equals(AppContext.getInstance().getUser().Id, reply.UserId)) {
											deleteView.setVisibility(View.VISIBLE);
											deleteView.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													DialogUtil.createBuilder(InspectionPostsDetailActivity.this).setMessage("确定删除吗?")
															.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	LogUtil.log("删除评论的回复哦");
																	if (replysList == null || replysList.isEmpty()) {
																		return;
																	}
																	deleteReply(reply);
																	// Removes from the list of this nested level by the
																	// row index and refreshes only this nested adapter;
																	// the top-level comment count is not changed.
																	replysList.remove(index);
																	notifyDataSetChanged();
																}
															}).setNegativeButton("取消", null).show();

												}

											});
										} else {
											deleteView.setVisibility(View.GONE);
										}

										TextView replyItemView = (TextView) holder.getView(R.id.tv_reply);
										// Offsets are recorded while the text is built. Example
										// with owner "Li" replying to "Wang": "Li-" gives index2
										// 3, " 回复 " gives index3 7, "Wang: " gives index4 13,
										// content "ok" gives index5 15, then the time runs to
										// index6. An owner dash sits at index2-1 for the replier
										// or index4-3 for the replied-to user.
										StringBuffer replyBuf = null;
										if (TextUtils.equals(reply.UserId, posts.UserId)) {
											replyBuf = new StringBuffer(reply.UserName + "-");
										} else {
											replyBuf = new StringBuffer(reply.UserName);
										}
										int index2 = replyBuf.length();
										replyBuf.append(" 回复 ");
										int index3 = replyBuf.length();
										if (TextUtils.equals(parentReply.UserId, posts.UserId)) {
											replyBuf.append(parentReply.UserName + "-: ");
										} else {
											replyBuf.append(parentReply.UserName + ": ");
										}
										int index4 = replyBuf.length();
										replyBuf.append(reply.Content);
										int index5 = replyBuf.length();
										replyBuf.append("  " + DateUtils.reformat(reply.CreateTime, "MM-dd HH:mm"));
										int index6 = replyBuf.length();
										SpannableStringBuilder sp = new SpannableStringBuilder(replyBuf);
										LinkSpan fromSpan = new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
											@Override
											public void onLinkClick(View v) {
												LogUtil.log("点击回复者" + reply.UserName);
												// Profile and thread clicks are only honored when
												// the top-level reply has a non-empty id.
												if (!TextUtils.isEmpty(topReply.Id)) {
													ProfileNavigator.open(InspectionPostsDetailActivity.this, reply.UserId);
												}
											}
										});
										LinkSpan toSpan = new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
											@Override
											public void onLinkClick(View v) {
												LogUtil.log("点击被回复者" + parentReply.UserName);
												if (!TextUtils.isEmpty(topReply.Id)) {
													ProfileNavigator.open(InspectionPostsDetailActivity.this, parentReply.UserId);
												}
											}
										});
										LinkSpan replySpan = new LinkSpan(Color.parseColor("#333333"), new LinkSpan.OnLinkClickListener() {
											@Override
											public void onLinkClick(View v) {
												LogUtil.log("点击回复内容" + parentReply.UserName);
												if (!TextUtils.isEmpty(topReply.Id)) {
													// A nested row does not know its top-level position,
													// so it is looked up with indexOf(topReply) before
													// the launch.
													replyPosition = posts.ReplysList.indexOf(topReply);

													Intent intent = new Intent(InspectionPostsDetailActivity.this, InspectionForumDetailActivity.class);
													intent.putExtra("Id", posts.Id);
													intent.putExtra("postsUserId", posts.UserId);
													intent.putExtra("Reply", topReply);
													intent.putExtra("qsc", qscFlag);
													intent.putExtra("UserId", reply.UserId);
													intent.putExtra("UserName", reply.UserName);
													intent.putExtra("replyId", reply.Id);

													jumpToActivityForResult(intent, ACTIVITY_FORUM_DETAIL);
												}
											}
										});
										LinkSpan timeSpan = new LinkSpan(Color.parseColor("#999999"), null);
										// The "-" written after a name marks the post owner. Only
										// when the replier or the replied-to user is the owner is
										// there a marker to swap for the owner badge. At most two
										// markers are written, so only dashes at those marker
										// offsets get an image span.
										if (TextUtils.equals(parentReply.UserId, posts.UserId) || TextUtils.equals(reply.UserId, posts.UserId)) {
											// 只有此条评论下 回复 被回复者 这两个人中的一个是楼主，才能添加楼主的标识
											Matcher m = dashPattern.matcher(sp);
											// Every dash found is counted, including any inside
											// names or content, and only the first two matches are
											// eligible; of those, a dash gets the badge only at an
											// owner-marker offset whose user really is the owner.
											int matchs = 0;
											while (m.find()) {
												if (matchs < 2 && ((m.start() == index2 - 1 && TextUtils.equals(reply.UserId, posts.UserId))
														|| (m.start() == index4 - 3 && TextUtils.equals(parentReply.UserId, posts.UserId)))) {
													sp.setSpan(new CenterImageSpan(InspectionPostsDetailActivity.this,
																	R.drawable.inspection_tip_louzhu),
															m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
												}
												matchs++;
											}
										}
										// The replier link covers [0, index2) and the replied-to
										// link [index3, index4), so any owner badge falls inside a
										// name link; the content opens the thread and the grey
										// time span has no listener.
										sp.setSpan(fromSpan, 0, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										sp.setSpan(toSpan, index3, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										sp.setSpan(replySpan, index4, index5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										sp.setSpan(timeSpan, index5,
												index6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

										replyItemView.setMovementMethod(LinkMovementMethod.getInstance());
										replyItemView.setText(sp);
										ScrollListView lv_reply_reply = (ScrollListView) holder.getView(R.id.lv_reply_reply);
										bindSubReplies(reply, lv_reply_reply, reply.ReplysItem);
									}
								});
							}
						}

						@Override
						public void bindData(ViewHolder holder, final Object t, final int position) {
							InspectionPosts.PostsReplys reply = (InspectionPosts.PostsReplys) t;

							View deleteView = holder.getView(R.id.delete_view);
							if (TextUtils.equals(AppContext.getInstance().getUser().Id, reply.UserId)) {
								deleteView.setVisibility(View.VISIBLE);
								deleteView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogUtil.createBuilder(InspectionPostsDetailActivity.this).setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												LogUtil.log("删除评论的回复哦");
												if (topReply.ReplysItem == null || topReply.ReplysItem.isEmpty()) {
													return;
												}
												deleteReply(reply);
												topReply.ReplysItem.remove(position);
												notifyDataSetChanged();
											}
										}).setNegativeButton("取消", null).show();

									}

								});
							} else {
								deleteView.setVisibility(View.GONE);
							}

							ScrollListView replyListView = (ScrollListView) holder.getView(R.id.lv_reply_reply);
							bindSubReplies(reply, replyListView, reply.ReplysItem);
							TextView replyItemView = (TextView) holder.getView(R.id.tv_reply);
							StringBuffer replyBuf = null;
							// Example: owner "Li" with content "ok" builds "Li-: " so index2 is 5,
							// and "ok" brings index3 to 7; the time then fills the rest.
							if (TextUtils.equals(posts.UserId, reply.UserId)) {
								replyBuf = new StringBuffer(reply.UserName + "-: ");
							} else {
								replyBuf = new StringBuffer(reply.UserName + ": ");
							}
							int index2 = replyBuf.length();
							replyBuf.append(reply.Content);
							int index3 = replyBuf.length();
							replyBuf.append("  " + DateUtils.reformat(reply.CreateTime, "MM-dd HH:mm"));
							SpannableStringBuilder sp = new SpannableStringBuilder(replyBuf);
							LinkSpan fromSpan = new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
								@Override
								public void onLinkClick(View v) {
									if (!TextUtils.isEmpty(topReply.Id)) {
										ProfileNavigator.open(InspectionPostsDetailActivity.this, reply.UserId);
									}
								}
							});
							LinkSpan replySpan = new LinkSpan(Color.parseColor("#343434"), new LinkSpan.OnLinkClickListener() {
								@Override
								public void onLinkClick(View v) {
									if (!TextUtils.isEmpty(topReply.Id)) {
										replyPosition = posts.ReplysList.indexOf(topReply);

										Intent intent = new Intent(InspectionPostsDetailActivity.this, InspectionForumDetailActivity.class);
										intent.putExtra("Id", posts.Id);
										intent.putExtra("postsUserId", posts.UserId);
										intent.putExtra("Reply", topReply);

										intent.putExtra("qsc", qscFlag);

										intent.putExtra("UserId", reply.UserId);
										intent.putExtra("UserName", reply.UserName);
										intent.putExtra("replyId", reply.Id);

										jumpToActivityForResult(intent, ACTIVITY_FORUM_DETAIL);
									}
								}
							});
							LinkSpan timeSpan = new LinkSpan(Color.parseColor("#999999"), null);
							sp.setSpan(fromSpan, 0, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							if (TextUtils.equals(reply.UserId, posts.UserId)) {
								// Only the first dash anywhere in the text gets the badge, which
								// is the marker after the name as long as the name itself holds no
								// dash.
								Matcher m = dashPattern.matcher(sp);
								if (m.find()) {
									sp.setSpan(new CenterImageSpan(InspectionPostsDetailActivity.this,
													R.drawable.inspection_tip_louzhu),
											m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								}

							}
							sp.setSpan(replySpan, index2, index3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp.setSpan(timeSpan, index3, replyBuf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							replyItemView.setMovementMethod(LinkMovement.getInstance());
							replyItemView.setText(sp);
						}
					});
				} else {
					replyLayout.setVisibility(View.GONE);
				}

				// Tapping anywhere on the row opens the same thread screen, reading the reply back
				// out of ReplysList at the bound position.
				LinearLayout ll_reply_item = (LinearLayout) holder.getView(R.id.ll_reply_item);
				ll_reply_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						replyPosition = position;

						Intent intent = new Intent(InspectionPostsDetailActivity.this, InspectionForumDetailActivity.class);
						intent.putExtra("Id", posts.Id);
						intent.putExtra("postsUserId", posts.UserId);
						InspectionPosts.PostsReplys reply = posts.ReplysList.get(position);
						intent.putExtra("Reply", reply);

						intent.putExtra("qsc", qscFlag);

						intent.putExtra("UserId", reply.UserId);
						intent.putExtra("UserName", reply.UserName);
						intent.putExtra("replyId", reply.Id);

						jumpToActivityForResult(intent, ACTIVITY_FORUM_DETAIL);
					}
				});

			}

			@Override
			public void bindData(ViewHolder holder, Object t, int position) {
				bindItem(holder, (InspectionPosts.PostsReplys) t, position);
			}

		};
		// The root layout is shown only once the header and adapter are bound.
		replyListView.setAdapter(replysAdapter);
		rootLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public CustomTheme initCustomTheme() {
		// The purple theme follows qscFlag; any other value, including null, gives the blue theme.
		if (TextUtils.equals(qscFlag, "1")) {
			return CustomTheme.PURPLE;
		}
		return CustomTheme.BLUE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned data must carry "type" and "postsReplys", and replyPosition must point at
		// the row that was opened.
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_FORUM_DETAIL) {
			String type = data.getStringExtra("type");
			InspectionPosts.PostsReplys reply = (InspectionPosts.PostsReplys) data.getSerializableExtra("postsReplys");

			// "delete" sends the delete request and drops the row at replyPosition; any other type
			// copies praise state and sub-replies from the returned reply into the existing row so
			// its contents refresh.
			if (TextUtils.equals(type, "delete")) {
				deleteReply(reply);

				posts.ReplysList.remove(replyPosition);
				posts.ReplyCount--;

				commentCountView.setText("评论 " + posts.ReplyCount);
				replysAdapter.notifyDataSetChanged();
			} else {
				InspectionPosts.PostsReplys result = posts.ReplysList.get(replyPosition);
				result.IsPraises = reply.IsPraises;
				result.ReplysItem = reply.ReplysItem;
				result.PraisesCount = reply.PraisesCount;
				replysAdapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void onBackPressed() {
		// A result is set only when the list size differs from the loaded ReplyCount. Example:
		// loaded with 5, the user adds one, so 6 is not 5 and "replyCount" 6 is returned with
		// RESULT_OK.
		if (posts != null && posts.ReplysList != null && initialReplyCount != posts.ReplysList.size()) {
			Intent data = new Intent();
			data.putExtra("replyCount", posts.ReplysList.size());
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}

	/**
	 * Matches the literal "-" written after names as the post-owner marker.
	 */
	Pattern dashPattern = Pattern.compile("-");

	/**
	 * Stays -1 until a reply row or reply text is tapped.
	 */
	int replyPosition = -1;
	/**
	 * Request code for InspectionForumDetailActivity, checked in onActivityResult.
	 */
	public static final int ACTIVITY_FORUM_DETAIL = 810;
	private int initialReplyCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		// qscFlag is set before super.onCreate, so any call to initCustomTheme made from there
		// already sees it.
		qscFlag = getIntent().getStringExtra("qsc");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_posts_detail);

		publishId = intent.getStringExtra("Id");
		if (TextUtils.equals(qscFlag, "1")) {
			getHeadBar().applyTheme(CustomTheme.PURPLE);
		}
		// 100dp converted to pixels for this display.
		avatarSizePx = DensityUtils.dp2px(this, 100.0F);

		// The head bar's back button goes through onBackPressed so the changed reply count is
		// still returned.
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// initViews must run before loadPosts, because the load callback binds into these views.
		initViews();
		loadPosts();
	}

	@Override
	protected void onPause() {
		// Saves the trimmed input under the same key 1013 that initViews reads, so an empty box
		// stores an empty draft.
		super.onPause();
		// 保存草稿
		DraftCache.saveDraft(1013, replyInput.getText().toString().trim());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops playback started through AudioPlayer once the screen is no longer visible.
		AudioPlayer.stop();
	}

}
