/*
 * Shows the inspection forum as a paged, pull-to-refresh list of posts, with add and search
 * buttons above it. createForumRefresh builds the ListPage that loads "BBS/BBSList", puts posts
 * still held in background upload tasks at the top of the first page and of the local cache, and
 * binds each row. Taps open the post detail or, for Type 4 and up, a report screen chosen by
 * openForumByType. The forums field is set on each load result and is the list deleteForum reads
 * and removes from, while clickedPosition ties a tapped row to the reply count returned under
 * request code 710.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.bean.inspection.InspectionForum;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.inspection.activity.CreateInspectionPostsActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionForumSearchActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionPostsDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionTendencyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionReportActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionStoreReportActivity;
import com.tormerex.cloud.module.inspection.f.MentionSpans;
import com.tormerex.cloud.module.inspection.view.SpanTouchListener;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.ColorClickableSpan.OnSpanClickListener;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 巡店论坛 */
public class InspectionForumFragment extends BaseListFragment implements OnClickListener {
	
	private View addButton;
	private View searchButton;
	/**
	 * Assigned in onLoadResult and used by the delete dialog and deleteForum; stays null until the
	 * first load result arrives.
	 */
	private List<InspectionForum> forums;
	/**
	 * Stays -1 until a row opens the detail screen; case 710 of onActivityResult reads it to find
	 * which row to update.
	 */
	private int clickedPosition = -1;//点击item的位置
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		//添加按钮
		addButton = rootView.findViewById(R.id.addView);
		//搜索按钮
		searchButton = rootView.findViewById(R.id.searchView);
		addButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		// The first load starts here, after the buttons are wired.
		refreshData();//获取数据
		
