/*
 * Shows a store's extended-info form groups for the logged-in tenant and lets the user edit and
 * submit one group at a time. loadGroups fetches the groups from Foundation/GetStoreForms, fills
 * groups and groupNames, and then setupRecyclerView builds a GroupAdapter whose rows are
 * collapsible group headers, each with a nested EditableItemAdapter list. When Modify is tapped,
 * that group becomes the selected row. OK validates the group, uploads any changed image items
 * first, and sends every item of the group to Foundation/SubmitStoreForms, after which the
 * submitted values become the new baseline. Results from screens opened by a child adapter are
 * routed back through onActivityResult to whichever child adapter last reported a jump.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.KDTenantExtInfo.KDTenantExtInfoGroupBean;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.bean.personnel.ValueItem;
import com.tormerex.cloud.module.personnel.editable.EditableItemAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KDTenantExtInfoActivity extends BaseActivity implements EditableItemAdapter.JumpListener {

    private RecyclerView recyclerView;
    private EmptyView emptyView;

    /**
     * Set from the GetStoreForms response; index i here matches row i in groupNames and key i in
     * the adapter's childItems and expandedStates.
     */
    private List<KDTenantExtInfoGroupBean> groups;
    // 组名
    private ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Only the most recent child adapter that reported a jump is kept, so a later jump from
     * another group replaces it.
     */
    private EditableItemAdapter itemAdapter; // 可编辑适配器

    /**
     * 初始化视图
     */
    private void initViews() {
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.groupListView);
    }

    /**
     * Shows the progress dialog, requests the group list for the current tenant, and on success
     * fills groups and groupNames before the handler's finish step builds the list.
     */
    private void loadGroups() {
        showMyDialog();
        RequestParams params = new RequestParams(App.sessionParams);
        // The store forms are requested for the logged-in tenant, and submitItems later sends the
        // same TenantId as targetTenantId.
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        // 组列表,每个Group包含多个GroupItem
        HttpUtil.request(this, "Foundation/GetStoreForms", params, new ListResponseHandler<KDTenantExtInfoGroupBean>(KDTenantExtInfoGroupBean.class) {
            @Override
            protected void handFinish() {
                super.handFinish();
                LogManager.warn("XYZ:handFinish()");
                // The GroupAdapter constructor reads groups and groupNames, so the adapter is
                // built only once the request handler finishes rather than in onCreate.
                setupRecyclerView();
            }

            /**
             * 处理错误
             */
            @Override
            public void onError(ErrorInfo error, String errorDesc) {
                super.onError(error, errorDesc);
                // A retryable error shows a retry action that hides the empty view and runs the
                // whole load again; any other error shows the server-error state.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadGroups();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<KDTenantExtInfoGroupBean> list) {
                LogManager.warn("XYZ:onSuccess()");
                closeMyDialog();
                // The response list replaces groups, and buildGroupNames then appends one name per
                // group to groupNames.
                groups = list;
                buildGroupNames();
                LogManager.warn("XYZ:list=" + list.toString());
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 收集所有组名
     */
    private void buildGroupNames() {
        // A null or empty group list adds no names, which leaves the adapter with no rows.
        if(groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                KDTenantExtInfoGroupBean bean = groups.get(i);
                groupNames.add(bean.GroupName);
            }
        }
    }

    private KDTenantExtInfoActivity.GroupAdapter groupAdapter;

    /**
     * Each call creates a new GroupAdapter, and that new adapter starts with fresh expansion,
     * selection and child-list state.
     */
    private void setupRecyclerView() {
        groupAdapter = new KDTenantExtInfoActivity.GroupAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(groupAdapter);
    }

    // 记下发起跳转的子项适配器，用于回传结果
    @Override
    public void onBeforeJump(EditableItemAdapter adapter) {
        this.itemAdapter = adapter;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only when a child adapter has reported a jump; otherwise the result is handled
        // just by the base class.
        if (itemAdapter != null)
            itemAdapter.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kd_tenant_extinfo_activity);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("门店信息");
        initViews();

        // 组列表,每个Group包含多个GroupItem
        loadGroups();
    }

    // 组列表适配器
    class GroupAdapter extends ItemAdapter<String> {

        /**
         * Only one group can be in edit mode; bindHeader compares each row's position against this
         * field to show OK and Cancel.
         */
        private int selectedPosition = -1; // 正在编辑的组，-1表示无
        /**
         * SparseBooleanArray.get returns false for unset keys, so only row 0, set in the
         * constructor, starts expanded; with three groups, rows 1 and 2 start collapsed.
         */
        private SparseBooleanArray expandedStates = new SparseBooleanArray(); // 各组展开状态
        private SparseArray<List<EditableItem>> childItems = new SparseArray<>(); // 各组的子项

        /**
         * 绑定组名（根据布局）
         */
        public GroupAdapter(Context context) {
            // The adapter's data is the shared groupNames list, and getTypeAt returns the group
            // layout for every row, so every row is drawn by bindHeader through updateView.
            super(context, groupNames, new ViewTypeProvider<String>() {

                @Override
                public int getTypeCount() {
                    return 2;
                }

                @Override
                public int getTypeAt(int position) {
                    return R.layout.kdtenantextinfo_item_userinfo_group_layout;
                }

                @Override
                public int getTypeFor(int position, String item) {
                    return position;
                }
            });
            // 第一项展开
            expandedStates.put(0, true);
            // Copies each group's GroupItem list into childItems by index; groups must already be
            // set here, otherwise childItems stays empty and bindChildList only logs a warning.
            if (childItems.size() <= 0) {
                if (groups != null) {
                    // 将显示的数据放入childItems
                    for (int i = 0; i < groups.size(); i++) {
                        childItems.put(i, groups.get(i).GroupItem);
                    }
                }
            }
        }

        /**
         * 绑定子项
         */
        private void bindChildList(int position, RecyclerView recyclerView, boolean showUserInfoItem) {
            // The nested list keeps its adapter across rebinds: the first bind creates an
            // EditableItemAdapter and registers the activity as its jump listener, and later binds
            // just update the show flag and refresh the data.
            EditableItemAdapter adapter = (EditableItemAdapter) recyclerView.getAdapter();
            List<EditableItem> items = childItems.get(position);
            if (items != null) {
                if (adapter == null) {
                    recyclerView.setLayoutManager(new DisenableScrollLayoutManager(KDTenantExtInfoActivity.this.mContext));
                    EditableItemAdapter adapter2 = new EditableItemAdapter(KDTenantExtInfoActivity.this.mContext, childItems.get(position), false, showUserInfoItem);
                    recyclerView.setAdapter(adapter2);
                    adapter2.setJumpListener(KDTenantExtInfoActivity.this); // 跳转
                } else {
                    adapter.setShowUserInfoItem(showUserInfoItem);
                    adapter.refreshData(items);
                }
            } else {
                LogManager.warn("XYZ:子列表=null");
            }
        }

        /**
         * 提交组
         */
        private boolean submitGroup(EditableItemAdapter adapter, List<EditableItem> items, final int position) {
            // Returns false only when nothing differs from the saved values; a missing required
            // field or a started submission both return true.
            List<EditableItem> modifyItems = new ArrayList<>(); // 有改动的项
            for (EditableItem item : items) {
                // The first required item with an empty ModifyValue turns on the adapter's tip
                // display, shows a toast naming it, and stops before any upload or request.
                if (item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
                    // 没填写
                    adapter.setShowTip(true);
                    adapter.notifyDataSetChanged();
                    ToastUtil.show("请填写" + item.Name + "项");
                    return true; // 没填写直接return，不提交。
                }
                // Items whose edited value equals the saved Value are not counted as changes, but
                // submitItems still sends the whole group.
                if (!TextUtils.equals(item.Value, item.ModifyValue)) {
                    modifyItems.add(item);
                }
            }
            if (modifyItems.size() > 0) {
                List<SelectImage> images = new ArrayList<>();
                final List<EditableItem> imageItems = new ArrayList<>();
                for (EditableItem item : modifyItems) {
                    // Type 10 items with a non-empty edited value are uploaded as picked images;
                    // their ModifyValue is the local path that keys successMap in the result.
                    if (item.Type == 10 && !TextUtils.isEmpty(item.ModifyValue)) {
                        images.add(new SelectImage(item.ModifyValue, SelectImage.Type.PICK));
                        imageItems.add(item);
                    }
                }
                if (images.size() > 0) {
                    showMyDialog();
                    LogManager.warn("XYZ:OSS上传图片 开始");
                    // The dialog stays open during the upload; onResult closes it and continues
                    // the submission only if every image succeeded.
                    ImageUploader.upload(UploadModule.StoreExpandInfo, images, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
                        @Override
                        public void onProgress(int progress, int total) {

                        }

                        @Override
                        public void onResult(Map<String, Image> successMap, List<Image> successList, List<String> errorTips, List<String> errorUrls) {
                            closeMyDialog();
                            // Any upload error cancels the whole submission, and no items are sent
                            // to the server.
                            if (errorTips.size() > 0) {
                                ToastUtil.show("图片上传失败");
                            } else {
                                // 上传成功
                                // url -> localFilePath
                                HashMap<String, String> urlMap = new HashMap<>();
                                // Replaces each image item's local path with its uploaded URL, so
                                // a path P becomes image.Url before submission, and urlMap records
                                // the reverse mapping from URL to P.
                                for (EditableItem item : imageItems) {
                                    Image image = successMap.get(item.ModifyValue);
                                    urlMap.put(image.Url, item.ModifyValue);
                                    item.ModifyValue = image.Url;
                                    LogManager.debug("-----------" + item.Name + "  " + item.ModifyValue);
                                }
                                FileUtils.addTempFiles(successMap.keySet());
                                // Submits the full child list of this group, including unchanged
                                // items, with the image values now set to URLs.
                                submitItems(groups.get(position).GroupId, childItems.get(position), App.getInstance().getLoginInfo().TenantId, position, urlMap);
                            }
                        }
                    });
                } else {
                    // 没有需要上传的图片
                    submitItems(groups.get(position).GroupId, childItems.get(position), App.getInstance().getLoginInfo().TenantId, position, null);
                }
                // The upload or request runs asynchronously, so true only means the submission has
                // started.
                return true;
            } else {
                ToastUtil.show("没有修改数据！");
                return false;
            }
        }

        /**
         * 把第 position 组的子项放到 position + 1 处并展开
         */
        public void addGroupItems(int position) {
            // Copies row position's items to key position + 1, marks that row expanded and rebinds
            // it; nothing changes when groups is null or empty.
            if (groups != null && groups.size() > 0) {
                childItems.put(position + 1, groups.get(position).GroupItem);
                expandedStates.put(position + 1, true);
                notifyItemChanged(position + 1);
            }
        }

        /**
         * 绑定组头
         */
        private void bindHeader(final int position, ViewHolder<String> holder, String item) {
            // Binds one group header: the name, the arrow, the nested item list, and the OK,
            // Cancel and Modify actions, based on selectedPosition and expandedStates.
            final TextView nameView = (TextView) holder.getView(R.id.nameView);
            final TextView cancelView = (TextView) holder.getView(R.id.cancelView);
            final TextView okView = (TextView) holder.getView(R.id.okView);
            final TextView modifyView = (TextView) holder.getView(R.id.modifyView);

            // A selected row shows OK and Cancel; any other row shows Modify only while expanded.
            // The child list gets the inverse flag, !selected.
            final boolean selected = position == selectedPosition;
            final boolean expanded = expandedStates.get(position); // 展开状态

            okView.setVisibility(selected ? View.VISIBLE : View.GONE);
            cancelView.setVisibility(selected ? View.VISIBLE : View.GONE);
            modifyView.setVisibility(!selected && expanded ? View.VISIBLE : View.GONE);

            final ImageView expandView = (ImageView) holder.getView(R.id.expandView);
            final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            nameView.setText(item);
            expandView.setImageResource(expanded ? R.drawable.arrow_bottom : R.drawable.arrow_top);
            recyclerView.setVisibility(expanded ? View.VISIBLE : View.GONE);

            // 绑定子项
            bindChildList(position, recyclerView, !selected);

            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current state at click time instead of the expanded value captured
                    // at bind, because earlier clicks may have toggled it since.
                    boolean expanded_temp = expandedStates.get(position); // 获取组展开状态
                    if (expanded_temp) {
                        // 已展开，收起
                        expandedStates.put(position, false);
                        recyclerView.setVisibility(View.GONE);
                        expandView.setImageResource(R.drawable.arrow_top);
                        modifyView.setVisibility(View.GONE);
                    } else {
                        // 未展开，展开；子项未加载时先加载
                        if (childItems.get(position) == null) {
                            // Loading sets this group's child list and the expanded flag and
                            // rebinds the row, so this click returns without toggling.
                            childItems.put(position, groups.get(position).GroupItem);
                            expandedStates.put(position, true);
                            notifyItemChanged(position);
                            return;
                        }
                        // Expanding a row whose items are already loaded updates its views in
                        // place and rebinds the child list without notifying the adapter.
                        expandedStates.put(position, true);
                        recyclerView.setVisibility(View.VISIBLE);
                        bindChildList(position, recyclerView, !selected);
                        expandView.setImageResource(R.drawable.arrow_bottom);
                        modifyView.setVisibility(!selected ? View.VISIBLE : View.GONE);
                    }
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving edit mode only clears the selection and rebinds the row, so the
                    // header shows Modify again.
                    selectedPosition = -1;
                    notifyItemChanged(position);
                }
            });
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the nested list's own adapter so submitGroup can show required-field
                    // tips on it.
                    EditableItemAdapter adapter = (EditableItemAdapter) recyclerView.getAdapter();
                    // 提交组
                    submitGroup(adapter, childItems.get(position), position);
                }
            });
            modifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds any previously selected row and selects this one, so at most one
                    // header shows OK and Cancel.
                    if (selectedPosition >= 0) {
                        int selectedPosition_temp = selectedPosition;
                        selectedPosition = 0;
                        notifyItemChanged(selectedPosition_temp);
                    }
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
            });
        }


        /**
         * 提交一组修改
         */
        public void submitItems(int groupId, final List<EditableItem> items, String tenantId, final int position, final HashMap<String, String> urlMap) {
            // Converts every item of the group to a ValueItem, sends them as JSON with the group
            // and tenant ids, and on success copies the sent values into Value so the next diff
            // starts from them.
            LogManager.warn("XYZ:items=" + items.toString());
            List<ValueItem> valueItems = new ArrayList<>();
            for (EditableItem item : items) {
                ValueItem valueItem = null;
                // For these types the edited value is a selected Item, and the Id of that Item is
                // sent; when getModifyObject yields null, the raw ModifyValue is sent instead.
                if (item.Type == 11 || item.Type == 12 || item.Type == 16 || item.Type == 17) { // 这几种类型的值是选中的 Item
                    Item item2 = item.getModifyObject(Item.class);
                    if (item2 != null) {
                        valueItem = new ValueItem(item.ItemId, item2.Id);
                        valueItems.add(valueItem);
                        continue;
                    }else{
                        valueItem = new ValueItem(item.ItemId, item.ModifyValue);
                    }
                } else {
                    valueItem = new ValueItem(item.ItemId, item.ModifyValue);
                }
                valueItems.add(valueItem);
            }
            // Built from the shared session parameters, then given groupId, the JSON items array,
            // and the target tenant.
            RequestParams params = new RequestParams(App.sessionParams);
            params.putInt("groupId", groupId);
            params.put("items", JsonUtils.toJson(valueItems));
            params.put("targetTenantId", tenantId);
            LogManager.warn("XYZ 提交参数：" + params.toString());
            showMyDialog();
            HttpUtil.request(KDTenantExtInfoActivity.this.mContext, "Foundation/SubmitStoreForms", params, new HttpResultHandler() {
                @Override
                public void onError(ErrorInfo error, String errorMsg) {
                    super.onError(error, errorMsg);
                    closeMyDialog();
                    ToastUtil.show(errorMsg);
                }

                @Override
                public void onSuccess(String result) {
                    LogManager.warn("XYZ:result 提交=" + result);
                    closeMyDialog();
                    // The server's result string is shown to the user as is.
                    ToastUtil.show(result);
                    // 修改原有值
                    for (EditableItem item : items) {
                        String value = item.ModifyValue;
                        // ModifyValue now holds the URL that was sent, so Value keeps that URL.
                        if (item.Type == 10) {
                            value = item.ModifyValue;
                        } else if (item.Type == 11 || item.Type == 12 || item.Type == 16 || item.Type == 17) {
                            Item item2 = item.getModifyObject(Item.class);
                            if (item2 != null) {
                                value = item2.Id;
                            }
                        }
                        item.Value = value;
                    }
                    LogManager.warn("XYZ:修改后 items=" + items.toString());
                    // Clears edit mode and rebinds the row, so the header shows Modify and the
                    // child list gets the non-selected flag again.
                    selectedPosition = -1;
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public void updateView(int position, ViewHolder<String> holder, String item) {
            // Every row is a group header, so binding always goes through bindHeader.
            bindHeader(position, holder, item); // 绑定头部
        }
    }

}
