/*
 * Shows one day's inspection report for a store, with two drop-down panels for narrowing it: one
 * to pick which stores count and one to pick a score filter (0, 1 or 2). onCreate takes its inputs
 * from one of two places, plain intent extras (optionally overridden by a shared chat attachment)
 * or a JSON parameter map held in InspectionDataHolder, and stores them in fields. Those fields
 * seed the argument bundles of the three fragments, and the report fragment is added first. The
 * panels report back through the listener callbacks, which update the header labels and push the
 * new filter or store list into the report fragment. The share button sends the same fields out,
 * either as a post parameter map or as a chat attachment, in the formats onCreate reads back.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.inspection.fragment.InspectionStoreChooseFragment;
import com.tormerex.cloud.module.inspection.fragment.InspectionStoreReportFragment;
import com.tormerex.cloud.module.inspection.fragment.InspectionStoreFilterFragment;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QSCInspectionStoreReportActivity extends BaseActivity implements View.OnClickListener, InspectionStoreChooseFragment.OnStoreChosenListener, InspectionStoreReportFragment.OnStatsListener, InspectionStoreFilterFragment.OnFilterChangedListener {

    /**
     * Decides which input branch onCreate takes: empty or absent means intent extras, otherwise
     * the JSON parameter map.
     */
    private String entryType;
    private LinearLayout allLayout;
    private TextView allText;
    private ImageView allIcon;

    private LinearLayout selectLayout;
    private ImageView selectIcon;
    private TextView selectText;

    private InspectionStoreReportFragment reportDetailFragment;
    private InspectionStoreChooseFragment allStoresFragment;
    private InspectionStoreFilterFragment storeSelectFragment;

    private String inspectionId, qscFlag;
    private String storeId;
    private String userId;
    private long day;
    private int scoreType;
    /**
     * Store ids chosen in the store panel; empty means all stores. It starts as an ArrayList
     * because initFragments casts it to one for the bundles.
     */
    private List<String> selectedStoreIds = new ArrayList<>();

    /**
     * Score filter code: 0, 1 and 2 each map to one label in onDataLoaded and onFilterChanged;
     * other values leave the label unchanged.
     */
    private int filterType = 0;

    /**
     * Set only when the activity is opened from a shared chat message; its fields then replace the
     * plain extras.
     */
    private InspectionReportAttachment reportAttachment;

    /**
     * Parsed from InspectionDataHolder.Params; its keys match the ones the post share builds in
     * setupHeadBarShare.
     */
    private HashMap<String, String> paramMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_qsc_inspection_store_report);
        Intent intent = getIntent();
        entryType = intent.getStringExtra("type");
        if (TextUtils.isEmpty(entryType)) {
            // ScoreType defaults to 1 here, but the other branch never sets it, so there it keeps
            // the field default of 0.
            day = intent.getLongExtra("day", 0);
            scoreType = intent.getIntExtra("ScoreType", 1);
            inspectionId = intent.getStringExtra("inspectionId");
            storeId = intent.getStringExtra("storeId");
            userId = intent.getStringExtra("userId");
            reportAttachment = (InspectionReportAttachment) intent.getSerializableExtra("attachment");
            if (reportAttachment != null) {
                // The attachment date uses the same "yyyy-MM-dd HH:mm:ss" pattern that
                // onActivityResult writes, so a shared report reopens on the same day.
                day = DateUtil.parseToMillis(reportAttachment.getDate(), "yyyy-MM-dd HH:mm:ss");
                inspectionId = reportAttachment.getInpectionId();
                storeId = reportAttachment.getShareFromTenantId();
                userId = reportAttachment.getShareFromUserId();
                try {
                    // The filter travels as a string; parseInt throws on null or non-numeric text,
                    // so for example "2" gives 2 while null or "abc" falls back to 0 (all).
                    filterType = Integer.parseInt(reportAttachment.getFilterString());
                } catch (Exception e) {
                    filterType = 0;
                }
                String selectedStoreIds = reportAttachment.getSelectedStoreIds();
                if (selectedStoreIds != null) {
                    // Selected ids travel as a JSON array string; a null parse result adds
                    // nothing, which leaves the selection empty, meaning all stores.
                    List<String> array = JsonUtils.toArray(selectedStoreIds, String.class);
                    if (array != null) {
                        this.selectedStoreIds.addAll(array);
                    }
                }
            }
        } else {
            paramMap = JsonUtils.toObject(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
            });
            // Without a parameter map there is nothing to show, so the activity closes, and the
            // return keeps the rest of setup from running on null fields.
            if (paramMap == null) {
                ToastUtil.show("数据是空的！");
                destroyCurrentActivity();
                return;
            }

            // DateNow carries only the date ("yyyy-MM-dd"), matching the format the post share
            // writes.
            day = DateUtil.parseToMillis(paramMap.get("DateNow"), "yyyy-MM-dd");
            inspectionId = paramMap.get("TemplateId");
            storeId = paramMap.get("targetTenantId");
            userId = paramMap.get("targetUserId");
            try {
                filterType = Integer.parseInt(paramMap.get("Type"));
            } catch (Exception e) {
                filterType = 0;
            }
            String selectedIds = paramMap.get("tenantIds");
            if (selectedIds != null) {
                List<String> array = JsonUtils.toArray(selectedIds, String.class);
                if (array != null) {
                    this.selectedStoreIds.addAll(array);
                }
            }
        }
        // Always "1"; both fragment bundles and the post share pass this flag on.
        this.qscFlag = "1";
        setupHeadBarShare();
        getHeadBar().setTitleText(DateUtil.formatTime(day, "M月d日") + "巡店报告");
        initViews();
        // initFragments must run before addFragment, since it creates reportDetailFragment; the
        // two panel fragments are only added when their tab is first opened.
        initFragments();
        addFragment(R.id.rl_container, reportDetailFragment);
    }

    private void setupHeadBarShare() {
        getHeadBar().setRightVisible(true);
        int iconColor = getResources().getColor(R.color.defaultPurple);
        getHeadBar().setRightIconWithColor(R.drawable.icon_headbar_share, iconColor);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[]{"公示栏", "交流"};
                DialogBuilderFactory.createBuilder(QSCInspectionStoreReportActivity.this).setTitle("分享到").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Same keys and formats as the parameter-map branch of onCreate,
                                // so a post made from here can reopen this screen with the same
                                // template, store, user, stores, filter and day.
                                Map<String, String> params = new HashMap<>();
                                params.put("TemplateId", inspectionId);
                                params.put("targetTenantId", storeId);
                                params.put("targetUserId", userId);
                                if (!selectedStoreIds.isEmpty()) {
                                    params.put("tenantIds", JsonUtils.toJson(selectedStoreIds));
                                } else {
                                    // An empty selection is sent as an empty string rather than
                                    // "[]".
                                    params.put("tenantIds", "");
                                }
                                params.put("Type", filterType + "");
                                params.put("DateNow", DateUtil.formatTime(day, "yyyy-MM-dd"));
                                params.put("qsc", "1");
                                Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                                intent.putExtra("params", JsonUtils.toJson(params));
                                intent.putExtra("from", "StoreReport");
                                intent.putExtra("qsc", "1");
                                intent.putExtra("type", 6);
                                intent.putExtra("storeName", reportDetailFragment.getStoreNames());
                                intent.putExtra("inspectionName", reportDetailFragment.getInspectionName());
                                jumpToActivity(intent);
                                break;
                            case 1:
                                Intent intent1 = new Intent(QSCInspectionStoreReportActivity.this, ShareToContactsActivity.class);
                                intent1.putExtra("shareConfig", ShareConfig.build("发送给"));
                                // Request code 103 is the one onActivityResult checks to send the
                                // report to the chosen contacts.
                                jumpToActivityForResult(intent1, getCustomTheme(), 103);
                                break;
                            default:
                                // Only the two items exist, so this path returns without
                                // dismissing.
                                return;
                        }
                        dialog.dismiss();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //跳转到最近联系人页面返回
        if (resultCode == RESULT_OK && requestCode == 103) {
            // The contact picker returns the chosen recipients under "recents".
            List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
            // Builds one attachment and sends it to each recipient. The date, filter and id list
            // are written in the forms the attachment branch of onCreate parses, e.g. filterType 1
            // becomes "1" and two ids become a JSON array.
            InspectionReportAttachment attachment = new InspectionReportAttachment(inspectionId, reportDetailFragment.getInspectionName(),
                    "3", reportDetailFragment.getStoreNames(), "", "", DateUtil.formatTime(day, "yyyy-MM-dd HH:mm:ss"), filterType + "", JsonUtils.toJson(selectedStoreIds), storeId, userId, "1", reportDetailFragment.getDutyNames());
            for (ShareRecent recent : recents) {
                NIMTool.sendInspectionReportMessage(recent.account, recent.sessionType, attachment);
            }

            ToastUtil.show("消息已发送");
        }
    }

    private void initFragments() {
        storeSelectFragment = new InspectionStoreFilterFragment();
        storeSelectFragment.setListener(this);
        allStoresFragment = new InspectionStoreChooseFragment();
        allStoresFragment.setOnStoreChosenListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("inspectionId", inspectionId);
        bundle.putString("qsc", qscFlag);
        bundle.putInt("ScoreType", scoreType);
        bundle.putString("storeId", storeId);
        bundle.putString("userId", userId);
        // The cast relies on selectedStoreIds still being the ArrayList created with the field,
        // since onStoreIdsSelected cannot have replaced it yet.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedStoreIds);
        allStoresFragment.setArguments(bundle);
        // Unlike the store panel, the report fragment also gets the day and the filter code, which
        // it needs to load and filter its data.
        reportDetailFragment = new InspectionStoreReportFragment();
        reportDetailFragment.setStatsListener(this);
        bundle = new Bundle();
        bundle.putString("inspectionId", inspectionId);
        bundle.putString("qsc", qscFlag);
        bundle.putInt("ScoreType", scoreType);
        bundle.putString("storeId", storeId);
        bundle.putString("userId", userId);
        bundle.putLong("day", day);
        bundle.putInt("filter", filterType);
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedStoreIds);
        reportDetailFragment.setArguments(bundle);
    }

    private void initViews() {
        // Applies the purple theme that initCustomTheme also returns, so the header matches the
        // highlighted tab color.
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        allLayout = findViewById(R.id.ll_all);
        allText = findViewById(R.id.tv_all);
        allIcon = findViewById(R.id.iv_all);
        selectLayout = findViewById(R.id.ll_select);
        selectIcon = findViewById(R.id.iv_select);
        selectText = findViewById(R.id.tv_select);
        allLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
    }

    @Override
    public void onDataLoaded() {
        if (filterType == 0) {
            selectText.setText("全部");
        } else if (filterType == 1) {
            selectText.setText("达标");
        } else if (filterType == 2) {
            selectText.setText("不达标");
        }

        if (selectedStoreIds != null) {
            if (selectedStoreIds.isEmpty()) {
                allText.setText("全部门店");
            } else {
                allText.setText(selectedStoreIds.size() + "个门店");
            }
        }
        if (reportDetailFragment != null) {
            reportDetailFragment.setFilter(filterType, selectedStoreIds);
        }
    }

    @Override
    public void onFilterChanged(int type) {
        // Any filter choice closes both panels and returns both tabs to the unhighlighted gray
        // style first.
        selectText.setTextColor(Color.parseColor("#333333"));
        selectIcon.setImageResource(R.drawable.inspection_link_close);
        allText.setTextColor(Color.parseColor("#333333"));
        allIcon.setImageResource(R.drawable.inspection_link_close);
        hideFragment(allStoresFragment);
        hideFragment(storeSelectFragment);
        // Reloads only when the filter actually changes; choosing the current filter again, or a
        // negative value, just closes the panels. For example, with filterType 1 a choice of 1
        // does nothing more, while a choice of 2 relabels the tab and refilters.
        if (filterType != type && type >= 0) {
            if (type == 0) {
                selectText.setText("全部");
            } else if (type == 1) {
                selectText.setText("达标");
            } else if (type == 2) {
                selectText.setText("不达标");
            }
            filterType = type;
            if (reportDetailFragment != null) {
                reportDetailFragment.setFilter(type);
            }
        }
    }

    @Override
    public void onCountsChanged(int total, int succCount, int errorCount) {
        if (storeSelectFragment != null) {
            storeSelectFragment.updateCounts(total, succCount, errorCount);
        }
    }

    @Override
    public void onStoreIdsSelected(List<String> storeIds) {
        selectText.setTextColor(Color.parseColor("#333333"));
        selectIcon.setImageResource(R.drawable.inspection_link_close);
        allText.setTextColor(Color.parseColor("#333333"));
        allIcon.setImageResource(R.drawable.inspection_link_close);
        hideFragment(allStoresFragment);
        hideFragment(storeSelectFragment);
        // A null list only closes the panels. Otherwise the callback's list replaces the field, so
        // later shares and onDataLoaded use it; an empty list means all stores.
        if (storeIds != null) {
            selectedStoreIds = storeIds;
            if (selectedStoreIds.isEmpty()) {
                allText.setText("全部门店");
            } else {
                allText.setText(selectedStoreIds.size() + "个门店");
            }
            if (reportDetailFragment != null) {
                reportDetailFragment.setTenantIds(storeIds);
            }
        }
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    public void onClick(View v) {
        // Each tab toggles its own panel. Opening one highlights it in purple, adds and shows its
        // fragment, and hides the other panel, so at most one panel is open. Tapping the open tab
        // again closes both panels and resets both tab styles.
        switch (v.getId()) {
            case R.id.ll_all: {
                if (!allStoresFragment.isVisible()) {
                    allText.setTextColor(getResources().getColor(R.color.defaultPurple));
                    allIcon.setImageResource(R.drawable.inspection_link_open_purple);
                    selectText.setTextColor(Color.parseColor("#333333"));
                    selectIcon.setImageResource(R.drawable.inspection_link_close);
                    addFragment(R.id.rl_container, allStoresFragment);
                    showFragment(allStoresFragment);
                    hideFragment(storeSelectFragment);
                } else {
                    selectText.setTextColor(Color.parseColor("#333333"));
                    selectIcon.setImageResource(R.drawable.inspection_link_close);
                    allText.setTextColor(Color.parseColor("#333333"));
                    allIcon.setImageResource(R.drawable.inspection_link_close);
                    hideFragment(allStoresFragment);
                    hideFragment(storeSelectFragment);
                }
                break;
            }
            case R.id.ll_select: {
                if (!storeSelectFragment.isVisible()) {
                    selectText.setTextColor(getResources().getColor(R.color.defaultPurple));
                    selectIcon.setImageResource(R.drawable.inspection_link_open_purple);
                    allText.setTextColor(Color.parseColor("#333333"));
                    allIcon.setImageResource(R.drawable.inspection_link_close);
                    addFragment(R.id.rl_container, storeSelectFragment);
                    showFragment(storeSelectFragment);
                    hideFragment(allStoresFragment);
                } else {
                    selectText.setTextColor(Color.parseColor("#333333"));
                    selectIcon.setImageResource(R.drawable.inspection_link_close);
                    allText.setTextColor(Color.parseColor("#333333"));
                    allIcon.setImageResource(R.drawable.inspection_link_close);
                    hideFragment(allStoresFragment);
                    hideFragment(storeSelectFragment);
                }
                break;
            }
        }
    }
}
