/*
 * Loads a user's failed inspection items for a time range and shows them in an expandable list
 * that can be filtered into all, key-point and non-key-point items. loadData sends the intent's
 * user and time range to the server. On success the response fills keyItems and noKeyItems, their
 * sorted union becomes allItems, and the radio labels show each count. onClick swaps which of the
 * three lists the adapter shows and records the choice in filterType, while loadFailed keeps an
 * error view from being replaced by the empty view. QuestionDetailAdapter renders each item as a
 * group whose children are its failed records, and each child holds a nested grid of comments with
 * text, images and audio.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.bean.inspection.InspectionQuestionDetailBean;
import com.tormerex.cloud.bean.inspection.PersonQuestionDetail;
import com.tormerex.cloud.bean.inspection.StoreQuestionItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InspectionPersonQuestionDetailActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * The adapter is created over allDetails. allItems, keyItems and noKeyItems are the three
	 * filter lists, and onSuccess clears and refills all four.
	 */
	private List<PersonQuestionDetail> allDetails = new ArrayList<>();
	private List<PersonQuestionDetail> allItems = new ArrayList<>();
	private List<PersonQuestionDetail> keyItems = new ArrayList<>();
	private List<PersonQuestionDetail> noKeyItems = new ArrayList<>();
	
	private ExpandableListView listView;
	private QuestionDetailAdapter adapter;
	private EmptyView emptyView;
	
	private RadioButton allRadio;
	private RadioButton keyRadio;
	private RadioButton noKeyRadio;
	
	private String userId;
	private String title;
	private String beginTime;
	private String endTime;
	private int filterType;						//0-全部，1-重点，2-非重点
	
	// 加载失败标记。是否“请求网络异常”、“业务失败”、“服务器请求错误”
	private boolean loadFailed;

	private void setupViews() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText(title + "详情");
		
		// onClick handles these three buttons by hand rather than through a radio group, so each
		// click must uncheck the other two.
		allRadio = (RadioButton) findViewById(R.id.rb_all);
		keyRadio = (RadioButton) findViewById(R.id.rb_key);
		noKeyRadio = (RadioButton) findViewById(R.id.rb_nokey);
		
		allRadio.setChecked(true);
		allRadio.setOnClickListener(this);
		keyRadio.setOnClickListener(this);
		noKeyRadio.setOnClickListener(this);
		
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		listView = (ExpandableListView) findViewById(R.id.listView);
		// The adapter starts on allDetails, but onSuccess switches it with setItems to the list
		// that matches filterType.
		adapter = new QuestionDetailAdapter(mContext, allDetails, R.layout.inspection_item_inspection_person_question_detail_group, R.layout.inspection_item_inspection_person_question_detail_item);
		listView.setAdapter(adapter);
	}
	
	private void loadData() {
		// Starts from the session parameters. The viewed user is sent as targetUserId, while Type
		// and UserId come from the "type" extra (default 0) and the "userId2" extra.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", userId);
		params.put("BeginTime", beginTime);
		params.put("EndTime", endTime);
		params.putInt("Type", getIntent().getIntExtra("type", 0));
		params.put("UserId", getIntent().getStringExtra("userId2"));
		params.putInt("qsc", 1);
		
		HttpUtil.request(mContext, "Inspection/GetUnOkItemCommentList", params, new ObjectResponseHandler<InspectionQuestionDetailBean>(InspectionQuestionDetailBean.class, false, false) {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(InspectionQuestionDetailBean data) {
				// Clearing first makes a retry replace earlier results instead of appending to
				// them.
				allDetails.clear();
				allItems.clear();
				keyItems.clear();
				noKeyItems.clear();
				
				// A missing section, a null Items list or an empty Items list each leave the
				// matching list empty, so its count shows 0.
				if (data.KeyPoint != null && data.KeyPoint.Items != null && data.KeyPoint.Items.size() > 0) {
					keyItems.addAll(data.KeyPoint.Items);
				}
				if (data.NoKeyPoint != null && data.NoKeyPoint.Items != null && data.NoKeyPoint.Items.size() > 0) {
					noKeyItems.addAll(data.NoKeyPoint.Items);
				}
				// Each list uses PersonQuestionDetail's natural ordering. allDetails is sorted
				// again after the merge, so key and non-key items are ordered together by that
				// same rule instead of all key items coming first.
				Collections.sort(keyItems);
				Collections.sort(noKeyItems);
				
				allDetails.addAll(keyItems);
				allDetails.addAll(noKeyItems);
				Collections.sort(allDetails);
				// allItems is a separate list, so setItems(allItems) does not depend on the list
				// the adapter was created with.
				allItems.addAll(allDetails);
				loadFailed = false;
				
				// The counts come from the full lists; for example, 3 key items and 5 non-key
				// items give the labels (8), (3) and (5).
				allRadio.setText("全部(" + allItems.size() + ")");
				keyRadio.setText("重点项(" + keyItems.size() + ")");
				noKeyRadio.setText("非重点(" + noKeyItems.size() + ")");
				
				adapter.notifyDataSetChanged();
				// Restores the filter the user had chosen, so a retry after switching tabs stays
				// on that tab.
				if (filterType == 0) {
					adapter.setItems(allItems);
				} else if (filterType == 1) {
					adapter.setItems(keyItems);
				} else if (filterType == 2) {
					adapter.setItems(noKeyItems);
				}
				// A success clears loadFailed, so the empty view is shown or hidden here only
				// according to whether the chosen list has items.
				if (adapter.isEmpty()) {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onError(ErrorInfo errorInfo, String value) {
				// The base handler runs first. Setting loadFailed then stops onClick from hiding
				// the error when tabs are switched.
				super.onError(errorInfo, value);
				loadFailed = true;
				// Retryable errors get a retry button that hides the error and calls loadData
				// again. Server errors show the server's message, and any other error gets the
				// generic server-error view.
				if (errorInfo.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadData();
						}
					});
				} else if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
					emptyView.showError(0, errorInfo.getMessage());
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_person_question_detail_layout);
		Intent intent = getIntent();
		// The caller supplies these four extras; title also forms the head bar text "<title>详情".
		userId = intent.getStringExtra("userId");
		title = intent.getStringExtra("title");
		beginTime = intent.getStringExtra("BeginTime");
		endTime = intent.getStringExtra("EndTime");
		
		// The views must exist before loadData, because its callbacks write to the radios, the
		// adapter and the empty view.
		setupViews();
		loadData();
	}

	/**
	 * 问题详情列表数据适配器
	 */
	class QuestionDetailAdapter extends GroupedListAdapter {

		public QuestionDetailAdapter(Context context, List<PersonQuestionDetail> items, int groupResId, int itemResId) {
			super(context, items, groupResId, itemResId);
		}

		@Override
		@SuppressWarnings("unchecked") 
		public void bindChild(ViewHolder holder, Object item, int groupPosition, int childPosition) {
			bindChild(holder, (StoreQuestionItem) item, groupPosition, childPosition);
		}

		@Override
		@SuppressWarnings("unchecked") public void bindGroup(ViewHolder holder, Object item, int groupPosition, boolean isExpanded) {
			bindGroup(holder, (PersonQuestionDetail) item, groupPosition, isExpanded);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}
		
		/**
		 * A group's children are its ItemListByDetail, read from whichever list setItems last
		 * installed.
		 */
		public StoreQuestionItem getChildItem(final int groupPosition, final int childPosition) {
			return ((PersonQuestionDetail) items.get(groupPosition)).ItemListByDetail.get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((PersonQuestionDetail) items.get(groupPosition)).ItemListByDetail.size();
		}

		public void bindGroup(ViewHolder holder, final PersonQuestionDetail item, final int position, final boolean isExpanded) {
			// The spacer separates groups, so the first group has none.
			holder.findView(R.id.spaceView).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
			
			final View indicatorView = holder.findView(R.id.iv_icon); 
			SpannableStringBuilder sBuilder = new SpannableStringBuilder();
			// For key points, two spaces are prepended and an image span replaces the first one,
			// leaving the icon, one space, then the text.
			if(item.KeyPoint == 1){
				sBuilder.append("  " + item.Content.trim());
				sBuilder.setSpan(new AlignedImageSpan(InspectionPersonQuestionDetailActivity.this, R.drawable.inspection_icon_qsc_key_point), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				sBuilder.append(item.Content.trim());
			}
		
			holder.setText2(R.id.tv_content, sBuilder);
			holder.setText2(R.id.tv_count, "扣" + item.LoseScore + "分");
			
			// The indicator reflects isExpanded as it was at bind time. A tap toggles the group
			// from that captured value and updates the indicator at once.
			indicatorView.setSelected(isExpanded);
			holder.findView(R.id.iv_icon).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogManager.debug("isExpanded==="+isExpanded);
					if (isExpanded) {
						listView.collapseGroup(position);
						indicatorView.setSelected(false);
					} else {
						listView.expandGroup(position);
						indicatorView.setSelected(true);
					}
				}
			});
		}
		
		public void bindChild(ViewHolder holder, final StoreQuestionItem item,final int groupPosition, final int childPosition) {
			// A parent group with ScoreType 2 shows each record's MarkScore, for example "2分
			// 09:30", instead of "不合格 09:30".
			boolean isNokey = ((PersonQuestionDetail) items.get(groupPosition)).ScoreType == 2;
			// The date is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown as month and
			// day, followed by the responsible person.
			holder.setText2(R.id.item_date, "日期：" + DateUtil.convertDateFormat(item.Date, "yyyy-MM-dd HH:mm:ss", "MM月dd日") + "   责任人:" + item.DutyUserName);
			TextView nameView = (TextView) holder.findView(R.id.nameView);
			TextView infoView = (TextView) holder.findView(R.id.infoView);
			View statusView = holder.findView(R.id.statusView);
			// Every record here is a failed one, so the status icon and the red text are fixed
			// rather than chosen per item.
			statusView.setBackgroundResource(R.drawable.inspection_ic_buhege);
			nameView.setText(item.IspectionUserName);
			infoView.setText((isNokey ? ( item.MarkScore + "分 " ) : "不合格 ") +
					DateUtil.convertDateFormat(item.Date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
			
			int noOkTextColor = getResources().getColor(R.color.defaultRed);
			nameView.setTextColor(noOkTextColor);
			infoView.setTextColor(noOkTextColor);
			
			// This local listView is the nested comment grid; inside this method it hides the
			// activity's listView field.
			final GridView listView = (GridView) holder.findView(R.id.listView);
			BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
			// A recycled child row already has an adapter, so only its comments are replaced; a
			// new adapter is created only for a fresh row.
			if (adapter == null) {
				listView.setAdapter(new BaseListAdapter(mContext, item.Comments, R.layout.inspection_item_inspection_unok_detail_comment_item) {
					
					@Override
					public void bindData(ViewHolder holder, Object item, int position) {
						bindComment(holder, (InspectionComment) item, position);
					}

					public void bindComment(ViewHolder holder, final InspectionComment item, final int position) {
						holder.findView(R.id.commentLayout).setVisibility(View.VISIBLE);
						holder.setText2(R.id.nameView, item.Name);
						holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(item.CreateTime));
						((UserHeadView) holder.findView(R.id.headView)).bindUser(item.UserId, item.UserHead, item.Name, true);

						// Hiding the text row for empty content stops a recycled row from showing
						// a previous comment's text.
						if (TextUtils.isEmpty(item.Content)) {
							holder.setVisibility2(R.id.contentView, View.GONE);
						} else {
							holder.setVisibility2(R.id.contentView, View.VISIBLE);
							holder.setText2(R.id.contentView, item.Content);
						}

						/*** 显示附件 ***/
						ImageGridView gridView = (ImageGridView) holder.findView(R.id.gridView);
						ArrayList<Picture> images = item.Imgs;
						if (images != null && images.size() > 0) {
							gridView.setVisibility(View.VISIBLE);
							gridView.setPictures(images);
						} else {
							gridView.setVisibility(View.GONE);
						}

						// 显示音频
						AudioView audioLayout = ((AudioView) holder.findView(R.id.audioLayout));
						ArrayList<Sound> sounds = item.Sounds;
						// Only the first sound's URL and size are passed to the audio view.
						if (sounds != null && !sounds.isEmpty()) {
							audioLayout.setVisibility(View.VISIBLE);
							audioLayout.setAudio(sounds.get(0).Url, sounds.get(0).Size);
						} else {
							audioLayout.setVisibility(View.GONE);
						}
					}
					
				});
			} else {
				adapter.refreshData(item.Comments);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the tab that is already active returns early and changes nothing.
		if (v.getId() == R.id.rb_all) {
			if (filterType == 0) {
				return;
			}
			keyRadio.setChecked(false);
			noKeyRadio.setChecked(false);
			allRadio.setChecked(true);
			filterType = 0;
			adapter.setItems(allItems);
			// After a failed load, the error view stays in place whichever tab is chosen.
			if (loadFailed) {
				return;
			}
			if (adapter.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		} else if (v.getId() == R.id.rb_key) {
			if (filterType == 1) {
				return;
			}
			allRadio.setChecked(false);
			keyRadio.setChecked(true);
			noKeyRadio.setChecked(false);
			filterType = 1;
			adapter.setItems(keyItems);
			if (loadFailed) {
				return;
			}
			if (adapter.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		} else if (v.getId() == R.id.rb_nokey) {
			if (filterType == 2) {
				return;
			}
			allRadio.setChecked(false);
			keyRadio.setChecked(false);
			noKeyRadio.setChecked(true);
			filterType = 2;
			adapter.setItems(noKeyItems);
			if (loadFailed) {
				return;
			}
			if (adapter.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			return;
		}
		// Reached only when loading succeeded and the newly chosen list has items.
		emptyView.setVisibility(View.GONE);
	}

}
