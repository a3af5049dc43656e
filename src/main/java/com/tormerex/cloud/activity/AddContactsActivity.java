/*
 * Screen for searching users and adding several of them as contacts at once. A submitted keyword
 * sets searchText and starts a refresh. The paged request built in createContactAdapter sends that
 * text, turns each Search response into its Users list and shows the total found. Each row's
 * checkbox adds the user to, or removes it from, two parallel lists, capped so selections plus
 * existing friends never pass 200. The head bar's right button posts the selected ids and then
 * registers each chosen user as a friend through NIMTool, and a scan button opens a QR scanner
 * once the camera permission is granted.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.bean.Search;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.QrCodeHandler;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddContactsActivity extends RefreshListActivity<User> {

    /**
     * Opens the scanner for a result under request code 120, the same code onActivityResult
     * checks, and passes it an addContact extra.
     */
    private void startQrCodeScan() {
        Intent intent = new Intent(mContext, QrCodeScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("addContact", "addContact");
        startActivityForResult(intent, 120);
    }

    private SearchView searchView;
    private String searchText;
    /**
     * Friend count is read once in onCreate and not refreshed while the screen is open; the
     * 200-contact cap adds the current selection count to it.
     */
    private int contactCount;

    /**
     * Posts the selected ids as one JSON array with the login company id; with nothing selected it
     * only shows a toast and sends no request.
     */
    private void addFriends() {
        if (selectedIds.size() > 0) {
            String id = JsonUtils.toJson(selectedIds);
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("FriendUserId", id);
            params.put("FriendUserCompanyId", App.getInstance().getLoginInfo().CompanyId);
            HttpUtil.request(mContext, "mCommon/AddFriend", params, new HttpResultHandler() {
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
                    // Walks selectedUsers rather than selectedIds, so the two lists must stay in
                    // step; ids pass through UserCache.normalizeId, the same form bindItemData
                    // uses for its isFriend check.
                    for (User user : selectedUsers) {
                        NIMTool.addFriend(UserCache.normalizeId(user.Id), null);
                    }
                    ToastUtil.show("成功添加" + selectedIds.size() + "个联系人");
                    destroyCurrentActivity();
                }
            });
        } else
            ToastUtil.show("对不起，您还没有选择要添加的人");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("添加联系人");
        getHeadBar().setRightText("添加");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriends();
            }
        });
        contactCount = FriendDataCache.getInstance().getMyFriendCounts();
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setHint("搜索门店/岗位/姓名/手机号");
        // Assigned here because parseResult writes to these views whenever a page arrives.
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        resultView = (TextView) findViewById(R.id.resultView);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                searchText = keyword;
                // An empty keyword leaves the list unchanged, but searchText is still overwritten,
                // so a later refresh of the list would send the empty text.
                if (!TextUtils.isEmpty(searchText)) {
                    startRefreshing();
                }
            }
        });
        findViewById(R.id.scanView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner opens at once when the permission is already held, else once it is
                // granted.
                requestPermission(100, Permissions.cameraPermissions, "请您授予拍照的权限 否则无法启动相机", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        startQrCodeScan();
                    }

                    @Override
                    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                        ToastUtil.show("没有授予拍照权限 扫一扫无法启动");
                    }
                });
            }
        });
    }

    private LinearLayout dataLayout;// 数据布局
    private TextView resultView;

    /**
     * Parallel lists: ids are what addFriends sends and what row checkboxes are restored from,
     * users are what the success handler registers; each check adds to both and each uncheck
     * removes from both.
     */
    private List<String> selectedIds = new ArrayList<String>();
    private List<User> selectedUsers = new ArrayList<User>();

    protected ListPage<User> createContactAdapter() {
        return new ListPage<User>(this) {

            @Override
            protected void bindItemData(ViewHolder holder, final User user, int position) {
                ((UserHeadView) (holder.findView(R.id.headView))).setHead(user.Id, user.HeadImgAddress, user.UserName, !TextUtils.isEmpty(user.Id));
                ((UserNameView) (holder.findView(R.id.nameView))).setName(user.Id, user.UserName, !TextUtils.isEmpty(user.Id));
                // The honor image is shown only when the cached honor has a picture; otherwise it
                // is set to GONE, which also clears a reused row that showed one before.
                UserHonor honor = UserHonorCache.getHonor(user.Id);
                HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);
                if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
                    honorImage.setHonorImage(honor.HonorPic);
                    honorImage.setStarAnimating(honor.HasDynomic);
                    honorImage.setVisibility(View.VISIBLE);
                } else
                    honorImage.setVisibility(View.GONE);
                holder.setText2(R.id.tv_position, user.Position);
                holder.setText2(R.id.tv_tenant, user.TenantName);
                final TextView tvAdded = (TextView) holder.findView(R.id.tv_added);
                final CheckBox cb = (CheckBox) holder.findView(R.id.cb_select);
                // Users already in the friend list get the added label instead of a checkbox, so
                // they cannot be selected, not even by tapping the row.
                if (NIMTool.isFriend(UserCache.normalizeId(user.Id))) {//已经是联系人，显示已添加
                    tvAdded.setVisibility(View.VISIBLE);
                    cb.setVisibility(View.GONE);
                } else {
                    tvAdded.setVisibility(View.GONE);
                    cb.setVisibility(View.VISIBLE);
                }
                // The listener is cleared before restoring the checked state because rows are
                // reused: calling setChecked with the previous row's listener still attached would
                // add or remove that earlier user.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(selectedIds.contains(user.Id));
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Rejects the check once selections plus existing friends reach 200.
                            // With 195 friends and 5 selected, 5 + 195 = 200 fails, so the total
                            // never exceeds 200.
                            if ((selectedIds.size() + contactCount) >= 200) {
                                ToastUtil.show("联系人总数不能超过200上限！");
                                // Unchecking here calls this listener again with isChecked false;
                                // its removes find nothing because the user was never added.
                                cb.setChecked(false);//不允许选择
                            } else {
                                selectedIds.add(user.Id);
                                selectedUsers.add(user);
                            }
                        } else {
                            selectedIds.remove(user.Id);
                            selectedUsers.remove(user);
                        }
                    }
                });
                holder.findView(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows for users who are already friends have a hidden checkbox and ignore
                        // taps.
                        if (cb.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        // Toggles through setChecked, so the listener above and its 200 cap handle
                        // the change.
                        cb.setChecked(!selectedIds.contains(user.Id));
                    }
                });
            }

            @Override
            protected ViewTypeProvider<User> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<User>(R.layout.item_add_contacts);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                // Both pull-to-refresh and load-more are enabled.
                return new RefreshListConfig(RefreshMode.BOTH, null, User.class, R.layout.activity_add_contacts,
                        R.id.refreshLayout, 0);
            }

            @Override
            protected PageRequest2<User> initRefreshRequest() {
                // Each page is fetched from mCommon/GetUserBySearch, parsed as a Search and
                // converted to its Users list; the base params are kept and the current searchText
                // is added to them.
                return new ConvertRequest<Search, User>(this, "mCommon/GetUserBySearch", Search.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("search", searchText);
                    }

                    @Override
                    protected ArrayList<User> parseResult(Search t) {
                        if (t != null) {
                            // Reveals the result bar and writes the total row count reported in
                            // the response.
                            dataLayout.setVisibility(View.VISIBLE);
                            resultView.setText("共搜索到" + t.Rows + "条结果");
                        }
                        return t.Users;
                    }

                };
            }

        };
    }

    @Override
    protected ListPage<User> createRefreshProxy() {
        // A new ListPage is built on each call.
        return createContactAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan started by startQrCodeScan (code 120) is handled here; other
        // codes and cancelled results only reach super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 120) {//扫一扫回调
                QrCodeHandler.handleScanResult(mContext, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
