/*
 * Shows a one-day store inspection report that can be narrowed by a pass/fail filter and a set of
 * selected stores, and can be shared. When the "type" extra is empty, onCreate reads its
 * parameters from intent extras, which a shared attachment can override; otherwise it reads a JSON
 * map held in InspectionDataHolder.Params. These values fill the argument bundles of the
 * store-picker and report fragments, and only the report fragment is added at start. The two
 * header tabs toggle the store picker and the filter fragment. Their listener callbacks reset the
 * tab styles, collapse both menus and push the new filter or store list to the report fragment.
 * The share button either opens a post-creation screen with a parameter map or picks a contact and
 * sends a report attachment built from the current state.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.fragment.AllStoresFragment;
import com.tormerex.cloud.inspection.fragment.ReportFragment;
import com.tormerex.cloud.inspection.fragment.SelectFragment;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for all three fragments, so the filter and store list held here are the one
 * state that the tabs, the report and both share payloads read.
 */
public class QSCInspectionStoreReportActivity extends BaseActivity implements View.OnClickListener, AllStoresFragment.AllStoresListener, ReportFragment.ReportListener, SelectFragment.SelectListener {

	private LinearLayout allLayout;
	private ImageView allIcon;
	private TextView allText;

	private LinearLayout selectLayout;
	private ImageView selectIcon;
	private TextView selectText;

	private SelectFragment selectFragment;
	private AllStoresFragment allFragment;
	private ReportFragment reportFragment;

	/**
	 * Report date as a long from DateUtils.parse, formatted back for the title and for both share
	 * payloads.
	 */
	private long day;

	private HashMap<String, String> params;

	/**
	 * Only assigned on the intent-extras path, where a missing extra gives 1; on the JSON path it
	 * keeps the field default of 0.
	 */
	private int scoreType;

	private String qsc;
	private String inspectionId;
	private String storeId;

	private String userId;

	/**
	 * An empty list means every store, and the tab then reads "全部门店". initFragments casts it to
	 * ArrayList, which holds while it is still the list created here.
	 */
	private List<String> selectedStoreIds = new ArrayList<String>();
	/**
	 * 0 shows all results, 1 passing (达标), 2 failing (不达标), matching the labels set in
	 * refreshSummary; any parse failure falls back to 0.
	 */
	private int filter = 0;

