/*
 * Shows a server-defined form as a RecyclerView list. Each EditableItem picks a layout from its
 * Type and Editable flag, and user edits are written into item.ModifyValue while Value keeps the
 * loaded value. rebuildIndex indexes the items by name, id and upper-level id, so dependent fields
 * can be gated and cleared, and it holds auto-fill fields until the user-info request returns.
 * Each picker records currentItem (or, for group copies, currentAdapterKey) before it leaves for
 * another activity, and the host must pass the activity result to onResult, which sends it to this
 * adapter or to a nested one. Type 9 groups build one nested adapter per copy, and the nested
 * adapters report numeric totals through the root adapter.
 */
package com.tormerex.cloud.module.personnel.editable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.UserInfo;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.util2.ChineseCurrency;
import com.tormerex.cloud.util2.ThousandsFormatter;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.img.SelectPicView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The generic parameter ties ItemAdapter's list, getList and bind callbacks to EditableItem, so
 * every position of the base list is one form field.
 */
public class EditableItemAdapter extends ItemAdapter<EditableItem> {
    /**
     * Stays null until the Login/GetUserInfo request in loadUserInfo succeeds. While it is null,
     * indexItem parks auto-fill fields in pendingItems instead of filling them.
     */
    public UserInfo userInfo;               // 用户详情
    /** 待填充（加载用户详情完成后才能填充）的项 */
    private List<EditableItem> pendingItems = new ArrayList<>();

    /**
     * Host activity, used to launch pickers with jumpToActivityForResult, to show the loading
     * dialog, and to read the signInDate and signInIndex intent extras when indexing type 19
     * items.
     */
    private BaseActivity activity;
    /**
     * Used for date items whose DefaultValue is "2", so they keep only day precision. The same
     * format decides how applyDate writes the value and how the date picker and Limit checks parse
     * it back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used for date items whose DefaultValue is anything other than "2", including null. These
     * values carry hours and minutes, so they parse and compare at minute precision.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Normal label color. Every bind method and every watcher picks between this and errorColor
     * with the same test: showTip && IsMust && ModifyValue empty.
     */
    private int textColor = Color.parseColor("#333333");
    /**
     * Label color that marks a required field still empty. It only shows once setShowTip(true) has
     * been called.
     */
    private int errorColor = Color.parseColor("#f96268");
    /**
     * Filled by indexItem for every item with a non-empty Name. If two items share a name, the
     * later one wins. findItemByName reads it, for example when the ID number fills the sex and
     * birthday fields.
     */
    private Map<String, EditableItem> itemsByName = new HashMap<>();
    /**
     * Keyed by the ItemId of the parent field, with the dependent field as the value. Only one
     * dependent per parent survives: a later item with the same UpperLevel replaces the earlier
     * one. clearChildValue follows this map down the chain.
     */
    private Map<String, EditableItem> itemsByUpperLevel = new HashMap<>();
    /**
     * Lets every bind method look up item.UpperLevel. A field whose upper item exists but has an
     * empty ModifyValue is disabled or shows a "fill the upper item first" toast.
     */
    private Map<String, EditableItem> itemsById = new HashMap<>();

    /**
     * Keyed by the localItemId of a group copy, for example "Trip(2)_<ItemId>". onResult and
     * handleImageResult use currentAdapterKey to look up the nested adapter that started a pick.
     */
    private Map<String,EditableItemAdapter> subAdapters=new HashMap<>();//维护EditableItemAdapter的map，用于处理子适配器的onActivityResult结果

    /**
     * Set just before a picker is launched and read when the result comes back. It is null while a
     * nested adapter owns the pending pick.
     */
    private EditableItem currentItem;// 当前正在被编辑的项
    /**
     * Optional. When it is set, and it reports a leave balance for an item, type 4 rows show the
     * balance link.
     */
    private LeaveListener leaveListener;
    /**
     * Called just before every picker launch. Nested adapters receive a listener that clears the
     * root's currentItem and records currentAdapterKey, so that the result can find its way back
     * down.
     */
    private JumpListener jumpListener;
    /**
     * Notified after most edits, with isChild telling the host whether the change came from a
     * nested group adapter. bindDialogSelect also calls it on every bind.
     */
    private ValueChangeListener valueChangeListener;
    /**
     * Fired by the multi-image add button. The group code uses it, as it uses the jump listener,
     * to point the root adapter at the right nested adapter.
     */
    private ImageOperateListener imageOperateListener;
    /**
     * Holds the raw response string of the store-permission request and is read with
     * Boolean.parseBoolean, so only "true" (in any case) grants all-company choice. Once it is
     * non-empty, no further request is made.
     */
    private String storePermissions;//是否拥有全部门店权限（接口返回值）

    /**
     * The four auto-fill flags are read only inside indexItem. The constructor has already indexed
     * with all of them false, so after setAutoFillFlags the host must re-index, with setItems,
     * refreshData or notifyRefresh(true), before they have any effect.
     */
    private boolean autoFillJoinDate;// 自动填充入职日期
    private boolean autoFillOrgStore; // 自动填充组织门店
    private boolean autoFillDept; // 自动填充部门
    private boolean autoFillPosition; // 自动填充岗位

    /**
     * Set once and never cleared in the shown code, so each adapter sends at most one user-info
     * request, even if that request never succeeds.
     */
    private boolean userInfoLoading;

    /**
     * Passed unchanged to ValueChangeListener.onValueChanged. It is true only for the adapters
     * that bindSubItemGroup creates.
     */
    private boolean isChild;//用来区分一级适配器还是二级适配器
    /**
     * Non-null only on nested adapters. Numeric and money watchers use it to ask rootAdapter to
     * recompute the group totals after each keystroke.
     */
    private EditableItem parentItem;//parentItem用来区分适配器是否是子适配器
    /**
     * Each adapter points to itself after construction. Nested adapters are given their creator's
     * root, so every level shares one totals owner that holds the total views in dateViews.
     */
    private EditableItemAdapter rootAdapter;//在SubItemGroup主动操作二级适配器数据时，需要调用父适配器的refreshTotal方法来刷新合计金额
    /**
     * Despite its name, it maps each type 9 group item to the total TextView of its last copy.
     * refreshTotal reads it, and an absent entry yields a null view, which showTotals ignores.
     */
    private HashMap<EditableItem, TextView> dateViews = new HashMap<EditableItem, TextView>();//子项组对应的合计显示控件
    /**
     * Prepended with "_" to every localItemId. Example: prefix "Trip(2)", Name "Amount" and ItemId
     * "x" give "Trip(2)_Amount_x". An empty prefix adds nothing.
     */
    private String localIdPrefix = "";//编号的前缀
    /**
     * Written just before a nested adapter launches a picker, at the same moment currentItem is
     * set to null. While currentItem stays null, onResult and handleImageResult forward results to
     * subAdapters.get(currentAdapterKey).
     */
    private String currentAdapterKey;//当前操作图片的子适配器编号
    /**
     * Read each time a row binds and inside the watchers. Changing it only recolors labels on rows
     * that bind again afterwards, so the host must refresh the list itself.
     */
    private boolean showTip;//是否标红未填写的必填项
    /**
     * Compared by exact text in bindStoreSelect. Only the names "PersonnelUserInfoActivity" and
     * "ApprovalCreateActivity" make the store picker fetch permissions first.
     */
    private String sourceActivity = "";//宿主页面名称
    /**
     * When true, getTypeFor returns -1 for every row, so the whole form, nested groups included,
     * renders through bindReadonlyItem.
     */
    private boolean showUserInfoItem;//是否显示“个人资料”这一项

    /**
     * Maps each multi-image row's key (localItemId, or ItemId when that is empty) to its
     * SelectPicView. handleImageResult needs it, because the result arrives after the view was
     * bound.
     */
    HashMap<String, SelectPicView> picViews = new HashMap<String, SelectPicView>();//多图item对应的图片选择View，按localItemId存储


    /**
     * Constructing the adapter already indexes dataArr with isInit true, so every item and direct
     * sub-item starts with ModifyValue equal to Value.
     */
    public EditableItemAdapter(BaseActivity activity, List<EditableItem> dataArr, boolean isChild, boolean showUserInfoItem) {
        super(activity, dataArr);
        this.isChild = isChild;
        this.activity = activity;
        this.showUserInfoItem = showUserInfoItem;
        rootAdapter = this;
        // Runs while all auto-fill flags are still false, so only the type 19 defaults from the
        // intent can be applied at this point.
        rebuildIndex(dataArr, true);
    }

    @Override
    public ViewTypeProvider initLayoutProvider() {
        // The provider turns each item into a view-type code and each code into a layout. bindItem
        // later switches on the same code through holder.getViewType().
        return new ViewTypeProvider<EditableItem>() {

            @Override
            public int getTypeCount() {
                return 17;
            }

            @Override
            public int getTypeAt(int viewType) {
                // Several codes share a layout. 0 and 19 use the disabled text row; 1, 13 and 18
                // use the number row; 2 and 14 use the single-line row; 4, 7, 11, 12, 15, 16 and
                // 17 use the single-select row; 5 and 20 use the multi-select row. Any unlisted
                // code falls back to the disabled text row.
                if (viewType == -1) {//显示“个人资料”这一项
                    return R.layout.personnel_item_userinfo_item_layout;
                } else if (viewType == 21) {//显示“人员基础信息”
                    return R.layout.item_control_persion_info;
                } else if (viewType == 0) {//文本显示
                    return R.layout.item_editable_single_text_disenable;
                } else if (viewType == 19) {//补卡日期，补卡卡次，文本显示
                    return R.layout.item_editable_single_text_disenable;
                } else if (viewType == 1) {// 1 => 数字输入
                    return R.layout.item_editable_number;
                } else if (viewType == 2) {// 2 => 单行文本输入
                    return R.layout.item_editable_single_text;
                } else if (viewType == 14) {//14 => 证件号码
                    return R.layout.item_editable_single_text;
                } else if (viewType == 3) {// 3 => 多行文本输入
                    return R.layout.item_editable_multi_text;
                } else if (viewType == 13) {// 13 => 手机号码
                    return R.layout.item_editable_number;
                } else if (viewType == 4) {// 4 => 下拉单选
                    return R.layout.item_editable_single_select;
                } else if (viewType == 15) {//15 => 枚举单选
                    return R.layout.item_editable_single_select;
                } else if (viewType == 16) {//16=>人员选择
                    return R.layout.item_editable_single_select;
                } else if (viewType == 17) {// 17 => 门店选择
                    return R.layout.item_editable_single_select;
                } else if (viewType == 5 || viewType == 20) {// 5 => 下拉多选 20 => 多选文本
                    return R.layout.item_editable_multi_select;
                } else if (viewType == 18) {// 18 => 整数输入
                    return R.layout.item_editable_number;
                } else if (viewType == 6) {// 6 => 开关选择
                    return R.layout.item_editable_boolean;
                } else if (viewType == 7) {// 7 => 日期(日期、日期时间)
                    return R.layout.item_editable_single_select;
                } else if (viewType == 8) {// 8 => 多图上传
                    return R.layout.item_editable_multi_img;
                } else if (viewType == 9) {// 9 => 子项组
                    return R.layout.item_editable_group;
                } else if (viewType == 10) {// 10 => 图片
                    return R.layout.item_editable_image;
                } else if (viewType == 11) {// 11=> 部门选择
                    return R.layout.item_editable_single_select;
                } else if (viewType == 12) {// 12=> 岗位选择
                    return R.layout.item_editable_single_select;
                } else if (viewType == 22) {// 22=> 金额
                    return R.layout.item_control_money;
                }
                return R.layout.item_editable_single_text_disenable;
            }

            @Override
            public int getTypeFor(int index, EditableItem currentItem) {
                // This test comes first, so when the user-info mode is on it overrides both
                // Editable and Type for every row.
                if (showUserInfoItem) {//如果显示“个人资料”这一项则都显示-1
                    return -1;
                }
                // Editable items use their own Type as the view type, so a server Type not mapped
                // in getTypeAt renders with the fallback layout, and bindItem binds nothing for
                // it.
                if (currentItem.Editable) {
                    return currentItem.Type;
                } else {
                    // Read-only items with Type 5, 9 or 10 keep their own layout: the checkbox
                    // grid, the group and the image rows show a disabled state. All other
                    // read-only items collapse to code 0, which bindTextItem renders.
                    if (currentItem.Type == 5 || currentItem.Type == 9 ||
                            currentItem.Type == 10) {
                        return currentItem.Type;
                    }
                    return 0;//一般项，只显示，不编辑
                }
            }
        };
    }


