/*
 * Shows a paged, cached list of inspection and quality-check forum posts loaded from
 * "BBS/BBSList", and lets the user create, search, open and delete posts. Posts still waiting in
 * the INSPECTIONPOSTS background queue are parsed from their "localObject" JSON and put at the
 * head of both the cached list and the first loaded page, so they appear before their upload ends;
 * such posts have an empty Id, and their tap handlers show an "uploading" toast instead of opening
 * anything. fillItemView binds each row, and taps lead either to openPostDetail or, for Type 4 and
 * above, to openForumReport, which passes report data through static InspectionDataHolder fields.
 * onActivityResult patches the shown list in place for request codes 710, 720 and 730, and a
 * receiver registered in onCreate and unregistered in onDestroy reloads the list when a post is
 * created.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionForum;
import com.tormerex.cloud.bean.InspectionTaskType;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.helper.MentionSpanHelper;
import com.tormerex.cloud.inspection.view.TextViewClickListener;
import com.tormerex.cloud.net.RequestCallback2;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListLoadResult;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.task.background.RequestManager;
import com.tormerex.cloud.utils.AudioPlayer;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.PrefUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.LinkSpan.OnLinkClickListener;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 巡店/质检公示栏
 */
public class InspectionForumActivity extends BaseListActivity {

	/**
	 * Set to the adapter's result list in onLoadResult; deleteForum indexes and removes rows by
	 * position in it, so rows stay in step only while this is the list being shown.
	 */
	private List<InspectionForum> forums;

	private View searchBar;

	/**
	 * Value of the "qsc" extra, falling back to "0" when missing or empty; "1" selects the
	 * quality-check preference key, and the value is forwarded to the create, search and detail
	 * screens.
	 */
	private String inspectionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inspectionType = getIntent().getStringExtra("qsc");
		if(TextUtils.isEmpty(inspectionType)){
			inspectionType = 0 + "";
		}
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setTitleText("公示栏");