	private InspectionReportAttachment attachment;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsc_inspection_store_report);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");//用来判断是服务端传递过来，还是引用别人的消息传递过来
		if (TextUtils.isEmpty(type)) {
			// Defaults when extras are absent: day 0 and ScoreType 1.
			day = intent.getLongExtra("day", 0);
			scoreType = intent.getIntExtra("ScoreType", 1);
			inspectionId = intent.getStringExtra("inspectionId");
			storeId = intent.getStringExtra("storeId");
			userId = intent.getStringExtra("userId");
			attachment = (InspectionReportAttachment) intent.getSerializableExtra("attachment");
			// A shared attachment overrides the extras: its date uses a seconds pattern, and the
			// store and user come from the sharer.
			if (attachment != null) {
				day = DateUtils.parse(attachment.getDate(), "yyyy-MM-dd HH:mm:ss");
				inspectionId = attachment.getInpectionId();
				storeId = attachment.getShareFromTenantId();
				userId = attachment.getShareFromUserId();
				try {
					// Integer.parseInt throws on null or non-numeric text, so "2" gives filter 2
					// and "abc" gives 0.
					filter = Integer.parseInt(attachment.getFilterString());
				} catch (Exception e) {
					filter = 0;
				}
				// Both a missing string and a null parse result leave the list empty, so every
				// store is shown.
				String storeIdsString = attachment.getSelectedStoreIds();
				if (storeIdsString != null) {
					List<String> storeIds = JsonUtil.toList(storeIdsString, String.class);
					if (storeIds != null) {
						selectedStoreIds.addAll(storeIds);
					}
				}
			}
		} else {
			params = (HashMap<String, String>) JsonUtil.fromJson(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
			});
			// Leaving right after finishing keeps the rest of onCreate from reading a null map.
			if (params == null) {
				ToastUtil.show("数据是空的！");
				destroyCurrentActivity();
				return;
			}
			// This path stores a date-only pattern, unlike the seconds pattern in an attachment.
			day = DateUtils.parse(params.get("DateNow"), "yyyy-MM-dd");
			inspectionId = params.get("TemplateId");
			storeId = params.get("targetTenantId");
			userId = params.get("targetUserId");
			try {
				// The "Type" key carries the filter value and uses the same fallback to 0.
				filter = Integer.parseInt(params.get("Type"));
			} catch (Exception e) {
				filter = 0;
			}
			String storeIds = params.get("tenantIds");
			if (storeIds != null) {
				List<String> storeList = JsonUtil.toList(storeIds, String.class);
				if (storeList != null) {
					selectedStoreIds.addAll(storeList);
				}
			}
		}
		//考核类别
		qsc = "1";
		setupHeadBar();
		// The title formats the day as month and day, so March 5 gives "3月5日巡店报告".
		getHeadBar().setTitleText(DateUtils.format(day, "M月d日") + "巡店报告");

		initViews();
		// Fragments must be built before the report fragment is added; the other two are added
		// only on their first tab click.
		initFragments();
		addFragment(R.id.rl_container, reportFragment);
	}

	/**
	 * 设置头部分享按钮
	 */
	private void setupHeadBar() {
		getHeadBar().setRightVisible(true);
		int color = getResources().getColor(R.color.defaultPurple);
		getHeadBar().setRightIcon(R.drawable.icon_headbar_share, color);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 posts to the board, index 1 sends to a contact; the switch below relies
				// on this order.
				String[] items = new String[] { "公示栏", "交流" };

				DialogUtil.createBuilder(QSCInspectionStoreReportActivity.this).setTitle("分享到").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Uses the same keys that onCreate reads on its JSON path, so the
							// posted report carries the current filter, store selection and date.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("TemplateId", inspectionId);
							params.put("targetTenantId", storeId);
							params.put("targetUserId", userId);
							// An empty selection is sent as an empty string, not as a JSON array.
							if (!selectedStoreIds.isEmpty()) {
								params.put("tenantIds", JsonUtil.toJson(selectedStoreIds));
							} else {
								params.put("tenantIds", "");
							}
							params.put("Type", "" + filter);
							params.put("DateNow", DateUtils.format(day, "yyyy-MM-dd"));
							params.put("qsc", "1");
							Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
							intent.putExtra("params", JsonUtil.toJson(params));
							intent.putExtra("from", "StoreReport");
							intent.putExtra("qsc", "1");
							intent.putExtra("type", 6);
							jumpToActivity(intent);
							dialog.dismiss();
							break;
						case 1:
							Intent it = new Intent(QSCInspectionStoreReportActivity.this, ShareToContactsActivity.class);
							it.putExtra("shareConfig", ShareConfig.build("发送给"));
							// Request code 103 is the one onActivityResult checks before sending
							// the report message.
							jumpToActivityForResult(it, getCustomTheme(), 103);
							dialog.dismiss();
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
	}

	/**
	 * 初始化三个片段
	 */
	private void initFragments() {
		selectFragment = new SelectFragment();
		selectFragment.setListener(this);
		allFragment = new AllStoresFragment();
		allFragment.setListener(this);
		Bundle allBundle = new Bundle();
		allBundle.putString("inspectionId", inspectionId);
		allBundle.putString("qsc", qsc);
		allBundle.putInt("ScoreType", scoreType);
		allBundle.putString("storeId", storeId);
		allBundle.putString("userId", userId);
		// Both bundles get this same list instance; the filter fragment gets no arguments at all.
		allBundle.putStringArrayList("selectIds", (ArrayList<String>) selectedStoreIds);
		allFragment.setArguments(allBundle);

		reportFragment = new ReportFragment();
		reportFragment.setListener(this);
		Bundle reportBundle = new Bundle();
		reportBundle.putString("inspectionId", inspectionId);
		reportBundle.putString("qsc", qsc);
		reportBundle.putInt("ScoreType", scoreType);
		reportBundle.putString("storeId", storeId);
		reportBundle.putString("userId", userId);
		// Only the report fragment receives the day and the current filter.
		reportBundle.putLong("day", day);
		reportBundle.putInt("filter", filter);
		reportBundle.putStringArrayList("selectIds", (ArrayList<String>) selectedStoreIds);
		reportFragment.setArguments(reportBundle);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		getHeadBar().setTheme(CustomTheme.PURPLE);
		allLayout = (LinearLayout) findViewById(R.id.ll_all);
		allText = (TextView) findViewById(R.id.tv_all);
		allIcon = (ImageView) findViewById(R.id.iv_all);
		selectLayout = (LinearLayout) findViewById(R.id.ll_select);
		selectIcon = (ImageView) findViewById(R.id.iv_select);
		selectText = (TextView) findViewById(R.id.tv_select);
		allLayout.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
	}

	// ---------------------------------------回调接口------------------------------------------------------------------

	/**
	 * 刷新显示摘要
	 */
	@Override
	public void refreshSummary() {
		// A filter outside 0 to 2 leaves the label unchanged.
		if (filter == 0) {
			selectText.setText("全部");
		} else if (filter == 1) {
			selectText.setText("达标");
		} else if (filter == 2) {
			selectText.setText("不达标");
		}

		if (selectedStoreIds != null) {
			if (selectedStoreIds.isEmpty()) {
				allText.setText("全部门店");
			} else {
				allText.setText(selectedStoreIds.size() + "个门店");
			}
		}
		
		if (reportFragment != null) {
			// Unlike the other callbacks, this pushes the filter and the store list together
			// through update.
			reportFragment.update(filter, selectedStoreIds);
		}
	}

	/**
	 * 来自选择分数类型改变了
	 */
	@Override
	public void onFilterChanged(int filter) {
		// 收起所有的菜单
		selectText.setTextColor(Color.parseColor("#333333"));
		// Both menus collapse whatever filter value arrives.
		selectIcon.setImageResource(R.drawable.inspection_link_close);
		allText.setTextColor(Color.parseColor("#333333"));
		allIcon.setImageResource(R.drawable.inspection_link_close);
		hideFragment(allFragment);
		hideFragment(selectFragment);

		// Only a new, non-negative value is applied: if the filter is 1 and 1 arrives, the report
		// is not told again, and -1 is ignored.
		if (this.filter != filter && filter >= 0) {
			if (filter == 0) {
				selectText.setText("全部");
			} else if (filter == 1) {
				selectText.setText("达标");
			} else if (filter == 2) {
				selectText.setText("不达标");
			}
			this.filter = filter;
			if (reportFragment != null) {
				reportFragment.setFilter(filter);
			}
		}
	}

	/**
	 * 来自：选择分数改变了
	 */
	@Override
	public void onRangeChanged(int selectScoreType, int start, int end) {
		// Forwards a score range reported by another fragment to the filter fragment, which
		// initFragments always creates.
		if (selectFragment != null) {
			selectFragment.setScoreRange(selectScoreType, start, end);
		}
	}

	/**
	 * 来自：选择门店改变了
	 */
	@Override
	public void onStoresChanged(List<String> selectedStoreIds) {
		// 选择门店
		if (selectedStoreIds != null) {
			// The parameter shadows the field. A null list keeps the previous selection and leaves
			// the label and the report unchanged below.
			this.selectedStoreIds = selectedStoreIds;
		}

		// 收起所有的菜单
		selectText.setTextColor(Color.parseColor("#333333"));
		selectIcon.setImageResource(R.drawable.inspection_link_close);
		allText.setTextColor(Color.parseColor("#333333"));
		allIcon.setImageResource(R.drawable.inspection_link_close);
		hideFragment(allFragment);
		hideFragment(selectFragment);

		if (selectedStoreIds != null) {
			if (selectedStoreIds.isEmpty()) {
				allText.setText("全部门店");
			} else {
				allText.setText(selectedStoreIds.size() + "个门店");
			}
			
			// Later share payloads read this new list, while the fragment argument bundles still
			// hold the earlier instance.
			if (reportFragment != null) {
				reportFragment.setStoreIds(selectedStoreIds);
			}
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so nothing is sent when the contact picker is closed
		// without a choice.
		if (resultCode == RESULT_OK) {
			if (requestCode == 103) {
				// 直接发送给好友
				ShareRecent shareEntity = (ShareRecent) data.getSerializableExtra("recent");
				// The date is formatted with the seconds pattern that onCreate parses when it
				// opens a report from an attachment; the filter is sent as text and the store ids
				// as JSON.
				InspectionReportAttachment attachment = new InspectionReportAttachment(//
						inspectionId, "3", "", "", "", DateUtils.format(day, "yyyy-MM-dd HH:mm:ss"), "" + filter, JsonUtil.toJson(selectedStoreIds), storeId, userId, "1");

				String shareMessage = data.getStringExtra("shareMessage");
				// The report card is sent first, then the optional text the user typed, so the
				// text follows the card in the chat.
				NIMTool.sendInspectionReportMessage(shareEntity.account, shareEntity.sessionType, attachment);
				if (!TextUtils.isEmpty(shareMessage)) {
					NIMTool.sendTextMessage(shareEntity.account, shareEntity.sessionType, shareMessage);
				}
				ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab toggles: if its fragment is hidden, it is shown and highlighted in purple while
		// the other is hidden; if visible, both collapse.
		if (v.getId() == R.id.ll_all) {// 展开全部门店
			addFragment(R.id.rl_container, allFragment);
			if (!allFragment.isVisible()) {
				allText.setTextColor(getResources().getColor(R.color.defaultPurple));
				allIcon.setImageResource(R.drawable.inspection_link_open_purple);
				selectText.setTextColor(Color.parseColor("#333333"));
				selectIcon.setImageResource(R.drawable.inspection_link_close);
				showFragment(allFragment);
				hideFragment(selectFragment);
			} else {
				selectText.setTextColor(Color.parseColor("#333333"));
				selectIcon.setImageResource(R.drawable.inspection_link_close);
				allText.setTextColor(Color.parseColor("#333333"));
				allIcon.setImageResource(R.drawable.inspection_link_close);
				hideFragment(allFragment);
				hideFragment(selectFragment);
			}
		} else if (v.getId() == R.id.ll_select) {// 展开全部选项
			// Same toggle for the filter tab, mirroring the store tab above.
			addFragment(R.id.rl_container, selectFragment);
			if (!selectFragment.isVisible()) {
				selectText.setTextColor(getResources().getColor(R.color.defaultPurple));
				selectIcon.setImageResource(R.drawable.inspection_link_open_purple);
				allText.setTextColor(Color.parseColor("#333333"));
				allIcon.setImageResource(R.drawable.inspection_link_close);
				showFragment(selectFragment);
				hideFragment(allFragment);
			} else {
				selectText.setTextColor(Color.parseColor("#333333"));
				selectIcon.setImageResource(R.drawable.inspection_link_close);
				allText.setTextColor(Color.parseColor("#333333"));
				allIcon.setImageResource(R.drawable.inspection_link_close);
				hideFragment(allFragment);
				hideFragment(selectFragment);
			}
		}
	}

}
