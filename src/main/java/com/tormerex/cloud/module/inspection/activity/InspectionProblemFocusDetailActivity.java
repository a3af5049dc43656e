/*
 * Shows the detail screen for one inspection "problem focus" view, chosen by position 0–4, with
 * one matching fragment placed in the shared frame layout. onCreate takes its inputs from one of
 * three sources: plain intent extras, a chat attachment carried in those extras, or a JSON
 * parameter map held in InspectionDataHolder. It then calls initView. The head bar share button
 * either opens CreateInspectionPostsActivity with a parameter map or opens a contact picker. The
 * picker's result (request 109) builds an InspectionNewProFocAttachment and sends it to each
 * picked recipient. A store-selection result (request 420) replaces the static tenant list and
 * reloads the shown fragment.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.InspectionNewProFocAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.inspection.constant.FocusLabels;
import com.tormerex.cloud.module.inspection.fragment.AreaOrBrandProblemFocusFragment;
import com.tormerex.cloud.module.inspection.fragment.NoGoodItemFragment;
import com.tormerex.cloud.module.inspection.fragment.PersonProblemFocusFragment;
import com.tormerex.cloud.module.inspection.fragment.StoreProblemFocusFragment;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 巡检贴的问题聚焦的详情页
 */
public class InspectionProblemFocusDetailActivity extends BaseActivity {

    private String title;
    /**
     * Index into the FocusLabels arrays that also decides which fragment initView adds; only 0 to
     * 4 add a fragment.
     */
    private int position;
    private boolean isHQ;
    private boolean isMultiTenant;
    private String userId;
    private String storeId;
    private String startDate;
    private String endDate;
    /**
     * Static, so its contents outlive this activity and are shared by every instance; onCreate
     * clears it before any source can append to it.
     */
    public static ArrayList<String> selectedTenantIds = new ArrayList<>();
    /**
     * Cleared only on the plain-extras path without an attachment and after a store-selection
     * result; the other onCreate paths append to whatever it already holds.
     */
    public static ArrayList<String> selectedStoreIds = new ArrayList<>();

