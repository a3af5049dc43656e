/*
 * Shows where one inspection check item failed, grouped by tenant. onCreate reads the item and
 * filter values from the intent, builds a header with the item text and attaches a
 * TenantGroupAdapter before calling loadData, which posts the same filters to
 * Inspection/GetUnOkItemList. The adapter shares tenantList with the activity, so a successful
 * response refills that list in place and a notify redraws it. Each group gives a tenant's total
 * lost score in red, each child is one failed record with its inspector and time, and each child
 * holds a nested grid of that record's comments.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.bean.inspection.TenantNoGoodBean;
import com.tormerex.cloud.bean.inspection.UnOkItemDetail;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:巡检不合格项详情列表
 */
public class InspectionUnOkItemDetailActivity extends BaseActivity {
	private String itemContent;
	private String beginTime;
	private String endTime;
	private String tenantId;
	private String itemId;
	private String qscCode;
	private String userId;
	private TextView itemView;
	private ExpandableListView listView;
	/**
	 * Owned by the activity and handed to the adapter by reference; loadData replaces its contents
	 * rather than the list object, so the adapter keeps reading the same list.
	 */
	private List<TenantNoGoodBean> tenantList = new ArrayList<TenantNoGoodBean>();
	private TenantGroupAdapter adapter;
	private EmptyView emptyView;
	private TextView descView;
	/**
	 * Picks the child label: 2 shows the record's MarkScore as points, while any other value,
	 * including the default 1 when the extra is absent, shows the fail text.
	 */
	private int scoreType;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_unok_item_detail_inspection);
		Intent intent = getIntent();
		itemContent = intent.getStringExtra("content");
		itemId = intent.getStringExtra("id");
		beginTime = intent.getStringExtra("BeginTime");
		endTime = intent.getStringExtra("EndTime");
		qscCode = intent.getStringExtra("qsc");
		tenantId = intent.getStringExtra("targetTenantId");
		userId = intent.getStringExtra("userId");
		scoreType = intent.getIntExtra("ScoreType", 1);
		getHeadBar().setTitleText("不合格项详情");
		getHeadBar().applyCustomTheme(getCustomTheme());
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		listView = (ExpandableListView) findViewById(R.id.listView);
		View headView = LayoutInflater.from(mContext).inflate(R.layout.inspection_item_inspection_unok_item_detail_head, null);
		descView = (TextView) headView.findViewById(R.id.tv_dec);
		itemView = (TextView) headView.findViewById(R.id.tv_item);
		descView.setText("检查项内容：");
		if (!TextUtils.isEmpty(itemContent)) {
			itemView.setText(itemContent.trim());
		}
		// The header is attached before setAdapter, the order older Android ListView releases
		// require for header views.
		listView.addHeaderView(headView);
		adapter = new TenantGroupAdapter(mContext, tenantList, R.layout.inspection_item_inspection_unok_item_detail_group, R.layout.inspection_item_inspection_unok_detail_child);
		listView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ItemId", itemId);
		params.put("BeginTime", beginTime);
		params.put("EndTime", endTime);
		params.put("qsc", qscCode);
		params.put("targetTenantId", tenantId);
		params.put("targetUserId", userId);
		// handStart and handFinish wrap the request in the progress dialog.
		HttpUtil.request(this, "Inspection/GetUnOkItemList", params, new ListResponseHandler<TenantNoGoodBean>(TenantNoGoodBean.class, false, false) {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String errMsg) {
				super.onError(error, errMsg);
				// Retryable failures show a network error whose click hides the empty view and
				// calls loadData again; other failures show the server's own message for
				// SERVER_ERROR and a generic server error otherwise, and every branch ends by
				// making the empty view visible.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadData();
						}
					});
				} else {
					if (error.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, error.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(List<TenantNoGoodBean> beans) {
				// A null list leaves the previous rows and visibility untouched; otherwise the
				// shared list is refilled before notifying, and an empty result swaps the list out
				// for the empty-result view.
				if (beans != null) {
					tenantList.clear();
					tenantList.addAll(beans);
					adapter.notifyDataSetChanged();
					if (tenantList.isEmpty()) {
						emptyView.showEmptyResult();
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * One group per TenantNoGoodBean, whose children are that bean's ItemListByDetail entries;
	 * getChild and getChildrenCount expect that list to be non-null for every group.
	 */
	class TenantGroupAdapter extends GroupedListAdapter {

		public TenantGroupAdapter(Context context, List<TenantNoGoodBean> list, int groupLayoutId, int childLayoutId) {
			super(context, list, groupLayoutId, childLayoutId);

		}

		public UnOkItemDetail getDetail(int position, int childPosition) {
			return ((TenantNoGoodBean) items.get(position)).ItemListByDetail.get(childPosition);
		}

		@Override
		public void bindGroup(ViewHolder holder, Object data, final int groupPosition, final boolean isExpanded) {
			final TenantNoGoodBean bean = (TenantNoGoodBean) data;
			final View arrowInnerView = holder.findView(R.id.arrowInnerView);
			LinearLayout arrowView = (LinearLayout) holder.findView(R.id.arrowView);
			LinearLayout nameView = (LinearLayout) holder.findView(R.id.ll_name);
			TextView tv_tenantView = (TextView) holder.findView(R.id.tv_tenantView);
			// With a single tenant the arrow is hidden, the name is centred and the group is
			// expanded on every bind, so the lone group is shown open without a toggle.
			if(items.size()==1){
				LogManager.debug("list.size()==1");
				arrowInnerView.setSelected(true);
				arrowInnerView.setVisibility(View.GONE);
				nameView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				listView.expandGroup(groupPosition); 
			}else{
				LogManager.debug("list.size()!=1");
				if (isExpanded) {
					arrowInnerView.setSelected(true);
				} else {
					arrowInnerView.setSelected(false);
				}
				// The listener reads the isExpanded value captured when this group view was bound
				// and toggles the group the other way, updating the arrow right away.
				arrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogManager.debug("isExpanded==="+isExpanded);
						if (isExpanded) {
							listView.collapseGroup(groupPosition);
							arrowInnerView.setSelected(false);
						} else {
							listView.expandGroup(groupPosition);
							arrowInnerView.setSelected(true);
						}
					}
				});
				arrowInnerView.setVisibility(View.VISIBLE);
				nameView.setGravity(Gravity.CENTER_VERTICAL);
			}
			

			// The red span covers only the score: for TenantName "A" and LoseScore 5 the builder
			// is "A：共扣" with length1 4, then "A：共扣5分" with length2 6, so characters 4 to 6, "5分",
			// turn red.
			SpannableStringBuilder builder = new SpannableStringBuilder(bean.TenantName + "：共扣");
			int length1 = builder.length();
			builder.append(bean.LoseScore + "分");
			int length2 = builder.length();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.defaultRed));
			builder.setSpan(colorSpan, length1, length2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_tenantView.setText(builder);
		}

		@Override
		public void bindChild(ViewHolder holder, Object data, int position, int childPosition) {
			final UnOkItemDetail bean = (UnOkItemDetail) data;
			// Both date strings expect Date in yyyy-MM-dd HH:mm:ss form; this line shows month and
			// day with the responsible user, the info line below shows only hour and minute.
			holder.setText2(R.id.item_date, "日期：" + DateUtil.convertDateFormat(bean.Date, "yyyy-MM-dd HH:mm:ss", "MM月dd日") + "   责任人:" + bean.DutyUserName);
			TextView nameTV = (TextView) holder.findView(R.id.nameView);
			TextView infoTV = (TextView) holder.findView(R.id.infoView);
			View statusView = holder.findView(R.id.statusView);
			statusView.setBackgroundResource(R.drawable.inspection_ic_buhege);
			nameTV.setText(bean.IspectionUserName);
			// With scoreType 2 and MarkScore 3 the text starts with "3分 "; otherwise it starts
			// with the fail label, and the record's HH:mm time follows in both cases.
			infoTV.setText((scoreType == 2 ? (bean.MarkScore + "分 ") : "不合格 ") + DateUtil.convertDateFormat(bean.Date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));

			int redColor = getResources().getColor(R.color.defaultRed);
			nameTV.setTextColor(redColor);
			infoTV.setTextColor(redColor);

			// 评论列表
			GridView gridView = (GridView) holder.findView(R.id.listView);
			// Child views are recycled, so the comment grid may already carry an adapter from an
			// earlier record; it is then refreshed with this record's Comments, which keeps a
			// reused row from showing another record's comments.
			BaseListAdapter commentAdapter = (BaseListAdapter) gridView.getAdapter();
			if (commentAdapter == null) {
				commentAdapter = new BaseListAdapter(InspectionUnOkItemDetailActivity.this, bean.Comments, R.layout.inspection_item_inspection_unok_detail_comment_item) {
					// Each comment shows name, relative time and head image; its text, image grid
					// and audio player are each hidden when that part is empty, and only the first
					// sound of a comment is playable.
					public void bindComment(ViewHolder holder, InspectionComment item, int position) {
						holder.findView(R.id.commentLayout).setVisibility(View.VISIBLE);
						holder.setText2(R.id.nameView, item.Name);
						holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(item.CreateTime));
						UserHeadView headImg = (UserHeadView) holder.findView(R.id.headView);
						headImg.bindUserHead(item.UserId, item.UserHead, item.Name, true);
						if (TextUtils.isEmpty(item.Content)) {
							holder.setVisibility2(R.id.contentView, View.GONE);
						} else {
							holder.setVisibility2(R.id.contentView, View.VISIBLE);
							holder.setText2(R.id.contentView, item.Content);
						}
						// 图片
						ImageGridView grid = (ImageGridView) holder.findView(R.id.gridView);
						ArrayList<Picture> imgs = item.Imgs;
						if (imgs != null && imgs.size() > 0) {
							grid.setVisibility(View.VISIBLE);
							grid.setPictures(imgs);
						} else {
							grid.setVisibility(View.GONE);
						}

						AudioView audioView = (AudioView) holder.findView(R.id.audioLayout);
						ArrayList<Sound> sounds = item.Sounds;
						if (sounds != null && !sounds.isEmpty()) {
							audioView.setVisibility(View.VISIBLE);
							audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
						} else {
							audioView.setVisibility(View.GONE);
						}
					}

					@Override
					public void bindData(ViewHolder holder, Object data, int position) {
						bindComment(holder, (InspectionComment) data, position);
					}
				};
				gridView.setAdapter(commentAdapter);
			} else {
				commentAdapter.refreshData(bean.Comments);
			}

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getDetail(groupPosition, childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((TenantNoGoodBean) items.get(groupPosition)).ItemListByDetail.size();
		}
	}

}
