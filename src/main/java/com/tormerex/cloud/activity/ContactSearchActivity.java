/*
 * Searches contacts by keyword and shows matching chat teams and users in one paged list, either
 * to open a chat or to pick people. Intent extras read in initView set the mode flags, the hidden
 * ids and the preselected ids, and the adapter's bindData reads them to decide what each row shows
 * and what a tap does. Typing resets the page to 1, a bottom pull raises it, and both call
 * searchUsers, which posts the keyword and then either rebuilds or extends the shared items list.
 * In single-choose mode a tap returns a user or team at once; in multi-choose mode taps build a
 * selection that the header button returns.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ItemTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.bean.Search;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.CameraUtils;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.PermissionUtils;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索
 */
public class ContactSearchActivity extends BaseActivity {

    private ListView listView;
    private RefreshListContainer refreshContainer;
    private SearchView searchView;

    /**
     * One-based page of the current keyword; set to 1 for each new keyword and raised by one on
     * each bottom load.
     */
    private int page = 1;
    private String searchKeyword;
    /**
     * Holds Team and User objects mixed: matching teams come first and users follow, page after
     * page.
     */
    private List<Object> items = new ArrayList<>();
    private CommonAdapter<Object> adapter;

    /**
     * Filled only when showTeam is set, so with it off no team rows are ever added.
     */
    private List<Team> teams;//所有群组
    private boolean chooseMode;
    private boolean showTeam;
    private boolean singleChoose;
    private int maxCount;//多选的最大人数
    /**
     * Users picked on this screen; selectIds holds the ids preselected by the caller, and the
     * limit counts both lists together.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();//已选择
    private ArrayList<String> selectIds;
    private boolean hideSelf;
    /**
     * Ids that cannot be picked in choose mode; their rows show the disabled overlay and never a
     * checkbox.
     */
    private List<String> hideIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search_layout);
        initView();
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        // The flags and lists must be read before the adapter is built, because bindData reads
        // them on every row.
        chooseMode = getIntent().getBooleanExtra("choose", false);
        singleChoose = getIntent().getBooleanExtra("singleChoose", false);
        showTeam = getIntent().getBooleanExtra("showTeam", false);
        hideIds = getIntent().getStringArrayListExtra("hideIds");
        selectIds = getIntent().getStringArrayListExtra("selectIds");
        hideSelf = getIntent().getBooleanExtra("hideSelf", false);

        // Without the extra there is in practice no selection limit.
        maxCount = getIntent().getIntExtra("maxCount", Integer.MAX_VALUE);

        // Missing lists become empty ones, so the later contains, add and remove calls need no
        // null checks.
        if (selectIds == null) {
            selectIds = new ArrayList<String>();
        }

        if (hideIds == null) {
            hideIds = new ArrayList<String>();
        }

        if (hideSelf) {
            hideIds.add(AppContext.getInstance().getUser().Id); // 隐藏自己
        }

        getHeadBar().applyTheme(getCustomTheme());
        getHeadBar().setTitleText("搜索联系人");
        // The confirm button exists only in multi-choose mode; single choose returns on the first
        // tap instead.
        if (chooseMode && !singleChoose) {
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightText("确定(" + selectedUsers.size() + ")");
            getHeadBar().setRightListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent data = new Intent();
                    // Returns both the users picked here and the preselected ids still kept, since
                    // deselecting a row removes it from either list.
                    data.putExtra("users", selectedUsers);
                    data.putStringArrayListExtra("ids", selectIds);
                    setResult(RESULT_OK, data);
                    destroyCurrentActivity();
                }
            });
        }

        if (showTeam) {
            teams = TeamDataCache.getInstance().getAllTeams();
        } else {
            teams = new ArrayList<Team>();
        }

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setScanEnable(true);
        searchView.setOnScanListener(new SearchView.ScanListener() {
            @Override
            public void onScan() {
                // The camera opens only if the permission check passes; 100 is the permission
                // request code and 120 the camera request code handled in onActivityResult.
                if (PermissionUtils.requestPermission(mContext, "android.permission.CAMERA", 100, "请您授予拍照的权限 否则无法启动相机")) {
                    CameraUtils.openCamera(mContext, 120);
                }
            }
        });
        searchView.setHint("搜索门店/岗位/姓名/手机号/群组");
        searchView.setOnSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String searchKey) {
                // An emptied box clears the list without any request, and searchKeyword keeps its
                // old value.
                if (TextUtils.isEmpty(searchKey)) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    searchKeyword = searchKey;
                    // A new keyword starts again from the first page, so the response replaces the
                    // list rather than adding to it.
                    page = 1;
                    searchUsers();
                }
            }
        });
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();
        // Only loading at the bottom is enabled; each load asks for the next page of the same
        // keyword.
        refreshContainer.setMode(RefreshMode.BOTTOM);
        refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {

            @Override
            public void onLoad() {
                page++;
                searchUsers();
            }
        });

        // Two row types: type 1 uses the user layout and type 0 the team layout, chosen by whether
        // the item is a User.
        adapter = new CommonAdapter<Object>(mContext, items, new ItemTypeProvider<Object>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getLayoutId(int viewType) {
                return viewType == 1 ? R.layout.item_contacts_search_user_layout : R.layout.item_contacts_search_team_layout;
            }

            @Override
            public int getItemViewType(int position, Object o) {
                return o instanceof User ? 1 : 0;
            }
        }) {
            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                if (item instanceof User) {
                    final User user = (User) item;
                    ((UserHeadView) holder.getView(R.id.headView)).setUser(user.Id, user.HeadImgAddress, user.UserName);
                    holder.setText(R.id.nameView, user.UserName);

                    if (TextUtils.isEmpty(user.Position)) {
                        holder.setText(R.id.positionView, "");
                    } else {
                        holder.setText(R.id.positionView, user.Position);
                    }
                    if (TextUtils.isEmpty(user.TenantName)) {
                        holder.setText(R.id.storeView, "");
                    } else {
                        holder.setText(R.id.storeView, user.TenantName);
                    }
                    // The honor image is hidden when no honor is cached for the user or it has no
                    // picture.
                    UserHonor honor = HonorCache.getHonor(user.Id);
                    HonorImageView honorImage = (HonorImageView) holder.getView(R.id.honorImage);
                    if (honor == null || TextUtils.isEmpty(honor.HonorPic)) {
                        honorImage.setVisibility(View.GONE);
                    } else {
                        honorImage.setHonorImage(honor.HonorPic);
                        honorImage.setDynamic(honor.HasDynomic);
                        honorImage.setVisibility(View.VISIBLE);
                    }

                    holder.getView(R.id.contentLayout).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            NIMTool.startChat(ContactSearchActivity.this, user.Mobile);
                        }
                    });

                    // The divider is hidden on the last row only.
                    holder.getView(R.id.line).setVisibility(position == getList().size() - 1 ? View.GONE : View.VISIBLE);

                    CheckBox checkBox = (CheckBox) holder.getView(R.id.checkView);
                    // A row is unselectable only in choose mode when its id is hidden; outside
                    // choose mode every row counts as selectable.
                    final boolean selectable = !(chooseMode && hideIds.contains(user.Id));
                    holder.getView(R.id.disenableView).setVisibility(selectable ? View.GONE : View.VISIBLE);
                    if (chooseMode && !singleChoose) {// 多选模式
                        if (hideIds.contains(user.Id)) {
                            checkBox.setVisibility(View.GONE);
                        } else {
                            checkBox.setVisibility(View.VISIBLE);
                            // Preselected ids show as checked even though those users are not in
                            // selectedUsers.
                            if (selectIds.contains(user.Id)) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(selectedUsers.contains(user));
                            }
                        }
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }

                    // This listener replaces the one set above on the same view, so it decides
                    // what a tap does: return the user, toggle it, or open a chat by mobile
                    // number.
                    holder.getView(R.id.contentLayout).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (chooseMode) {
                                if (selectable) {
                                    if (singleChoose) {
                                        Intent data = new Intent();
                                        data.putExtra("user", user);
                                        setResult(RESULT_OK, data);
                                        destroyCurrentActivity();
                                    } else {
                                        // A tap on a row already picked, either here or by
                                        // preselection, removes it from both lists.
                                        if (selectedUsers.contains(user) || selectIds.contains(user.Id)) {
                                            selectedUsers.remove(user);
                                            selectIds.remove(user.Id);
                                        } else if (maxCount > selectIds.size() + selectedUsers.size()) {
                                            selectedUsers.add(user);
                                        } else {
                                            ToastUtil.show("最大选择人数为" + maxCount + "人");
                                            return;
                                        }
                                        // The count shown is preselected ids plus users picked
                                        // here, the same total the limit checks.
                                        getHeadBar().setRightText("确定(" + (selectIds.size() + selectedUsers.size()) + ")");
                                        notifyDataSetChanged();
                                    }
                                }
                            } else {
                                NIMTool.startChat(ContactSearchActivity.this, user.Mobile);
                            }
                        }
                    });
                } else {
                    final Team team = (Team) item;

                    ((GroupHeadView) holder.getView(R.id.headView)).showTeam(team.getId());
                    ((TextView) holder.getView(R.id.nameView)).setText(team.getName());
                    ((TextView) holder.getView(R.id.infoView)).setText(team.getMemberCount() + "人");

                    View lineView = holder.getView(R.id.line);
                    // Team rows hide their divider on the last row as well.
                    if (position == getCount() - 1) {
                        lineView.setVisibility(View.GONE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    holder.getView(R.id.contentLayout).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chooseMode) {
                                // In multi-choose mode a team tap does nothing; only single choose
                                // returns the team.
                                if (singleChoose) {
                                    Intent data = new Intent();
                                    data.putExtra("team", team);
                                    setResult(RESULT_OK, data);
                                    destroyCurrentActivity();
                                }
                            } else {
                                NIMTool.startTeamChat(ContactSearchActivity.this, team.getId());
                            }
                        }
                    });
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void searchUsers() {
        // Without a network the call returns quietly, and a bottom load already started is not
        // stopped here.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            return;
        }
        // The keyword and page are captured now, so the callback can tell whether its answer still
        // matches the current search.
        final String keyword = searchKeyword;
        final int requestPage = page;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("page", page + "");
        // Ten rows per page; setHasMore below uses the same number to judge whether more pages
        // exist.
        params.put("rows", "10");
        params.put("search", searchKeyword);
        HttpHelper.post(mContext, "mCommon/GetUserBySearch", params, new JsonCallback(Search.class, false) {

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
                // Only bottom loads (page above 1) start the loading indicator, so only they need
                // it stopped.
                if (requestPage > 1) {
                    refreshContainer.stopLoading();
                }
            }

            @Override
            public void onSuccess(Object body) {
                handleSearch((Search) body);
            }

            public void handleSearch(Search json) {
                Search searchBody = (Search) json;
                // Responses for an old keyword are dropped: if "ab" is still in flight when "abc"
                // is typed, the "ab" result is ignored.
                if (keyword.equals(searchKeyword)) {
                    // On the first page the list is rebuilt, and teams whose name contains the
                    // keyword are put ahead of the users.
                    if (page == 1) {
                        items.clear();
                        for (Team team : teams) {
                            // A plain, case-sensitive substring match done locally on team names;
                            // the server is not asked about teams.
                            if (team.getName().contains(searchKeyword)) {
                                items.add(team);
                            }
                        }

                    }
                    items.addAll(searchBody.Users);
                    adapter.notifyDataSetChanged();
                    // A full page of 10 users means more may follow; with 7 the bottom load is
                    // turned off.
                    refreshContainer.setHasMore(searchBody.Users.size() >= 10);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only the camera result is handled here, and only when it succeeded.
            if (requestCode == 120) {// 相机
                CameraUtils.onCameraResult(mContext, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