    private StoreProblemFocusFragment problemFocusFragment;
    private PersonProblemFocusFragment staffFocusFragment;
    private NoGoodItemFragment typeFocusFragment;       //不良项
    private AreaOrBrandProblemFocusFragment areaFocusFragment;    //区域
    private AreaOrBrandProblemFocusFragment brandFocusFragment;    //品牌
    private String sourceType;      //来源
    /**
     * Replaced by the decoded map on the third onCreate path and then reused when posting, so any
     * extra keys from that map are sent along with the ones set in the share dialog.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Only filled on the attachment and parameter-map paths, and only passed on to the position 0
     * fragment.
     */
    private ArrayList<String> inspectionIds, brandIds;
    /**
     * Non-null only when the launch intent carried an attachment; it is then handed to the area
     * fragment and keeps the store-selection button hidden.
     */
    private InspectionNewProFocAttachment attachment = null;
    /**
     * Filter passed to the bad-item fragment as "type", and read back from that fragment before an
     * attachment is sent to chat.
     */
    private int filterType;//筛选类型

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_problem_focus_layout);
        Intent intent = getIntent();
        // An empty "type" means plain extras or an attachment; "AreaorBrandProblemFocusFragment"
        // means plain extras plus the store id; any other value means the JSON map in
        // InspectionDataHolder.
        sourceType = intent.getStringExtra("type");
        selectedTenantIds.clear();
        DebugLog.print("DEV4", "InspectionProblemFocusDetailActivity from=" + sourceType);
        if (TextUtils.isEmpty(sourceType)) {
            isHQ = intent.getBooleanExtra("isHQ", false);
            isMultiTenant = intent.getBooleanExtra("isMultiTenant", false);
            title = intent.getStringExtra("title");
            position = intent.getIntExtra("position", 0);
            userId = intent.getStringExtra("userId");
            storeId = intent.getStringExtra("storeId");
            startDate = intent.getStringExtra("startDate");
            endDate = intent.getStringExtra("endDate");
            attachment = (InspectionNewProFocAttachment) intent.getSerializableExtra("attachment");
            DebugLog.print("DEV4", "InspectionProblemFocusDetailActivity attachment=" + attachment);
            if (attachment == null) {
                selectedStoreIds.clear();
                selectedTenantIds.clear();
            } else {
                DebugLog.print("DEV4", "attachment!=null");
                // The attachment stores its flags as "1"/"0" strings; they override the boolean
                // extras read just above.
                isHQ = TextUtils.equals(attachment.getIsHQ(), "1");
                isMultiTenant = TextUtils.equals(attachment.getIsMultiTenant(), "1");
                filterType = attachment.getFilterType();
                try {
                    // If the position string is missing or not a number, the code falls back to 0,
                    // the first label and fragment.
                    position = Integer.parseInt(attachment.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                    position = 0;
                }
                // Multi-tenant views take their title from the store label list and the others
                // from the inspection label list, both indexed by position.
                title = isMultiTenant ? FocusLabels.storeFocusLabels[position] : FocusLabels.inspectionFocusLabels[position];
                // The attachment holds full "yyyy-MM-dd HH:mm:ss" timestamps; only the date part
                // is kept here, which reverses the conversion done when an attachment is built in
                // onActivityResult.
                startDate = DateUtil.convertDateFormat(attachment.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                endDate = DateUtil.convertDateFormat(attachment.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                userId = attachment.getUserId();
                storeId = attachment.getTenantId();
                // The attachment holds its id lists as JSON array strings; a null or empty result
                // leaves the tenant list as it was cleared above.
                List<String> tenantIds = JsonUtils.toArray(attachment.getTenantIds(), String.class);
                if (tenantIds != null && tenantIds.size() > 0) {
                    selectedTenantIds.addAll(tenantIds);
                }
                inspectionIds = JsonUtils.toArray(attachment.getInspectIds(), String.class);
                brandIds = JsonUtils.toArray(attachment.getBrandIds(), String.class);
                // The "Range" ids are appended to the store list, not the tenant list.
                List<String> array = JsonUtils.toArray(attachment.getRange(), String.class);
                if (array != null && array.size() > 0) {
                    selectedStoreIds.addAll(array);
                }
                LogManager.debug("-----------------------" + attachment.getBeginTime() + "  " + attachment.getEndTime() + "  getTenantIds " + attachment.getTenantIds() + "  getBrandIds "
                        + attachment.getBrandIds() + "  getInspectIds " + attachment.getInspectIds());
            }
        } else if ("AreaorBrandProblemFocusFragment".equals(sourceType)) {
            isHQ = intent.getBooleanExtra("isHQ", false);
            isMultiTenant = intent.getBooleanExtra("isMultiTenant", false);
            title = intent.getStringExtra("title");
            position = intent.getIntExtra("position", 0);
            userId = intent.getStringExtra("userId");
            storeId = intent.getStringExtra("storeId");
            startDate = intent.getStringExtra("startDate");
            endDate = intent.getStringExtra("endDate");
            // Adds the store id only once, so repeated launches on this path do not duplicate it;
            // earlier ids in the static list are kept.
            if (!selectedStoreIds.contains(storeId)) {
                selectedStoreIds.add(storeId);
            }
        } else {
            // InspectionDataHolder.Params is decoded as a JSON string-to-string map; the anonymous
            // JsonType subclass carries the generic type.
            params = (HashMap<String, String>) JsonUtils.toObject(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
            });
            if (params == null) {
                ToastUtil.show("数据是空的！");
                // With no data the screen shows a toast, closes itself and returns before
                // initView, so no fragment is added.
                destroyCurrentActivity();
                return;
            } else {
                isHQ = TextUtils.equals(params.get("IsHQ"), "1");
                isMultiTenant = TextUtils.equals(params.get("IsMultiTenant"), "1");
                startDate = params.get("BeginTime");
                endDate = params.get("EndTime");
                // Parsed with no fallback, so a missing or non-numeric "Position" throws a
                // NumberFormatException here.
                position = Integer.parseInt(params.get("Position"));
                title = isMultiTenant ? FocusLabels.storeFocusLabels[position] : FocusLabels.inspectionFocusLabels[position];
                userId = params.get("UserId");
                storeId = params.get("TenantId");
                // Uses the same keys the share dialog writes into params, so a map written there
                // decodes the same way on this path.
                List<String> tenantIds = JsonUtils.toArray(params.get("tenantIds"), String.class);
                if (tenantIds != null && tenantIds.size() > 0) {
                    selectedTenantIds.addAll(tenantIds);
                }
                inspectionIds = JsonUtils.toArray(params.get("inspectionIds"), String.class);
                brandIds = JsonUtils.toArray(params.get("brandIds"), String.class);
                List<String> array = JsonUtils.toArray(params.get("Range"), String.class);
                if (array != null && array.size() > 0) {
                    selectedStoreIds.addAll(array);
                }
                LogManager.debug("-----------------------" + startDate + "  " + endDate + "  getTenantIds " + params.get("tenantIds") + "  getBrandIds "
                        + params.get("brandIds") + "  inspectionIds " + params.get("inspectionIds"));
            }
        }
        // Runs after every path that did not return early, using the position resolved above.
        initView(position);
    }

    /**
     * The parameter shadows the field with the same value and is final so the click listeners
     * below can capture it.
     */
    private void initView(final int position) {
        LogManager.warn("initView() position=" + position);
        getHeadBar().setTitleText(FocusLabels.storeFocusLabels[position]);
        getHeadBar().applyCustomTheme(getCustomTheme());
        int color = getResources().getColor(R.color.defaultPurple);
        getHeadBar().setRight2IconWithColor(R.drawable.icon_share, color);
        getHeadBar().setTitleText(title);
        getHeadBar().setRight2Visible(true);
        // The share dialog's item 0 builds a post and item 1 opens the contact picker; both read
        // the state current at click time.
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = {"公示栏", "交流"};
                DialogBuilderFactory.create(InspectionProblemFocusDetailActivity.this).setTitle("分享到")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // For position 0 the dates and id lists are read back from
                                        // the fragment when the item is clicked; other positions
                                        // reuse the launch dates. Guarding on position 0 means
                                        // problemFocusFragment, which exists only then, is never
                                        // null here.
                                        String beginTime = position == 0 ? problemFocusFragment.getStartDate() : startDate;
                                        String endTime = position == 0 ? problemFocusFragment.getEndDate() : endDate;
                                        if (position == 0) {
                                            params.put("inspectionIds", JsonUtils.toJson(problemFocusFragment.getInspectIds()));
                                            params.put("brandIds", JsonUtils.toJson(problemFocusFragment.getBrandIds()));
                                        }
                                        params.put("qsc", "1");
                                        params.put("Position", position + "");
                                        params.put("UserId", userId);
                                        params.put("TenantId", storeId);
                                        params.put("BeginTime", beginTime);
                                        params.put("EndTime", endTime);
                                        params.put("IsHQ", isHQ ? "1" : "0");
                                        // "Range" and "tenantIds" are both written from the
                                        // selected tenant list.
                                        params.put("Range", JsonUtils.toJson(selectedTenantIds));
                                        params.put("tenantIds", JsonUtils.toJson(selectedTenantIds));
                                        params.put("IsMultiTenant", isMultiTenant ? "1" : "0");
                                        params.put("ImportantType", "0");

                                        Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                                        // The whole map is passed as one JSON string, while the
                                        // post type, focus position and dates are also passed as
                                        // separate extras.
                                        intent.putExtra("params", JsonUtils.toJson(params));
                                        intent.putExtra("type", 9);
                                        intent.putExtra("fcousType", position);
                                        intent.putExtra("qsc", "1");
                                        intent.putExtra("ImportantType", "0");
                                        intent.putExtra("BeginTime", beginTime);
                                        intent.putExtra("EndTime", endTime);
                                        intent.putExtra("from", "ProblemFocus");
                                        jumpToActivity(intent);
                                        break;
                                    case 1:
                                        shareToContacts();
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        });

        // Each branch gives its fragment the same base arguments and adds its own: position 0 adds
        // the brand and inspection lists, 2 adds the filter type, 3 adds "area" and the
        // attachment, and 4 adds "brand".
        if (position == 0) {
            //问题聚焦
            problemFocusFragment = new StoreProblemFocusFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHQ", isHQ);
            bundle.putBoolean("isMultiTenant", isMultiTenant);
            bundle.putString("userId", userId);
            bundle.putString("storeId", storeId);
            bundle.putString("startDate", startDate);
            bundle.putString("endDate", endDate);
            // Empty lists are left out, so the fragment sees the key as absent rather than empty.
            if (brandIds != null && brandIds.size() > 0) {
                bundle.putStringArrayList("brands", brandIds);
            }
            if (inspectionIds != null && inspectionIds.size() > 0) {
                bundle.putStringArrayList("inspections", inspectionIds);
            }
            bundle.putBoolean("autoLoad", true);
            problemFocusFragment.setArguments(bundle);
            addFragment(R.id.frameLayout, problemFocusFragment);
        } else if (position == 1) { //人员聚焦
            DebugLog.print("DEV4", "InspectionProblemFocusDetailActivity 显示 人员聚焦");
            staffFocusFragment = new PersonProblemFocusFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHQ", isHQ);
            bundle.putBoolean("isMultiTenant", isMultiTenant);
            bundle.putString("userId", userId);
            bundle.putString("storeId", storeId);
            bundle.putString("startDate", startDate);
            bundle.putString("endDate", endDate);
            bundle.putBoolean("autoLoad", true);
            staffFocusFragment.setArguments(bundle);
            addFragment(R.id.frameLayout, staffFocusFragment);
        } else if (position == 2) { //不良项聚焦
            typeFocusFragment = new NoGoodItemFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHQ", isHQ);
            bundle.putBoolean("isMultiTenant", isMultiTenant);
            bundle.putString("userId", userId);
            bundle.putString("storeId", storeId);
            bundle.putString("startDate", startDate);
            bundle.putString("endDate", endDate);
            bundle.putInt("type", filterType);
            bundle.putBoolean("autoLoad", true);
            typeFocusFragment.setArguments(bundle);
            addFragment(R.id.frameLayout, typeFocusFragment);
        } else if (position == 3) {
            //区域聚焦
            areaFocusFragment = new AreaOrBrandProblemFocusFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHQ", isHQ);
            bundle.putBoolean("isMultiTenant", isMultiTenant);
            bundle.putString("userId", userId);
            bundle.putString("storeId", storeId);
            bundle.putString("startDate", startDate);
            bundle.putString("endDate", endDate);
            bundle.putString("type", "area");
            bundle.putBoolean("autoLoad", true);
            bundle.putSerializable("attachment", attachment);
            areaFocusFragment.setArguments(bundle);
            addFragment(R.id.frameLayout, areaFocusFragment);
            LogManager.warn("DEV4 区域聚焦:storeId=" + storeId + " isHQ=" + isHQ + " userId=" + userId + " startDate=" + startDate + " endDate=" + endDate + " IsMultiTenant=" + isMultiTenant);
        } else if (position == 4) {
            //品牌聚焦
            brandFocusFragment = new AreaOrBrandProblemFocusFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHQ", isHQ);
            bundle.putBoolean("isMultiTenant", isMultiTenant);
            bundle.putString("userId", userId);
            bundle.putString("storeId", storeId);
            bundle.putString("startDate", startDate);
            bundle.putString("endDate", endDate);
            bundle.putString("type", "brand");
            bundle.putBoolean("autoLoad", true);
            brandFocusFragment.setArguments(bundle);
            addFragment(R.id.frameLayout, brandFocusFragment);
        }
        // The store-selection button appears only when the screen was opened from plain extras
        // without an attachment. It is hidden for positions 0 and 1 and shown for all other
        // positions.
        if (TextUtils.isEmpty(sourceType) && attachment == null) {
            if (position == 0 || position == 1) {
                getHeadBar().setRightVisible(false);
            } else {
                getHeadBar().setRightVisible(true);
                getHeadBar().setRightText("选择门店");
                getHeadBar().setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SelectInspectionActivity.class);
                        // The current tenant ids are sent so the picker can preselect them; the
                        // result returns with request code 420.
                        intent.putStringArrayListExtra("selectIds", selectedTenantIds);
                        intent.putExtra("type", 2);
                        intent.putExtra("qsc", "1");
                        jumpToActivityForResult(intent, CustomTheme.PURPLE, 420);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 420) { //返回的结果
                // The returned ids replace both static lists; a null result leaves them both
                // empty.
                ArrayList<String> result = data.getStringArrayListExtra("selectIds");
                selectedStoreIds.clear();
                selectedTenantIds.clear();
                if (result != null) {
                    selectedTenantIds.addAll(result);
                }
                // initView creates at most one fragment, so this chain reloads whichever of the
                // three exists. Positions 0 and 1 get no reload, and they also never show the
                // selection button.
                if (typeFocusFragment != null) {
                    typeFocusFragment.reload();
                } else if (areaFocusFragment != null) {
                    areaFocusFragment.reload();
                } else if (brandFocusFragment != null) {
                    brandFocusFragment.reload();
                }
            } else if (requestCode == 109) {
                // Refreshes the filter from the bad-item fragment so the attachment carries the
                // filter shown at send time.
                if (typeFocusFragment != null) {
                    filterType = typeFocusFragment.getType();
                }
                String beginTime = position == 0 ? problemFocusFragment.getStartDate() : startDate;
                String endTime = position == 0 ? problemFocusFragment.getEndDate() : endDate;
                // For positions other than 0 these stay empty, so the attachment carries "[]" for
                // the inspection and brand ids.
                ArrayList inspectIds = new ArrayList();
                ArrayList brand = new ArrayList();
                if (position == 0) {
                    inspectIds = problemFocusFragment.getInspectIds();
                    brand = problemFocusFragment.getBrandIds();
                }
                // The dates are widened back to "yyyy-MM-dd HH:mm:ss" form, the format the
                // attachment path in onCreate parses. The position is stored as a string and the
                // id lists as JSON arrays.
                InspectionNewProFocAttachment attachment = new InspectionNewProFocAttachment(
                        DateUtil.convertDateFormat(beginTime, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")
                        , DateUtil.convertDateFormat(endTime, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"),
                        storeId, userId, isHQ ? "1" : "0", isMultiTenant ? "1" : "0", position + "",
                        JsonUtils.toJson(selectedTenantIds), JsonUtils.toJson(inspectIds), JsonUtils.toJson(brand), filterType);
                // The picker returns its chosen recipients as a serializable list, and one message
                // is sent per recipient with the same attachment object.
                List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
                for (ShareRecent recent : recents) {
                    NIMTool.sendInspectionNewProFocMessage(recent.account, recent.sessionType, attachment);
                }
                ToastUtil.show("消息已发送");
            }
        }
    }

    /**
     * 分享给好友
     */
    private void shareToContacts() {
        // Opens the contact picker with request code 109; the recipients it returns are handled in
        // onActivityResult.
        Intent intent = new Intent(this, ShareToContactsActivity.class);
        intent.putExtra("shareConfig", ShareConfig.build("发送给"));
        intent.putExtra("isShowPosition", true);
        jumpToActivityForResult(intent, getCustomTheme(), 109);
    }
}