    /**
     * Clears every editable dependent below a changed field, one level at a time. Example: if A is
     * the upper of B and B is the upper of C, changing A empties B, then C. The walk stops at the
     * first dependent that is missing or not editable, and it follows only the single dependent
     * per parent kept in itemsByUpperLevel.
     */
    private void clearChildValue(EditableItem currentItem) {
        EditableItem c = itemsByUpperLevel.get(currentItem.ItemId);
        if (c != null && c.Editable) {
            LogManager.debug("clearNext " + c.Name);
            c.ModifyValue = null;
            if (valueChangeListener != null) {
                // The listener hears about each cleared dependent separately, before the recursion
                // goes one level deeper.
                valueChangeListener.onValueChanged(c, isChild);
            }
            // Refreshes only rows that sit in this adapter's top-level list. A cleared sub-item of
            // a group changes its value but gets no row refresh here.
            notifyItemChanged(c);
            clearChildValue(c);
        }
    }

    /**
     * Fetches the logged-in user's details once, then fills every field that indexItem deferred.
     * Only onSuccess is overridden in the handler here, and userInfoLoading stays true afterwards,
     * so no retry happens from this adapter.
     */
    private void loadUserInfo() {
        if (userInfoLoading) {
            return;
        }
        userInfoLoading = true;
        RequestParams params = new RequestParams(App.sessionParams);
        // The request always asks about the logged-in user's own Id, so the auto-filled values
        // describe the current user, whoever the form is about.
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        HttpUtil.request(this.context, "Login/GetUserInfo", params, new ObjectResponseHandler<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(UserInfo userInfo) {
                onUserInfo(userInfo);
            }

            private void onUserInfo(UserInfo userInfo) {
                EditableItemAdapter.this.userInfo = userInfo;
                // pendingItems holds only the four auto-fill kinds that indexItem queues, so the
                // type checks below mirror those branches: 7 is the join date, 11 the department,
                // 12 the position and 17 the organization/store.
                for (EditableItem item : pendingItems) {
                    if (item.Type == 7) {
                        String val = "";
                        // A date-only item (DefaultValue "2") takes JoinDate as it is. Otherwise
                        // JoinDate is converted from "yyyy-MM-dd" to "yyyy-MM-dd HH:mm" by
                        // DateUtil, to match the date-time picker's format.
                        if (TextUtils.equals(item.DefaultValue, "2")) {
                            val = EditableItemAdapter.this.userInfo.JoinDate;
                        } else {
                            val = DateUtil.convertDateFormat(EditableItemAdapter.this.userInfo.JoinDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm");
                        }
                        item.ModifyValue = val;
                    } else if (item.Type == 11) {
                        // Single-select values are stored as the JSON of an Item with Id and Name.
                        // The bind methods read them back through getModifyObject.
                        item.ModifyValue = JsonUtils.toJson(new Item(userInfo.OrgId, userInfo.OrgName));
                    } else if (item.Type == 12) {
                        item.ModifyValue = JsonUtils.toJson(new Item(userInfo.PositionId, userInfo.PositionName));
                    } else if (item.Type == 17) {
                        item.ModifyValue = JsonUtils.toJson(new Item(userInfo.TenantId, userInfo.TenantName));
                    }
                    // The fill happens after the rows may already be on screen, so each filled
                    // item's row is redrawn. Items outside the top-level list are skipped by
                    // notifyItemChanged.
                    notifyItemChanged(item);
                }
            }
        });
    }

    /**
     * Recomputes the totals of a type 9 group from the live ModifyValue of every copy. Nested
     * adapters call it on rootAdapter because only that adapter holds the total views in
     * dateViews.
     */
    private void refreshTotal(EditableItem item) {
        TextView v = dateViews.get(item);
        showTotals(v, item, true);
    }

    /**
     * Builds the id that keys picViews and subAdapters. Example: with prefix "Trip(1)", Name
     * "Photo" and ItemId "p" the result is "Trip(1)_Photo_p". Without a prefix it is "Photo_p". It
     * runs on every bind, so a prefix change takes effect the next time the row binds.
     */
    private void assignLocalItemId(EditableItem item) {
        if (item != null) {
            item.localItemId = (TextUtils.isEmpty(localIdPrefix) ? "" : localIdPrefix + "_") + item.Name + "_" + item.ItemId;
        }
    }

    /**
     * Same formula as assignLocalItemId over a whole list. A null or empty list is a no-op, and
     * null entries are skipped.
     */
    private void assignLocalItemIds(List<EditableItem> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (EditableItem item : list) {
            if (item == null) {
                continue;
            }
            item.localItemId = (TextUtils.isEmpty(localIdPrefix) ? "" : localIdPrefix + "_") + item.Name + "_" + item.ItemId;
        }
    }


    /**
     * Registers one item in the three lookup maps, then applies at most one default-value rule.
     * With isInit true it first resets ModifyValue to Value, which discards any unsaved edit.
     * Auto-fill only touches items whose saved Value is empty.
     */
    private void indexItem(EditableItem item, boolean isInit) {
        if (isInit) {
            item.ModifyValue = item.Value;
        }
        if (!TextUtils.isEmpty(item.Name)) {
            itemsByName.put(item.Name, item);
        }
        // Items whose UpperLevel is empty, or equal to the fixed placeholder string, have no
        // parent and are left out of the dependency map.
        if (!TextUtils.isEmpty(item.UpperLevel) && !TextUtils.equals("00000000-0000-0000-0000-000000000000", item.UpperLevel)) {
            LogManager.debug("addToMap UpperLevel " + item.Name + "  " + item.UpperLevel);
            itemsByUpperLevel.put(item.UpperLevel, item);
        }
        // The same placeholder rule applies to ItemId. An item without a real id cannot be
        // anyone's upper item, and itemsById will never return it.
        if (!TextUtils.isEmpty(item.ItemId) && !TextUtils.equals("00000000-0000-0000-0000-000000000000", item.ItemId)) {
            LogManager.debug("addToMap  " + item.ItemId + "  " + item.Name + " " + item.Value + " " + item.ModifyValue);
            itemsById.put(item.ItemId, item);
        }

        // The auto-fill branches are chained with else-if and match the item Name exactly. The
        // join-date rule needs a Type 7 item with the join-date name; the others accept either the
        // current or the "original" variant of the name.
        if (autoFillJoinDate && item.Type == 7 && TextUtils.equals("入职日期", item.Name)) {
            if (TextUtils.isEmpty(item.Value)) {// 已经保存的，不需要重新填充
                if (userInfo == null) {
                    // The early return comes after all map insertions, so a deferred item is fully
                    // indexed and only its value waits for loadUserInfo.
                    pendingItems.add(item);
                    return;
                }
                if (TextUtils.equals(item.DefaultValue, "2")) {
                    item.ModifyValue = userInfo.JoinDate;
                } else {
                    item.ModifyValue = DateUtil.convertDateFormat(userInfo.JoinDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm");
                }
            }
        } else if (autoFillOrgStore && item.Type == 17 && (TextUtils.equals("组织/门店", item.Name) || TextUtils.equals("原组织/门店", item.Name))) {
            if (TextUtils.isEmpty(item.Value)) {// 已经保存的，不需要重新填充
                if (userInfo == null) {
                    pendingItems.add(item);
                    return;
                }
                item.ModifyValue = JsonUtils.toJson(new Item(userInfo.TenantId, userInfo.TenantName));
            }
        } else if (autoFillDept && item.Type == 11 && (TextUtils.equals("部门", item.Name) || TextUtils.equals("原部门", item.Name))) {
            if (TextUtils.isEmpty(item.Value)) {// 已经保存的，不需要重新填充
                if (userInfo == null) {
                    pendingItems.add(item);
                    return;
                }
                item.ModifyValue = JsonUtils.toJson(new Item(userInfo.OrgId, userInfo.OrgName));
            }
        } else if (autoFillPosition && item.Type == 12 && (TextUtils.equals("岗位", item.Name) || TextUtils.equals("原岗位", item.Name))) {
            if (TextUtils.isEmpty(item.Value)) {// 已经保存的，不需要重新填充
                if (userInfo == null) {
                    pendingItems.add(item);
                    return;
                }
                item.ModifyValue = JsonUtils.toJson(new Item(userInfo.PositionId, userInfo.PositionName));
            }
        } else if (item.Type == 19 && TextUtils.equals("补卡日期", item.Name)) {//当条件满足时默认填写补卡日期
            if (TextUtils.isEmpty(item.Value)) {
                item.Value = activity.getIntent().getStringExtra("signInDate");
                item.ModifyValue = item.Value;
            }
        } else if (item.Type == 19 && TextUtils.equals("补卡卡次", item.Name)) {//当条件满足时默认填写补卡卡次
            if (TextUtils.isEmpty(item.Value)) {
                item.Value = activity.getIntent().getStringExtra("signInIndex");
                item.ModifyValue = item.Value;
            }
        }
    }

    /**
     * Rebuilds all lookup state from scratch. It walks the top-level items and their direct Items
     * only. For a type 9 group, those are the copies, whose own fields are indexed by the nested
     * adapters instead.
     */
    private void rebuildIndex(List<EditableItem> list, boolean isInit) {
        itemsByName.clear();
        itemsByUpperLevel.clear();
        itemsById.clear();
        // Clearing pendingItems here means that a re-index before user info arrives forgets the
        // earlier queue and rebuilds it from the current list.
        pendingItems.clear();
        for (EditableItem item : list) {
            indexItem(item, isInit);
            if (item.Items != null) {
                for (EditableItem subItem : item.Items) {
                    indexItem(subItem, isInit);
                }
            }
        }

        // The request starts only when something is waiting and no user info is cached. Because of
        // the userInfoLoading guard, a second call while the first request is in flight does
        // nothing.
        if (pendingItems.size() > 0 && userInfo == null) {
            loadUserInfo();
        }
    }

    /**
     * True when the item has no indexed upper item, or when that upper item has a non-empty
     * ModifyValue. This is the same gate the bind methods write out inline.
     */
    private boolean isParentFilled(EditableItem item) {
        EditableItem upper = itemsById.get(item.UpperLevel);
        return upper == null || !TextUtils.isEmpty(upper.ModifyValue);
    }

    /**
     * Writes the picked date with the precision chosen by DefaultValue, notifies the listener,
     * then updates the value text and label color in place without rebinding the row.
     */
    private void applyDate(EditableItem item, Date date, TextView nameView, TextView valueView) {
        SimpleDateFormat format = TextUtils.equals(item.DefaultValue, "2") ? dateFormat : dateTimeFormat;
        item.ModifyValue = format.format(date);
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(item, isChild);
        }
        valueView.setText(item.ModifyValue);
        // After a successful pick ModifyValue is never empty, so this always resolves to the
        // normal color. The expression simply mirrors the other color updates.
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
    }

