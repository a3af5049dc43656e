/*
 * Shows the failed inspection items for one store user as an expandable list, with tabs that
 * filter between all, key-point and non-key-point items. onCreate reads the query from the Intent,
 * builds the views and then sends one request. The success callback fills three sorted lists from
 * the response, and the completion callback writes their sizes into the tab labels and refreshes
 * the adapter. Each group row is a question with its deducted score, each child row is one
 * StoreQuestionItem, and each item holds a nested list of comments with text, pictures and audio.
 * Tab clicks swap the adapter's groups between the lists.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.InspectionComment;
import com.tormerex.cloud.bean.InspectionQuestionDetailBean;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.StoreQuestionDetail;
import com.tormerex.cloud.bean.StoreQuestionItem;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.HttpCallback;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 门店问题详情
 */
public class InspectionStoreQuestionDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Query values read from the launching Intent in onCreate and sent as request parameters.
	 */
	private String targetTenantId;
	private String targetUserId;
	private String title;
	private int qscType;
	private String beginTime;
	private String endTime;
	private String itemId;

	private ExpandableListView listView;
	private QuestionDetailAdapter adapter;
	/**
	 * The adapter is built on this list, and onSuccess refills it in place so the same adapter
	 * sees the new data.
	 */
	private List<StoreQuestionDetail> groupList = new ArrayList<StoreQuestionDetail>();

	/**
	 * These are the three filter sources; after a load, allDetails holds the same sorted items as
	 * groupList.
	 */
	private List<StoreQuestionDetail> allDetails = new ArrayList<StoreQuestionDetail>();//所有详情
	private List<StoreQuestionDetail> keyPointDetails = new ArrayList<StoreQuestionDetail>();//重点项
	private List<StoreQuestionDetail> nonKeyPointDetails = new ArrayList<StoreQuestionDetail>();//非重点项

	private RadioButton allRadio;
	private RadioButton keyPointRadio;
	private RadioButton nonKeyPointRadio;
	/**
	 * After initViews exactly one of these flags is true, and onClick uses them to skip work when
	 * the current tab is tapped again.
	 */
	private boolean allSelected;
	private boolean keyPointSelected;
	private boolean nonKeyPointSelected;

	public InspectionStoreQuestionDetailActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_store_question_detail_layout);
		Intent intent = getIntent();
		targetTenantId = intent.getStringExtra("targetTenantId");
		targetUserId = intent.getStringExtra("userId");
		title = intent.getStringExtra("title");
		// qsc falls back to 1 when the extra is absent; the user id arrives under the key userId
		// but is sent as targetUserId.
		qscType = intent.getIntExtra("qsc", 1);
		beginTime = intent.getStringExtra("BeginTime");
		endTime = intent.getStringExtra("EndTime");
		itemId = intent.getStringExtra("itemId");
		// Views must exist before the request starts, because the callbacks write to the radio
		// buttons and the adapter.
		initViews();
		loadQuestionDetails();
	}

	private void loadQuestionDetails() {
		RequestParams params = new RequestParams(AppContext.debug);
		params.put("targetUserId", targetUserId);
		params.put("targetTenantId", targetTenantId);
		params.put("BeginTime", beginTime);
		params.put("EndTime", endTime);
		params.put("qsc", qscType);
		params.put("itemId", itemId);
		HttpHelper.request(mContext, "Inspection/GetUnOkItemCommentList", params, new HttpCallback<InspectionQuestionDetailBean>(InspectionQuestionDetailBean.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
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
			public void onSuccess(InspectionQuestionDetailBean data) {
				// The lists are emptied before the null check, so a null response leaves every tab
				// empty with a count of 0 instead of the previous results.
				groupList.clear();
				allDetails.clear();
				keyPointDetails.clear();
				nonKeyPointDetails.clear();
				if (data == null) return;
				// Each half of the response is copied only when it is present and non-empty; a
				// missing half adds nothing.
				if (data.KeyPoint != null && data.KeyPoint.Items != null && data.KeyPoint.Items.size() > 0) {
					keyPointDetails.addAll(data.KeyPoint.Items);
				}
				if (data.NoKeyPoint != null && data.NoKeyPoint.Items != null && data.NoKeyPoint.Items.size() > 0) {
					nonKeyPointDetails.addAll(data.NoKeyPoint.Items);
				}
				// Ordering comes from StoreQuestionDetail's own compareTo, and groupList is sorted
				// again after merging, so All is one ordered list, not key points followed by the
				// rest; key items [A, C] and non-key [B] give [A, B, C] if that is their natural
				// order.
				Collections.sort(keyPointDetails);
				Collections.sort(nonKeyPointDetails);
				groupList.addAll(keyPointDetails);
				groupList.addAll(nonKeyPointDetails);
				Collections.sort(groupList);
				allDetails.addAll(groupList);
			}

			@Override
			public void onComplete() {
				// Labels show the list sizes, e.g. 2 key and 3 non-key items give 全部(5), 重点项(2)
				// and 非重点(3).
				allRadio.setText("全部(" + allDetails.size() + ")");
				keyPointRadio.setText("重点项(" + keyPointDetails.size() + ")");
				nonKeyPointRadio.setText("非重点(" + nonKeyPointDetails.size() + ")");
				// Notifies the adapter built on groupList, which onSuccess refilled in place.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initViews() {
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setTitleText(title + "详情");
		allRadio = (RadioButton) findViewById(R.id.rb_all);
		keyPointRadio = (RadioButton) findViewById(R.id.rb_key);
		nonKeyPointRadio = (RadioButton) findViewById(R.id.rb_nokey);
		// The All tab starts checked to match allSelected, and the adapter starts on groupList,
		// which holds every item after a load.
		allRadio.setChecked(true);
		allSelected = true;
		allRadio.setOnClickListener(this);
		keyPointRadio.setOnClickListener(this);
		nonKeyPointRadio.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.listView);
		adapter = new QuestionDetailAdapter(mContext, groupList, R.layout.item_inspection_store_question_detail_group, R.layout.item_inspection_store_question_detail_item);
		listView.setAdapter(adapter);
	}

	/**
	 * Groups are StoreQuestionDetail entries and children are the StoreQuestionItem entries in
	 * each group's ItemListByDetail, read through the groups field of the base class.
	 */
	class QuestionDetailAdapter extends BaseExpandableAdapter {

		public QuestionDetailAdapter(Context context, List<StoreQuestionDetail> data, int groupRes, int childRes) {
			super(context, data, groupRes, childRes);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}

		public StoreQuestionItem getChildItem(int groupPosition, int childPosition) {
			return ((StoreQuestionDetail) groups.get(groupPosition)).ItemListByDetail.get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// ItemListByDetail must be non-null for every group, since its size is read directly.
			return ((StoreQuestionDetail) groups.get(groupPosition)).ItemListByDetail.size();
		}

		@Override
		public void bindGroupData(ViewHolder holder, final Object data, final int groupPosition, final boolean isExpanded) {
			bindGroupView(holder, (StoreQuestionDetail) data, groupPosition, isExpanded);
		}

		public void bindGroupView(ViewHolder holder, final StoreQuestionDetail data, final int groupPosition, final boolean isExpanded) {
			final View view = holder.getView(R.id.iv_icon);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// Key-point questions get two leading spaces; the span from index 0 to 1 draws the
			// key-point icon over the first space, and the second keeps it apart from the text, so
			// Content " Dirty floor " becomes "  Dirty floor" with the icon at position 0.
			if (data.KeyPoint == 1) {
				builder.append("  " + data.Content.trim());
				builder.setSpan(new CenterImageSpan(InspectionStoreQuestionDetailActivity.this, R.drawable.inspection_icon_qsc_key_point), 0, 1, 33);
			} else {
				builder.append(data.Content.trim());
			}
			((TextView) holder.getView(R.id.tv_content)).setText(builder);
			// For LoseScore 3 this shows 扣3分.
			holder.setText(R.id.tv_count, "扣" + data.LoseScore + "分");
			// The icon's selected state tracks whether the group is expanded.
			if (isExpanded) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
			// isExpanded is captured when the row is bound; the listener toggles the group from
			// that value and sets the icon state at once instead of waiting for the next bind.
			holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onClick(View v) {
					LogUtil.log("isExpanded===" + isExpanded);
					if (isExpanded) {
						listView.collapseGroup(groupPosition);
						view.setSelected(false);
					} else {
						listView.expandGroup(groupPosition);
						view.setSelected(true);
					}
				}
			});
		}

		@Override
		public void bindChildData(final ViewHolder holder, final Object data, final int groupPosition, final int childPosition) {
			bindChildView(holder, (StoreQuestionItem) data, groupPosition, childPosition);
		}

		public void bindChildView(ViewHolder holder, final StoreQuestionItem item, final int groupPosition, final int childPosition) {
			boolean boo;
			// ScoreType 2 groups show the marked score; every other type shows the fixed failing
			// label.
			if (((StoreQuestionDetail) groups.get(groupPosition)).ScoreType == 2) {
				boo = true;
			} else {
				boo = false;
			}
			// Date is parsed as yyyy-MM-dd HH:mm:ss; the row shows month and day here and hour and
			// minute in infoView, so MarkScore 5 gives "5分 " followed by the HH:mm time.
			String date = DateUtils.convert(item.Date, "yyyy-MM-dd HH:mm:ss", "MM月dd日");
			holder.setText(R.id.item_date, "日期：" + date + "   " + "责任人:" + item.DutyUserName);
			final View statusView = holder.getView(R.id.statusView);
			final TextView nameView = (TextView) holder.getView(R.id.nameView);
			final TextView infoView = (TextView) holder.getView(R.id.infoView);
			// Status icon and text colour are set on every bind, the same for all children.
			statusView.setBackgroundResource(R.drawable.inspection_ic_buhege);
			nameView.setText(item.IspectionUserName);
			if (boo) {
				infoView.setText(item.MarkScore + "分 " + DateUtils.convert(item.Date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
			} else {
				infoView.setText("不合格 " + DateUtils.convert(item.Date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
			}
			int color = getResources().getColor(R.color.defaultRed);
			nameView.setTextColor(color);
			infoView.setTextColor(color);

			final ScrollListView commentListView = (ScrollListView) holder.getView(R.id.listView);
			// Child views are recycled, so the nested comment list keeps its adapter: the first
			// bind creates it with this item's Comments and later binds pass the new comments
			// through refreshData.
			CommonAdapter adapter = (CommonAdapter) commentListView.getAdapter();
			if (adapter == null) {
				commentListView.setAdapter(new CommonAdapter(context, item.Comments, R.layout.item_inspection_unok_detail_comment_item) {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void bindData(ViewHolder holder, Object data, int position) {
						bindCommentView(holder, (InspectionComment) data, position);
					}

					public void bindCommentView(ViewHolder holder, InspectionComment data, int position) {
						// commentLayout is forced visible on every bind.
						holder.getView(R.id.commentLayout).setVisibility(View.VISIBLE);
						holder.setText(R.id.nameView, data.Name);
						holder.setText(R.id.timeView, DateUtils.formatTime(data.CreateTime));
						UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
						headView.bindUser(data.UserId, data.UserHead, data.Name, true);
						// Empty or null text hides the content view so no blank line remains.
						if (TextUtils.isEmpty(data.Content)) {
							holder.setVisibility(R.id.contentView, View.GONE);
						} else {
							holder.setVisibility(R.id.contentView, View.VISIBLE);
							holder.setText(R.id.contentView, data.Content);
						}
						ImageGridView grid = (ImageGridView) holder.getView(R.id.gridView);
						ArrayList<Picture> list = data.Imgs;
						// The grid is shown only when there is at least one picture.
						if (list != null && list.size() > 0) {
							grid.setVisibility(View.VISIBLE);
							grid.setPictures(list);
						} else {
							grid.setVisibility(View.GONE);
						}
						AudioView audioView = (AudioView) holder.getView(R.id.audioLayout);
						ArrayList<Sound> sounds = data.Sounds;
						// Only the first recording is shown, using its Url and Size; any further
						// sounds are not displayed.
						if (sounds != null && !sounds.isEmpty()) {
							audioView.setVisibility(View.VISIBLE);
							audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
						} else {
							audioView.setVisibility(View.GONE);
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
		// Each branch checks its own button, unchecks the other two, sets only its own flag and
		// hands the matching list to the adapter; tapping the tab that is already selected does
		// nothing.
		if (v.getId() == R.id.rb_all) {
			if (!allSelected) {
				keyPointRadio.setChecked(false);
				nonKeyPointRadio.setChecked(false);
				allRadio.setChecked(true);
				allSelected = true;
				keyPointSelected = false;
				nonKeyPointSelected = false;
				adapter.refreshGroups(allDetails);
			}
		} else if (v.getId() == R.id.rb_key) {
			if (!keyPointSelected) {
				allRadio.setChecked(false);
				keyPointRadio.setChecked(true);
				nonKeyPointRadio.setChecked(false);
				allSelected = false;
				keyPointSelected = true;
				nonKeyPointSelected = false;
				adapter.refreshGroups(keyPointDetails);
			}
		} else if (v.getId() == R.id.rb_nokey) {
			if (!nonKeyPointSelected) {
				allRadio.setChecked(false);
				keyPointRadio.setChecked(false);
				nonKeyPointRadio.setChecked(true);
				allSelected = false;
				keyPointSelected = false;
				nonKeyPointSelected = true;
				adapter.refreshGroups(nonKeyPointDetails);
			}
		}
	}
}
