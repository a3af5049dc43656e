/*
 * Shows one staff member's record as a list of collapsible groups and lets the viewer edit and
 * save a group. The header row and the first group come from a single basic-info request, and the
 * first group is built locally from that response. Each later group is fetched the first time it
 * is expanded. Only one group is in edit mode at a time, tracked by editingPosition. Saving either
 * posts the basic fields or posts the changed items. Items of Type 10 are uploaded as images
 * before the save. For groups 3 and 6, a picked photo is uploaded, then scanned, and the returned
 * fields are copied into that group's items.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.personnel.BankScanResult;
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.bean.personnel.IdScanResult;
import com.tormerex.cloud.bean.personnel.UserBaseInfo;
import com.tormerex.cloud.bean.personnel.ValueItem;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.module.personnel.editable.EditableItemAdapter;
import com.tormerex.cloud.module.training.activity.TrainingGrowthActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonnelUserInfoActivity extends BaseActivity implements EditableItemAdapter.JumpListener {

    /**
     * Adapter positions match these indexes. Index 0 is the header row and needs no title. Index 1
     * is the locally built group. Each index i from 2 upward asks the server for group type i - 2.
     */
    private static final String[] groupTitles = new String[] {
            null,
            "基本信息",
            "工作信息",
            "个人信息",
            "住宿信息",
            "学历",
            "工资社保",
            "合同",
            "紧急联系人",
            "家庭情况",
            "个人资料",
    };

    /**
     * Comes from the "userId" extra. It falls back to the logged-in user's Id when the extra is
     * empty, so it is never empty once onCreate has run.
     */
    private String targetUserId;
    /**
     * Sent with every group-detail request. It is read from the "isPrivate" extra and defaults to
     * false.
     */
    private boolean isPrivate;
    /**
     * True when the shown record is the logged-in user's own. It lets the user edit groups from
     * position 2 on when at least one item there is marked Editable, even without the global edit
     * permission.
     */
    private boolean isSelf;
    private RecyclerView groupListView;
    private UserInfoAdapter adapter;
    private UserBaseInfo userInfo;
    private String entryDay;
    private EmptyView emptyView;
    /**
     * Group position that was current when the take button was pressed. It is read after the
     * picked image has uploaded, to choose which scan request to send.
     */
    private int uploadGroupIndex;
    /**
     * List view of the group that asked for a scan. Its adapter is refreshed once scan results are
     * copied into the items, then this field is cleared.
     */
    private RecyclerView pendingRecyclerView;
    /**
     * Last item adapter that reported a jump through onBeforeJump. onActivityResult forwards every
     * result to it.
     */
    private EditableItemAdapter detailAdapter;

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        groupListView = (RecyclerView) findViewById(R.id.groupListView);
    }

    private void initAdapter() {
        // Must run only after userInfo is set, because the UserInfoAdapter constructor reads
        // userInfo to build the header data and the first group.
        adapter = new UserInfoAdapter(this);
        groupListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        groupListView.setAdapter(adapter);
    }

    private void loadUserInfo() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", targetUserId);
        // The two false flags are passed to the response handler unchanged. The progress dialog is
        // opened in handStart and closed in handFinish, so it also closes when the request fails.
        HttpUtil.request(this, "Personnel/GetStaffRecordBasic", params, new ObjectResponseHandler<UserBaseInfo>(UserBaseInfo.class, false, false) {

            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onSuccess(UserBaseInfo t) {
                // The adapter is created only here, on success. Until then groupListView has no
                // adapter and only the empty view can show.
                userInfo = t;
                emptyView.setVisibility(View.GONE);
                initAdapter();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error shows a retry action that hides the empty view and calls
                // loadUserInfo again. Any other error shows the server-error state with no retry.
                // Both paths make the empty view visible afterwards.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.INVISIBLE);
                            loadUserInfo();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_user_info_layout);
        getHeadBar().setTitleText("个人档案");
        getHeadBar().applyCustomTheme(getCustomTheme());
        targetUserId = getIntent().getStringExtra("userId");
        isPrivate = getIntent().getBooleanExtra("isPrivate",false);
        // With no target id, the page shows the logged-in user's own record, so isSelf below turns
        // true.
        if (TextUtils.isEmpty(targetUserId)) {
            targetUserId = App.getInstance().getLoginInfo().Id;
        }
        isSelf = TextUtils.equals(targetUserId, App.getInstance().getLoginInfo().Id);
        initViews();
        loadUserInfo();
        // Tapping the list while an EditText has focus clears that focus and hides the soft
        // keyboard. The listener returns false so the touch still reaches the list for scrolling
        // and clicks.
        groupListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getCurrentFocus();
                if (view instanceof EditText) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    /**
     * Adapter over groupTitles. Position 0 is the header card, and every other position is a
     * collapsible group with its own nested list of EditableItem rows. Group contents are held in
     * groupItems by position: position 1 is filled in the constructor and later positions are
     * filled by loadGroupDetail.
     */
    class UserInfoAdapter extends ItemAdapter<String> {

        /**
         * Lets saveChanges read the basic fields by ItemId when building the position-1 request
         * and when copying saved values back into userInfo.
         */
        private Map<String, EditableItem> itemsById = new HashMap<>();
        /**
         * Expanded flag per position. Positions never stored read as false, so every group starts
         * collapsed.
         */
        private SparseBooleanArray expandedStates = new SparseBooleanArray();
        /**
         * Position of the group in edit mode. 0 means none, which works because position 0 is the
         * header and can never be edited.
         */
        private int editingPosition;
        /**
         * Item lists keyed by adapter position. A null entry means the group has not been loaded
         * yet, and the expand handler uses that to decide whether to fetch it.
         */
        private SparseArray<List<EditableItem>> groupItems = new SparseArray<>();

        public UserInfoAdapter(Context context) {
            super(context, Arrays.asList(groupTitles), new ViewTypeProvider<String>() {

                @Override
                public int getTypeCount() {
                    return 3;
                }

                @Override
                public int getTypeAt(int position) {
                    if (position == 0) {
                        return R.layout.personnel_item_user_info_head_layout;
                    }
                    return R.layout.personnel_item_userinfo_group_layout;
                }

                @Override
                public int getTypeFor(int position,String item) {
                    // Gives view type 0 to the header, 1 to the first group and 2 to every later
                    // group. The later groups use the same group layout that getTypeAt returns for
                    // position 1.
                    return position > 1 ? 2 : position;
                }
            });
            expandedStates.put(0, true);
            // Reduces the server timestamp to a plain date. saveChanges appends " 00:00:00" to the
            // edited date to rebuild the full form.
            entryDay = DateUtil.convertDateFormat(userInfo.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            List<EditableItem> items = new ArrayList<>();
            EditableItem item = new EditableItem();
            item.ItemId = "name";
            item.Name = "姓名";
            item.Value = userInfo.UserName;
            item.Type = 2;
            item.IsMust = true;
            item.Length = 10;
            items.add(item);
            // Each basic item is also indexed by its ItemId so saveChanges can read them one by
            // one instead of looping over the list.
            itemsById.put(item.ItemId, item);
            item = new EditableItem();
            item.ItemId = "email";
            item.Name = "邮箱";
            item.Value = userInfo.Email;
            item.Type = 2;
            item.IsMust = false;
            item.Length = 20;
            items.add(item);
            itemsById.put(item.ItemId, item);
            item = new EditableItem();
            item.ItemId = "tenantId";
            item.Name = "门店";
            item.Type = 17;
            item.IsMust = true;
            // The value is a JSON-encoded Item of id and name. saveChanges decodes it with
            // getModifyObject and sends only the Id.
            item.Value = JsonUtils.toJson(new Item(userInfo.TenantId, userInfo.OrgName));
            items.add(item);
            itemsById.put(item.ItemId, item);
            item = new EditableItem();
            item.ItemId = "departmentId";
            item.Name = "部门";
            item.Type = 11;
            item.IsMust = true;
            // UpperLevel links this item to the tenant item's ItemId. The same link runs from the
            // position item to the department item, forming a chain of three.
            item.UpperLevel = "tenantId";
            item.Value = JsonUtils.toJson(new Item(userInfo.DepartmentId, userInfo.Department));
            items.add(item);
            itemsById.put(item.ItemId, item);
            item = new EditableItem();
            item.ItemId = "positionId";
            item.Name = "岗位";
            item.Value = JsonUtils.toJson(new Item(userInfo.PositionId, userInfo.Position));
            item.Type = 12;
            item.IsMust = true;
            item.UpperLevel = "departmentId";
            items.add(item);
            itemsById.put(item.ItemId, item);
            item = new EditableItem();
            item.ItemId = "phone";
            item.Name = "手机号";
            item.Value = userInfo.Mobile;
            item.Type = 13;
            item.IsMust = true;
            item.Length = 11;
            items.add(item);
            itemsById.put(item.ItemId, item);
            item = new EditableItem();
            item.ItemId = "entryDay";
            item.Name = "入职时间";
            item.Value = entryDay;
            item.Type = 7;
            item.IsMust = true;
            item.DefaultValue = "2";
            items.add(item);
            itemsById.put(item.ItemId, item);
            // Only position 1 is filled up front, so expanding it never triggers a network
            // request.
            groupItems.put(1, items);
        }


        @Override
        public void updateView(int position, ViewHolder<String> holder, String item) {
            bindItem(position, holder, item);
        }

        public void bindItem(final int position, ViewHolder<String> holder, String item) {
            // View type 0 is the header card built from userInfo. Every other type is a group row
            // with buttons and a nested item list.
            if (holder.getViewType() == 0) {
                UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
                TextView nameView = (TextView) holder.getView(R.id.nameView);
                TextView departmentView = (TextView) holder.getView(R.id.departmentView);
                TextView positionView = (TextView) holder.getView(R.id.positionView);
                TextView entryView = (TextView) holder.getView(R.id.entryView);
                TextView dayView = (TextView) holder.getView(R.id.dayView);
                TextView growthView = (TextView) holder.getView(R.id.growthView);
                //姓名
                headView.setUser(userInfo.UserId, userInfo.PhotoAddress, userInfo.UserName);
                nameView.setText(userInfo.UserName);
                StringBuilder nameBuilder = new StringBuilder(userInfo.UserName);
                // Marks where the status suffix starts. The two spans below run from start+1 to
                // length-1, which styles only the text inside the parentheses. For example, a
                // 2-character name plus a 4-character "(xx)" gives length 6 and styles characters
                // 3 to 5.
                int start = nameBuilder.length();
                if (userInfo.UserStatus == 1) {
                    nameBuilder.append("(试用)");
                } else if (userInfo.UserStatus == 2) {
                    nameBuilder.append("(正式)");
                } else if (userInfo.UserStatus == 3) {
                    nameBuilder.append("(待离职)");
                } else if (userInfo.UserStatus == 4) {
                    nameBuilder.append("(已离职)");
                }
                SpannableString span = new SpannableString(nameBuilder.toString());
                // No span is added when UserStatus is outside 1 to 4, because no suffix was
                // appended.
                if (nameBuilder.length() > start) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(getCustomTheme().getColorId()));
                    span.setSpan(colorSpan, start+1, nameBuilder.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                    span.setSpan(sizeSpan, start+1, nameBuilder.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                nameView.setText(span);
                //部门岗位
                departmentView.setText(StringHelper.joinPath(userInfo.OrgName , userInfo.Department));
                positionView.setText(TextUtils.isEmpty(userInfo.Position) ? "未分配岗位" : userInfo.Position);
                entryView.setText("入职日期：" + (TextUtils.isEmpty(entryDay) ? "暂无" : entryDay));
                String entryLength = "在"+ App.getInstance().getLoginInfo().TenantName + "工作";
                // Splits the entry length in days using 365-day years. 400 shows as 1 year and 35
                // days, 365 shows as 1 year with no day part, and 200 shows as 200 days.
                if (userInfo.EntryLength >= 365) {
                    int year = userInfo.EntryLength / 365;
                    int days = userInfo.EntryLength % 365;
                    entryLength += "" + year + "年" + (days > 0 ? days + "天" : "");
                } else {
                    entryLength += userInfo.EntryLength + "天";
                }
                dayView.setText(entryLength);
                growthView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TrainingGrowthActivity.class);
                        intent.putExtra("userId",userInfo.UserId);
                        intent.putExtra("userName",userInfo.UserName);
                        jumpToActivity(intent, getCustomTheme());
                    }
                });
            } else {
                TextView nameView = (TextView) holder.getView(R.id.nameView);
                TextView takeView = (TextView) holder.getView(R.id.takeView);
                TextView cancelView = (TextView) holder.getView(R.id.cancelView);
                TextView okView = (TextView) holder.getView(R.id.okView);
                final TextView modifyView = (TextView) holder.getView(R.id.modifyView);
                // Starts from the global edit permission. When that is off, the user is viewing
                // their own record, and the group is past position 1, the group still counts as
                // editable if any loaded item has Editable set. A group not yet loaded stays
                // read-only.
                boolean isEditable = PersonnelModule.personnelConfig.EditPermission;
                if (!isEditable && isSelf && position > 1) {
                    List<EditableItem> items = groupItems.get(position);
                    if (items != null) {
                        for (EditableItem i : items) {
                            if (i.Editable) {
                                isEditable = true;
                                break;
                            }
                        }
                    }
                }
                final boolean editable = isEditable;
                // editingPosition is 0 when nothing is being edited, so a group row is only in
                // edit mode when its own position was stored by the modify button.
                final boolean isEditing = editingPosition == position;
                final boolean isExpanded = expandedStates.get(position);

                // The take-photo button appears only for positions 3 and 6 in edit mode. These are
                // the only groups recognizeCard handles.
                takeView.setVisibility(editable && isEditing && (position == 3 || position == 6) ? View.VISIBLE : View.GONE);
                okView.setVisibility(editable && isEditing ? View.VISIBLE : View.GONE);
                cancelView.setVisibility(editable && isEditing ? View.VISIBLE : View.GONE);

                // Only users whose ExternalUserType is 0 see the modify button. The OK and cancel
                // buttons check editable alone.
                final boolean canModify = App.getInstance().getLoginInfo().ExternalUserType == 0;

                // Modify shows only while the group is expanded and not already being edited, so
                // edit mode can only be entered from an open group.
                modifyView.setVisibility(canModify && editable && !isEditing && isExpanded ? View.VISIBLE : View.GONE);

                final ImageView expandView = (ImageView) holder.getView(R.id.expandView);
                final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);

                nameView.setText(item);
                expandView.setImageResource(isExpanded ? R.drawable.arrow_bottom : R.drawable.arrow_top);
                recyclerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

                // The nested list shows user-info items only outside edit mode, which is why
                // !isEditing is passed.
                setupGroupList(position, recyclerView, !isEditing);

                expandView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collapsing hides the list and the modify button right away without a
                        // rebind. Expanding position 1 needs no load because its items always
                        // exist.
                        if (expandedStates.get(position)) {
                            expandedStates.put(position, false);
                            recyclerView.setVisibility(View.GONE);
                            expandView.setImageResource(R.drawable.arrow_top);
                            modifyView.setVisibility(View.GONE);
                        } else if (position == 1) {
                            recyclerView.setVisibility(View.VISIBLE);
                            expandedStates.put(position, true);
                            expandView.setImageResource(R.drawable.arrow_bottom);
                            modifyView.setVisibility(canModify && editable && !isEditing ? View.VISIBLE : View.GONE);
                        } else {
                            // A later group expands the first time only through loadGroupDetail.
                            // That call stores the items, marks the group expanded and rebinds it.
                            // Until the request succeeds, the click changes nothing visible.
                            if (groupItems.get(position) == null) {
                                loadGroupDetail(position - 2);
                            } else {
                                expandedStates.put(position, true);
                                recyclerView.setVisibility(View.VISIBLE);
                                setupGroupList(position, recyclerView, !isEditing);
                                expandView.setImageResource(R.drawable.arrow_bottom);
                                modifyView.setVisibility(canModify && editable && !isEditing ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Leaving edit mode and rebinding restores read-only rows. Pending
                        // ModifyValue edits are not written back to Value here.
                        editingPosition = 0;
                        notifyItemChanged(position);
                    }
                });
                okView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditableItemAdapter detailAdapter = (EditableItemAdapter)recyclerView.getAdapter();
                        // validateAndSubmit returns false only when no item changed, so the group
                        // leaves edit mode here in that case. When a required field is empty or a
                        // save is under way, it returns true and editing stays open. A successful
                        // save then resets editingPosition itself.
                        if (!validateAndSubmit(detailAdapter, groupItems.get(position), position)) {
                            editingPosition = 0;
                            notifyItemChanged(position);
                        }
                    }
                });
                takeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // These two fields connect the picker result, through onActivityResult,
                        // back to this group. They are overwritten if another group's take button
                        // is pressed before the result arrives.
                        uploadGroupIndex = position;
                        pendingRecyclerView = recyclerView;
                        // 88 is the request code that onActivityResult checks for the returned
                        // "path" extra.
                        MediaProvideActivity.startCropImageFromActivity(mContext, 88, false, false, false, Bitmap.CompressFormat.WEBP);
                    }
                });
                modifyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only one group can be edited at a time. The group that was being edited
                        // is set back to 0 and rebound as read-only before this one enters edit
                        // mode.
                        if (editingPosition > 0) {
                            int oldPosition = editingPosition;
                            editingPosition = 0;
                            notifyItemChanged(oldPosition);
                        }
                        editingPosition = position;
                        notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * Creates a nested adapter the first time a row's list is bound. After that it reuses the
         * adapter and swaps in this position's items, because recycled rows may still hold another
         * group's data. Nothing happens while the group's items are null.
         */
        private void setupGroupList(int index, final RecyclerView recyclerView, boolean isShowUserInfo) {
            EditableItemAdapter dAdapter = (EditableItemAdapter)recyclerView.getAdapter();
            List<EditableItem> items = groupItems.get(index);
            if (items == null) {
                return;
            }
            if (dAdapter == null) {
                recyclerView.setLayoutManager(new DisenableScrollLayoutManager(mContext));
                EditableItemAdapter adapter = new EditableItemAdapter(mContext, groupItems.get(index), false,isShowUserInfo);
                adapter.setSourceActivity("PersonnelUserInfoActivity");
                recyclerView.setAdapter(adapter);
                adapter.setJumpListener(PersonnelUserInfoActivity.this);
            } else {
                dAdapter.setShowUserInfoItem(isShowUserInfo);
                dAdapter.refreshData(items);
            }
        }

        /**
         * The group argument is the server type, which is the adapter position minus 2. For
         * example, position 3 sends type 1, and the result is stored and rebound at 3.
         */
        public void loadGroupDetail(final int group) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.add("type", group);
            params.add("isPrivate", isPrivate);
            params.put("targetUserId", targetUserId);
            HttpUtil.request(mContext, "Personnel/GetStaffRecordGroupDetail", params, new ListResponseHandler<EditableItem>(EditableItem.class) {

                @Override
                protected void handFinish() {
                    super.handFinish();
                    closeMyDialog();
                }

                @Override
                protected void handStart() {
                    super.handStart();
                    showMyDialog();
                }

                @Override
                public void onSuccess(List<EditableItem> list) {
                    groupItems.put(group + 2, list);
                    expandedStates.put(group + 2, true);
                    notifyItemChanged(group + 2);
                }
            });
        }

        /**
         * Uploads the cropped photo and, on success, hands its server path to recognizeCard for
         * the group saved in uploadGroupIndex. The dialog opened here is closed either on upload
         * failure or by the scan request's handFinish.
         */
        private void uploadImage(final File file) {
            List<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            showMyDialog();
            FileUploader.upload(UploadModule.PERSONNEL, paths, new FileUploader.UploadListener() {

                @Override
                public void onProgress(int count, int total) {}

                @Override
                public void onResult(Map<String, String> successPaths, List<String> failPaths, List<String> errors) {
                    // This counts as failure only when nothing succeeded and at least one error
                    // was reported. In every other case the result is used as a success.
                    if (successPaths.size() == 0 && errors.size() > 0) {
                        ToastUtil.show("文件上传失败");
                        closeMyDialog();
                    } else {
                        // successPaths maps each local path to its uploaded value, so the local
                        // absolute path is the lookup key.
                        if (successPaths.containsKey(file.getAbsolutePath())) {
                            recognizeCard(successPaths.get(file.getAbsolutePath()), uploadGroupIndex);
                        }
                        FileUtils.addTempFiles(successPaths.keySet());
                    }
                }
            });
        }

        /**
         * Returns true to keep the group in edit mode, either because a required item is empty or
         * because a save has started. Returns false only when no item's ModifyValue differs from
         * its Value. Each save finishes asynchronously in saveChanges.
         */
        private boolean validateAndSubmit(EditableItemAdapter adapter, List<EditableItem> items, final int group) {
            final List<EditableItem> modiFyItems = new ArrayList<>();
            for (EditableItem i : items) {
                // Checking stops at the first required item with an empty ModifyValue. The adapter
                // is told to show hints and the toast names that item.
                if (i.IsMust && TextUtils.isEmpty(i.ModifyValue)) {
                    adapter.setShowTip(true);
                    adapter.notifyDataSetChanged();
                    ToastUtil.show("请填写" + i.Name + "项");
                    return true;
                }
                // Only items whose ModifyValue differs from Value are collected. Unchanged items
                // are never sent.
                if (!TextUtils.equals(i.Value, i.ModifyValue)) {
                    modiFyItems.add(i);
                }
            }
            if (modiFyItems.size() > 0) {
                PersonnelUserInfoActivity.this.showMyDialog();
                List<SelectImage> imageList = new ArrayList<>();
                final List<EditableItem> imageItems = new ArrayList<>();
                for (EditableItem i : modiFyItems) {
                    // Type 10 items with a non-empty ModifyValue are treated as local image paths
                    // and uploaded before saving.
                    if (i.Type == 10 && !TextUtils.isEmpty(i.ModifyValue)) {
                        imageList.add(new SelectImage(i.ModifyValue, SelectImage.Type.PICK));
                        imageItems.add(i);
                    }
                }
                if (imageList.size() > 0) {
                    ImageUploader.upload(UploadModule.PERSONNEL, imageList, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {

                        @Override
                        public void onProgress(int count, int total) {}

                        @Override
                        public void onResult(Map<String, Image> successImages, List<Image> successList, List<String> failedImages, List<String> errorList) {
                            // A single failed image aborts the whole save and closes the dialog,
                            // and the group stays in edit mode.
                            if (failedImages.size() > 0) {
                                ToastUtil.show("图片上传失败");
                                closeMyDialog();
                            } else {
                                // Maps each uploaded URL back to its local path. saveChanges uses
                                // this on success to set the item's Value while ModifyValue keeps
                                // the URL.
                                final HashMap<String, String> links = new HashMap<String, String>();
                                for (EditableItem i : imageItems) {
                                    Image image = successImages.get(i.ModifyValue);
                                    // successImages is keyed by the local path, which is the
                                    // ModifyValue before it is replaced with the uploaded URL on
                                    // the next line.
                                    links.put(image.Url, i.ModifyValue);
                                    i.ModifyValue = image.Url;
                                    LogManager.debug("-----------" + i.Name + "  " + i.ModifyValue);
                                }
                                FileUtils.addTempFiles(successImages.keySet());
                                saveChanges(modiFyItems, group, links);
                            }
                        }
                    });
                } else {
                    saveChanges(modiFyItems, group, null);
                }
                // The dialog opened above is closed by saveChanges' handFinish, or on image-upload
                // failure.
                return true;
            }
            return false;
        }

        /**
         * Sends the uploaded file path for scanning. Group 3 uses scan type 0 and group 6 uses
         * scan type 1. Results are matched to that group's items by display Name and written into
         * ModifyValue, so the user still has to press OK to save. Any other group sends nothing
         * and leaves the upload dialog open.
         */
        public void recognizeCard(String file, final int group) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("file",file);
            if (group == 3) {
                params.add("type",0);
                HttpUtil.request(mContext, "Personnel/Distinguish", params, new ObjectResponseHandler<IdScanResult>(IdScanResult.class, false, false) {

                    @Override
                    protected void handFinish() {
                        super.handFinish();

                        closeMyDialog();
                    }

                    @Override
                    public void onSuccess(IdScanResult t) {
                        // An empty id_no is treated as a failed scan. The server's msg is shown
                        // and no item is changed.
                        if (TextUtils.isEmpty(t.id_no)) {
                            ToastUtil.show(t.msg);
                            return;
                        }
                        String value = null;
                        // Items whose Name matches none of the listed labels are skipped by
                        // continue and keep their current ModifyValue.
                        for (EditableItem i : groupItems.get(3)) {
                            if (TextUtils.equals("身份证姓名", i.Name)) {
                                value = t.name;
                            } else if (TextUtils.equals("证件号码", i.Name)) {
                                value = t.id_no;
                            } else if (TextUtils.equals("出生日期", i.Name)) {
                                // The birthday arrives as yyyyMMdd and is rewritten as yyyy-MM-dd,
                                // the same date form used in the rest of the page.
                                value = DateUtil.convertDateFormat(t.birthday, "yyyyMMdd", "yyyy-MM-dd");
                            } else if (TextUtils.equals("性别", i.Name)) {
                                // The value is mapped to the string "1" or "0". Any gender value
                                // other than the listed one gives "0".
                                value = TextUtils.equals(t.gender, "男") ? "1" : "0";
                            } else if (TextUtils.equals("民族", i.Name)) {
                                value = t.race;
                            } else if (TextUtils.equals("家庭住址", i.Name)) {
                                value = t.address;
                            } else {
                                continue;
                            }
                            i.ModifyValue = value;
                        }
                        // The nested adapter is refreshed so the copied values show up. The
                        // pending reference is then cleared so a later result cannot refresh a
                        // stale list.
                        if (pendingRecyclerView != null) {
                            EditableItemAdapter adapter = (EditableItemAdapter)pendingRecyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            pendingRecyclerView = null;
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        ToastUtil.show("图片识别失败");
                        closeMyDialog();
                    }
                });
            } else if (group == 6) {
                params.add("type",1);
                HttpUtil.request(mContext, "Personnel/Distinguish", params, new ObjectResponseHandler<BankScanResult>(BankScanResult.class, false, false) {

                    @Override
                    protected void handFinish() {
                        super.handFinish();

                        closeMyDialog();
                    }

                    @Override
                    public void onSuccess(BankScanResult t) {
                        String value = null;
                        // Only the card number and bank name items are filled. No empty-result
                        // check is made before copying, unlike group 3.
                        for (EditableItem i : groupItems.get(6)) {
                            if (TextUtils.equals("银行卡号", i.Name)) {
                                value = t.bank_card_number;
                            } else if (TextUtils.equals("开户行", i.Name)) {
                                value = t.bank_name;
                            } else {
                                continue;
                            }
                            i.ModifyValue = value;
                        }
                        if (pendingRecyclerView != null) {
                            EditableItemAdapter adapter = (EditableItemAdapter)pendingRecyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            pendingRecyclerView = null;
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        ToastUtil.show("图片识别失败");
                        closeMyDialog();
                    }
                });
            }
        }

        /**
         * 提交修改后的分组数据
         */
        public void saveChanges(final List<EditableItem> items, final int group, final HashMap<String, String> uploadLinks) {
            // Items of Type 11, 12, 16 or 17 hold a JSON Item, and only its Id is sent. Every
            // other item sends ModifyValue as it is. For position 1 this list is built but not
            // used: the basic fields and roles are sent instead.
            final List<ValueItem> valueItems = new ArrayList<>();
            for (EditableItem i : items) {
                if (i.Type == 11 || i.Type == 12 || i.Type == 17 || i.Type == 16) {
                    valueItems.add(new ValueItem(i.ItemId, i.getModifyObject(Item.class).Id));
                } else {
                    valueItems.add(new ValueItem(i.ItemId, i.ModifyValue));
                }
            }
            RequestParams params = new RequestParams(App.sessionParams);
            String json = JsonUtils.toJson(valueItems);
            String key = "items";
            // Position 1 posts each basic field by name, plus userInfo.Roles as JSON under
            // "roles", to the basic-info endpoint. Every other group posts its changed items as
            // JSON under "items" to the record endpoint.
            if (group == 1) {
                key = "roles";// 基本信息 角色单独提交
                json = JsonUtils.toJson(userInfo.Roles);
                params.put("targetUserId", userInfo.UserId);
                params.put("name", itemsById.get("name").ModifyValue);
                params.put("email", itemsById.get("email").ModifyValue);
                params.put("tenantId", itemsById.get("tenantId").getModifyObject(Item.class).Id);
                params.put("departmentId", itemsById.get("departmentId").getModifyObject(Item.class).Id);
                params.put("positionId", itemsById.get("positionId").getModifyObject(Item.class).Id);
                params.put("phone", itemsById.get("phone").ModifyValue);
                params.put("entryDay", itemsById.get("entryDay").ModifyValue);
                // These three values are resent from the loaded userInfo unchanged, because they
                // cannot be edited on this page.
                params.add("featuresType", userInfo.UserType);
                params.add("userType",userInfo.UserCategory);
                params.add("userStatu", userInfo.UserStatus);
            } else {
                params.put("targetUserId", userInfo.UserId);
            }
            params.put(key, json);
            HttpUtil.request(mContext, group == 1 ? "Personnel/UpdateBasicInfo" : "Personnel/SubmitStaffRecord", params, new HttpResultHandler() {

                @Override
                protected void handFinish() {
                    super.handFinish();
                    closeMyDialog();
                }

                @Override
                public void onSuccess(String result) {
                    ToastUtil.show(result);
                    // Commits the edits so later comparisons see them as saved. Type 10 items get
                    // the local path from uploadLinks, keyed by the uploaded URL now held in
                    // ModifyValue.
                    for (EditableItem i : items) {
                        if (i.Type == 10) {
                            i.Value = uploadLinks == null ? null : uploadLinks.get(i.ModifyValue);
                        } else {
                            i.Value = i.ModifyValue;
                        }
                    }
                    // Leaving edit mode here is what closes a successful save, since the OK
                    // handler kept the group open when validateAndSubmit returned true.
                    editingPosition = 0;
                    notifyItemChanged(group);
                    if (group == 1) {
                        Intent intent = new Intent();
                        PersonnelUserInfoActivity.this.userInfo.UserName = itemsById.get("name").ModifyValue;
                        PersonnelUserInfoActivity.this.userInfo.Email = itemsById.get("email").ModifyValue;
                        Item tenant = itemsById.get("tenantId").getModifyObject(Item.class);
                        PersonnelUserInfoActivity.this.userInfo.TenantId = tenant.Id;
                        PersonnelUserInfoActivity.this.userInfo.OrgName = tenant.Name;
                        Item department = itemsById.get("departmentId").getModifyObject(Item.class);
                        PersonnelUserInfoActivity.this.userInfo.DepartmentId = department.Id;
                        PersonnelUserInfoActivity.this.userInfo.Department = department.Name;
                        Item position = itemsById.get("positionId").getModifyObject(Item.class);
                        PersonnelUserInfoActivity.this.userInfo.PositionId = position.Id;
                        PersonnelUserInfoActivity.this.userInfo.Position = position.Name;
                        PersonnelUserInfoActivity.this.userInfo.Mobile = itemsById.get("phone").ModifyValue;
                        // Restores the full timestamp form that was stripped when entryDay was
                        // built in the constructor.
                        PersonnelUserInfoActivity.this.userInfo.EntryDay = itemsById.get("entryDay").ModifyValue + " 00:00:00";
                        // The updated userInfo is returned to the caller with RESULT_OK. The
                        // header row is rebound so it shows the new name, organisation and
                        // position.
                        intent.putExtra("userInfo", userInfo);
                        setResult(RESULT_OK, intent);
                        notifyItemChanged(0);
                    }
                }
            });
        }
    }

    @Override
    public void onBeforeJump(EditableItemAdapter adapter) {
        this.detailAdapter = adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 88 with a non-null "path" extra starts the upload path. The user
        // confirms first, and then the adapter uploads the file and triggers scanning.
        if (requestCode == 88 && data != null && data.getStringExtra("path") != null) {
            String path = data.getStringExtra("path");
            final File file = new File(path);
            if (file.exists()) {
                DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传图片?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.uploadImage(file);
                    }
                }).show();
            } else {
                ToastUtil.show("图片不存在");
            }
        }
        // Every result, including code 88, is also passed to the last adapter that reported a
        // jump. Each adapter is expected to ignore request codes it did not start.
        if (detailAdapter != null) {
            detailAdapter.onResult(requestCode, resultCode, data);
        }
    }
}
