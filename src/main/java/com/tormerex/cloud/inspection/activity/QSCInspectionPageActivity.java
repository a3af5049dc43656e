/*
 * Shows one QSC inspection as a swipeable pager of inspection points, with a list of the selected
 * point's check items below it. Users whose status list contains "1" can review, score, assign
 * duty users and comment on those items. Point details come from InspectionHelper's cached
 * inspection and are flattened into one pager page per detail; selecting a page runs showPoint,
 * which copies that detail's items into the list adapter and recomputes the score header. Reviews
 * go through submitChecked or submitItem into submitResults, which sends the result request,
 * stamps the items, updates the point, store and inspection counters, saves the cache and advances
 * to the next page once a point is finished. Duty-user and comment screens are opened for a
 * result, and onActivityResult applies what they return to the current point or to selectedItem.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DutyUser;
import com.tormerex.cloud.bean.QSCInspection;
import com.tormerex.cloud.bean.QSCInspectionItem;
import com.tormerex.cloud.bean.QSCInspectionItemResult;
import com.tormerex.cloud.bean.QSCInspectionPoint;
import com.tormerex.cloud.bean.QSCInspectionPointDetail;
import com.tormerex.cloud.bean.QSCInspectionStore;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.data.InspectionHelper;
import com.tormerex.cloud.inspection.task.InspectionCommentTask;
import com.tormerex.cloud.inspection.task.InspectionDutyUserTask;
import com.tormerex.cloud.inspection.view.zoom.ZoomViewHolder;
import com.tormerex.cloud.inspection.view.zoom.ZoomViewPager;
import com.tormerex.cloud.net.request.RequestManager;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.CenterImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state: currentDetail is the point detail on screen and items mirrors its Items list for
 * the adapter. Every handler below reads currentDetail, so it must be set before showPoint, the
 * click handlers or the result callbacks run.
 */