		// The new-post icon takes the theme colour; its screen is opened with request 730, whose
		// returned post onActivityResult inserts at the top.
		getHeadBar().setRightIcon(R.drawable.icon_headbar_new, getResources().getColor(getCustomTheme().getColorId()));
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
				intent.putExtra("qsc", inspectionType);
				jumpToActivityForResult(intent, 730);
			}
		});
		// The search screen is opened with request 720; the list reloads only if that screen
		// reports isChanged.
		searchBar = findViewById(R.id.searchView);
		searchBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InspectionForumSearchActivity.class);
				intent.putExtra("qsc", inspectionType);
				jumpToActivityForResult(intent, 720);
			}
		});
		// The message is only set when the list is empty and depends on network state; the
		// TextView is looked up once and kept in emptyTextView.
		setEmptyViewController(new EmptyViewController() {

			@Override
			public void updateEmptyView(View emptyView, boolean isEmpty, boolean isNetworkOk) {
				if (isEmpty) {
					if (emptyTextView == null) {
						emptyTextView = ((TextView) emptyView.findViewById(R.id.tv_content));
					}
					emptyTextView.setText(isNetworkOk ? "暂无公示信息~" : "网络不给力呀~");
				}
			}
		});

		autoRefresh(true, true);
		// Posting screens announce a new post with this broadcast action; the receiver must be
		// unregistered in onDestroy, which it is.
		registerReceiver(postsPublishReceiver, new IntentFilter("BBS/CreateBBS"));

		// Writes false under the "new" marker key of the current mode: "1" uses the quality-check
		// key, any other value the inspection key.
		if(TextUtils.equals(inspectionType, "1")){
			PrefUtil.putBoolean(AppContext.getInstance(), true, "NEW_QSCINSPECTION_FORUM", false);
		}else{
			PrefUtil.putBoolean(AppContext.getInstance(), true, "NEW_INSPECTION_FORUM", false);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration in onCreate.
		unregisterReceiver(postsPublishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onLoadLocalCache(List localList) {
		super.onLoadLocalCache(localList);

		// Runs after the base class has filled localList from cache. Each task is inserted at
		// index 0, so the last task ends up first: tasks A then B give [B, A, cached...].
		List<BackgroundTask> taskList = RequestManager.getTasks(InspectionTaskType.INSPECTIONPOSTS.name());
		if (taskList != null && taskList.size() > 0) {
			for (BackgroundTask task : taskList) {
				InspectionForum inspectionForum = JsonUtil.fromJson(task.getString("localObject"), InspectionForum.class);
				// Tasks whose JSON does not parse to a post are skipped.
				if (inspectionForum != null) {
					localList.add(0, inspectionForum);
				}
			}
		}
	}

	private TextView emptyTextView;

	@Override
	protected boolean onLoadResult(ListLoadResult result, ArrayList resultList, ArrayList newResultList) {
		forums = resultList;
		// Pending posts are only prepended to page 1, so later pages appended below do not bring
		// them in again.
		if (result.getPage() == 1) {
			List<BackgroundTask> taskList = RequestManager.getTasks(InspectionTaskType.INSPECTIONPOSTS.name());

			if (taskList != null && taskList.size() > 0) {
				for (BackgroundTask task : taskList) {
					LogUtil.log("BackgroundTaskManager task-----" + task.getDescription());
					InspectionForum inspectionForum = JsonUtil.fromJson(task.getString("localObject"), InspectionForum.class);
					if (inspectionForum != null) {
						resultList.add(0, inspectionForum);
					}
				}
			}

		}

		return super.onLoadResult(result, resultList, newResultList);
	}

	// 删除公示
	private void deleteForum(final int position, final CommonAdapter adapter) {

		// Copies the shared base parameters and adds the Id of the row at position; a dialog
		// covers the request, and only onSuccess changes the list, removing that row and
		// redrawing.
		RequestParams params = new RequestParams(AppContext.baseParams);
		params.put("PublishId", forums.get(position).Id);
		HttpHelper.request(this, "BBS/BBSDelete", params, new RequestCallback2() {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String resultInfo) {
				ToastUtil.show("" + resultInfo);// 提示
				forums.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		// Refreshes in both directions against "BBS/BBSList", caches under the forum key, and
		// parses rows as InspectionForum into item_inspection_forum_item.
		return new ListRefreshConfig<InspectionForum>(RefreshMode.BOTH, "BBS/BBSList", DataCache.CacheKey.INSEPECTIONFORUM.getKey(), InspectionForum.class, R.layout.activity_inspection_forum, R.id.refreshLayout, R.id.viewStub, 0, R.layout.item_inspection_forum_item);
	}

	@Override
	protected void bindItemData(ViewHolder viewHolder, Object item, int position) {
		fillItemView(viewHolder, (InspectionForum) item, position);
	}

	/**
	 * Row index of the post opened for detail; -1 means none. Every tap that calls openPostDetail
	 * sets it first, so the 710 result knows which row to update.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 720) {
				boolean isChangle = data.getBooleanExtra("isChanged", false);
				if (isChangle) {
					autoRefresh(false, false);
					scrollToTop();
				}
			} else if (requestCode == 710) {
				// The detail screen returns the current reply count; the row gets that count and a
				// LastTime of now, then moves to the top.
				int replyCount = data.getIntExtra("replyCount", 0);
				LogUtil.log("replyCount------" + replyCount);
				List<InspectionForum> inspectionForums = getList();
				// The range check keeps a stale index, for example after the list was reloaded,
				// from reaching outside the list.
				if (inspectionForums != null && selectedPosition >= 0 && selectedPosition < inspectionForums.size()) {
					inspectionForums.get(selectedPosition).ReplyCount = (replyCount);
					inspectionForums.get(selectedPosition).LastTime = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
					// Moving a row: with selectedPosition 3, the post is taken out of index 3 and
					// inserted at 0, and rows 0 to 2 shift down to 1 to 3.
					if (selectedPosition != 0) {
						InspectionForum forum = inspectionForums.get(selectedPosition);
						inspectionForums.remove(selectedPosition);
						inspectionForums.add(0, forum);
					}
					LogUtil.log("inspectionForums" + inspectionForums.size());
					notifyDataSetChanged();
					scrollToTop();
				}

			} else if (requestCode == 730) {
				// A post returned by the create screen is shown at the top at once, with no
				// network reload.
				InspectionForum inspectionForum = (InspectionForum) data.getSerializableExtra("InspectionForum");
				List<InspectionForum> inspectionForums = getList();
				if (inspectionForums != null && inspectionForum != null) {
					inspectionForums.add(0, inspectionForum);
					LogUtil.log("inspectionForums" + inspectionForums.size());
					notifyDataSetChanged();
					scrollToTop();
				}
			}
		}
	}

	/**
	 * Binds one row; every view's visibility, text and listener is set on each call, so a recycled
	 * view never keeps state from the post it showed before.
	 */
	protected void fillItemView(final ViewHolder holder, final InspectionForum forum, final int position) {
		// 头像
		UserHeadView head = (UserHeadView) holder.getView(R.id.iv_head);
		head.setTag(forum);
		// User links are only enabled when the post has a UserId.
		head.bindUser(forum.UserId, forum.UserUrl, forum.UserName, !TextUtils.isEmpty(forum.UserId));
		// 姓名
		UserNameView name = holder.getView(R.id.tv_name);
		name.bindUser(forum.UserId, forum.UserName, !TextUtils.isEmpty(forum.UserId));
		// 显示荣誉图，显示图片
		UserHonor userHonor = HonorCache.getHonor(forum.UserId);
		HonorImageView honorImage = holder.getView(R.id.honorImage);
		// The honour badge appears only when the cached honour has a picture; otherwise it is
		// hidden.
		if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {
			honorImage.setHonorImage(userHonor.HonorPic);
			honorImage.setDynamic(userHonor.HasDynomic);
			honorImage.setVisibility(View.VISIBLE);
		} else {
			honorImage.setVisibility(View.GONE);
		}
		// 岗位
		holder.setText(R.id.tv_position, forum.PositionName);
		// 企业
		holder.setText(R.id.tv_tenant, forum.TenantName);
		// 公式标签
		ImageView label = (ImageView) holder.getView(R.id.iv_type);
		// Types 1 to 3 get their own label icons; any other value, including report types 4 and
		// above, gets the fourth icon.
		if (forum.Type == 1) {
			label.setImageResource(R.drawable.inspection_tip_biaoyang);
		} else if (forum.Type == 2) {
			label.setImageResource(R.drawable.inspection_tip_wenti);
		} else if (forum.Type == 3) {
			label.setImageResource(R.drawable.inspection_tip_jianyi);
		} else {
			label.setImageResource(R.drawable.inspection_tip_baogao);
		}
		// 发表时间
		String time = DateUtils.formatDateString(forum.LastTime, "MM-dd HH:mm");
		holder.setText(R.id.tv_time, time);
		// 删除按钮
		View deleteView = holder.getView(R.id.deleteView);
		// Only the author sees the delete button, found by comparing the logged-in user Id with
		// the post's UserId.
		if (TextUtils.equals(AppContext.getInstance().getUser().Id, forum.UserId)) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A post without an Id has not been uploaded, so tapping delete does nothing.
					if (!TextUtils.isEmpty(forum.Id)) {
						DialogUtil.createDialogBuilder(InspectionForumActivity.this).setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (forums != null && !forums.isEmpty()) {
									// Uses the position captured when this row was bound.
									deleteForum(position, adapter);
								}
							}
						}).setNegativeButton("取消", null).show();
					}
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}

		// 内容
		TextView content = holder.getView(R.id.tv_content);
		// The touch listener is set on every bind, so a recycled view opens the post it now shows.
		content.setOnTouchListener(new TextViewClickListener() {
			@Override
			public void onClick(TextView v) {
				selectedPosition = position;
				openPostDetail(forum.Id);
			}
		});
		List<String> atUserIds = new ArrayList<>();

		String atNames = "";
		if (forum.AtUsers != null && forum.AtUsers.size() > 0) {
			for (int i = 0; i < forum.AtUsers.size(); i++) {
				atNames = atNames + "@" + forum.AtUsers.get(i).Name + "\u2000";
				atUserIds.add(forum.AtUsers.get(i).Id);

			}
		}

		// Report posts show Content followed by a "[详情]" link in the theme colour, then the
		// mentions; both the link and Content itself open the report.
		if (forum.Type >= 4) {// 巡店&质检
			content.setVisibility(View.VISIBLE);
			// 详情
			StringBuffer stringBuffer = new StringBuffer(forum.Content);
			// start marks where the link begins: Content "abc" gives start 3, so the link covers
			// indexes 3 to 7, the four characters of "[详情]".
			int start = stringBuffer.length();
			stringBuffer.append("[详情]");

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuffer);
			spannableStringBuilder.setSpan(new LinkSpan(getResources().getColor(getCustomTheme().getColorId()), new OnLinkClickListener() {
				@Override
				public void onClick(View v) {
					openForumReport(forum);
				}
			}), start, stringBuffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(atNames);
			// The helper returns the builder that is shown, so the next span is set on the
			// returned object.
			spannableStringBuilder = MentionSpanHelper.highlightMentions(mContext, spannableStringBuilder, atUserIds);

			// This span covers only the Content characters, leaving the link and mentions to their
			// own spans.
			spannableStringBuilder.setSpan(new LinkSpan(getResources().getColor(R.color.defaultTextColor_33), new OnLinkClickListener() {
				@Override
				public void onClick(View v) {
					openForumReport(forum);
				}
			}), 0, forum.Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			content.setText(spannableStringBuilder);
		} else {
			// 正文
			String contentstr = forum.Content + atNames;
			// Ordinary posts hide the text view only when Content and the mention text together
			// are empty.
			if (TextUtils.isEmpty(contentstr)) {
				content.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.VISIBLE);

				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentstr);
				spannableStringBuilder = MentionSpanHelper.highlightMentions(mContext, spannableStringBuilder, atUserIds);

				// The span covers only Content, so tapping a mention is left to the mention spans.
				spannableStringBuilder.setSpan(new LinkSpan(getResources().getColor(R.color.defaultTextColor_33), new OnLinkClickListener() {
					@Override
					public void onClick(View v) {

						if (!TextUtils.isEmpty(forum.Id)) {
							selectedPosition = position;
							openPostDetail(forum.Id);
						} else {
							ToastUtil.show("这条公示正在上传，请耐心等待");
						}
					}
				}), 0, forum.Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(spannableStringBuilder);
				LogUtil.log("content------" + spannableStringBuilder.toString());
			}

		}

		TextView pinglun = holder.getView(R.id.pinglun);

		// The count is shown only when positive; otherwise the text is cleared.
		if (forum.ReplyCount > 0) {
			pinglun.setText(forum.ReplyCount + "");
		} else {
			pinglun.setText("");
		}
		pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(forum.Id)) {
					selectedPosition = position;
					openPostDetail(forum.Id);
				} else {
					ToastUtil.show("这条公示正在上传，请耐心等待");
				}
			}
		});
		// 图片
		ImageGridView images = holder.getView(R.id.gv_img);
		List<Picture> imgs = forum.Imgs;
		// The grid is shown only when there are pictures; tapping it opens the post once it is
		// uploaded.
		if (imgs != null && imgs.size() > 0) {
			images.setVisibility(View.VISIBLE);
			images.setPictures(imgs);
			images.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(forum.Id)) {
						selectedPosition = position;
						openPostDetail(forum.Id);
					} else {
						ToastUtil.show("这条公示正在上传，请耐心等待");
					}
				}
			});
		} else {
			images.setVisibility(View.GONE);
		}
		// 语音
		AudioView audioView = holder.getView(R.id.audioLayout);
		ArrayList<Sound> sounds = forum.Sounds;
		// Only the first sound clip is shown and played.
		if (sounds != null && !sounds.isEmpty()) {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
		} else {
			audioView.setVisibility(View.GONE);
		}

		LinearLayout ll_info = holder.getView(R.id.ll_info);
		// Tapping the info block opens the report for Type 4 and above, and the post detail
		// otherwise.
		ll_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(forum.Id)) {
					if (forum.Type >= 4) {// 巡店&质检
						openForumReport(forum);
					} else {
						selectedPosition = position;
						openPostDetail(forum.Id);
					}
				} else {
					ToastUtil.show("这条公示正在上传，请耐心等待");
				}
			}
		});
	}

	// 打开巡店质检报告
	private void openForumReport(InspectionForum forum) {
		// Needs a server Id and a non-empty Params JSON map; Type picks the screen, and for Types
		// 5 and 6 a "qsc" value of "1" in Params picks the quality-check version. Report data goes
		// through the static InspectionDataHolder fields, overwritten just before each screen is
		// started so it reads this post. Type 8 instead sends the "url" value as an extra and
		// opens nothing when it is empty. Types outside 4 to 9 do nothing.
		if (!TextUtils.isEmpty(forum.Id)) {
			HashMap<String, String> params = JsonUtil.fromJsonType(forum.Params, new JsonType<HashMap<String, String>>() {
			});
			if (params != null && !params.isEmpty()) {
				String qsc = params.get("qsc");
				switch (forum.Type) {
				case 4:
					Intent intent1 = new Intent(mContext, InspectionProblemFocusActivity.class);
					intent1.putExtra("type", "forum");
					InspectionDataHolder.Params = forum.Params;
					InspectionDataHolder.Json = forum.ProblemsFocusedJson;
					jumpToActivity(intent1);
					break;
				case 5:
					if (TextUtils.equals(qsc, "1")) {// 质检
						Intent intent2 = new Intent(mContext, QSCInspectionReportActivity.class);
						intent2.putExtra("type", "forum");
						InspectionDataHolder.Params = forum.Params;
						InspectionDataHolder.Json = forum.ProblemsFocusedJson;
						jumpToActivity(intent2);
					} else {
						Intent intent2 = new Intent(mContext, InspectionReportActivity.class);
						intent2.putExtra("type", "forum");
						InspectionDataHolder.Params = forum.Params;
						InspectionDataHolder.Json = forum.ProblemsFocusedJson;
						jumpToActivity(intent2);
					}
					break;
				case 6:
					if (TextUtils.equals(qsc, "1")) {// 质检
						Intent intent3 = new Intent(mContext, QSCInspectionStoreReportActivity.class);
						intent3.putExtra("type", "forum");
						InspectionDataHolder.Params = forum.Params;
						InspectionDataHolder.Json = forum.ProblemsFocusedJson;
						jumpToActivity(intent3);
					} else {
						Intent intent3 = new Intent(mContext, InspectionStoreReportActivity.class);
						intent3.putExtra("type", "forum");
						InspectionDataHolder.Params = forum.Params;
						InspectionDataHolder.Json = forum.ProblemsFocusedJson;
						jumpToActivity(intent3);
					}
					break;
				case 7:
					Intent intent7 = new Intent(mContext, QSCRectifyAnalysisActivity.class);
					intent7.putExtra("type", "forum");
					InspectionDataHolder.Params = forum.Params;
					InspectionDataHolder.Json = forum.ProblemsFocusedJson;
					jumpToActivity(intent7);
					break;
				case 8:
					if (!TextUtils.isEmpty(params.get("url"))) {
						String url = params.get("url");
						Intent intent4 = new Intent(mContext, InspectionTendencyAnalysisActivity.class);
						intent4.putExtra("url", url);
						intent4.putExtra("type", "forum");
						jumpToActivity(intent4);
					}
					break;
				case 9:
					Intent intent5 = new Intent(getBaseContext(), InspectionProblemFocusDetailActivity.class);
					intent5.putExtra("type", "newForum");
					InspectionDataHolder.Params = forum.Params;
					InspectionDataHolder.Json = forum.ProblemsFocusedJson;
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

	// 打开正文跳转到详情页面
	private void openPostDetail(String postsId) {
		// Opened for result 710 so the reply count and position of the row can be updated on
		// return; callers set selectedPosition before calling.
		Intent intent = new Intent(this, InspectionPostsDetailActivity.class);
		intent.putExtra("Id", postsId);
		intent.putExtra("qsc", inspectionType);
		jumpToActivityForResult(intent, 710);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any voice clip playing from a row once the activity is no longer visible.
		AudioPlayer.stop();
	}

	// 监听创建公示栏的广播
	private BroadcastReceiver postsPublishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.log("---onReceive---InspectionPostsPublish---              ");
			autoRefresh(false, false);
		}
	};
}