		//注册广播
		baseActivity.registerReceiver(publishReceiver, new IntentFilter("BBS/CreateBBS"));
	}
	
	@Override
	protected RefreshProxy createPresenter() {
		return createForumRefresh();
	}
	
	/** 创建论坛列表加载框架 */
	protected ListPage<InspectionForum> createForumRefresh() {
		return new ListPage(baseActivity) {
			public RefreshListConfig buildRefreshConfig() {
				// RefreshMode.BOTH with the INSEPECTIONFORUM cache key lets the page both refresh
				// and load more, and read the list back from the local cache as InspectionForum
				// rows.
				return new RefreshListConfig(RefreshMode.BOTH, CacheKey.INSEPECTIONFORUM.getKey(), InspectionForum.class,
						R.layout.inspection_fragment_forum_layout, R.id.refreshLayout, R.id.viewStub, 0);
			}
			
			/** 绑定公示条目 */
			protected void bindForumItem(ViewHolder holder, final InspectionForum item, final int position) {
				//头像
				UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
				headView.setTag(item);//设置tag,方便后面取用
				headView.setUser(item.UserId, item.UserUrl, item.UserName, !TextUtils.isEmpty(item.UserId));
				
				//姓名
				UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);
				// The last argument is true only when the post has a user id, so posts without one
				// pass false to both the head and name views.
				tv_name.setUser(item.UserId, item.UserName, !TextUtils.isEmpty(item.UserId));
				
				UserHonor userHonor = UserHonorCache.getHonor(item.UserId);//获取荣誉
				HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);
				// The honor icon is shown only when the cache has an honor with a non-empty
				// picture; otherwise it is hidden so a recycled row does not keep another user's
				// icon.
				if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {//设置荣誉
					honorImage.setHonorImage(userHonor.HonorPic);
					honorImage.setStarAnimating(userHonor.HasDynomic);
					honorImage.setVisibility(View.VISIBLE);
				} else {
					honorImage.setVisibility(View.GONE);
				}
				
				holder.setText2(R.id.tv_position, item.PositionName);
				holder.setText2(R.id.tv_tenant, item.TenantName);
				
				//标志
				ImageView iv_type = (ImageView) holder.findView(R.id.iv_type);
				// Type 1, 2 and 3 each get their own tip drawable; every other value, including 0
				// and anything from 4 up, falls through to the last one.
				iv_type.setImageResource(item.Type == 1 ? R.drawable.inspection_tip_biaoyang : (
						item.Type == 2 ? R.drawable.inspection_tip_wenti : (
								item.Type == 3 ? R.drawable.inspection_tip_jianyi : R.drawable.inspection_tip_baogao)));
				
				//时间
				holder.setText2(R.id.tv_time, DateUtil.relativeTimeFromString(item.LastTime));
				
				//删除按钮
				View deleteView = holder.findView(R.id.deleteView);
				// The delete button appears only on posts whose UserId equals the logged-in user's
				// Id.
				if (TextUtils.equals(App.getInstance().getLoginInfo().Id, item.UserId)) {
					deleteView.setVisibility(View.VISIBLE);
					deleteView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A post without an Id has not finished uploading, so the confirm
							// dialog is not shown for it.
							if(!TextUtils.isEmpty(item.Id)){
							DialogBuilderFactory.createBuilder(InspectionForumFragment.this.baseActivity)
							.setMessage("确定删除吗?")
							.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Guards against deleteForum indexing into a list that has not
									// loaded or is already empty.
									if (forums == null || forums.isEmpty()) {
										return ;
									}
									deleteForum(position, adapter);
								}
							})
							.setNegativeButton("取消", null).show();				
						}
						
					  }
					});
				} else {
					deleteView.setVisibility(View.GONE);
				}
				
				//内容
				TextView contentView = (TextView) holder.findView(R.id.tv_content);
				// The touch listener is set on every bind, so a recycled view opens the post it now shows.
				//点击主体内容时跳转帖子详情页
				contentView.setOnTouchListener(new SpanTouchListener() {
					@Override
					public void onTextViewClick(TextView textView) {
						clickedPosition = position;//记录点击的位置
						openForumDetail(item.Id);
					}
				});
				
				List<String> ids = new ArrayList<String>();
				StringBuffer atUsers = new StringBuffer();//@的人
				//@的人
				if (item.AtUsers != null && item.AtUsers.size() > 0) {
					for (int i = 0; i < item.AtUsers.size(); i++) {
						atUsers.append("@");
						atUsers.append(item.AtUsers.get(i).Name + "\u2000");
						ids.add(item.AtUsers.get(i).Id);
					}
				}
				
				// Type 4 and up are report posts: the content gets a "[详情]" link after it, and
				// both the link and the content open the report through openForumByType.
				if(item.Type >= 4) { //社圈报告
					contentView.setVisibility(View.VISIBLE);
					StringBuffer sb = new StringBuffer(item.Content);
					// start marks where "[详情]" begins; for Content "abc" it is 3, so the link span
					// covers 3 to 7 and the mention tail is appended after it.
					int start = sb.length();
					sb.append("[详情]");
					
					SpannableStringBuilder style = new SpannableStringBuilder(sb);
					
					//[详情]颜色
					style.setSpan(new ColorClickableSpan(InspectionForumFragment.this.getResources().getColor(InspectionForumFragment.this.baseActivity.getCustomTheme().getColorId()), new OnSpanClickListener() {
						
						@Override
						public void onSpanClick(View view) {
							openForumByType(item);
						}
					}), start, sb.length(), 33);
					style.append(atUsers.toString());
					
					// highlightMentions returns the builder that is used from here on, so the
					// content span below is set on that returned object.
					style = MentionSpans.highlightMentions(InspectionForumFragment.this.baseActivity, style, ids);
					
					//内容的颜色
					style.setSpan(new ColorClickableSpan(InspectionForumFragment.this.getResources().getColor(R.color.defaultTextColor_33), new OnSpanClickListener() {
						
						@Override
						public void onSpanClick(View view) {
							openForumByType(item);
						}
					}), 0, item.Content.length(), 33);
					
					contentView.setText(style);
					
				} else {
					String content = item.Content + atUsers.toString();
					
					// A row whose combined content and mentions are empty hides the text view
					// instead of showing a blank line.
					if (TextUtils.isEmpty(content)) {
						contentView.setVisibility(View.GONE);
					} else {
						contentView.setVisibility(View.VISIBLE);
						
						SpannableStringBuilder style = new SpannableStringBuilder(content);
						
						style = MentionSpans.highlightMentions(InspectionForumFragment.this.baseActivity, style, ids);
						// Clicking the content opens the detail only for uploaded posts; a post
						// with no Id shows the still-uploading toast.
						style.setSpan(new ColorClickableSpan(InspectionForumFragment.this.getResources().getColor(R.color.defaultTextColor_33), new OnSpanClickListener() {
							@Override
							public void onSpanClick(View view) {
								if(!TextUtils.isEmpty(item.Id)){
									clickedPosition = position;//记录点击的位置	
									openForumDetail(item.Id);
								} else {
									ToastUtil.show("这条公示正在上传，请耐心等待");
								}
									}
						}), 0, item.Content.length(), 33);
						
						contentView.setText(style);//设置内容
						LogManager.debug("content------"+style.toString());
					}
				}
				
				//留言按钮
				TextView pinglun = (TextView) holder.findView(R.id.pinglun);
				// Zero or negative counts show no number next to the reply button.
				if (item.ReplyCount > 0) {
					pinglun.setText("" + item.ReplyCount);
				} else {
					pinglun.setText("");
				}
				pinglun.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(item.Id)){
							clickedPosition = position;//记录点击的位置
							openForumDetail(item.Id);
						} else {
							ToastUtil.show("这条公示正在上传，请耐心等待");
						}
							}
				});
				
				//图片
				ImageGridView gv_img = (ImageGridView) holder.findView(R.id.gv_img);//图片列表
				List<Picture> imgs = item.Imgs;
				if (imgs != null && imgs.size() > 0) {
					gv_img.setVisibility(View.VISIBLE);
					gv_img.setPictures(imgs);
					gv_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(item.Id)){
							clickedPosition = position;//记录点击的位置
							openForumDetail(item.Id);
							} else {
								ToastUtil.show("这条公示正在上传，请耐心等待");
							}
								}
					});
				} else {
					gv_img.setVisibility(View.GONE);
				}
				
				//语音
				AudioView audioLayout = (AudioView) holder.findView(R.id.audioLayout);
				ArrayList<Sound> sounds = item.Sounds;
				if(sounds != null && !sounds.isEmpty()) {
					audioLayout.setVisibility(View.VISIBLE);
					// Only the first sound of the post is shown, even when there are several.
					audioLayout.setAudio(sounds.get(0).Url, sounds.get(0).Size);
				} else {
					audioLayout.setVisibility(View.GONE);
				}
				
				//主体显示
				LinearLayout ll_info = (LinearLayout) holder.findView(R.id.ll_info);
				ll_info.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(item.Id)){
							// The info area follows the same split as the content: report types go
							// to openForumByType and the rest open the post detail and record the
							// row position.
							if(item.Type >= 4) { //社圈
								openForumByType(item);
							} else {
								clickedPosition = position;//记录点击的位置
								openForumDetail(item.Id);
							}
						} else {
							ToastUtil.show("这条公示正在上传，请耐心等待");
						}
							}
				});
			}
			
			@Override
			protected void bindItemData(final ViewHolder holder, Object item, final int position) {
				bindForumItem(holder, (InspectionForum) item, position);
			}
			@Override
			protected ViewTypeProvider<InspectionForum> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<InspectionForum>(R.layout.inspection_item_inspection_forum_layout);
			}
			@Override
			public RefreshConfig initRefreshConfig() {
				return buildRefreshConfig();
			}
			@Override
			protected PageRequest2<InspectionForum> initRefreshRequest() {
				return new ListRequest<InspectionForum>(this, "BBS/BBSList", InspectionForum.class);
			}
			
			@Override
			protected void onLoadLocalCache(List resultList) {
				super.onLoadLocalCache(resultList);
				// Each pending upload task stores its post as JSON under "localObject"; tasks
				// whose value does not parse are skipped.
				List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(InspectionTaskType.INSPECTIONPOSTS.name());
				if (tasks != null && tasks.size() > 0) {
					for (BackgroundTask task : tasks) {
						InspectionForum forum = JsonUtils.toObject(task.getValue("localObject"), InspectionForum.class);
						// Each insert goes to index 0, so tasks [t1, t2] end up as t2, t1 above
						// the cached rows.
						if (forum != null)
							resultList.add(0, forum);
					}
				}
			}
			
			@Override
			protected boolean onLoadResult(int page, ArrayList datas, ArrayList allDatas) {
				// datas is the whole shown list (getList()), not the last page, and deleteForum
				// indexes into it.
				forums = datas;
				// Pending uploads are added only on the first page, so later pages do not repeat
				// them.
				if (page == 1) {
					//将上传未成功的帖子添加到集合里面
					List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(InspectionTaskType.INSPECTIONPOSTS.name());
					if (tasks != null && tasks.size() > 0) {
						for (BackgroundTask task : tasks) {
							LogManager.debug("BackgroundTaskManager task-----" + task.getTaskId());
							InspectionForum forum = JsonUtils.toObject(task.getValue("localObject"), InspectionForum.class);
							// Inserted before the superclass handles the result, so these posts
							// are part of what it shows and of the forums list.
							if (forum != null)
								datas.add(0, forum);
						}
					}
				}
				return super.onLoadResult(page, datas, allDatas);
			}
		};
	}
	
	/** 公示详情 */
	private void openForumDetail(String id) {
		Intent toDetail = new Intent(baseActivity, InspectionPostsDetailActivity.class);
		toDetail.putExtra("Id", id);
		toDetail.putExtra("qsc", "1");
		// Request code 710 brings back the reply count handled in onActivityResult.
		jumpToActivityForResult(toDetail, 710);
	}
	
	/** 删除公示 */
	private void deleteForum(final int adapterPosition, final BaseListAdapter adapter) {
		RequestParams params = new RequestParams(App.sessionParams);
		// The id is read from the forums list at the row position captured when the row was bound.
		params.put("PublishId", forums.get(adapterPosition).Id);
		HttpUtil.request(baseActivity, "BBS/BBSDelete", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				// handStart and handFinish show and close the progress dialog around the request.
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String resultJson) {
				ToastUtil.show(resultJson + "");
				// On success the same position is removed from forums and the adapter redrawn; the
				// server's reply text is shown as a toast.
				forums.remove(adapterPosition);
				adapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/** 打开不同类型的公示 */
	protected void openForumByType(InspectionForum forum) {
		String tip = "数据是空的！";
		
		// A post with no Id is still uploading, so nothing opens and a toast says so.
		if (TextUtils.isEmpty(forum.Id)) {
			tip = "正在上传中，请耐心等待";
			ToastUtil.show(tip);
			
		} else {
			// Params is a JSON object of string values; if it is missing, empty or unparsable, the
			// "数据是空的！" toast is shown instead.
			HashMap<String, String> params = JsonUtils.toObject(forum.Params, new JsonType<HashMap<String, String>>() {});
			if (params != null && !params.isEmpty()) {
				
				//判断该报告是否需要跳转详情还是提示
				String qsc = params.get("qsc");
				
				
				Intent intent = null;
				
				switch (forum.Type) {
				// Types 5 and 6 open their report only when params has "qsc" equal to "1";
				// otherwise intent stays null and the tap does nothing.
				case 5:
					//社圈报告
					if (TextUtils.equals(qsc, "1")) {
						intent = new Intent(baseActivity, QSCInspectionReportActivity.class);
						intent.putExtra("type", "forum");
					}
					break;
				case 6:
					//社圈门店巡查报告
					if (TextUtils.equals(qsc, "1")) {
						intent = new Intent(baseActivity, QSCInspectionStoreReportActivity.class);
						intent.putExtra("type", "forum");
					}
					break;
				case 4:
					//巡查主体
					intent = new Intent(baseActivity, QSCInspectionMainActivity.class);
					intent.putExtra("type", "forum");
					intent.putExtra("showOnlyFocus", true);
					break;
				// Type 8 opens the trend screen with the url from params and returns at once,
				// skipping the static holder below; with no url nothing opens.
				case 8:
					//趋势分析
					if (!TextUtils.isEmpty(params.get("url"))) {
						String url = params.get("url");
						
						intent = new Intent(baseActivity, InspectionTendencyAnalysisActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("type", "forum");
						jumpToActivity(intent);
					}
					
					return;//单独处理
					
				case 9:
					//新增问题跟进
					intent = new Intent(baseActivity, InspectionProblemFocusDetailActivity.class);
					intent.putExtra("type", "newForum");
					break;
				case 7:
					//新增纠正
					intent = new Intent(baseActivity, InspectionRectifyAnalysisActivity.class);
					intent.putExtra("type", "forum");
					break;
				default:
					break;
				}
				// For the other types the post's Params and ProblemsFocusedJson are written to
				// static fields on InspectionDataHolder rather than the Intent, just before the
				// jump.
				if (intent != null) {
					InspectionDataHolder.Params = forum.Params;
					InspectionDataHolder.Json = forum.ProblemsFocusedJson;
					jumpToActivity(intent);
				}
				
			} else {
				ToastUtil.show(tip);
			}
		}
	}
	
	/** 公告添加成功后通知列表刷新 */
	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.debug("---onReceive---InspectionPostsPublish---              ");
			refreshData();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 720:
				//搜索回来
				if(!data.getBooleanExtra("isChanged", false)){
					return;
				}
				refreshData();
				break;
			case 710:
					int replyCount = data.getIntExtra("replyCount", 0);
					LogManager.debug("replyCount------"+replyCount);
					// getList is used here rather than the forums field.
					List<InspectionForum> inspectionForums = getList();
					if (inspectionForums == null) {
						return;
					}
					inspectionForums.get(clickedPosition).ReplyCount = replyCount;
					inspectionForums.get(clickedPosition).LastTime =  DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
					// The updated row moves to the top; with clickedPosition 3 and replyCount 5,
					// row 3 gets ReplyCount 5 and the current time, becomes row 0, and rows 0 to 2
					// shift down to 1 to 3. Row 0 is only updated in place.
					if (clickedPosition != 0) {
						InspectionForum inspectionForum = inspectionForums.get(clickedPosition);
						inspectionForums.remove(clickedPosition);
						inspectionForums.add(0, inspectionForum);
					}
					LogManager.debug("inspectionForums"+inspectionForums.size());
					notifyDataChanged();
				break;
			case 730:
				//添加公示
				InspectionForum newForum = (InspectionForum) data.getSerializableExtra("InspectionForum");
				
				// This local forums is getList() and hides the field of the same name within this
				// case.
				List<InspectionForum> forums = getList();
				if (forums == null) {
					return;
				}
				if (newForum == null) {
					return;
				}
			
				// The returned post is shown at the top at once; the publish broadcast may also
				// reload the list.
				forums.add(0, newForum);//新增一条
				LogManager.debug("inspectionForums"+forums.size());
				notifyDataChanged();
				break;
			default:
				return;
			}
			// Reached after cases 710, 730 and a changed search, so each of them ends with the
			// list scrolled to the top.
			scrollToTop();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		int requestCode = 0;
		// The add button uses request code 730 and the search button 720; both pass "qsc" as "1",
		// and other views start nothing.
		if (v == addButton) {
			//添加
			intent = new Intent(baseActivity, CreateInspectionPostsActivity.class);
			intent.putExtra("qsc", "1");
			requestCode = 730;
		} else if (v == searchButton) {
			//搜索
			intent = new Intent(baseActivity, InspectionForumSearchActivity.class);
			intent.putExtra("qsc", "1");
			requestCode = 720;
		}
		
		if (intent != null) {
			jumpToActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	public void onDestroyView() {
		//注销广播
		baseActivity.unregisterReceiver(publishReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops any voice clip a row's audio view started when the fragment stops being visible.
		AudioPlayer.stop();//停止语音播放
	}
}