public class QSCInspectionPageActivity extends BaseActivity implements OnClickListener {
	/**
	 * pointId starts as the point to open first and is then overwritten by showPoint with the Id
	 * of each point shown.
	 */
	private String storeId, pointId, inspectionId, inspectionName, frequency;
	/**
	 * A value of 2 reads points straight from the inspection; any other value reads them from the
	 * store matching storeId.
	 */
	private int type;
	/**
	 * Permission flags from the caller; when the list contains "1", the review buttons, select-all
	 * row, duty-user pickers and comment buttons are enabled.
	 */
	private ArrayList<String> userStatus;
	/**
	 * 1 means pass/fail review (statuses 1 and 2); 2 means scored review, where a reviewed item
	 * gets status 3 and a MarkScore that is compared with its Score.
	 */
	private int scoreType;
	private TextView scoreView;
	private ZoomViewPager viewPager;
	private ListView itemListView;
	private QSCInspectionPointDetail currentDetail;
	private View checkLayout;
	private CheckBox checkView;
	private TextView checkUserView;
	private View buttonLayout, passView, unpassView, quickScoreView;
	/**
	 * One entry per pager page, gathered in order from every point's ItemsList.
	 */
	private ArrayList<QSCInspectionPointDetail> details = new ArrayList<QSCInspectionPointDetail>();
	/**
	 * Adapter backing list; it holds the same item objects as currentDetail.Items, so edits made
	 * through either reference are seen by both.
	 */
	private ArrayList<QSCInspectionItem> items = new ArrayList<QSCInspectionItem>();
	private CommonAdapter<QSCInspectionItem> itemAdapter;
	private ZoomViewPager.ZoomPagerAdapter<QSCInspectionPointDetail> pagerAdapter;
	/**
	 * Duty user Id of the current point, or null when it has none; setDutyUser compares items
	 * against it before replacing it.
	 */
	private String dutyUserId;
	private View headView;
	private QSCInspection inspection;
	private QSCInspectionStore store;
	/**
	 * Left empty when loadData finds no inspection or store, and in that case the activity closes.
	 */
	private List<QSCInspectionPoint> points = new ArrayList<QSCInspectionPoint>();
	/**
	 * Item whose duty-user picker or comment screen was opened last; results for request codes 3
	 * and 8 are applied to it.
	 */
	private QSCInspectionItem selectedItem;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_page_layout);
		Intent intent = getIntent();
		// Extras are read before loadData because it uses storeId, inspectionId, pointId, type,
		// userStatus and scoreType; a missing ScoreType falls back to pass/fail review.
		scoreType = intent.getIntExtra("ScoreType", 1);
		storeId = intent.getStringExtra("storeId");
		userStatus = (ArrayList<String>) intent.getSerializableExtra("userStatus");
		pointId = intent.getStringExtra("pointId");
		frequency = intent.getStringExtra("frequency");
		inspectionId = intent.getStringExtra("inspectionId");
		inspectionName = intent.getStringExtra("inspectionName");
		type = intent.getIntExtra("type", 0);
		setupHeadBar();
		loadData();
	}

	private void setupHeadBar() {
		getHeadBar().setCustomTheme(CustomTheme.PURPLE);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("总结");
		// The right button opens the summary for the same store, inspection and frequency;
		// loadData may hide it again.
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InspectionSummaryActivity.class);
				intent.putExtra("storeId", storeId);
				intent.putExtra("inspectionId", inspectionId);
				intent.putExtra("frequency", frequency);
				intent.putExtra("inspectionName", inspectionName);
				intent.putExtra("qsc", 1);
				jumpToActivity(intent);
			}
		});
	}

	/**
	 * Builds the pager and list only when at least one point is found; otherwise the activity is
	 * closed and none of the views below are set up.
	 */
	private void loadData() {
		inspection = InspectionHelper.getInspection(inspectionId);
		if (type == 2) {
			if (inspection != null) {
				points = inspection.Points;
			}
		} else {
			if (inspection != null) {
				store = InspectionHelper.findStore(inspection.InspectionStores, storeId);
			}
			if (store != null) {
				points = store.Points;
			}
		}
		// Points with a null ItemsList add no pages, so the page count can differ from the number
		// of points.
		if (points != null && points.size() > 0) {
			for (int i = 0; i < points.size(); i++) {
				if (points.get(i).ItemsList != null) {
					details.addAll(points.get(i).ItemsList);
				}
			}
			getHeadBar().setTitleText(inspectionName);
			headView = LayoutInflater.from(mContext).inflate(R.layout.view_qsc_inspection_page_head_layout, null);
			checkView = (CheckBox) headView.findViewById(R.id.checkView);
			checkLayout = headView.findViewById(R.id.checkLayout);
			scoreView = (TextView) headView.findViewById(R.id.tv_score);
			// INVISIBLE rather than GONE keeps the select-all row's space in the header for users
			// who cannot review.
			checkLayout.setVisibility(userStatus.contains("1") ? View.VISIBLE : View.INVISIBLE);
			checkLayout.setOnClickListener(this);
			checkUserView = (TextView) headView.findViewById(R.id.tv_check_user);
			if (userStatus.contains("1")) {
				getHeadBar().setRightVisible(true);
				checkUserView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(QSCInspectionPageActivity.this, ContactsActivity.class);
						intent.putExtra("choose", true);
						intent.putExtra("title", "选择责任人");
						intent.putExtra("singleSelect", true);
						jumpToActivityForResult(intent, getCustomTheme(), 2);
					}
				});
			} else {
				getHeadBar().setRightVisible(false);
				// Users without review rights get plain text with its drawable removed and no
				// picker.
				checkUserView.setCompoundDrawables(null, null, null, null);
			}
			itemListView = (ListView) findViewById(R.id.listView);
			viewPager = (ZoomViewPager) findViewById(R.id.viewPager);
			buttonLayout = findViewById(R.id.buttonLayout);
			passView = findViewById(R.id.passView);
			unpassView = findViewById(R.id.unpassView);
			quickScoreView = findViewById(R.id.quickScore); // 快速评分 加分、减分
			passView.setOnClickListener(this);
			unpassView.setOnClickListener(this);
			quickScoreView.setOnClickListener(this);
			// In scored mode the single quick-score button replaces the pass and fail buttons.
			if (scoreType == 2) {
				quickScoreView.setVisibility(View.VISIBLE);
				passView.setVisibility(View.GONE);
				unpassView.setVisibility(View.GONE);
			}
			viewPager.setOffscreenPageLimit(3);
			// The header is added before setAdapter, which older Android versions require for
			// ListView.
			itemListView.addHeaderView(headView);
			itemListView.setHeaderDividersEnabled(false);
			pagerAdapter = new ZoomViewPager.ZoomPagerAdapter<QSCInspectionPointDetail>(mContext, details, R.layout.item_inspection_page_layout) {
				@Override
				public void bindItem(int position, QSCInspectionPointDetail item, View view) {
					TextView indexView = (TextView) view.findViewById(R.id.indexView);
					TextView nameView = (TextView) view.findViewById(R.id.nameView);
					TextView infoView = (TextView) view.findViewById(R.id.infoView);
					indexView.setText((position + 1) + "");
					// The index badge's background level cycles through ten values; position 11
					// gives level 1.
					indexView.getBackground().setLevel(position % 10);
					nameView.setText(item.PointName);
					infoView.setText("共" + (item.Items == null ? 0 : item.Items.size()) + "项检查项");
				}

				@Override
				public void setupItemViews(ZoomViewHolder viewHolder, View view) {
					View contentLayout = view.findViewById(R.id.contentLayout);
					viewHolder.rootView = view;
					viewHolder.contentView = contentLayout;
				}
			};
			viewPager.setAdapter(pagerAdapter);
			// Each page change makes the selected detail current and redraws the list through
			// showPoint; the index is valid for details because the pager adapter was built over
			// that same list.
			viewPager.setOnPageChangeListenerDelegate(viewPager.new PageChangeDelegate(new ZoomViewPager.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int current) {
					LogUtil.log("current----------" + current);
					currentDetail = details.get(current);
					showPoint(currentDetail);
				}
			}));

			itemAdapter = new ItemAdapter(mContext, items, R.layout.item_inspection_qsc_item_layout);
			itemListView.setAdapter(itemAdapter);
			// The list stays hidden until a first point is selected below.
			itemListView.setVisibility(View.INVISIBLE);
			if (details != null && details.size() > 0) {
				int current = 0;
				// The loop does not stop at a match, so if several details share pointId the last
				// one opens; with no match the first page opens.
				for (int i = 0; i < details.size(); i++) {
					if (TextUtils.equals(pointId, details.get(i).Id))
						current = i;
				}
				viewPager.setCurrentItem(current);
				// showPoint is called directly here for the initial page instead of relying on the
				// page listener.
				currentDetail = details.get(current);
				itemListView.setVisibility(View.VISIBLE);
				showPoint(currentDetail);
			}

		} else {
			destroyCurrentActivity();
		}
	}

	/**
	 * Callers set currentDetail to pointDetail first, because the item list below is read from
	 * currentDetail.
	 */
	private void showPoint(QSCInspectionPointDetail pointDetail) {
		pointId = pointDetail.Id;
		// 责任人
		if (pointDetail.DutyUserList.isEmpty()) {
			if (userStatus.contains("1"))
				checkUserView.setText("请选择");
			else
				checkUserView.setText("未选择");
			dutyUserId = null;
		} else {
			dutyUserId = pointDetail.DutyUserList.get(0).DutyId;
			checkUserView.setText(pointDetail.DutyUserList.get(0).DutyName + "");
		}
		// 判断是否显示审批按钮
		buttonLayout.setVisibility(userStatus.contains("1") && !isAllItemsDone(pointDetail) ? View.VISIBLE : View.GONE);
		// items is cleared and refilled rather than replaced because the adapter holds this same
		// list object.
		items.clear();
		if (currentDetail.Items != null)
			items.addAll(currentDetail.Items);
		// refreshScore also notifies the adapter, so the list redraws with the new items here.
		refreshScore(); // 总分 加、减
		// The header box shows checked only when the point has pending items and every one of them
		// is selected.
		checkView.setChecked(areAllPendingChecked());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the point duty-user picker, 3 the item duty-user picker and 8 the
		// comment screen; cancelled results and null data are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 2:
				SimpleUser user = (SimpleUser) data.getSerializableExtra("selectUser");
				if (user != null) {
					LogUtil.log("-----------user.UserName---------------------" + user.UserName);
					setDutyUser(user.Id, user.UserName, user.HeadImgAddress);
				}
				break;
			case 3:
				SimpleUser item_user = (SimpleUser) data.getSerializableExtra("selectUser");
				if (item_user != null && selectedItem != null) {
					if (selectedItem.DutyUserList == null) {
						selectedItem.DutyUserList = new ArrayList<DutyUser>();
					}
					// The picker is single-select, so the item keeps exactly one duty user and any
					// previous one is replaced.
					selectedItem.DutyUserList.clear();
					DutyUser dutyUser = new DutyUser(item_user.Id, item_user.UserName, item_user.HeadImgAddress);
					selectedItem.DutyUserList.add(dutyUser);
					itemAdapter.notifyDataSetChanged();
					// The list is redrawn locally before the request is sent, without waiting for
					// a server reply.
					updateItemDutyUser(selectedItem, dutyUser);
				}
				break;
			case 8:
				// The comment screen returns how many comments were added, and this is added to
				// the item's count; with no extra it adds 0.
				int count = data.getIntExtra("count", 0);
				selectedItem.CommentsNumber = selectedItem.CommentsNumber + count;
				itemAdapter.notifyDataSetChanged();
				LogUtil.log("count-------" + count);
			default:
				break;
			}
		}
	}

	// 更新检查项责任人信息
	private void updateItemDutyUser(QSCInspectionItem item, DutyUser dutyUser) {
		// Sends the item's new duty user as a JSON array holding one user Id; pointId comes from
		// currentDetail, so the item must belong to the shown point.
		final List<String> list = new ArrayList<String>();
		list.add(dutyUser.DutyId);
		String postDataJson = JsonUtil.toJson(list);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pointId", currentDetail.Id);
		params.put("itemId", item.Id);
		params.put("dutyUserId", postDataJson);
		params.put("targetTenantId", storeId);
		params.put("qsc", "1");
		RequestManager.execute(new InspectionDutyUserTask("InspectionUpDateDutyUser",params));
	}

	// 修改点责任人
	private void setDutyUser(final String userId, final String userName, final String headImg) {
		// Posts the new point duty user, then updates the cached point and its items and saves the
		// cache.
		checkUserView.setText(userName);
		final List<String> list = new ArrayList<String>();
		list.add(userId);
		String postDataJson = JsonUtil.toJson(list);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pointId", currentDetail.Id);
		params.put("dutyUserId", postDataJson);
		params.put("targetTenantId", storeId);
		params.put("qsc", "1");
		RequestManager.execute(new InspectionDutyUserTask("InspectionUpDateDutyUser",params));

		DutyUser dutyUser = new DutyUser(userId, userName, headImg);
		if (currentDetail.DutyUserList == null) {
			currentDetail.DutyUserList = new ArrayList<DutyUser>();
			currentDetail.DutyUserList.add(dutyUser);
		} else {
			currentDetail.DutyUserList.clear();
			currentDetail.DutyUserList.add(dutyUser);
		}
		// Items with no duty user inherit the new one, items whose first duty user is the point's
		// previous one are renamed in place, and items assigned to someone else keep that user.
		// Example: previous point user A, item X has A, item Y has B, item Z has none; X becomes
		// the new user, Y stays B and Z gets the new user.
		if (currentDetail.Items != null && currentDetail.Items.size() > 0) {
			for (QSCInspectionItem item : currentDetail.Items) {
				if (item.DutyUserList == null) {
					item.DutyUserList = new ArrayList<DutyUser>();
				}
				if (item.DutyUserList.isEmpty()) {
					item.DutyUserList.add(dutyUser);
				} else {
					if (TextUtils.equals(item.DutyUserList.get(0).DutyId, dutyUserId)) {
						item.DutyUserList.get(0).DutyId = userId;
						item.DutyUserList.get(0).DutyName = userName;
					}
				}
			}
		}
		// Updated only after the loop, because the loop still needs the previous Id to find items
		// that followed the old point user.
		dutyUserId = userId;
		itemAdapter.notifyDataSetChanged();
		InspectionHelper.saveInspections();
	}

	@Override
	public void onClick(View v) {
		if (v == passView) {
			submitChecked(true);
		} else if (v == unpassView) {
			submitChecked(false);
		} else if (v == quickScoreView) { // 快速评分----此处逻辑与“审批通过”逻辑一致
			submitChecked(true);
		} else if (v == checkLayout) {
			// Toggles the header box, then applies its new state to all pending items.
			checkView.setChecked(checkView.isChecked() ? false : true);
			setAllChecked(checkView.isChecked());
		}
	}

	/**
	 * Every item's Score adds to the total. In pass/fail mode the deduction is the Score of items
	 * with status 2: Scores 10 (status 2), 5 (status 1) and 3 (pending) give total 18 and
	 * deduction 10. In scored mode each reviewed item adds MarkScore minus Score: 10 marked 12 and
	 * 5 marked 2 give +2 and -3, so cur is -1 and a deduction of 1 is shown, while a cur of 0 or
	 * more shows as an addition.
	 */
	public void refreshScore() {
		int total = 0;
		int cur = 0;
		for (QSCInspectionItem item : items) {
			total += item.Score;
			if (scoreType == 1) {
				if (item.Status == 2)
					cur += item.Score;
			} else {
				if (item.Status != 0)
					cur += item.MarkScore - item.Score;
			}
		}
		if (scoreType == 2) {
			if (cur >= 0)
				scoreView.setText(String.format("总分：%d分，加分：%d分", total, cur));
			else
				scoreView.setText(String.format("总分：%d分，扣分：%d分", total, -cur));
		} else
			scoreView.setText(String.format("总分：%d分，扣分：%d分", total, Math.abs(cur)));
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Only pending items (status 0) change; reviewed items keep their Check flag.
	 */
	private void setAllChecked(boolean checked) {
		if (currentDetail.Items != null) {
			for (int i = 0; i < currentDetail.Items.size(); i++) {
				if (currentDetail.Items.get(i).Status == 0)
					currentDetail.Items.get(i).Check = checked;
			}
			itemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Batch review of the current point's checked pending items: a pass gives status 1 in
	 * pass/fail mode or 3 in scored mode, and a fail gives 2. Each result reports the item's full
	 * Score; with nothing checked, submitResults shows a toast and sends no request.
	 */
	private void submitChecked(boolean passed) {
		int status;
		if (passed) {
			if (scoreType == 2) // 计分制
				status = 3;
			else
				status = 1;
		} else
			status = 2;
		List<QSCInspectionItem> list = new ArrayList<QSCInspectionItem>();
		List<QSCInspectionItemResult> statusList = new ArrayList<QSCInspectionItemResult>();
		for (int i = 0; i < currentDetail.Items.size(); i++) {
			QSCInspectionItem item = currentDetail.Items.get(i);
			if (item.Status == 0 && item.Check) {
				QSCInspectionItemResult result = new QSCInspectionItemResult();
				result.ItemId = item.Id;
				result.Status = status;
				result.Score = item.Score;
				// On a pass, setting MarkScore to Score makes a batch pass add 0 to the score total. It also
				// makes MarkScore >= Score hold, so the row shows as passed.
				if (passed)
					item.MarkScore = item.Score;
				statusList.add(result);
				list.add(item);
			}
		}
		submitResults(statusList, list, status, passed);
	}

	/**
	 * Sends one scored item with the status already set on it and its MarkScore. It counts as
	 * passed for the counters only when MarkScore reaches Score, so a mark of 7 against a Score of
	 * 10 is counted as failed even though its status is 3.
	 */
	private void submitItem(QSCInspectionItem item) {
		List<QSCInspectionItem> list = new ArrayList<QSCInspectionItem>();
		List<QSCInspectionItemResult> statusList = new ArrayList<QSCInspectionItemResult>();
		QSCInspectionItemResult result = new QSCInspectionItemResult();
		result.ItemId = item.Id;
		result.Status = item.Status;
		result.Score = item.MarkScore;
		statusList.add(result);
		list.add(item);
		submitResults(statusList, list, item.Status, item.MarkScore >= item.Score);
	}

	/**
	 * Sends all results in one request stamped with the device time, then marks each item locally
	 * with the status, the current user as Checkor and the session time.
	 */
	private void submitResults(List<QSCInspectionItemResult> statusList, List<QSCInspectionItem> list, int status, boolean passed) {
		if (statusList.size() > 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PointId", currentDetail.Id);
			params.put("targetTenantId", storeId);
			params.put("ItemStatusList", JsonUtil.toJson(statusList));
			params.put("qsc", "1");
			params.put("CreateTime", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			RequestManager.execute(new InspectionCommentTask("QSCInspectionPageActivity",params));

			for (QSCInspectionItem item : list) {
				item.Status = status;
				item.Checkor = AppContext.getInstance().getUser().UserName;
				item.CheckTime = DateUtils.formatTime(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
			}
			// 更新检查统计
			for (int j = 0; j < points.size(); j++) {
				QSCInspectionPoint point = points.get(j);
				if (inspection != null && TextUtils.equals(point.Id, currentDetail.Id)) {
					if (passed)
						point.ResultItem += statusList.size();
					else {
						inspection.ResultUnOkItem += statusList.size();
						point.UnResultItem += statusList.size();
					}
					// For type 2 inspections a finished point raises the inspection's point and
					// begin counters directly. For type 1 the store status is set to 1 on any
					// review and a finished point raises CompleteNumber; the inspection counters
					// rise, and store status becomes 2, only when CompleteNumber reaches
					// CompleteTotal.
					if (inspection.Type == 2) {
						if ((point.UnResultItem + point.ResultItem) == point.ItemsCount) {
							inspection.ResultPointItem++;
							inspection.BeginCount++;
						}
					} else if (inspection.Type == 1) {
						if (store != null) {
							store.Status = 1;
							 //如果当前审批的检查点 (不合格+合格)数 == 所有检查项数 : 表示当前点审批完成，完成点数+1
							if ((point.UnResultItem + point.ResultItem) == point.ItemsCount) {
								store.CompleteNumber++;
								LogUtil.log("CompleteNumber---"+store.CompleteNumber+"---CompleteTotal--"+store.CompleteTotal);
								if (store.CompleteNumber == store.CompleteTotal) {
									store.Status = 2;
									inspection.BeginCount++;
									inspection.ResultPointItem++;
								}
							}
						}
					}
				}
			}
			// Saved after all the counters have changed, so the cache holds the whole update.
			InspectionHelper.saveInspections();
			// Once the point is fully reviewed the pager moves to the next page, whose selection
			// listener redraws the list; on the last page the buttons are hidden and the score
			// refreshed instead.
			if (isAllItemsDone(currentDetail)) {
				if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1)
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				else {
					buttonLayout.setVisibility(View.GONE);
					refreshScore();
				}
				pagerAdapter.notifyDataSetChanged();
			} else {
				buttonLayout.setVisibility(userStatus.contains("1") ? View.VISIBLE : View.GONE);
				refreshScore();
			}
			// Tells the caller that results changed when this screen closes.
			setResult(RESULT_OK);
		} else
			ToastUtil.show("请选择巡检项");
	}

	 // 当前点的所有检查项是否审批完成 
	private boolean isAllItemsDone(QSCInspectionPointDetail temp) {
		// Counts items with a non-zero status; a null item list counts as done, and so does an
		// empty one, since 0 equals 0.
		boolean complete = true;
		if (temp.Items != null) {
			int count = 0;
			for (QSCInspectionItem item : temp.Items) {
				if (item.Status != 0)
					count++;
			}
			if (count == temp.Items.size())
				complete = true;
			else
				complete = false;
		}
		return complete;
	}

	 // 当前点所有未审批的检查项是否已经被选中 
	private boolean areAllPendingChecked() {
		// Returns false when the point has no pending items, so the header box stays unchecked on
		// a fully reviewed point even though no unchecked item was found.
		boolean checked = true;
		int count = 0;
		if (currentDetail.Items != null) {
			for (int i = 0; i < currentDetail.Items.size(); i++) {
				if (currentDetail.Items.get(i).Status == 0) {
					checked &= currentDetail.Items.get(i).Check;
					count++;
				}
			}
		}
		return checked && count > 0;
	}

	/**
	 * Binds one check item row: content with an optional key-point icon, duty user, score, review
	 * controls when userStatus contains "1", and the review result.
	 */
	public class ItemAdapter extends CommonAdapter {
		public ItemAdapter(Context context, List<QSCInspectionItem> data, int layoutId) {
			super(context, data, layoutId);
		}

		public void bindItemView(ViewHolder holder, final QSCInspectionItem item, int index) {
			TextView contentView = (TextView) holder.getView(R.id.contentView);
			SpannableStringBuilder spannableString = new SpannableStringBuilder();
			if (item.KeyPoint == 1) {
				// Two spaces are prefixed and the span covers the first one, leaving a single
				// space between the icon and the text.
				String str = "  " + item.Content.trim();
				spannableString.append(str);
				CenterImageSpan span = new CenterImageSpan(QSCInspectionPageActivity.this, R.drawable.inspection_icon_qsc_key_point);
				spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				spannableString.append(item.Content.trim());
			contentView.setText(spannableString);

			if (scoreType == 2) {
				holder.getView(R.id.lineView).setVisibility(View.VISIBLE);
			} else {
				// In pass/fail mode only the last row drops its divider; scored rows always show
				// it.
				if (index == getCount() - 1)
					holder.getView(R.id.lineView).setVisibility(View.GONE);
				else
					holder.getView(R.id.lineView).setVisibility(View.VISIBLE);
			}

			final CheckBox checkBox = (CheckBox) holder.getView(R.id.checkView);
			final TextView editView = (TextView) holder.getView(R.id.editView);
			final TextView scoreTV = (TextView) holder.getView(R.id.tv_score); // 分值：10分
			final TextView dutyUserView = (TextView) holder.getView(R.id.tv_duty); // 责任人
			// When the item has no duty user but the point has one, the point's first duty user
			// object is added to the item's list during binding, so from then on the item keeps it
			// as its own.
			if (item.DutyUserList != null && !item.DutyUserList.isEmpty()) {
				dutyUserView.setText("责任人：" + item.DutyUserList.get(0).DutyName);
			} else if (currentDetail != null && currentDetail.DutyUserList != null && !currentDetail.DutyUserList.isEmpty()) { // 获取点责任人
				if (item.DutyUserList == null) {
					item.DutyUserList = new ArrayList<DutyUser>();
				}
				item.DutyUserList.add(currentDetail.DutyUserList.get(0));
				dutyUserView.setText("责任人：" + item.DutyUserList.get(0).DutyName);
			} else {
				dutyUserView.setText("责任人：未设置");
			}
			scoreTV.setText("分值：" + item.Score + "分");
			final LinearLayout scoreLayout = (LinearLayout) holder.getView(R.id.ll_score); // 评分
			// Hidden by default because rows are recycled; only pending rows in scored mode show
			// it again below.
			scoreLayout.setVisibility(View.GONE);
			if (userStatus.contains("1")) {
				// 点击设置item责任人
				dutyUserView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedItem = item;
						Intent intent = new Intent(QSCInspectionPageActivity.this, ContactsActivity.class);
						intent.putExtra("choose", true);
						intent.putExtra("title", "选择责任人");
						intent.putExtra("singleSelect", true);
						jumpToActivityForResult(intent, getCustomTheme(), 3);
					}
				});
				editView.setVisibility(View.VISIBLE);
				// A count of 0 shows empty text rather than "0".
				if (item.CommentsNumber > 0)
					editView.setText(item.CommentsNumber + "");
				else
					editView.setText("");
				// 点击编辑 -- 评论
				editView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedItem = item;
						Intent intent = new Intent(mContext, InspectionCommentActivity.class);
						intent.putExtra("storeId", storeId);
						intent.putExtra("userStatus", userStatus);
						// With no item duty user, the comment screen gets the point's dutyUserId,
						// which can be null.
						if (item.DutyUserList != null && !item.DutyUserList.isEmpty()) {
							intent.putExtra("userId", item.DutyUserList.get(0).DutyId);
						} else { // 获取点责任人
							intent.putExtra("userId", dutyUserId);
						}
						intent.putExtra("pointId", currentDetail.Id);
						intent.putExtra("itemId", item.Id);
						intent.putExtra("status", item.Status);
						intent.putExtra("IsOk", item.MarkScore >= item.Score);
						intent.putExtra("count", item.CommentsNumber);
						intent.putExtra("itemName", item.Content);
						intent.putExtra("inspectionId", inspectionId);
						intent.putExtra("inspectionName", inspectionName);
						intent.putExtra("qsc", 1);
						jumpToActivityForResult(intent, CustomTheme.PURPLE, 8);
					}
				});
				checkBox.setEnabled(true);
				// The row click listener is cleared first because a recycled view may still carry
				// one from a pending item.
				holder.getConvertView().setOnClickListener(null);
				if (item.Status == 0) { // 检查项未评价
					checkBox.setEnabled(true);
					checkBox.setChecked(item.Check);
					holder.getConvertView().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unchecking always clears the header box; checking recomputes it,
							// since other pending items may still be unchecked.
							item.Check = !item.Check;
							if (item.Check)
								checkView.setChecked(areAllPendingChecked());
							else
								checkView.setChecked(false);
							checkBox.setChecked(item.Check);
						}
					});
					if (scoreType == 2) {
						scoreLayout.setVisibility(View.VISIBLE);
						final AppCompatEditText scoreEdit = (AppCompatEditText) holder.getView(R.id.et_score);  // 评分
						holder.getView(R.id.submitView).setOnClickListener(new OnClickListener() { // 确定评分
							@Override
							public void onClick(View view) {
								// An empty box or a lone minus sign is rejected before parsing.
								// Other input that parseInt rejects is caught, and since the
								// exception comes before any assignment, the item stays pending.
								if (TextUtils.isEmpty(scoreEdit.getText()) || TextUtils.equals(scoreEdit.getText(),"-")) {
									ToastUtil.show("请输入合理的分数！");
								} else {
									try {
										item.MarkScore = Integer.parseInt(scoreEdit.getText().toString());
										item.Status = 3;
										submitItem(item);
										// Cleared only after a successful submit, so input that
										// fails to parse stays in the box for correction.
										scoreEdit.setText("");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					} else
						scoreLayout.setVisibility(View.GONE);
				} else {
					checkBox.setEnabled(false);
				}
			} else {
				editView.setVisibility(View.GONE);
				checkBox.setEnabled(false);
			}

			TextView nameView = (TextView) holder.getView(R.id.nameView);
			TextView infoView = (TextView) holder.getView(R.id.infoView);
			// In scored mode a reviewed row shows green when MarkScore reaches Score and red
			// otherwise, with the mark and check time; pass/fail mode colours rows by status 1 or
			// 2, and other statuses show no badge.
			if (scoreType == 2) {
				if (item.Status != 0) {
					holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
					int color;
					if (item.MarkScore >= item.Score) {
						color = getResources().getColor(R.color.defaultGreen);
						holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
					} else {
						color = getResources().getColor(R.color.defaultRed);
						holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
					}
					nameView.setText(item.Checkor);
					// CheckTime is parsed in the same format submitResults writes, and only hours
					// and minutes are shown.
					infoView.setText(item.MarkScore+"分 " +DateUtils.convertTime(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
					nameView.setTextColor(color);
					infoView.setTextColor(color);
				} else {// 未审批-普通
					holder.getView(R.id.statusView).setVisibility(View.GONE);
				}
			} else {
				if (item.Status == 1) {
					holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
					holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
					nameView.setText(item.Checkor);
					infoView.setText("合格" + DateUtils.convertTime(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
					int color = getResources().getColor(R.color.defaultGreen);
					nameView.setTextColor(color);
					infoView.setTextColor(color);
				} else if (item.Status == 2) {
					holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
					holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
					nameView.setText(item.Checkor);
					infoView.setText("不合格" + DateUtils.convertTime(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
					int color = getResources().getColor(R.color.defaultRed);
					nameView.setTextColor(color);
					infoView.setTextColor(color);
				} else {// 未审批-普通
					holder.getView(R.id.statusView).setVisibility(View.GONE);
				}
			}
			
			View redPointView = holder.getView(R.id.iv_wait);
			// 检查项是否有变化
			if(item.Change == 1){
				redPointView.setVisibility(View.VISIBLE);
			} else {
				redPointView.setVisibility(View.GONE);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object itemData, int postion) {
			bindItemView(holder, (QSCInspectionItem) itemData, postion);
		}
	}
}