    public void setImageOperateListener(ImageOperateListener imageOperateListener) {
        this.imageOperateListener = imageOperateListener;
    }

    public void setLeaveListener(LeaveListener leaveListener) {
        this.leaveListener = leaveListener;
    }

    public void setJumpListener(JumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setValueChangeListener(ValueChangeListener changeListener) {
        this.valueChangeListener = changeListener;
    }

    /**
     * Must be set before the rows bind, because localItemIds are assigned during binding.
     * bindSubItemGroup sets it to the copy title right after construction, before attaching the
     * adapter.
     */
    public void setLocalIdPrefix(String localIdPrefix) {
        this.localIdPrefix = localIdPrefix;
    }


    /**
     * isInit false keeps the current ModifyValue of items already in memory. The group code relies
     * on this when it rebinds a copy's nested adapter.
     */
    public void setItems(List<EditableItem> list, boolean isInit) {
        rebuildIndex(list, isInit);
        super.refreshData(list);
    }

    /**
     * Re-indexing with isInit true resets every ModifyValue to Value. The false form only redraws
     * the rows and keeps all edits.
     */
    public void notifyRefresh(boolean isInit) {
        if (isInit) {
            rebuildIndex(this.getList(), true);
        }
        notifyDataSetChanged();
    }

    /**
     * 标识是否需要从用户信息自动填充入职日期、组织门店、部门、岗位
     */
    public void setAutoFillFlags(boolean joinDate, boolean orgStore, boolean dept, boolean position) {
        // These flags are read only by indexItem, so they apply from the next re-index on.
        this.autoFillJoinDate = joinDate;
        this.autoFillOrgStore = orgStore;
        this.autoFillDept = dept;
        this.autoFillPosition = position;
    }


    /**
     * 处理选择页面返回的结果
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A pick started in a group copy goes on to that copy's nested adapter.
        EditableItemAdapter sub = currentItem == null ? subAdapters.get(currentAdapterKey) : null;
        // A nested picker leaves this adapter's currentItem null and sets currentAdapterKey. In
        // that case the whole result goes to the nested adapter, which holds its own currentItem.
        if (sub != null) {
            sub.onResult(requestCode, resultCode, data);
            return;
        }
        // Runs for every result. For the multi-image codes 3000 and 3001 it does the real work,
        // and the chain below then reaches the final else and returns without a refresh.
        handleImageResult(requestCode, resultCode, data);
        // Code 100 comes from the single-image launches in bindImageInput. The cropped image's
        // "path" extra becomes the value, and bindImageInput shows it as a local file.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && currentItem != null) {
            String path = data.getStringExtra("path");
            currentItem.ModifyValue = path;
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(currentItem, isChild);
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {// 门店选择
            OrgNode org = (OrgNode) data.getSerializableExtra("selectOrg");
            currentItem.ModifyValue = JsonUtils.toJson(new Item(org.Id, org.Name));
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(currentItem, isChild);
            }
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {// 部门选择
            OrgNode org = (OrgNode) data.getSerializableExtra("selectOrg");
            currentItem.ModifyValue = JsonUtils.toJson(new Item(org.Id, org.Name));
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(currentItem, isChild);
            }
        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {// 岗位选择
            // Code 500 comes from bindPositionSelect and reads a Position from "selectPosition".
            Position position = (Position) data.getSerializableExtra("selectPosition");
            currentItem.ModifyValue = JsonUtils.toJson(new Item(position.Id, position.Name));
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(currentItem, isChild);
            }
        } else if (requestCode == 600 && resultCode == Activity.RESULT_OK) {// 人员选择
            // Code 600 comes from bindUserSelect and reads an SUser from "selectUser".
            SUser user = (SUser) data.getSerializableExtra("selectUser");
            currentItem.ModifyValue = JsonUtils.toJson(new Item(user.Id, user.Name));
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(currentItem, isChild);
            }
        } else {
            // Cancelled results and unknown codes leave every value untouched and skip the refresh
            // and clearing below.
            return;
        }
        // The row redraws with its new value, then every dependent is emptied, because its value
        // was chosen under the old parent choice.
        notifyItemChanged(currentItem);
        clearChildValue(currentItem);
    }

    /**
     * 嵌套页面处理（主页面=>可编辑表单=>图片选择=>（拍照/相册））
     */
    public void handleImageResult(int requestCode, int resultCode, Intent data) {
        // Only successful results matter. A cancelled camera or album pick leaves the images as
        // they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 3000 and 3001 are the multi-image codes that SelectPicView handles. The key is computed
        // exactly as in bindImageList, so it finds the view that was registered there.
        if (requestCode == 3001 || requestCode == 3000) {//来自多图拍照或者选择相册
            if (currentItem != null) {//主页面item
                String key = TextUtils.isEmpty(currentItem.localItemId) ? currentItem.ItemId : currentItem.localItemId;
                SelectPicView picView = picViews.get(key);

                // The pic view applies the result itself, then the item's value is rebuilt as the
                // JSON of the view's whole image list, so newly added and existing images are
                // stored together.
                picView.onActivityResult(requestCode, resultCode, data);
                currentItem.ModifyValue = JsonUtils.toJson(picView.getImageList());
                LogManager.warn("LYF2 结果：" + JsonUtils.toDebugJson(picView.getImageList()));
            } else {//可编辑的子item
                // currentItem is null here when a group copy's image listener started the pick, so
                // the result is forwarded by the key that listener recorded.
                EditableItemAdapter subEditableItemAdapter = subAdapters.get(currentAdapterKey);
                if (subEditableItemAdapter != null) {
                    subEditableItemAdapter.onResult(requestCode, resultCode, data);
                } else {
                    LogManager.warn("LYF2 handActivityResult subEditableItemAdapter=null  curEditableItemAdapterKey=" + currentAdapterKey);
                }
            }
        }
    }


    public void bindItem(int position, ViewHolder holder, EditableItem item) {
        // Assigned on every bind, so each row's localItemId follows the prefix currently set.
        assignLocalItemId(item);
        int type = holder.getViewType();
        // The switch uses the holder's view type, not item.Type. A read-only field that getTypeFor
        // collapsed to 0 therefore goes to bindTextItem, and an unlisted code binds nothing.
        switch (type){
            case -1:
                bindReadonlyItem(holder, item);
                break;
            case 0:
            case 19:
                bindTextItem(holder, item, isChild, position);
                break;
            case 1:
                bindDecimalInput(holder, item, isChild, position);
                break;
            case 13:
                bindPhoneInput(holder, item, isChild, position);
                break;
            case 14:
                bindIdCardInput(holder, item, isChild, position);
                break;
            case 2:
                bindTextInput(holder, item, isChild, position);
                break;
            case 3:
                bindCountedTextInput(holder, item, isChild, position);
                break;
            case 4:
                bindDialogSelect(holder, item, isChild, position);
                break;
            case 5:
                bindMultiSelectGrid(holder, item, isChild, position);
                break;
            case 20:
                bindMultiText(holder, item, isChild, position);
                break;
            case 6:
                bindSwitch(holder, item, isChild, position);
                break;
            case 18:
                bindIntegerInput(holder, item, isChild, position);
                break;
            case 7:
                bindDatePicker(holder, item, isChild, position);
                break;
            case 15:
                bindEnumSelect(holder, item, isChild, position);
                break;
            case 16:
                bindUserSelect(holder, item, isChild, position);
                break;
            case 8:
                bindImageList(holder, item, position);
                break;
            case 17:
                bindStoreSelect(holder, item, isChild, position);
                break;
            case 9:
                bindSubItemGroup(holder, item, position);
                break;
            case 10:
                bindImageInput(holder, item, isChild, position);
                break;
            case 11:
                bindDeptSelect(holder, item, isChild, position);
                break;
            case 12:
                bindPositionSelect(holder, item, isChild, position);
                break;
            case 21:
                bindPersonInfo(holder, item, isChild, position);
                break;
            case 22:
                bindMoneyItem(holder, item, isChild, position);
                break;
        }
    }

    /**
     * 显示8=》多图控件
     */
    private void bindImageList(ViewHolder holder, final EditableItem item, final int position) {
        // Binds a multi-image row. It registers the row's SelectPicView in picViews, sets
        // currentItem when the user taps add, and loads server images on the first bind after
        // indexing.
        LogManager.warn("LYF2: 8=多图 " + JsonUtils.toDebugJson(item));
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust&&TextUtils.isEmpty(item.ModifyValue)?errorColor:textColor);
        final SelectPicView picList = (SelectPicView) holder.findView(R.id.selectPicView);
        picList.setBaseActivity(activity);

        String key = TextUtils.isEmpty(item.localItemId) ? item.ItemId : item.localItemId;
        // Registration happens on every bind, so after recycling the key points to the view
        // currently showing this item, which is the one handleImageResult must update.
        picViews.put(key, picList);
        String logString = "LYF2 构建 key=" + key;
        LogManager.warn(logString);

        picList.setOnImgOperateListener(new SelectPicView.OnImgOperateListener() {
            @Override
            public void onAddClick() {
                if (imageOperateListener != null) {
                    imageOperateListener.onImageOperate();
                }
                // Recorded after the image listener runs, so this adapter's own item is the target
                // even when the listener, on a nested adapter, has cleared the root's currentItem.
                currentItem = item;
            }

            @Override
            public void onImageDeleted() {
                // After a deletion the stored value is rebuilt from the images that remain in the
                // view.
                item.ModifyValue = JsonUtils.toJson(picList.getImageList());
            }
        });


        // While ModifyValue still equals a non-empty Value, the bind loads the picker's images
        // from Value and sets ModifyValue to that list.
        if (!TextUtils.isEmpty(item.Value) && TextUtils.equals(item.ModifyValue, item.Value)) {
            // ModifyValue still equals Value only until this block first runs. The block then
            // replaces ModifyValue with the picker's JSON list, so later binds skip the reload and
            // keep the user's changes.
            picList.clearImages();
            List<SelectImage> list = new ArrayList<SelectImage>();
            List<String> images = new ArrayList<>();
            // Value holds one URL or several URLs joined by commas. Each URL gets the same fixed
            // image-processing query suffix and is marked as a SERVER image. Example: "a,b" yields
            // two SelectImage entries.
            if (!TextUtils.isEmpty(item.Value) && !item.Value.contains(",")) {//单张情况
                images.add(item.Value + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100");
                SelectImage s = new SelectImage();
                s.type = SelectImage.Type.SERVER;
                s.path = item.Value + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100";
                list.add(s);
            }
            if (!TextUtils.isEmpty(item.Value) && item.Value.contains(",")) {//多张情况
                String[] temp = item.Value.split(",");
                for (String str : temp) {
                    images.add(str + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100");
                    SelectImage s = new SelectImage();
                    s.type = SelectImage.Type.SERVER;
                    s.path = str + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100";
                    list.add(s);
                    LogManager.warn("LYF2 显示服务器图片=" + s.path);
                }
            }
            picList.addImages(list);
            // From here on ModifyValue is JSON produced by SelectPicView rather than the comma
            // list, so callers must expect the JSON form after the first bind.
            item.ModifyValue = JsonUtils.toJson(picList.getImageList());
        }
    }

    /**
     * 显示-1=》只读展示项
     */
    public void bindReadonlyItem(ViewHolder holder, EditableItem item) {
        // Binds every row when showUserInfoItem is on. Values come from the saved Value, never
        // from ModifyValue, so unsaved edits do not show in this mode.
        TextView nameView = (TextView) holder.findView(R.id.keyView);
        TextView valueView = (TextView) holder.findView(R.id.valueView);
        ImageView imageView = (ImageView) holder.findView(R.id.imageView);
        // Hidden by default, because the holder may be recycled from an image row. Only the type
        // 10 branch shows it again.
        imageView.setVisibility(View.GONE);

        nameView.setText(item.Name);
        // Value is a comma list of option ids, and EnumItem is a JSON array of Item. Ids with no
        // matching option are skipped. Example: Value "1,3" with options 1=A, 2=B, 3=C shows
        // "A,C".
        if (item.Type == 5) {// 不可编辑的多选
            valueView.setText(null);

            List<String> selected;
            if (!TextUtils.isEmpty(item.Value)) {
                selected = Arrays.asList(item.Value.split(","));
            } else {
                selected = new ArrayList<>();
            }

            if (selected.size() > 0) {
                List<Item> items = JsonUtils.toArray(item.EnumItem, Item.class);
                if (items != null) {
                    HashMap<String, Item> map = new HashMap<>();
                    for (Item i : items) {
                        map.put(i.Id, i);
                    }
                    for (String val : selected) {
                        Item one = map.get(val);
                        if (one != null) {
                            if (valueView.getText().length() > 0) {
                                valueView.append(",");
                            }
                            valueView.append(one.Name);
                        }
                    }
                }
            }
        } else if (item.Type == 10) {// 不可编辑的图片
            valueView.setText(null);
            if (!TextUtils.isEmpty(item.Value)) {//显示图片
                imageView.setVisibility(View.VISIBLE);
                if (item.Value.contains("://")) {
                    ImageLoader.getInstance().displayImage(item.Value, imageView,
                            BitmapUtils.coverOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + item.Value, imageView,
                            BitmapUtils.coverOptions());
                }

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageScaleShowActivity.start(activity, imageView, item.Value);
                    }
                });
            }

        } else if (item.Type == 11 || item.Type == 12 || item.Type == 16 || item.Type == 17) {
            // 值为json格式的Item
            Item itm = JsonUtils.toObject(item.Value, Item.class);
            // Types 11, 12, 16 and 17 store Item JSON, and only its Name is shown. Unparsable or
            // empty JSON shows nothing.
            valueView.setText(itm == null ? null : itm.Name);
        } else if (item.Type == 15) {// 枚举
            valueView.setText(null);
            if (!TextUtils.isEmpty(item.Value) && !TextUtils.isEmpty(item.EnumItem)) {
                Iterator<Item> i = JsonUtils.toArray(item.EnumItem, Item.class).iterator();
                while (i.hasNext()) {
                    Item t = i.next();
                    if (TextUtils.equals(t.Id, item.Value)) {
                        valueView.setText(t.Name);
                        break;
                    }
                }
            }
        } else {// 其它类型
            valueView.setText(item.Value);
        }
        // The unit is appended to whatever the value branch produced, even when that text is
        // empty.
        if (!TextUtils.isEmpty(item.Unit)) {
            valueView.append(item.Unit);
        }
    }

    /**
     * 显示21=》人员基础信息
     */
    private void bindPersonInfo(final ViewHolder holder, final EditableItem item, boolean isChild, int position) {
        // Binds the person-info row. It shows the logged-in user's name, tenant, organization and
        // position joined by "/", not the item's own value. The label color still follows the
        // item's ModifyValue.
        LogManager.warn("人员基础信息控件");
        TextView xingMingView = (TextView) holder.findView(R.id.nameView);
        TextView userInfoTextView = (TextView) holder.findView(R.id.textView);
        TextView disenableView = (TextView) holder.findView(R.id.disenableView);
        disenableView.setVisibility(View.GONE);
        xingMingView.setText(item.Name);
        xingMingView.setTextColor(showTip && item.IsMust&&TextUtils.isEmpty(item.ModifyValue)?errorColor:textColor);
        LoginInfo loginInfo = App.getInstance().getLoginInfo();
        LogManager.warn("人员基础信息控件 loginInfo=" + JsonUtils.toDebugJson(loginInfo));

        if (loginInfo != null) {
            userInfoTextView.setText(loginInfo.UserName + "/" + loginInfo.TenantName + "/" + loginInfo.UserOrganization + "/" + loginInfo.UserPosition);
        }
        // The divider under a row is hidden only on the last position of this adapter. Every bind
        // method repeats this so the list has no trailing line.
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }


    /**
     * 显示10=》图形单选---拍照添加
     */
    public void bindImageInput(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds a single-image field. A tap offers camera or album; both launch with request code
        // 100, and onResult stores the returned path.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        ImageView valueView = (ImageView) holder.findView(R.id.valueView);
        final View imageLayout = holder.findView(R.id.imageLayout);
        final ImageView imageView = (ImageView) holder.findView(R.id.imageView);
        TextView disenableView = (TextView) holder.findView(R.id.disenableView);
        if (item.Editable) {//可编辑下
            disenableView.setVisibility(View.GONE);
        } else {//不可编辑下
            disenableView.setVisibility(View.VISIBLE);
        }
        View deleteView = holder.findView(R.id.deleteView);

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue)?errorColor:textColor);
        // A read-only row hides the picker and the delete button but still shows an existing image
        // below.
        if (!item.Editable) {
            valueView.setVisibility(View.INVISIBLE);
            deleteView.setVisibility(View.INVISIBLE);
        } else {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, not at bind time, so filling the upper item enables
                    // this row without a rebind.
                    EditableItem upper = itemsById.get(item.UpperLevel);
                    if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                        ToastUtil.show("请先填写" + upper.Name + "项");
                        return;
                    }

                    // Both choices set currentItem and notify the jump listener before launching,
                    // because the result can only be matched to an item through currentItem.
                    String[] items = {"拍照", "相册"};
                    DialogBuilderFactory.createBuilder(context).setTitle("选择").setItems(items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            currentItem = item;
                                            if (jumpListener != null) {
                                                jumpListener.onBeforeJump(EditableItemAdapter.this);
                                            }
                                            MediaProvideActivity.startCropImageFromActivity(activity, 100, false, false, false, Bitmap.CompressFormat.JPEG);
                                            break;
                                        case 1:
                                            currentItem = item;
                                            if (jumpListener != null) {
                                                jumpListener.onBeforeJump(EditableItemAdapter.this);
                                            }
                                            MediaProvideActivity.startImageCrop(activity, 100, false, false, activity.getCustomTheme());
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }
                    ).show();
                }
            });

            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditableItem upper = itemsById.get(item.UpperLevel);
                    if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                        ToastUtil.show("请先填写" + upper.Name + "项");
                        return;
                    }
                    // Deleting stores an empty string and hides the preview in place. The row is
                    // not rebound and dependents are not cleared.
                    item.ModifyValue = "";
                    imageLayout.setVisibility(View.GONE);
                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChanged(item, isChild);
                    }
                }
            });
        }

        // Values containing "://" are remote URLs, other values are local paths from the crop
        // result. A tap opens the full-size viewer on the same value.
        if (TextUtils.isEmpty(item.ModifyValue)) {//没有选择过照片
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            if (item.ModifyValue.contains("://")) {
                ImageLoader.getInstance().displayImage(item.ModifyValue, imageView, BitmapUtils.coverOptions());
            } else {
                ImageLoader.getInstance().displayImage("file://" + item.ModifyValue, imageView, BitmapUtils.coverOptions());
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageScaleShowActivity.start(activity, imageView, item.ModifyValue);
                }
            });
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }


    /**
     * 显示11=》部门选择
     */
    public void bindDeptSelect(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds a department picker. It shows the Name from the stored Item JSON and launches the
        // organization chooser with request code 300.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView valueView = (TextView) holder.findView(R.id.valueView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust&&TextUtils.isEmpty(item.ModifyValue)?errorColor:textColor);
        Item itm = item.getModifyObject(Item.class);
        valueView.setText(itm == null ? null : itm.Name);
        valueView.setHint(item.MaskText);
        if (item.Editable) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditableItem upper = itemsById.get(item.UpperLevel);
                    if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                        ToastUtil.show("请先填写" + upper.Name + "项");
                        return;
                    }
                    OrgExtra orgExtra;
                    // A single-choice chooser with both the store and organization options
                    // switched off.
                    orgExtra = OrgExtra.newSingleChooseExtra();
                    orgExtra.setStoreEnable(false);
                    orgExtra.setOrgEnable(false);
                    Intent intent = OrganizationIntents.createTypedOrganizationIntent(activity, "选择部门", null, orgExtra, 5);
                    // The gate above has already passed, so an existing upper item is filled here,
                    // and its Item becomes the chooser's starting node.
                    if (upper != null) {
                        Item upperItem = upper.getModifyObject(Item.class);
                        intent.putExtra("startOrg", new OrgNode(upperItem.Id, upperItem.Name, 2));
                    }
                    if (jumpListener != null) {
                        jumpListener.onBeforeJump(EditableItemAdapter.this);
                    }
                    // Set immediately before the launch and after the jump listener. For a nested
                    // adapter, that listener has just cleared the root's currentItem, and this
                    // line then sets the nested adapter's own.
                    currentItem = item;
                    activity.jumpToActivityForResult(intent, activity.getCustomTheme(), 300);
                }
            });
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示16=》人员选择
     */
    private void bindUserSelect(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds a person picker. It uses the single-user contacts chooser with request code 600
        // and stores the chosen user as Item JSON.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView valueView = (TextView) holder.findView(R.id.valueView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust&&TextUtils.isEmpty(item.ModifyValue)?errorColor:textColor);
        Item itm = item.getModifyObject(Item.class);
        valueView.setText(itm == null ? null : itm.Name);
        valueView.setHint(item.MaskText);
        if (item.Editable) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditableItem upper = itemsById.get(item.UpperLevel);
                    if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                        ToastUtil.show("请先填写" + upper.Name + "项");
                    } else {
                        Intent intent = ContactsIntents.createSingleUserChooseIntent(activity, "选择", false, false, false, null);
                        if (jumpListener != null) {
                            jumpListener.onBeforeJump(EditableItemAdapter.this);
                        }
                        currentItem = item;
                        activity.jumpToActivityForResult(intent, activity.getCustomTheme(), 600);
                    }
                }
            });
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示12=》岗位选择
     */
    public void bindPositionSelect(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds a position picker. When there is an upper item, its chosen Item is passed as
        // "selectOrg", and the result returns with request code 500.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView valueView = (TextView) holder.findView(R.id.valueView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
        Item itm = item.getModifyObject(Item.class);
        valueView.setText(itm == null ? null : itm.Name);
        valueView.setHint(item.MaskText);
        if (item.Editable) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditableItem upper = itemsById.get(item.UpperLevel);
                    LogManager.debug("setOnClickListener  " + upper);
                    if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                        ToastUtil.show("请先填写" + upper.Name + "项");
                    } else {
                        Intent intent = new Intent(context, ContactsPositionActicity.class);
                        intent.putExtra("title", "选择岗位");
                        if (upper != null) {
                            Item upperItem = upper.getModifyObject(Item.class);
                            intent.putExtra("selectOrg", new OrgNode(upperItem.Id, upperItem.Name, 3));
                        }
                        if (jumpListener != null) {
                            jumpListener.onBeforeJump(EditableItemAdapter.this);
                        }
                        currentItem = item;
                        activity.jumpToActivityForResult(intent, activity.getCustomTheme(), 500);
                    }
                }
            });
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示17=》门店选择
     */
    public void bindStoreSelect(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds a store picker. For the two permission-aware hosts it fetches permissions before
        // calling chooseStore; elsewhere it opens the chooser directly without the all-company
        // flag.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView valueView = (TextView) holder.findView(R.id.valueView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust&&TextUtils.isEmpty(item.ModifyValue)?errorColor:textColor);
        Item itm = item.getModifyObject(Item.class);
        valueView.setText(itm == null ? null : itm.Name);
        valueView.setHint(item.MaskText);
        if (item.Editable) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(sourceActivity) && (sourceActivity.equals("PersonnelUserInfoActivity") || sourceActivity.equals("ApprovalCreateActivity"))) {//个人信息/审批
                        loadStorePermission(item);
                    } else {
                        chooseStore(item, false);
                    }
                }
            });
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    private void loadStorePermission(final EditableItem item) {
        // Fetched only while nothing is cached. setStoreSelectSource can pre-seed the value so
        // that no request is ever made.
        if (TextUtils.isEmpty(storePermissions)) {
            activity.showMyDialog();
            RequestParams params = new RequestParams(App.sessionParams);
            HttpUtil.request(activity, "Character/GetStorePermissionsByUserId", params, new HttpResultHandler() {
                @Override
                public void onSuccess(String result) {
                    LogManager.warn("hasAllCompany result=" + result);
                    activity.closeMyDialog();
                    storePermissions = result;
                    if (!TextUtils.isEmpty(storePermissions)) {
                        // Any response other than "true", ignoring case, parses as false, and an
                        // empty response is also treated as false.
                        boolean hasAllCompany = Boolean.parseBoolean(storePermissions);
                        chooseStore(item, hasAllCompany);
                    } else {
                        chooseStore(item, false);
                    }
                }
            });
        } else {
            boolean hasAllCompany = Boolean.parseBoolean(storePermissions);
            chooseStore(item, hasAllCompany);
        }
    }

    private void chooseStore(final EditableItem item, boolean hasAllCompany) {
        // Runs the usual upper-item gate, then opens the organization chooser in single-choice
        // mode with request code 200.
        EditableItem upper = itemsById.get(item.UpperLevel);
        if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
            ToastUtil.show("请先填写" + upper.Name + "项");
        } else {
            OrgExtra orgExtra;
            orgExtra = OrgExtra.newSingleChooseExtra();
            Intent intent = OrganizationIntents.createTypedOrganizationIntent(activity, "选择组织门店", null, orgExtra, 2);
            // The extra is added only when permission is granted, so the chooser sees no
            // "hasAllCompany" key at all otherwise.
            if (hasAllCompany) {
                intent.putExtra("hasAllCompany", hasAllCompany);
            }
            if (jumpListener != null) {
                jumpListener.onBeforeJump(EditableItemAdapter.this);
            }
            currentItem = item;
            activity.jumpToActivityForResult(intent, activity.getCustomTheme(), 200);
        }
    }

    /**
     * 显示15=》枚举单选
     */

    private void bindEnumSelect(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds an enumerated single choice. EnumItem is a JSON array of Item; the stored value is
        // the chosen option's Id, and the visible text is its Name.
        final TextView nameView = (TextView) holder.findView(R.id.nameView);
        final TextView valueView = (TextView) holder.findView(R.id.valueView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
        valueView.setText(null);

        // Parsed once per bind and captured by the click handler, so the dialog lists the options
        // as they were at bind time.
        final List<Item> items = JsonUtils.toArray(item.EnumItem, Item.class);
        if (items != null) {
            for (Item i : items) {
                if (TextUtils.equals(i.Id, item.ModifyValue)) {
                    valueView.setText(i.Name);
                    break;
                }
            }
        }
        valueView.setHint(item.MaskText);

        if (item.Editable) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditableItem upper = itemsById.get(item.UpperLevel);
                    if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                        ToastUtil.show("请先填写" + upper.Name + "项");
                    } else if (!TextUtils.isEmpty(item.EnumItem)) {
                        String[] textArr = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            textArr[i] = items.get(i).Name;
                        }

                        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog index matches the position in items, because textArr
                                // was built in the same order.
                                item.ModifyValue = items.get(which).Id;
                                if (valueChangeListener != null) {
                                    valueChangeListener.onValueChanged(item, isChild);
                                }
                                valueView.setText(items.get(which).Name);
                                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
                            }
                        };
                        DialogBuilderFactory.createBuilder(context).setTitle(item.MaskText).setItems(textArr, l).show();
                    } else {
                        ToastUtil.show("没有可选项");
                    }
                }
            });
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示4 => 下拉单选，有上级项时需先填写上级项
     */
    private void bindDialogSelect(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Binds a plain single choice. Unlike type 15, EnumItem here is comma-separated text, and
        // the chosen text itself becomes the value.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        final TextView valueView = (TextView) holder.findView(R.id.valueView);
        final TextView remarkView = (TextView) holder.findView(R.id.remarkView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        valueView.setText(item.ModifyValue);
        valueView.setHint(item.MaskText);

        // The "view my remaining leave" link is shown only when a leave listener exists and
        // reports a balance for this item.
        boolean hasLeaveBalance = leaveListener != null && leaveListener.hasLeaveBalance(item);
        remarkView.setText("查看我的余休");
        remarkView.setVisibility(hasLeaveBalance ? View.VISIBLE : View.GONE);

        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditableItem upper = itemsById.get(item.UpperLevel);
                if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {//有上级视图，且上级视图未填写
                    ToastUtil.show("请先填写" + upper.Name + "项");
                } else if (!TextUtils.isEmpty(item.EnumItem)) {
                    final String[] textArr = item.EnumItem.split(",");
                    // With EnumItem2 present, the dialog shows its "|"-separated labels, but the
                    // stored value comes from the comma list at the same index. Example: EnumItem
                    // "a,b" with EnumItem2 "Alpha|Beta" stores "b" when Beta is picked, so both
                    // lists must line up.
                    if (!TextUtils.isEmpty(item.EnumItem2)) {//有EnumItem2时显示其按“|”分隔的文本，选中值仍取EnumItem
                        final String[] secondTextArr = item.EnumItem2.split("\\|");
                        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                item.ModifyValue = textArr[which];
                                if (valueChangeListener != null) {
                                    valueChangeListener.onValueChanged(item, isChild);
                                }
                                valueView.setText(item.ModifyValue);
                                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
                            }
                        };
                        DialogBuilderFactory.createBuilder(context).setTitle(item.MaskText).setItems(secondTextArr, l).show();
                    } else {
                        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                item.ModifyValue = textArr[which];
                                if (valueChangeListener != null) {
                                    valueChangeListener.onValueChanged(item, isChild);
                                }
                                valueView.setText(item.ModifyValue);
                                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
                            }
                        };
                        DialogBuilderFactory.createBuilder(context).setTitle(item.MaskText).setItems(textArr, l).show();
                    }
                } else {
                    ToastUtil.show("没有可选项");
                }
            }
        });


        //查看我的余假
        if (hasLeaveBalance) {
            remarkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leaveListener != null) {
                        leaveListener.onLeaveClick(item);
                    }
                }
            });
        }
        // Runs on every bind, not only after a choice, so the host receives a change notice for
        // this item whenever the row is drawn.
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(item, isChild);
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示0/19 => 不可编辑的文本显示
     */
    private void bindTextItem(final ViewHolder holder, final EditableItem item, boolean isChild, final int position) {
        // Renders the read-only text row used for view type 0 and for type 19. The value text is
        // cleared first so recycled rows never keep old text.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView valueView = (TextView) holder.findView(R.id.textView);
        TextView disenableView = (TextView) holder.findView(R.id.disenableView);
        // Type 19 rows always show the read-only marker, even when the item is editable.
        if (item.Editable && item.Type != 19) {//可编辑且不是19类型时隐藏不可编辑标识
            disenableView.setVisibility(View.GONE);
        } else {
            disenableView.setVisibility(View.VISIBLE);
        }

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        valueView.setText(null);
        // Read-only enum fields show the option matching ModifyValue, while the other branch below
        // shows the saved Value.
        if (item.Type == 15) {// 枚举
            List<Item> items = JsonUtils.toArray(item.EnumItem, Item.class);
            if (items != null) {
                for (Item i : items) {
                    if (TextUtils.equals(i.Id, item.ModifyValue)) {
                        valueView.setText(i.Name);
                        break;
                    }
                }
            }
        } else {//其它类型（16人员选择,17门店选择，11部门选择，12岗位选择）
            Item itm;
            String str = null;
            // Picker types store Item JSON, so only its Name is shown. Everything else shows Value
            // as raw text.
            if (item.Type == 11 || item.Type == 12 || item.Type == 16 || item.Type == 17) {
                // 人员选择,门店选择，部门选择，岗位选择，值为json格式的Item
                itm = JsonUtils.toObject(item.Value, Item.class);
                str = itm == null ? null : itm.Name;
            } else {
                str = item.Value;
            }
            valueView.setText(str);
        }

        if (!TextUtils.isEmpty(item.Unit)) {
            valueView.append(item.Unit);
        }
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示22=》金额输入
     */

    public void bindMoneyItem(final ViewHolder holder, final EditableItem item, final boolean isChild, int position) {
        // Binds a money field. It formats input with thousands separators while typing, shows the
        // amount in Chinese capitals, and stores the number without commas in ModifyValue.
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        TextView disenableView = (TextView) holder.findView(R.id.disenableView);
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView unitView = (TextView) holder.findView(R.id.unitView);
        final TextView moneyBigCN = (TextView) holder.findView(R.id.tv_moneyBigCN);
        final EditText editView;
        Object tag;
            editView = (EditText) holder.findView(R.id.editView);
            // The holder may be recycled from another money row. Its previous watcher is stored in
            // the tag and removed before setText, otherwise filling the view would write this text
            // into the old item.
            tag = editView.getTag();
            if (tag != null) {
                editView.removeTextChangedListener((TextWatcher) tag);
            }
            disenableView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.Name)) {
            nameView.setText(item.Name);
        }
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);
        unitView.setText(item.Unit);

        editView.setHint(item.MaskText);
            EditableItem upper = itemsById.get(item.UpperLevel);
            // Editing stays disabled until the upper item, if any, has a value. The state is only
            // re-evaluated on the next bind.
            editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));

        if (!TextUtils.isEmpty(item.ModifyValue)) {
            // Keeps at most two decimals, in place. Example: "12.3456" has four digits after the
            // point at index 2, so it is cut to substring(0, 5) = "12.34".
            if (item.ModifyValue.contains(".") && (item.ModifyValue.length() - 1 - item.ModifyValue.indexOf(".")) > 2) {
                item.ModifyValue = item.ModifyValue.substring(0, item.ModifyValue.indexOf(".") + 2 + 1);
            }
            // Commas are stripped before BigDecimal parses the value, because the stored value may
            // still carry separators.
            moneyBigCN.setText(ChineseCurrency.toChinese(new BigDecimal(item.ModifyValue.replace(",", ""))));
        } else {
            moneyBigCN.setText("");
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        // A trailing "." returns early, so the user can type "12." without the
                        // text being reformatted or the capitals recomputed mid-number.
                        String lastStr = s.toString().substring(s.length() - 1, s.length());
                        LogManager.warn("lastStr=" + lastStr);
                        if (TextUtils.equals(lastStr, ".")) {
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(s) && s.length() > 1) {
                        boolean flag = false;
                        // Once the value exceeds 100000000, the length cap is pinned to the
                        // current length, so no more characters can be typed. Below that, three
                        // more characters are allowed.
                        flag = Float.valueOf(s.toString().replace(",", "")) > 100000000;
                        if (flag) {
                            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
                        } else {
                            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length() + 3)});
                        }
                        String text = ThousandsFormatter.format(s.toString());
                        // The watcher is removed during setText, so the formatted text does not
                        // re-enter this watcher. The cursor is then moved to the end of the new
                        // text.
                        editView.removeTextChangedListener(this);
                        editView.setText(text);
                        editView.addTextChangedListener(this);
                        editView.setSelection(text.length());
                    }
                    if (!TextUtils.isEmpty(s)) {
                        if (s.toString().contains(".")) {
                            // This truncation changes only the local copy used for the capitals
                            // display. ModifyValue is taken from the full text in
                            // afterTextChanged.
                            if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
                                s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            }
                        }
                        LogManager.warn("money s.toString()=" + s.toString());
                        moneyBigCN.setText(ChineseCurrency.toChinese(new BigDecimal(s.toString().replace(",", ""))));
                    } else {
                        moneyBigCN.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("输入的数据不支持！");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Separators are stripped, so ModifyValue holds a plain number string even though
                // the field shows the formatted one.
                item.ModifyValue = s.toString().trim().replace(",", "");
                LogManager.warn("money isShowTip=" + showTip + " item.IsMust=" + item.IsMust + " item.ModifyValue=" + item.ModifyValue + " (isShowTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue)=" + (showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue)));

                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                // Only nested adapters have a parentItem, so only money fields inside a group copy
                // update the group's totals.
                if (parentItem != null) {
                    rootAdapter.refreshTotal(parentItem);
                }
            }
        };
            editView.setTag(textWatcher);
            editView.addTextChangedListener(textWatcher);
    }

    /**
     * 显示6 => 开关选择
     */
    private void bindSwitch(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a yes/no switch that stores "是" when on and "否" when off. Any other stored value,
        // including empty, shows the switch as off.
        final TextView nameView = (TextView) holder.findView(R.id.nameView);
        SwitchCompat switchView = (SwitchCompat) holder.findView(R.id.switchView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        // The listener is detached before setChecked, so restoring a recycled switch does not
        // write into this item or the previous one.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(TextUtils.equals(item.ModifyValue, "是"));
        EditableItem upper = itemsById.get(item.UpperLevel);
        switchView.setEnabled(item.Editable && (upper == null || !TextUtils.isEmpty(upper.ModifyValue)));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.ModifyValue = isChecked ? "是" : "否";

                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                // A toggle always leaves a non-empty value, so the label returns straight to the
                // normal color.
                nameView.setTextColor(textColor);
            }
        });
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示7 => 日期（DefaultValue为2时只选日期，否则选日期时间）
     */
    private void bindDatePicker(final ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a date field. It opens a DayTimePicker dialog whose precision follows DefaultValue
        // and checks the item's Limit rule before storing the pick.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        final TextView valueView = (TextView) holder.findView(R.id.valueView);
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
        valueView.setHint(item.MaskText);
        valueView.setText(item.ModifyValue);
        // Width in ems follows Length when it is at least 8, otherwise 10.
        valueView.setMaxEms(item.Length >= 8 ? item.Length : 10);
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditableItem upper = itemsById.get(item.UpperLevel);
                if (upper != null && TextUtils.isEmpty(upper.ModifyValue)) {
                    ToastUtil.show("请先填写" + upper.Name + "项");
                } else {
                    View v1 = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
                    final DayTimePicker picker = (DayTimePicker) v1.findViewById(R.id.picker);
                    Calendar c = Calendar.getInstance();
                    // The picker starts at the stored value, parsed with the same precision it was
                    // saved in, or at the device's current time when the field is empty.
                    c.setTimeInMillis(TextUtils.isEmpty(item.ModifyValue) ? System.currentTimeMillis() : DateUtil.parseToMillis(item.ModifyValue, TextUtils.equals(item.DefaultValue, "2") ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm"));
                    boolean needPickTime = TextUtils.equals(item.DefaultValue, "2") ? false : true;
                    picker.initWithFlag(c, needPickTime, null);
                    final AlertDialog myDialog = DialogBuilderFactory.createBuilder(context).setTitle("设置时间").setView(v1).setPositiveButton("确定", null).setNegativeButton("取消", null).show();

                    // The positive button's click listener is replaced after show, so a failed
                    // Limit check can return and leave the dialog open, instead of the builder's
                    // default dismissal.
                    Button button = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Calendar c = picker.getCalendar();
                            // Limit 1 forbids the past. Server time is formatted and re-parsed at
                            // the field's precision, so a date-only field compares against the
                            // start of the current day and today itself passes.
                            if (item.Limit == 1) {//限制当前时间及以后
                                long serverTimes = TimeManager.getInstance().getServerTime();
                                SimpleDateFormat format = TextUtils.equals(item.DefaultValue, "2") ? dateFormat : dateTimeFormat;
                                long nowtime = DateUtil.parseToMillis(DateUtil.formatTime(serverTimes, format.toPattern()), format.toPattern());
                                long currentMillions = c.getTimeInMillis();
                                if (currentMillions < nowtime) {
                                    ToastUtil.show("请选择当前时间及以后的时间");
                                    return;
                                }
                            } else if (item.Limit == 2) {
                                EditableItem upper = itemsById.get(item.UpperLevel);
                                if (upper != null && upper.Type == 7) {
                                    long upperItemTime = DateUtil.parseToMillis(upper.ModifyValue, TextUtils.equals(upper.DefaultValue, "2") ? dateFormat.toPattern() : dateTimeFormat.toPattern());
                                    LogManager.debug("-----------" + c.getTimeInMillis() + "  " + upperItemTime);
                                    if (c.getTimeInMillis() <= upperItemTime) {
                                        ToastUtil.show("请选择" + upper.Name + "之后的时间");
                                        return;
                                    }
                                }
                            }
                            applyDate(item, c.getTime(), nameView, valueView);
                            myDialog.dismiss();
                        }
                    });
                }
            }
        });
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示9 => SubItemGroup（子项组）
     */
    //外层父项SubItemGroup为一个GridView。每个里层子项为一个RecycleView
    private void bindSubItemGroup(final ViewHolder holder, final EditableItem item, int position) {
        // Renders a type 9 group. item.Items holds the copies, each copy's Items holds the fields,
        // and each copy gets its own nested EditableItemAdapter inside a non-scrolling
        // RecyclerView.
        GridView gridView = (GridView) holder.findView(R.id.listView);
        assignLocalItemIds(item.Items);
        gridView.setAdapter(new BaseListAdapter<EditableItem>(context, item.Items, R.layout.item_editable_child) {

            public void bindChild(final com.tormerex.cloud.adapter.ViewHolder holder, final EditableItem child, final int childPosition) {
                final TextView titleView = (TextView) holder.findView(R.id.tv_detail);
                TextView detail2View = (TextView) holder.findView(R.id.tv_detail2);
                TextView delView = (TextView) holder.findView(R.id.tv_delete);
                final RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
                RelativeLayout rl_add = (RelativeLayout) holder.findView(R.id.rl_add);
                final TextView totals = (TextView) holder.findView(R.id.tv_total);
                // Copies are numbered from 1 in the title. Example: a copy named "Trip" at
                // position 1 shows "Trip(2)", and its localItemId becomes "Trip(2)_" plus its
                // ItemId, which replaces the value set a line earlier by assignLocalItemIds.
                titleView.setText(child.Name + "(" + (childPosition + 1) + ")");
                child.localItemId = titleView.getText().toString() + "_" + child.ItemId;

                // The first copy can never be deleted, so a group always keeps at least one
                // template copy. Deleting removes the copy from the list and refreshes the grid.
                if (childPosition == 0 || !item.Editable) {
                    delView.setVisibility(View.GONE);
                } else {
                    delView.setVisibility(View.VISIBLE);
                    delView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.Items.remove(child);
                            notifyDataSetChanged();
                        }
                    });
                }

                // Only the last copy shows the add button and the totals, so one total view per
                // group stays registered in dateViews.
                if ((item.Items.size() - 1) == childPosition && item.Editable) {//单个子项组的新增功能
                    rl_add.setVisibility(View.VISIBLE);
                    rl_add.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // New copies are cloned from the first copy. Each field's ModifyValue
                            // is then reset to its Value, so what the user typed into the first
                            // copy is not carried into the new one.
                            EditableItem aNew = item.Items.get(0).clone();
                            aNew.localItemId = aNew.Name + "(" + (childPosition + 2) + ")" + "_" + aNew.ItemId;
                            for (EditableItem c : aNew.Items) {
                                String prefix = child.Name + "(1)";
                                if (child.Items != null) {
                                    prefix = child.Name + "(" + (childPosition + 2) + ")";
                                }
                                c.localItemId = prefix + "_" + c.ItemId;
                                c.ModifyValue = c.Value;
                            }
                            item.Items.add(aNew);
                            if (valueChangeListener != null) {
                                valueChangeListener.onValueChanged(item, isChild);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // Registered on the shared totals owner, so rootAdapter.refreshTotal can find
                    // this view when a nested field changes.
                    dateViews.put(item, totals);
                    refreshTotal(item);

                } else {
                    rl_add.setVisibility(View.GONE);
                    totals.setVisibility(View.GONE);
                }

                // A recycled RecyclerView keeps its nested adapter, which is then fed the new
                // copy's fields with isInit false, so their edits survive a rebind.
                EditableItemAdapter eia = (EditableItemAdapter) recyclerView.getAdapter();
                if (eia == null) {
                    assignLocalItemIds(child.Items);
                    // The nested adapter takes on the user-info mode, the root pointer and the
                    // group item. parentItem is what makes its numeric watchers refresh this
                    // group's totals.
                    eia = new EditableItemAdapter(activity, child.Items, true, showUserInfoItem);
                    eia.rootAdapter = rootAdapter;
                    eia.parentItem = item;
                    eia.setJumpListener(new JumpListener() {
                        @Override
                        public void onBeforeJump(EditableItemAdapter adapter) {
                            // Runs before any nested picker launches. Clearing this adapter's
                            // currentItem and recording the copy key is what lets onResult forward
                            // the result to the nested adapter.
                            currentItem = null;
                            currentAdapterKey = child.localItemId;
                            if (EditableItemAdapter.this.jumpListener != null) {
                                EditableItemAdapter.this.jumpListener.onBeforeJump(EditableItemAdapter.this);
                            }
                        }
                    });
                    recyclerView.setLayoutManager(new DisenableScrollLayoutManager(context));//禁止滑动(子适配器recycleview)
                    // Set before setAdapter, so the nested rows are first bound with ids prefixed
                    // by the copy title.
                    eia.setLocalIdPrefix(titleView.getText().toString());
                    recyclerView.setAdapter(eia);
                    //维护EditableItemAdapter的map，用于处理子适配器的onActivityResult结果
                    LogManager.warn("LYF2 AdapterMap 缓存localItemId=" + child.localItemId);
                    // Keyed by the copy's localItemId, which is the same string the jump and image
                    // listeners store in currentAdapterKey.
                    subAdapters.put(child.localItemId, eia);
                    eia.setImageOperateListener(new ImageOperateListener() {
                        @Override
                        public void onImageOperate() {
                            currentItem = null;
                            currentAdapterKey = child.localItemId;
                            LogManager.warn("LYF2 itemAdapter setMyImgOperateListener curEditableItemAdapterKey=" + currentAdapterKey);
                        }
                    });
                } else {
                    // Only the mode flag and the items are refreshed on reuse. The listeners and
                    // the subAdapters entry set on first creation stay as they were.
                    eia.setShowUserInfoItem(showUserInfoItem);
                    eia.setItems(child.Items, false);
                }
            }

            @Override
            public void bindData(com.tormerex.cloud.adapter.ViewHolder holder, EditableItem data, int position) {
                bindChild(holder, data, position);
            }
        });
    }


    /**
     * 显示13 => 电话号码输入
     */
    public void bindPhoneInput(ViewHolder holder, final EditableItem item, final boolean isChild, int position) {
        // Binds a phone number field. The length cap passed to MaxLengthInputFilter is Length plus
        // one, or 12 when Length is not positive, and the unit view is hidden.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView unitView = (TextView) holder.findView(R.id.unitView);
        final EditText editView = (EditText) holder.findView(R.id.editView);

        // Same recycling rule as the other inputs: the previous watcher kept in the tag is removed
        // before setText, so old items are not overwritten.
        Object tag = editView.getTag();
        if (tag != null) {
            editView.removeTextChangedListener((SimpleTextWatcher) tag);
        }

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);

        editView.setHint(item.MaskText);
        EditableItem upper = itemsById.get(item.UpperLevel);
        editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));

        unitView.setVisibility(View.GONE);
        editView.setFilters(new InputFilter[]{new MaxLengthInputFilter((item.Length > 0 ? item.Length : 11) + 1, "")});

        SimpleTextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                item.ModifyValue = s.toString().trim();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
            }
        };
        editView.setTag(watcher);
        editView.addTextChangedListener(watcher);
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }


    /**
     * 显示14 => 证件号码
     */
    public void bindIdCardInput(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds an ID-number field. On leaving the field, a valid number fills the sex and
        // birthday fields when they are still empty.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        final EditText editView = (EditText) holder.findView(R.id.editView);

        Object tag = editView.getTag();
        if (tag != null) {
            editView.removeTextChangedListener((SimpleTextWatcher) tag);
        }

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);

        editView.setHint(item.MaskText);
        EditableItem upper = itemsById.get(item.UpperLevel);
        editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));

        // The length cap is Length plus one, or 19 when Length is not positive.
        editView.setFilters(new InputFilter[]{new MaxLengthInputFilter((item.Length > 0 ? item.Length : 18) + 1, "")});

        SimpleTextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                item.ModifyValue = s.toString().trim();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
            }
        };
        editView.setTag(watcher);
        editView.addTextChangedListener(watcher);

        editView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View view, boolean hasFocus) {
                if (!hasFocus) {
                    String idcard = editView.getText().toString().trim();
                    // The pattern accepts 18 characters: 17 digits followed by a digit, X or x. In
                    // that case characters 6 to 13 hold the birthday as yyyyMMdd, and the digit at
                    // index 16 gives the sex.
                    if (idcard.matches("^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X|x)$")) {
                        //获取性别
                        String sex = null;
                        String birthday = null;
                        if (idcard.length() == 15) {
                            birthday = "19" + idcard.substring(6, 12);
                            sex = idcard.substring(14, 15);
                        } else if (idcard.length() == 18) {
                            birthday = idcard.substring(6, 14);
                            sex = idcard.substring(16, 17);
                        }
                        // The parity of the sex digit becomes the option id. For example, a 7
                        // gives "1" and a 4 gives "0", which the type 15 field must use as its
                        // option ids.
                        String sexId = String.valueOf(Integer.parseInt(sex) % 2);
                        String birthdayStr = birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6, 8);

                        // The sex field is filled only when it exists by that exact name, is type
                        // 15 and is still empty, so a value the user chose is never overwritten.
                        EditableItem sexItem = findItemByName("性别");
                        if (sexItem != null && sexItem.Type == 15 && TextUtils.isEmpty(sexItem.ModifyValue)) {
                            sexItem.ModifyValue = sexId;
                        }
                        notifyItemChanged(sexItem);
                        EditableItem birthdayItem = findItemByName("出生日期");
                        // The birthday is written as yyyy-MM-dd, which matches the date-only
                        // format, and only into an empty type 7 field.
                        if (birthdayItem != null && birthdayItem.Type == 7 && TextUtils.isEmpty(birthdayItem.ModifyValue)) {
                            birthdayItem.ModifyValue = birthdayStr;
                        }
                        notifyItemChanged(birthdayItem);
                    }
                }
            }
        });
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示5 => 下拉多选
     */
    private void bindMultiSelectGrid(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds an option grid where EnumItem is a JSON array of Item and ModifyValue is a comma
        // list of the checked ids.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        GridView listView = (GridView) holder.findView(R.id.listView);

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
        TextView disenableView = (TextView) holder.findView(R.id.disenableView);
        disenableView.setVisibility(item.Editable ? View.GONE : View.VISIBLE);
        List<String> selected;
        if (!TextUtils.isEmpty(item.ModifyValue)) {
            selected = new ArrayList<>(Arrays.asList(item.ModifyValue.split(",")));
        } else {
            selected = new ArrayList<>();
        }

        List<Item> itemList = JsonUtils.toArray(item.EnumItem, Item.class);

        if (itemList == null || itemList.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // An existing grid adapter is updated instead of replaced, so a recycled row simply
            // switches to the new item, its options and its selection.
            MultiSelectAdapter adapter = (MultiSelectAdapter) listView.getAdapter();
            if (adapter == null) {
                listView.setAdapter(new MultiSelectAdapter(context, item, itemList, selected, item.Editable));
            } else {
                adapter.updateSelection(item, itemList, selected, item.Editable);
            }
            // When there are no options the divider is not touched, so a recycled row keeps
            // whatever divider state it had.
            holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * 多选项适配器（类型5、20共用）
     */
    class MultiSelectAdapter extends BaseListAdapter<Item> {

        /**
         * The list comes from the bind method and is edited in place as boxes are checked. Its
         * order decides the order of ids in ModifyValue.
         */
        private List<String> selectedIds;
        private EditableItem item;
        private boolean editable;

        public MultiSelectAdapter(Context context, EditableItem item, List<Item> dataArr, List<String> selected, boolean editable) {
            super(context, dataArr, R.layout.item_editable_multi_select_item);
            this.selectedIds = selected;
            this.editable = editable;
            this.item = item;
        }

        /**
         * 动态设置多选框
         */
        public void bindCheckItem(com.tormerex.cloud.adapter.ViewHolder holder, final Item option, int position) {
            CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
            checkBox.setText(option.Name);
            // Detaching the listener before setChecked keeps a recycled checkbox from removing or
            // adding an id while its state is restored.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedIds.contains(option.Id));
            EditableItem upper = EditableItemAdapter.this.itemsById.get(item.UpperLevel);
            // Boxes are enabled only for an editable item whose upper item, if any, has a value.
            // The check reads the outer adapter's index.
            checkBox.setEnabled(editable && (upper == null || !TextUtils.isEmpty(upper.ModifyValue)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Removing first and re-adding only when checked stops an id from appearing
                    // twice. Example: checking B, then A, gives "B,A"; unchecking B then leaves
                    // "A".
                    selectedIds.remove(option.Id);
                    if (isChecked) {
                        selectedIds.add(option.Id);
                    }
                    StringBuilder ids = new StringBuilder();
                    for (String id : selectedIds) {
                        if (ids.length() > 0) {
                            ids.append(",");
                        }
                        ids.append(id);
                    }
                    item.ModifyValue = ids.toString();
                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChanged(item, isChild);
                    }
                }
            });
        }

        /**
         * Replaces all three bound values before refreshing, so rows bound afterwards write into
         * the new item's selection.
         */
        public void updateSelection(EditableItem item, List<Item> itemList, List<String> selected, boolean editable) {
            this.item = item;
            this.selectedIds = selected;
            this.editable = editable;
            refreshData(itemList);
        }

        @Override
        public void bindData(com.tormerex.cloud.adapter.ViewHolder holder, Item data, int position) {
            bindCheckItem(holder, data, position);
        }
    }

    /**
     * 显示2 => 单行文本输入
     */
    private void bindTextInput(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a single-line text field. The trimmed text is stored on every change, and the
        // length cap is Length plus one.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        final EditText editView = (EditText) holder.findView(R.id.editView);

        Object tag = editView.getTag();
        if (tag != null) {
            editView.removeTextChangedListener((SimpleTextWatcher) tag);
        }

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);

        editView.setHint(item.MaskText);
        EditableItem upper = itemsById.get(item.UpperLevel);
        editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));


        editView.setFilters(new InputFilter[]{new MaxLengthInputFilter(item.Length + 1, "")});

        SimpleTextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                item.ModifyValue = s.toString().trim();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
            }
        };
        editView.setTag(watcher);
        editView.addTextChangedListener(watcher);
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示 3 => 多行文本输入
     */
    private void bindCountedTextInput(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a multi-line text field with a counter. The counter shows the trimmed length
        // against Length, for example "12/200".
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        final EditText editView = (EditText) holder.findView(R.id.editView);
        final TextView countView = (TextView) holder.findView(R.id.countView);

        Object tag = editView.getTag();
        if (tag != null) {
            editView.removeTextChangedListener((SimpleTextWatcher) tag);
        }
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);

        editView.setHint(item.MaskText);
        EditableItem upper = itemsById.get(item.UpperLevel);
        editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));

        // Counted from the field's text right after setText, so it matches the stored value in its
        // trimmed form.
        countView.setText(editView.getText().toString().trim().length() + "/" + item.Length);

        editView.setFilters(new InputFilter[]{new MaxLengthInputFilter(item.Length + 1, "")});

        SimpleTextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                item.ModifyValue = s.toString().trim();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                countView.setText(item.ModifyValue.length() + "/" + item.Length);
                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
            }
        };
        editView.setTag(watcher);
        editView.addTextChangedListener(watcher);
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示1 => 数字输入
     */
    private void bindDecimalInput(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a decimal field with an optional upper bound. Values inside a group copy also
        // refresh the group totals.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView unitView = (TextView) holder.findView(R.id.unitView);
        final EditText editView = (EditText) holder.findView(R.id.editView);

        Object tag = editView.getTag();
        if (tag != null) {
            editView.removeTextChangedListener((SimpleTextWatcher) tag);
        }
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);

        editView.setHint(item.MaskText);
        EditableItem upper = itemsById.get(item.UpperLevel);
        editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));

        unitView.setText(item.Unit);

        // The length cap is Length plus one, or 13 when Length is not positive.
        editView.setFilters(new InputFilter[]{new MaxLengthInputFilter((item.Length > 0 ? item.Length : 12) + 1, "")});

        SimpleTextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                item.ModifyValue = s.toString().trim();
                // Float.MIN_VALUE is the smallest positive float, so the bound applies only when
                // MaxFloat is positive. Example: with MaxFloat 100, typing 150 shows the toast and
                // empties the field.
                if (item.MaxFloat > Float.MIN_VALUE && !TextUtils.isEmpty(item.ModifyValue)) {
                    try {
                        if (Float.parseFloat(item.ModifyValue) > item.MaxFloat) {
                            ToastUtil.show("不得大于" + item.MaxFloat);
                            item.ModifyValue = null;
                            // The watcher is still attached, so clearing the text runs it again
                            // with empty input. The stored value then ends up as an empty string,
                            // and listeners and totals are notified for that state too.
                            editView.setText(null);
                        }
                    } catch (Exception e) {
                        // Text that cannot be parsed as a float skips the bound check and is
                        // stored as typed.
                        e.printStackTrace();
                    }
                }
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }
                if (parentItem != null) {
                    rootAdapter.refreshTotal(parentItem);
                }
                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
            }
        };
        editView.setTag(watcher);
        editView.addTextChangedListener(watcher);
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    // 显示18 => 整数输入
    private void bindIntegerInput(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a whole-number field. It limits the keyboard to digits, stores the trimmed text,
        // and refreshes group totals when it is inside a copy.
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        TextView unitView = (TextView) holder.findView(R.id.unitView);
        final EditText editView = (EditText) holder.findView(R.id.editView);

        Object tag = editView.getTag();
        if (tag != null) {
            editView.removeTextChangedListener((SimpleTextWatcher) tag);
        }
        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);

        editView.setText(item.ModifyValue);

        editView.setHint(item.MaskText);
        editView.setInputType(InputType.TYPE_CLASS_NUMBER);
        EditableItem upper = itemsById.get(item.UpperLevel);
        editView.setEnabled(upper == null || !TextUtils.isEmpty(upper.ModifyValue));

        unitView.setText(item.Unit);

        // Same length rule as the decimal field: Length plus one, or 13 when Length is not
        // positive.
        editView.setFilters(new InputFilter[]{new MaxLengthInputFilter((item.Length > 0 ? item.Length : 12) + 1, "")});

        SimpleTextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                item.ModifyValue = s.toString().trim();

                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(item, isChild);
                }

                if (parentItem != null) {
                    rootAdapter.refreshTotal(parentItem);
                }

                nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
            }
        };
        editView.setTag(watcher);
        editView.addTextChangedListener(watcher);
        holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshData(List<EditableItem> dataArr) {
        // Overrides the base refresh so the lookup maps stay in step with the list. isInit true
        // also resets every ModifyValue to Value.
        rebuildIndex(dataArr, true);
        super.refreshData(dataArr);
    }

    @Override
    public void updateView(int position, ViewHolder holder, EditableItem data) {
        // Every row update from the base adapter goes through bindItem, so each update re-assigns
        // the localItemId and re-reads the view type.
        bindItem(position, holder, data);
    }

    public EditableItem findItemByName(String name) {
        // Only items indexed by rebuildIndex can be found: top-level items and their direct
        // sub-items. Fields inside group copies cannot be found from this adapter.
        return itemsByName.get(name);
    }

    /**
     * Supplied by the host for leave forms. hasLeaveBalance is asked on each type 4 bind, and
     * onLeaveClick runs when the link is tapped.
     */
    public interface LeaveListener {
        boolean hasLeaveBalance(EditableItem item);

        void onLeaveClick(EditableItem item);
    }

    /**
     * Called before each picker launch, so the host can remember which adapter will receive the
     * next activity result.
     */
    public interface JumpListener {
        void onBeforeJump(EditableItemAdapter adapter);
    }

    /**
     * isChild tells the host whether the change came from a field inside a group copy.
     */
    public interface ValueChangeListener {
        void onValueChanged(EditableItem item, boolean isChild);
    }

    /**
     * Fired by the multi-image add button, before the pick that SelectPicView starts.
     */
    public interface ImageOperateListener {
        void onImageOperate();
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    /**
     * A non-empty value is used as the cached response, so loadStorePermission never calls the
     * server.
     */
    public void setStoreSelectSource(String storePermissions) {  // 预置门店选择权限，非空时不再请求接口
        this.storePermissions = storePermissions;
    }

    // 是否展示“个人资料”的项目
    public void setShowUserInfoItem(boolean showUserInfoItem) {
        // Takes effect on the next bind, because getTypeFor reads the field at that moment.
        this.showUserInfoItem = showUserInfoItem;
    }

    // 宿主页面名称，决定门店选择前是否先查询权限
    public void setSourceActivity(String sourceActivity) {
        // Must match the host names listed in bindStoreSelect exactly for the permission request
        // to run.
        this.sourceActivity = sourceActivity;
    }


    // 显示20 => 多选文本
    private void bindMultiText(ViewHolder holder, final EditableItem item, final boolean isChild, final int position) {
        // Binds a checkbox grid built from comma-separated EnumItem text. Each option's Id and
        // Name are the same text, so ModifyValue stores the chosen labels joined by commas.
        LogManager.warn("LYF2 多选文本=" + JsonUtils.toDebugJson(item));
        TextView nameView = (TextView) holder.findView(R.id.nameView);
        GridView listView = (GridView) holder.findView(R.id.listView);

        nameView.setText(item.Name);
        nameView.setTextColor(showTip && item.IsMust && TextUtils.isEmpty(item.ModifyValue) ? errorColor : textColor);
        TextView disenableView = (TextView) holder.findView(R.id.disenableView);
        disenableView.setVisibility(item.Editable ? View.GONE : View.VISIBLE);
        List<String> selected = new ArrayList<>();
        if (!TextUtils.isEmpty(item.ModifyValue)) {
            String[] arrary = item.ModifyValue.split(",");
            for (String s : arrary) {
                selected.add(s);
            }
        }

        List<Item> itemList = new ArrayList<>();
        String[] arraryStr = item.EnumItem.split(",");
        if (arraryStr != null) {
            for (String s : arraryStr) {
                Item i = new Item();
                i.Id = s;
                i.Name = s;
                itemList.add(i);
            }
        }

        // An empty option list hides the grid. Otherwise the grid reuses MultiSelectAdapter
        // exactly as type 5 does.
        if (itemList.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            MultiSelectAdapter adapter = (MultiSelectAdapter) listView.getAdapter();
            if (adapter == null) {
                listView.setAdapter(new MultiSelectAdapter(context, item, itemList, selected, item.Editable));
            } else {
                adapter.updateSelection(item, itemList, selected, item.Editable);
            }
            holder.findView(R.id.lineView).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 统计子项组中数字、整数、金额类子项的合计并显示
     */
    public static void showTotals(TextView totalView, EditableItem item, boolean isModify) {
        // Builds the text for a group's totals. Field positions come from the first copy's fields,
        // and column i is summed over every copy, so all copies must keep the same field order.
        // isModify chooses ModifyValue over Value.
        if (totalView == null) {
            return;
        }
        BigDecimal decimal = new BigDecimal(0);
        BigDecimal decimAdd = new BigDecimal(0);
        int add = 0;

        boolean canTotal = false;
        boolean canShowMoney = false;
        boolean canShowAdd = false;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < item.Items.get(0).Items.size(); i++) {
            int type = item.Items.get(0).Items.get(i).Type;
            // Decimal (1) and money (22) columns are summed through NumberUtils.addDecimal. Money
            // sums feed the money total, and decimal sums feed the number total.
            if (type == 1 || type == 22) {// 数字输入、金额的总数统计
                BigDecimal decim = new BigDecimal(0);
                for (int j = 0; j < item.Items.size(); j++) {
                    String value = isModify ? item.Items.get(j).Items.get(i).ModifyValue : item.Items.get(j).Items.get(i).Value;
                    decim = NumberUtils.addDecimal(decim, value);
                }
                sb.append("\n");
                sb.append("总");
                sb.append(item.Items.get(0).Items.get(i).Name);
                sb.append("：");
                sb.append(NumberUtils.formatDouble(decim.doubleValue()));
                if (type == 22) {
                    decimal = decimal.add(decim);
                    canShowMoney = true;
                } else {
                    decimAdd = decimAdd.add(decim);
                    canTotal = true;
                }
            } else if (type == 18) {// 整数输入的总数统计
                int sum = 0;
                for (int j = 0; j < item.Items.size(); j++) {
                    sum = NumberUtils.addParsedInt(sum, isModify ? item.Items.get(j).Items.get(i).ModifyValue : item.Items.get(j).Items.get(i).Value);
                }
                sb.append("\n");
                sb.append("总");
                sb.append(item.Items.get(0).Items.get(i).Name);
                sb.append("：");
                sb.append(sum);
                add += sum;
                canShowAdd = true;
            }
        }

        // Each kind of total line appears only when at least one column of that type exists. The
        // money total also gets a line in Chinese capitals.
        if (canShowAdd) {
            sb.append("\n");
            sb.append("总数量：");
            sb.append(add);
        }

        if (canTotal) {
            sb.append("\n");
            sb.append("总数字：");
            sb.append(NumberUtils.formatDouble(decimAdd.doubleValue()));
        }
        if (canShowMoney) {
            sb.append("\n");
            sb.append("总金额：");
            sb.append(ThousandsFormatter.format(String.valueOf(decimal.doubleValue())));
            sb.append("\n");
            sb.append("大写：");
            sb.append(ChineseCurrency.toChinese(decimal));
        }
        // trim drops the leading newline that every appended line starts with. The view hides
        // itself when no numeric column exists.
        totalView.setText(sb.toString().trim());
        totalView.setVisibility(totalView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Looks the item up in this adapter's own list. Items not in it, such as fields inside group
     * copies or a null item, cause no refresh.
     */
    public void notifyItemChanged(EditableItem item) {
        int position = getList().indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }
}
