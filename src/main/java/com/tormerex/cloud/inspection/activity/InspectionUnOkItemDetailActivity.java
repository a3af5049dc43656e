/*
 * Shows, for one inspection check item, the failed results grouped by tenant, with each failed
 * record and its comments nested underneath. onCreate reads the item text and the query filters
 * from the intent, adds a header showing the item content, and binds ItemDetailAdapter to
 * noGoodList. It then calls loadData, which sends the filters to Inspection/GetUnOkItemList. When
 * the response arrives, loadData refills noGoodList in place and refreshes the adapter. Groups are
 * TenantNoGoodBean rows showing the tenant and the score it lost. Children are UnOkItemDetail
 * records from ItemListByDetail, each carrying its own comment list.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionComment;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.TenantNoGoodBean;
import com.tormerex.cloud.bean.UnOkItemDetail;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class InspectionUnOkItemDetailActivity extends BaseActivity {

	/**
	 * Defaults to 1 when the extra is absent. Only the value 2 makes child rows show MarkScore;
	 * any other value shows the fail label instead.
	 */
	private int scoreType;

	private ExpandableListView expandableListView;

	/**
	 * The adapter is given this same list object, so loadData must clear and refill it rather than
	 * assign a new list, or the adapter would keep showing the old one.
	 */
	private List<TenantNoGoodBean> noGoodList = new ArrayList<TenantNoGoodBean>();

	private TextView decView;
	private TextView itemView;

	private ItemDetailAdapter adapter;

	/**
	 * Each filter is copied from an intent extra and sent unchanged as a request parameter; an
	 * absent extra stays null.
	 */
	private String beginTime;
	private String endTime;
	private String qsc;
	private String itemId;
	private String targetTenantId;
	/**
	 * Sent to the server under the key targetUserId, not userId.
	 */
	private String userId;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unok_item_detail_inspection);
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		itemId = intent.getStringExtra("id");
		beginTime = intent.getStringExtra("BeginTime");
		endTime = intent.getStringExtra("EndTime");
		qsc = intent.getStringExtra("qsc");
		targetTenantId = intent.getStringExtra("targetTenantId");
		userId = intent.getStringExtra("userId");
		scoreType = intent.getIntExtra("ScoreType", 1);

		getHeadBar().setTitleText("不合格项详情");
		getHeadBar().applyTheme(getCustomTheme());
		
		expandableListView = (ExpandableListView) findViewById(R.id.listView);
		// The header is inflated with no parent and added before setAdapter, which older ListView
		// versions require for header views.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_inspection_unok_item_detail_head, null);
		decView = (TextView) view.findViewById(R.id.tv_dec);
		itemView = (TextView) view.findViewById(R.id.tv_item);
		decView.setText("检查项内容：");
		// A null or empty content leaves the item text view at its layout default.
		if(!TextUtils.isEmpty(content)){
			itemView.setText(content.trim());
		}
		expandableListView.addHeaderView(view);
		adapter = new ItemDetailAdapter(mContext, noGoodList, R.layout.item_inspection_unok_item_detail_group, R.layout.item_inspection_unok_detail_child);
		expandableListView.setAdapter(adapter);
		// The list stays empty until the request completes, because loadData is asynchronous.
		loadData();
	}

	private void loadData() {
		// Starts from a copy of the app-wide common parameters, then adds this screen's filters on
		// top.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ItemId", itemId);
		params.put("BeginTime", beginTime);
		params.put("EndTime", endTime);
		params.put("qsc", qsc);
		params.put("targetTenantId", targetTenantId);
		params.put("targetUserId", userId);
		HttpHelper.request(InspectionUnOkItemDetailActivity.this, "Inspection/GetUnOkItemList", params, new ListResponseHandler<TenantNoGoodBean>(TenantNoGoodBean.class) {
			@Override
			public void onResult(List<TenantNoGoodBean> list) {
				// A null result keeps whatever was shown before, while an empty list clears the
				// groups.
				if (list != null) {
					noGoodList.clear();
					noGoodList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void handFinish() {
				// Paired with handStart, so the dialog opened when the request begins is closed
				// once it ends.
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	/**
	 * Group data comes from the list passed in as TenantNoGoodBean objects. Child data and child
	 * counts are resolved through getChild and getChildrenCount from each group's
	 * ItemListByDetail.
	 */
	class ItemDetailAdapter extends BaseExpandableAdapter {

		public ItemDetailAdapter(Context mContext, List<TenantNoGoodBean> list, int groupItemLayoutId, int childItemLayoutId) {
			super(mContext, list, groupItemLayoutId, childItemLayoutId);
		}

		@Override
		public void bindGroup(ViewHolder holder, Object data, final int groupPosition, final boolean isExpanded) {
			final TenantNoGoodBean nogoodBean = (TenantNoGoodBean) data;
			final View arrowInner = holder.getView(R.id.arrowInnerView);
			LinearLayout nameLayout = (LinearLayout) holder.getView(R.id.ll_name);
			TextView tenantView = (TextView) holder.getView(R.id.tv_tenantView);
			// 只有一个门店时固定展开，不显示箭头
			if (list.size() == 1) {
				LogUtil.log("list.size()==1");
				arrowInner.setSelected(true);
				arrowInner.setVisibility(View.GONE);
				nameLayout.setGravity(Gravity.CENTER);
				// Expanding on every bind keeps the only group open, because with the arrow hidden
				// the user has no other way to expand it.
				expandableListView.expandGroup(groupPosition);
			} else {
				LogUtil.log("list.size()!=1");
				// The arrow's selected state mirrors the group's expansion, so the drawable can
				// flip between open and closed.
				if (isExpanded) {
					arrowInner.setSelected(true);
				} else {
					arrowInner.setSelected(false);
				}
				((LinearLayout) holder.getView(R.id.arrowView)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.log("isExpanded===" + isExpanded);
						if (isExpanded) {
							expandableListView.collapseGroup(groupPosition);
							arrowInner.setSelected(false);
						} else {
							expandableListView.expandGroup(groupPosition);
							arrowInner.setSelected(true);
						}
					}
				});
				arrowInner.setVisibility(View.VISIBLE);
				nameLayout.setGravity(Gravity.CENTER_VERTICAL);
			}

			// For example, TenantName "A" and LoseScore 5 give "A：共扣5分". Here start is the length
			// of "A：共扣", so only "5分" is coloured red.
			SpannableStringBuilder builder = new SpannableStringBuilder(nogoodBean.TenantName + "：共扣");
			int start = builder.length();
			builder.append(nogoodBean.LoseScore + "分");
			int end = builder.length();
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tenantView.setText(builder);
		}

		@Override
		public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
			UnOkItemDetail dataBean = (UnOkItemDetail) data;
			// Child dates are parsed with this pattern. The date line shows month and day, and the
			// info line shows only the hour and minute.
			String beforeFormate = "yyyy-MM-dd HH:mm:ss";
			String afterFormate = "MM月dd日";

			String time = DateUtils.formatDate(dataBean.Date, beforeFormate, afterFormate);
			holder.setText(R.id.item_date, "日期：" + time + "   责任人:" + dataBean.DutyUserName);

			TextView nameView = (TextView) holder.getView(R.id.nameView);
			TextView infoView = (TextView) holder.getView(R.id.infoView);
			// Every child shows the fail icon, since this screen lists only failed records.
			holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
			nameView.setText(dataBean.IspectionUserName);
			if(scoreType == 2){
				infoView.setText(dataBean.MarkScore+"分 "+DateUtils.formatDate(dataBean.Date, beforeFormate, "HH:mm"));
			} else {
				infoView.setText("不合格 "+DateUtils.formatDate(dataBean.Date, beforeFormate, "HH:mm"));
			}
			
			int color = getResources().getColor(R.color.defaultRed);
			nameView.setTextColor(color);
			infoView.setTextColor(color);

			// The nested comment list keeps its adapter across view reuse. The first bind creates
			// a CommonAdapter over this child's Comments, and later binds of a recycled row call
			// refreshData to show the new child's comments.
			ScrollListView listView = (ScrollListView) holder.getView(R.id.listView);
			CommonAdapter adapter = (CommonAdapter) listView.getAdapter();
			if (adapter == null) {
				listView.setAdapter(new CommonAdapter(InspectionUnOkItemDetailActivity.this, dataBean.Comments, R.layout.item_inspection_unok_detail_comment_item) {

					@Override
					public void bindData(ViewHolder holder, Object data, int position) {
						bindComment(holder, (InspectionComment) data, position);
					}

					// Content, pictures and audio are each hidden when absent, so a recycled
					// comment row never shows a previous comment's media.
					public void bindComment(ViewHolder holder, InspectionComment data, int position) {
						holder.getView(R.id.commentLayout).setVisibility(View.VISIBLE);
						holder.setText(R.id.nameView, data.Name);
						holder.setText(R.id.timeView, DateUtils.formatTime(data.CreateTime));
						((UserHeadView) holder.getView(R.id.headView)).showUser(data.UserId, data.UserHead, data.Name, true);
						if(TextUtils.isEmpty(data.Content)){
							holder.setVisibility(R.id.contentView, View.GONE);
						} else {
							holder.setVisibility(R.id.contentView, View.VISIBLE);
							holder.setText(R.id.contentView, data.Content);
						}

						ImageGridView gridView = (ImageGridView) holder.getView(R.id.gridView);
						ArrayList<Picture> Imgs = data.Imgs;
						if (null != Imgs && Imgs.size() > 0) {
							gridView.setVisibility(View.VISIBLE);
							gridView.setPictures(Imgs);
						} else {
							gridView.setVisibility(View.GONE);
						}
						AudioView audioView = (AudioView) holder.getView(R.id.audioLayout);
						ArrayList<Sound> Sounds = data.Sounds;
						if (Sounds != null && !Sounds.isEmpty()) {
							audioView.setVisibility(View.VISIBLE);
							// Only the first sound is played back, even when several are attached.
							audioView.setAudio(Sounds.get(0).Url, Sounds.get(0).Size);
						} else {
							audioView.setVisibility(View.GONE);
						}
					}
				});
			} else {
				adapter.refreshData(dataBean.Comments);
			}
		}

		/**
		 * ItemListByDetail must be non-null for every group, since both this method and
		 * getChildrenCount use it without a check.
		 */
		public UnOkItemDetail getDetail(int groupPosition, int childPosition) {
			TenantNoGoodBean nogoodBean = (TenantNoGoodBean) list.get(groupPosition);
			UnOkItemDetail dataBean = nogoodBean.ItemListByDetail.get(childPosition);
			return dataBean;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getDetail(groupPosition, childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			TenantNoGoodBean nogoodBean = (TenantNoGoodBean) list.get(groupPosition);
			return nogoodBean.ItemListByDetail.size();
		}

	}
}
