/*
 * Shows the stores scheduled under one inspection template, loads them from
 * "Inspection/GetScheduleList" through a ListPage proxy, and lets the user add, delete, assign a
 * duty person to or open a store. Each row shows the store's status icon, duty person and
 * inspectors, and the role codes in userStatus decide which controls appear. Loaded stores are
 * copied into QscInspectionCache, and the cache fills the list when a first page comes back empty.
 * storesById keeps the loaded store objects so a matching push message can reload one store's
 * status in place. The changed flag collects edits made here or in child screens and turns into
 * RESULT_OK on back press; initViews must read the intent extras before the first refresh starts.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.inspection.BaseUserDataHolder;
import com.tormerex.cloud.bean.inspection.BrandOrAreaInfo;
import com.tormerex.cloud.bean.inspection.InspectionUpdate;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.bean.inspection.QSCInspectionByMulti;
import com.tormerex.cloud.bean.inspection.QSCInspectionStore;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.module.inspection.cache.QscInspectionCache;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 多店巡检
 *
 */
public class QSCInspectionByMultiStoreActivity extends RefreshListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read from the "ScoreType" extra (default 1) and only forwarded to the calendar and
     * single-store screens.
     */
    private int scoreType;
    /**
     * Holds role codes as strings: "1" or "4" unlock editing and adding, and "99" also allows
     * opening a store. Row binding and load handling call contains on it directly, so it must be
     * set before the first load finishes.
     */
    private ArrayList<String> userStatus;// 用户在巡检模板管理者对象中的状态
    /**
     * The value 2 switches to arrange mode, where "4" is the gating code and the users picked in
     * the chooser become inspectors. Any other value gates on "1" and uses the logged-in user as
     * the inspector. Defaults to 1.
     */
    private int freedomOrPlan;
    private String inspectionId;
    private String inspectionName;
    /**
     * Only passed on to InspectionCalendarActivity.
     */
    private String storeId;
    /**
     * Only passed on to the single-store screen.
     */
    private String frequency;// 巡检频率
    /**
     * Shown after a successful load when the role allows adding, and hidden on any load error.
     */
    private View buttonLayout;
    /**
     * Opens StoreChooseActivity; onLoadResult also clicks it in code when a load returns no
     * stores.
     */
    private View addView;// 巡检安排
    /**
     * Set by the duty-person dialog just before the contacts picker opens, and read in
     * updateDutyUser when result 203 comes back.
     */
    private QSCInspectionStore currentStore;// 当前操作的巡检门店
    /**
     * Set after an add, a delete or a return from a single store; onBackPressed turns it into
     * RESULT_OK.
     */
    private boolean changed;// 门店数据是否变更
    /**
     * Maps TenantId to the exact objects the adapter shows, so writes made through the map show up
     * on the next redraw.
     */
    private Map<String, QSCInspectionStore> storesById = new HashMap<>();
    /**
     * Sent as "type" to UpdateSchedulePerson: 0 sets the duty person for a single store, 1 uses
     * the one-click setting.
     */
    private int dutyMode = 0;

    @Override
    protected RefreshProxy createRefreshProxy() {
        // Delegates so the list page setup lives in one factory method.
        return createStoreRefreshProxy();
    }

    /**
     * Builds the ListPage that handles binding, the request, caching and the empty-result handling
     * for this screen.
     */
    protected ListPage<QSCInspectionStore> createStoreRefreshProxy() {
        return new ListPage<QSCInspectionStore>(this) {

            public RefreshListConfig createRefreshListConfig() {
                // Pull-to-refresh from the top only; rows are parsed as QSCInspectionStore, and
                // the layout and ids name the screen, refresh container and empty view.
                return new RefreshListConfig(RefreshMode.TOP, null, QSCInspectionStore.class,
                        R.layout.inspection_activity_inspection_multistore_layout, R.id.refreshLayout, R.id.emptyView);
            }

            // Rows are reused, so every view state set here is set or reset on each bind;
            // otherwise a recycled row would keep the last store's drawable or listener.
            protected void bindStoreItem(ViewHolder holder, final QSCInspectionStore store, int position) {
                View iconView = holder.findView(R.id.iconView);
                TextView storeView = (TextView) holder.findView(R.id.storeView);
                TextView dutyView = (TextView) holder.findView(R.id.dutyView);
                TextView inspectionPersonView = (TextView) holder.findView(R.id.inspectionPerson);
                View editView = holder.findView(R.id.editView);
                View deleteView = holder.findView(R.id.deleteView);
                // Deletion first asks for confirmation, and only the positive button calls
                // deleteStore for this row's store.
                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogBuilderFactory.create(QSCInspectionByMultiStoreActivity.this.mContext)
                                .setMessage("确定删除当前门店巡检吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteStore(store);
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
                // The neutral button sets dutyMode 0 and the negative button sets 1. Both remember
                // the row's store and open the contacts picker with request 203, and the positive
                // button just cancels.
                editView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogBuilderFactory.create(QSCInspectionByMultiStoreActivity.this.mContext)
                                .setMessage("设置责任人")
                                .setNeutralButton("设置", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dutyMode = 0;
                                        currentStore = store;
                                        Intent intent = ContactsIntents.createContactsIntent(QSCInspectionByMultiStoreActivity.this.mContext, "选择门店责任人");
                                        QSCInspectionByMultiStoreActivity.this.jumpToActivityForResult(intent,
                                                QSCInspectionByMultiStoreActivity.this.getCustomTheme(), 203);
                                    }
                                }).setNegativeButton("一键设置", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dutyMode = 1;
                                        currentStore = store;
                                        Intent intent = ContactsIntents.createContactsIntent(QSCInspectionByMultiStoreActivity.this.mContext, "选择门店责任人");
                                        QSCInspectionByMultiStoreActivity.this.jumpToActivityForResult(intent,
                                                QSCInspectionByMultiStoreActivity.this.getCustomTheme(), 203);
                                    }
                                }).setPositiveButton("取消", null).show();
                    }
                });
                // Falls back to the placeholder text when there is no duty user or its Name is
                // empty.
                dutyView.setText(store.DutyUsers != null && !TextUtils.isEmpty(store.DutyUsers.Name) ? "门店责任人：" + store.DutyUsers.Name : "暂无门店负责人");
                // Clears the link icon and click handling first, because only rows with several
                // inspectors set them again below.
                inspectionPersonView.setCompoundDrawables(null, null, null, null);
                inspectionPersonView.setOnClickListener(null);
                inspectionPersonView.setClickable(false);
                // With one inspector the name is shown as is; with two, "A,B"; with three or more,
                // the first three names and the count. For example, five users give "A,B,C等5人".
                // The link icon is added only when there is more than one.
                if(store.TenantInspectionUsers != null && store.TenantInspectionUsers.size() > 0) {
                    Drawable drawable = QSCInspectionByMultiStoreActivity.this.getResources().getDrawable(R.drawable.icon_mine_link);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    if(store.TenantInspectionUsers.size() == 1) {
                        String names = "" + store.TenantInspectionUsers.get(0).Name;
                        inspectionPersonView.setText("巡检人：" + names);
                    } else {
                        String names;
                        if(store.TenantInspectionUsers.size() == 2) {
                            names = store.TenantInspectionUsers.get(0).Name + "," + store.TenantInspectionUsers.get(1).Name;
                        } else {
                            names = store.TenantInspectionUsers.get(0).Name + "," + store.TenantInspectionUsers.get(1).Name + ","
                                    + store.TenantInspectionUsers.get(2).Name + "等" + store.TenantInspectionUsers.size() + "人";
                        }
                        inspectionPersonView.setText("巡检人：" + names);
                        inspectionPersonView.setCompoundDrawablePadding(5);
                        inspectionPersonView.setCompoundDrawables(null, null, drawable, null);
                    }
                    // Only rows with several inspectors are clickable. The list is handed over
                    // through the static BaseUserDataHolder before ShowBaseUserActivity opens.
                    if(store.TenantInspectionUsers.size() > 1) {
                        inspectionPersonView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BaseUserDataHolder.setUserList(store.TenantInspectionUsers);
                                Intent intent = new Intent(QSCInspectionByMultiStoreActivity.this.mContext, ShowBaseUserActivity.class);
                                intent.putExtra("qsc", 1);
                                QSCInspectionByMultiStoreActivity.this.jumpToActivity(intent, CustomTheme.PURPLE);
                            }
                        });
                    }
                } else {
                    inspectionPersonView.setText("巡检人：");
                }
                // Editing the duty person needs role "1" or "4".
                if(!userStatus.contains("1") && !userStatus.contains("4")) {
                    editView.setVisibility(View.GONE);
                } else {
                    editView.setVisibility(View.VISIBLE);
                }
                // Status 0 uses icon_weikaishi and is the only status whose row may offer
                // deletion. Status 1 and 2 have their own icons, and any other value falls back to
                // icon_weikaishi without delete.
                if(store.Status == 0) {
                    iconView.setBackgroundResource(R.drawable.icon_weikaishi);
                    // Deleting needs "1" or "4", and in arrange mode (freedomOrPlan 2) it needs
                    // "4". For example, mode 2 with only "1" hides the delete button.
                    if((userStatus.contains("1") || userStatus.contains("4")) && (freedomOrPlan != 2 || userStatus.contains("4"))) {
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
                        deleteView.setVisibility(View.GONE);
                    }
                } else {
                    if(store.Status == 1) {
                        iconView.setBackgroundResource(R.drawable.inspection_icon_jinxiingzhong);
                    } else if(store.Status == 2) {
                        iconView.setBackgroundResource(R.drawable.icon_yiwancheng);
                    } else {
                        iconView.setBackgroundResource(R.drawable.icon_weikaishi);
                    }
                    deleteView.setVisibility(View.GONE);
                }
                storeView.setText(store.TenantName);
            }

            @Override
            protected void bindItemData(ViewHolder holder, QSCInspectionStore store, int position) {
                bindStoreItem(holder, store, position);
            }

            @Override
            protected ViewTypeProvider<QSCInspectionStore> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.inspection_item_inspection_multistore_layout);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<QSCInspectionStore> initRefreshRequest() {
                // Unwraps the QSCInspectionByMulti response into its Tenants list, so the page
                // works with store rows directly.
                return new ConvertRequest<QSCInspectionByMulti, QSCInspectionStore>(this, "Inspection/GetScheduleList", QSCInspectionByMulti.class) {

                    @Override
                    protected ArrayList<QSCInspectionStore> parseResult(QSCInspectionByMulti data) {
                        if(data.Tenants != null) {
                            for(QSCInspectionStore store : data.Tenants) {
                                // Stores are indexed by TenantId so push updates can be applied to the
                                // same objects the adapter shows. Entries are added on each load
                                // and never removed here.
                                storesById.put(store.TenantId, store);
                            }
                            return data.Tenants;
                        }
                        // A null Tenants field is treated as an empty page rather than an error.
                        return new ArrayList<>();
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Calls super first so the base class's parameters are kept, then adds the
                        // template id and the qsc flag.
                        super.initRequestParams(params);
                        params.put("TemplateId", inspectionId);
                        params.put("qsc", "1");
                    }

                };
            }

            @Override
            protected boolean onLoadResult(int pageIndex, ArrayList<QSCInspectionStore> allData, ArrayList<QSCInspectionStore> currentData) {
                // Replaces the cached inspection's store list with this page (it does not append)
                // and saves the cache, if that inspection is cached.
                QSCInspection inspection = QscInspectionCache.getInspection(inspectionId);
                LogManager.debug("QSCInspection inspection-------" + inspection);
                if(inspection != null) {
                    inspection.InspectionStores = new ArrayList<>();
                    inspection.InspectionStores.addAll(currentData);
                    QscInspectionCache.saveToCache();
                }
                // On an empty result, opens the chooser and shows a hint, but only for a user who
                // can act on it: role "4" in arrange mode, role "1" otherwise.
                if(currentData.size() == 0) {
                    String tip = "";
                    if(freedomOrPlan == 2) {
                        if(userStatus.contains("4")) {// 巡店安排人
                            QSCInspectionByMultiStoreActivity.this.onClick(addView);
                            tip = "请为当前巡检安排巡店计划";
                            ToastUtil.show(tip);
                        }
                    } else {
                        if(userStatus.contains("1")) {// 选择门店
                            QSCInspectionByMultiStoreActivity.this.onClick(addView);
                            tip = "请为当前巡检选择门店";
                            ToastUtil.show(tip);
                        }
                    }
                }

                // The base result is returned unchanged, so paging behaviour stays with ListPage.
                return super.onLoadResult(pageIndex, allData, currentData);
            }

            @Override
            protected void onRequestFinish(ErrorInfo error, int pageIndex) {
                super.onRequestFinish(error, pageIndex);
                // When the first page leaves the list empty, whether through an error or no data,
                // the cached stores for this inspection are shown instead.
                if(pageIndex == 1 && getList().isEmpty()) {//没有数据的时候显示缓存的数据
                    List<QSCInspectionStore> stores = QscInspectionCache.getStores(inspectionId);
                    if(stores != null) {
                        getList().addAll(stores);
                        adapter.notifyDataSetChanged();
                    }
                }
                if(error == null) {
                    // Only after a successful request: in arrange mode the buttons show for role
                    // "4", otherwise for role "1".
                    buttonLayout.setVisibility(freedomOrPlan == 2 ? (userStatus.contains("4") ? View.VISIBLE : View.GONE) : (userStatus.contains("1") ? View.VISIBLE : View.GONE));
                }
            }
        };
    }

    @Override
    protected boolean userDefaultEmptyViewController() {
        // Returns false; initViews installs its own EmptyViewStateAdapter on the list page.
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        // Purple theme, matching the head bar and the screens opened from here.
        return CustomTheme.PURPLE;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // Extras are read before the head bar is built and before startRefreshing, because the
        // request parameters, row binding and head bar listener all read these fields.
        scoreType = intent.getIntExtra("ScoreType", 1);
        userStatus = (ArrayList<String>) intent.getSerializableExtra("userStatus");
        freedomOrPlan = intent.getIntExtra("FreedomOrPlan", 1);
        inspectionId = intent.getStringExtra("inspectionId");
        storeId = intent.getStringExtra("storeId");
        frequency = intent.getStringExtra("frequency");
        inspectionName = intent.getStringExtra("inspectionName");
        // Sets up the head bar only after inspectionId and the other extras exist, since its right
        // button forwards them.
        initHeadBar();
        addView = findViewById(R.id.addView1);
        buttonLayout = findViewById(R.id.buttonLayout);
        ((ListPage<QSCInspectionStore>) getRefreshProxy()).getListView().setOnItemClickListener(this);
        // The add view is always visible; whether the bottom buttons show is decided after each
        // load.
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);
        ((ListPage<QSCInspectionStore>) getRefreshProxy()).setEmptyViewController(new EmptyView.EmptyViewStateAdapter() {

            @Override
            public void onEmptyViewStateChanged(EmptyView emptyView, ErrorInfo error) {
                // With no error, one of four messages is chosen from the mode and role. For
                // example, mode 2 without "4" says the planner has not arranged visits yet.
                if(error == null) {
                    emptyView.showEmpty(freedomOrPlan == 2 ? (userStatus.contains("4") ? "请点击底部按钮巡店安排" : "巡店安排人还没有安排巡店计划哦~") : (userStatus.contains("1") ? "请点击底部按钮添加门店" : "巡检人还没有开始巡店哦~"));
                } else {
                    // A retryable error shows a network error with a retry that restarts the
                    // refresh. Otherwise a SERVER_ERROR shows the server's message and any other
                    // type shows the generic server error. In every error case the bottom buttons
                    // are hidden.
                    if(error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((ListPage<QSCInspectionStore>) getRefreshProxy()).startRefreshing();
                            }
                        });
                    } else {
                        if(error.getErrorType() == ErrorType.SERVER_ERROR) {
                            emptyView.showError(0, error.getMessage());
                        } else {
                            emptyView.showServerError();
                        }
                    }
                    buttonLayout.setVisibility(View.GONE);
                }
            }
        });
        ((ListPage<QSCInspectionStore>) getRefreshProxy()).startRefreshing();
    }

    /**
     * Sets the themed title and back handling. The right button opens InspectionCalendarActivity
     * with type 1, qsc 1 and this inspection's ids.
     */
    private void initHeadBar() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getHeadBar().setTitleText("巡店计划");
        getHeadBar().setRightText("巡店日志");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InspectionCalendarActivity.class);
                intent.putExtra("inspectionId", inspectionId);
                intent.putExtra("inspectionName", inspectionName);
                intent.putExtra("storeId", storeId);
                intent.putExtra("type", 1);
                intent.putExtra("ScoreType", scoreType);
                intent.putExtra("qsc", 1);
                jumpToActivity(intent, CustomTheme.PURPLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Outside arrange mode, the TenantIds of the stores already listed go to the chooser as
        // "selectIds", and only when the list is non-empty. The title and isSelectUser test
        // freedomOrPlan == 1, so 1 gives "选择门店"/false and any other value gives "巡店安排"/true.
        if(v == addView) {
            Intent intent = new Intent(mContext, StoreChooseActivity.class);
            if(freedomOrPlan != 2) {
                if(((ListPage<QSCInspectionStore>) getRefreshProxy()).getList().size() > 0) {
                    ArrayList<String> selectIds = new ArrayList<>();
                    ArrayList<QSCInspectionStore> stores = ((ListPage<QSCInspectionStore>) getRefreshProxy()).getList();
                    for(QSCInspectionStore store : stores) {
                        selectIds.add(store.TenantId);
                    }
                    intent.putExtra("selectIds", selectIds);
                }
            }
            intent.putExtra("inspectionId", inspectionId);
            intent.putExtra("title", freedomOrPlan == 1 ? "选择门店" : "巡店安排");
            intent.putExtra("isSelectUser", freedomOrPlan == 1 ? false : true);
            intent.putExtra("qsc", "1");
            jumpToActivityForResult(intent, CustomTheme.PURPLE, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 100) {// 添加巡检门店
                if(data != null) {
                    // The chosen stores are reduced to their TenantIds; a missing or empty
                    // selection sends an empty list.
                    ArrayList<BrandOrAreaInfo.StoreInfo> stores = (ArrayList<BrandOrAreaInfo.StoreInfo>) data.getSerializableExtra("selectStores");
                    List<String> storeIds = new ArrayList<>();
                    if(stores != null && stores.size() > 0) {
                        for(BrandOrAreaInfo.StoreInfo store : stores) {
                            storeIds.add(store.TenantId);
                        }
                    }
                    List<String> userIds = new ArrayList<>();// 巡检用户ID
                    // In arrange mode the inspectors come from the chooser's "selectIds";
                    // otherwise the only inspector is the logged-in user.
                    if(freedomOrPlan == 2) {
                        userIds = (List<String>) data.getSerializableExtra("selectIds");
                    } else {
                        userIds.add(App.getInstance().getLoginInfo().Id);
                    }
                    addStores(storeIds, userIds);
                }
            } else if(requestCode == 101) {
                // After a single-store screen returns, the list is replaced with the cached stores
                // for this inspection when the cache has them, then redrawn and marked changed.
                List<QSCInspectionStore> stores = QscInspectionCache.getStores(inspectionId);
                if(stores != null) {
                    ((ListPage<QSCInspectionStore>) getRefreshProxy()).getList().clear();
                    ((ListPage<QSCInspectionStore>) getRefreshProxy()).getList().addAll(stores);
                }
                ((ListPage<QSCInspectionStore>) getRefreshProxy()).notifyDataSetChanged();
                changed = true;
            } else if(requestCode == 203) {//值班人
                // The picked contact becomes the duty person for currentStore.
                SUser user = (SUser) data.getSerializableExtra("selectUser");
                updateDutyUser(user);
            }
        }
    }

    private void updateDutyUser(final SUser user) {
        // Copies the field into a final local so the callback updates the store that was picked,
        // even if the field is reassigned while the request runs.
        final QSCInspectionStore currentStore = this.currentStore;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", this.currentStore.TenantId);
        params.putInt("qsc", 1);//1：QSC巡店
        params.putInt("type", dutyMode);//0 单一设置 1:一键设置
        params.put("InspectionId", inspectionId);
        List<String> persionIds = new ArrayList<>();
        persionIds.add(user.Id);
        // persionIds is sent as a JSON array holding the single picked user id.
        params.put("persionIds", JsonUtils.toJson(persionIds));
        HttpUtil.request(mContext, "Inspection/UpdateSchedulePerson", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // On success the row is updated locally from the picked user instead of reloading
                // the list, and the server's result text is shown as a toast.
                currentStore.DutyUsers = new BaseUser();
                currentStore.DutyUsers.Id = user.Id;
                currentStore.DutyUsers.Name = user.Name;
                currentStore.DutyUsers.UserHead = user.Head;
                ((ListPage<QSCInspectionStore>) getRefreshProxy()).notifyDataSetChanged();
                ToastUtil.show(result);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when something changed, so the caller can decide whether to
        // reload.
        LogManager.debug("isChange-----" + changed);
        if(changed)
            setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the index into the page list.
        QSCInspectionStore store = ((ListPage<QSCInspectionStore>) getRefreshProxy()).getList().get(position);
        List<String> instanceList = extractUserIds(store.TenantInspectionUsers);
        // Changes the shared userStatus list for the current user. "1" is added if the user is one
        // of this store's inspectors, and every "1" is removed if not. For example, ["4"] with the
        // user listed becomes ["4","1"]. The change stays in place for later row binds and is
        // passed on.
        if(instanceList.contains(App.getInstance().getLoginInfo().Id) && !userStatus.contains("1")) {// 自己是当前门店巡检人
            userStatus.add("1");
        }

        if(!instanceList.contains(App.getInstance().getLoginInfo().Id)) {
            if(userStatus != null && userStatus.size() > 0) {
                Iterator<String> iterator = userStatus.iterator();
                while(iterator.hasNext()) {
                    if(TextUtils.equals(iterator.next(), "1")) {
                        iterator.remove();
                    }
                }
            }
        }
        // Opens the single-store screen with request 101 only for codes "1", "4" or "99"; any
        // other role does nothing on click.
        if(userStatus.contains("1") || userStatus.contains("4") || userStatus.contains("99")) {//安排人、巡检人、记录查看
            Intent intent = new Intent(mContext, QSCInspectionBySingleStoreActivity.class);
            intent.putExtra("storeId", store.TenantId);
            intent.putExtra("frequency", frequency);
            intent.putExtra("ScoreType", scoreType);
            intent.putExtra("userStatus", userStatus);
            intent.putExtra("inspectionId", inspectionId);
            intent.putExtra("inspectionName", inspectionName);
            intent.putExtra("TenantName", store.TenantName);
            jumpToActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onPushReceive(int type, String messageCode, Intent intent) {
        super.onPushReceive(type, messageCode, intent);
        // Reacts only to message code "P100380000" with push type 2. The store is reloaded only if
        // its TenantId is in storesById, so stores this screen never loaded are ignored.
        if(TextUtils.equals(messageCode, "P100380000") && type == 2) {
            String message = intent.getStringExtra("pushMessage");
            LogManager.debug("update_onPushReceive" + message);
            PushMessage<InspectionUpdate> pushMessage = JsonUtils.toObject(message, new JsonType<PushMessage<InspectionUpdate>>() {
            });
            InspectionUpdate updateStore = pushMessage.getOneModel();
            if(updateStore != null) {
                if(storesById.containsKey(updateStore.TenantId)) {
                    loadStoreDetails(updateStore.TemplateId, updateStore.TenantId);
                }
            }
        }
    }

    /**
     * Returns an empty list for null or empty input, so callers can call contains without a null
     * check.
     */
    private List<String> extractUserIds(List<BaseUser> persions) {
        List<String> userIds = new ArrayList<>();
        if(persions != null && persions.size() > 0) {
            for(BaseUser user : persions) {
                userIds.add(user.Id);
            }
        }
        return userIds;
    }

    /**
     * Fetches one store's schedule details and copies Status, CompleteNumber and CompleteTotal
     * into the object already in storesById. Because that object is the adapter's row, notifying
     * the adapter redraws it without a full refresh.
     */
    private void loadStoreDetails(String templateId, String tenantId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("templateId", templateId);
        params.put("qsc", "1");
        params.put("targetTenantId", tenantId);//被巡检门店租户ID
        HttpUtil.request(this, "Inspection/GetScheduleDetails", params, new ObjectResponseHandler<QSCInspectionStore>(QSCInspectionStore.class, false, false) {

            @Override
            public void onSuccess(QSCInspectionStore result) {
                applyStoreStatus(result);
            }

            public void applyStoreStatus(QSCInspectionStore remoteStore) {
                QSCInspectionStore store = storesById.get(remoteStore.TenantId);
                store.Status = remoteStore.Status;
                store.CompleteNumber = remoteStore.CompleteNumber;
                store.CompleteTotal = remoteStore.CompleteTotal;
                QSCInspectionByMultiStoreActivity.this.adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Checks the network before sending. The tenant and user id lists are sent as JSON arrays, and
     * on success the whole list is refreshed and marked changed.
     */
    private void addStores(List<String> tenantIds, List<String> userIds) {
        if(SystemUtil.isNetworkAvailable(mContext)) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("inspectionId", inspectionId);
            params.put("tenantIds", JsonUtils.toJson(tenantIds));// 被巡检租户Id集合
            params.put("userIds", JsonUtils.toJson(userIds));// 巡检人集合
            params.putInt("qsc", 1);
            HttpUtil.request(mContext, "Inspection/SelectTenant", params, new HttpResultHandler() {

                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                public void onSuccess(String result) {
                    ToastUtil.show("添加门店成功");
                    ((ListPage<QSCInspectionStore>) getRefreshProxy()).startRefreshing();
                    changed = true;
                }
            });
        } else {
            ToastUtil.show("网络未连接 请检查网络设置");
        }
    }

    /**
     * On success the store is removed from the list and from the cached inspection, and the cache
     * is saved. RESULT_OK is also set right away, besides the changed flag.
     */
    private void deleteStore(final QSCInspectionStore store) {
        if(SystemUtil.isNetworkAvailable(mContext)) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("targetTenantId", store.TenantId);
            params.put("templateId", inspectionId);
            params.putInt("qsc", 1);
            HttpUtil.request(mContext, "Inspection/DeleteSchedule", params, new HttpResultHandler() {

                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                public void onSuccess(String result) {
                    ((ListPage<QSCInspectionStore>) getRefreshProxy()).getList().remove(store);
                    ((ListPage<QSCInspectionStore>) getRefreshProxy()).getAdapter().notifyDataSetChanged();
                    setResult(Activity.RESULT_OK);
                    ToastUtil.show("删除门店成功");
                    QscInspectionCache.removeStore(inspectionId, store.TenantId);
                    QscInspectionCache.saveToCache();
                    changed = true;
                }
            });
        } else {
            ToastUtil.show("网络未连接 请检查网络设置");
        }
    }

}
