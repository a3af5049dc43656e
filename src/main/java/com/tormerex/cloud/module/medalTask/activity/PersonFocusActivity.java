/*
 * Shows a paged, ranked list of people returned by the "Honor/GetUserFocus" request, filtered by a
 * chosen set of medals and a chosen range of users, organisations and positions. Two picker
 * screens send the filters back through onActivityResult: request 168 for the person range and
 * 1000 for medals. Each new filter clears the list, resets page to 1 and calls loadData.
 * Pull-to-refresh also restarts at page 1, while load-more increments page so loadData appends the
 * next batch to adapterList. Each row nests a horizontal list of that person's medals, and a
 * second horizontal list in the header shows the medals currently selected.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.medalTask.bean.ParamHonorBean;
import com.tormerex.cloud.module.medalTask.bean.PersonFocusBean;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员聚焦
 */
public class PersonFocusActivity extends BaseActivity {
    private LinearLayout ll_selectPerson;
    private TextView tv_selectPerson;
    private LinearLayout ll_selectRange;
    TextView tv_selectRange;
    RecyclerView recyclerView3;
    /**
     * Stays null until the first successful response, so the list adapter built in initView starts
     * with no backing list; loadData then adopts the returned list as this field and binds a fresh
     * adapter to it.
     */
    ArrayList<PersonFocusBean> adapterList;
    MyBaseAdapter myBaseAdapter;
    EmptyView emptyView;
    RefreshListContainer refreshLayout;
    ListViewEx listViewEx;
    /**
     * Medals chosen in the medal picker, sent as JSON in the honorIds request parameter; starts
     * empty, so requests before any medal choice carry the JSON of an empty list.
     */
    ArrayList<ParamHonorBean> selectHonor = new ArrayList<>();

    /**
     * 1-based page index sent with each request; reset to 1 whenever the list is rebuilt and
     * raised by one for each load-more.
     */
    private int page = 1;
    /**
     * Page size, and also the threshold onSuccess uses to decide whether more pages may exist.
     */
    private int rows = 10;
    /**
     * Raw user list from the person picker's "selectUsers" extra, replaced on every result of
     * request 168.
     */
    List<SUser> users;
    /**
     * These four lists are the range selection that ContactsIntents both preselects in the picker
     * and writes into each request, so their contents must persist across loads.
     */
    private ArrayList<SUser> selectUsers = new ArrayList<>();
    private ArrayList<OrgNode> selectOrgs = new ArrayList<>();
    private ArrayList<PositionOrgNode> selectPositionOrgs = new ArrayList<>();
    private ArrayList<Role> selectRoles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_person_focus_activity);
        getHeadBar().setTitleText("人员聚焦");
        initView();
    }

    /**
     * Binds the views and wires refresh and load-more; this method issues no request itself.
     */
    private void initView() {
        ll_selectPerson = (LinearLayout) findViewById(R.id.ll_selectPerson);
        tv_selectPerson = (TextView) findViewById(R.id.tv_selectPerson);
        ll_selectRange = (LinearLayout) findViewById(R.id.ll_selectRange);
        tv_selectRange = (TextView) findViewById(R.id.tv_selectRange);
        recyclerView3 = (RecyclerView) findViewById(R.id.recyclerView3);
        ll_selectPerson.setOnClickListener(myOnClickListener);
        ll_selectRange.setOnClickListener(myOnClickListener);
        // The medal strip shares the click listener, so tapping the chosen medals reopens the
        // medal picker just as tapping the placeholder row does.
        recyclerView3.setOnClickListener(myOnClickListener);

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
        // BOTH enables pull-to-refresh and load-more on the same container; the two listeners
        // below drive page.
        refreshLayout.setMode(RefreshMode.BOTH);
        listViewEx = refreshLayout.getRefreshableView();
        myBaseAdapter = new MyBaseAdapter(mContext, adapterList);
        listViewEx.setAdapter(myBaseAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restart from the first page and empty the visible list first, so the response
                // replaces the rows instead of being appended after the old ones.
                page = 1;
                if (adapterList != null) {
                    adapterList.clear();
                    myBaseAdapter.notifyDataSetChanged();
                }
                loadData();
            }
        });
        refreshLayout.setLoadMoreEnabled(true);
        refreshLayout.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Ask for the next page; onSuccess appends it to adapterList, so after pages 1 and
                // 2 of 10 rows the list holds up to 20 entries.
                page++;
                loadData();
            }
        });

    }

    /**
     * Builds the request from login info, selected medals, paging and range selection, then merges
     * the response into adapterList; callers must set page and clear the list beforehand when they
     * want a fresh result set.
     */
    private void loadData() {
        ArrayList<String> userIds = new ArrayList<String>();
        if (users != null) {
            for (SUser user : users) {
                userIds.add(user.Id);
            }
        }
        // Starts from the shared session parameters; the target tenant and user are always the
        // logged-in account.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        params.put("honorIds", JsonUtils.toJson(selectHonor));
        params.putInt("page", page);
        params.putInt("rows", rows);
        // Adds the user, organisation, position and role selections in the format that
        // ContactsIntents defines for default selections.
        ContactsIntents.putDefaultSelectionParams(params, selectUsers, selectOrgs, selectPositionOrgs, selectRoles);
        HttpUtil.request(mContext, "Honor/GetUserFocus", params, new ListResponseHandler<PersonFocusBean>(PersonFocusBean.class) {
            @Override
            public void onFinish() {
                super.onFinish();
                closeMyDialog();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(List<PersonFocusBean> beans) {
                refreshLayout.refreshComplete();
                // A full page means more may follow: with rows = 10, a batch of 10 keeps load-more
                // on, while a batch of 7 or a null result turns it off.
                refreshLayout.setHasMore(beans != null && beans.size() >= rows);

                // On the first response, the returned list itself becomes adapterList and a new
                // adapter is bound to it, because the adapter from initView was built on null;
                // later responses append and notify.
                if (adapterList == null) {
                    adapterList = (ArrayList<PersonFocusBean>) beans;
                    myBaseAdapter = new MyBaseAdapter(mContext, adapterList);
                    listViewEx.setAdapter(myBaseAdapter);
                } else {
                    if (beans != null) {
                        adapterList.addAll(beans);
                    }
                    myBaseAdapter.notifyDataSetChanged();
                }
                // Chooses between the empty placeholder and the list by the accumulated size, not
                // this batch's size, so an empty page 3 still shows the earlier rows.
                if (adapterList != null && adapterList.size() > 0) {
                    PersonFocusActivity.this.emptyView.setVisibility(View.GONE);
                    listViewEx.setVisibility(View.VISIBLE);
                } else {
                    PersonFocusActivity.this.emptyView.setVisibility(View.VISIBLE);
                    listViewEx.setVisibility(View.GONE);
                }
            }
        });
    }

    //选择勋章
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.ll_selectPerson:  //选人员
                    // Opens the mixed contact picker to choose the focus range, preselecting the
                    // current users, organisations and positions; roles are not passed, and
                    // showRole is false.
                    intent = ContactsIntents.createMixChooseIntent(mContext, "选择聚焦范围",
                            null, selectUsers, null, selectOrgs, null, selectPositionOrgs, null, null, null);
                    intent.putExtra("showSelectAllTeams", true);
                    intent.putExtra("showSelectAllContactsRecent", true);
                    intent.putExtra("showPosition",true);
                    intent.putExtra("showRole", false);
                    // 168 must match the case in onActivityResult that reads the range back.
                    jumpToActivityForResult(intent, 168);
                    break;
                case R.id.ll_selectRange:  //跳转到勋章选取界面
                // Falls through, so the placeholder row and the selected-medal strip both open the
                // medal picker with request 1000.
                case R.id.recyclerView3:
                    intent = new Intent(mContext, SelectMedalActivity.class);
                    jumpToActivityForResult(intent, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave all filters and the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The medal picker returns its selection as a JSON string under "selectHonor",
                    // which is parsed into ParamHonorBean objects that replace the previous
                    // selection.
                    String selectHonorJson = data.getStringExtra("selectHonor");
                    selectHonor = JsonUtils.toArray(selectHonorJson, ParamHonorBean.class);
                    // Clearing before loadData with page 1 makes onSuccess rebuild the list from
                    // scratch; the adapter is notified there after the new rows are appended.
                    if (adapterList != null) {
                        adapterList.clear();
                    }
                    page = 1;
                    loadData();
                    // Updates the header strip from the new selection; an empty result hides the
                    // strip and shows the placeholder text again.
                    showSelectHonor(selectHonor);
                    break;
                case 168:
                    users = (List<SUser>) data.getSerializableExtra("selectUsers");

                    // readSelection receives the four selection lists and the result intent, and
                    // describeSelection turns those lists into the summary shown in the person
                    // row; loadData later sends the same lists.
                    ContactsIntents.readSelection(selectUsers,selectOrgs,selectPositionOrgs,selectRoles,data);
                    String selectText = ContactsIntents.describeSelection(selectUsers,selectOrgs,selectPositionOrgs,selectRoles);
                    tv_selectPerson.setText(selectText);

                    if (adapterList != null)
                        adapterList.clear();
                    page = 1;
                    loadData();
                    break;
            }
        }
    }

    /**
     * 选中勋章时进行的处理
     */
    private void showSelectHonor(ArrayList<ParamHonorBean> selectHonor) {
        // Shows the selected medals in a horizontal strip, or the placeholder text when nothing is
        // selected; a null list counts as empty.
        if (selectHonor != null && selectHonor.size() > 0) {
            tv_selectRange.setVisibility(View.GONE);
            recyclerView3.setVisibility(View.VISIBLE);
            // reverseLayout true lays the items out from the end, so this strip fills from the
            // right edge, unlike the per-row medal lists.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
            recyclerView3.setLayoutManager(linearLayoutManager);
            MyBaseAdapter3 myBaseAdapter3 = new MyBaseAdapter3(selectHonor);
            recyclerView3.setAdapter(myBaseAdapter3);
        } else {
            tv_selectRange.setVisibility(View.VISIBLE);
            recyclerView3.setVisibility(View.GONE);
        }
    }

    /**
     * Row adapter over adapterList; it shares the same list object that loadData appends to, which
     * is why notifyDataSetChanged is enough after addAll.
     */
    class MyBaseAdapter extends BaseListAdapter<PersonFocusBean> {
        public MyBaseAdapter(Context context, List<PersonFocusBean> lists) {
            super(context, lists, R.layout.item_mission_person_focus_layout);
        }

        @Override
        public void bindData(ViewHolder holder, final PersonFocusBean item, int position) {
            LinearLayout ll_itemParent = (LinearLayout) holder.findView(R.id.ll_itemParent);
            TextView tv_orderNo = (TextView) holder.findView(R.id.tv_orderNo);
            UserHeadView iv_icon = (UserHeadView) holder.findView(R.id.iv_head);
            UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);

            // The rank label is the 1-based row position, so the first row shows "1", following
            // the order the server returned across pages.
            tv_orderNo.setText((position + 1) + "");
            // The last argument is true only when the item has a non-empty id, and the head view
            // and the name view receive the same flag.
            iv_icon.bindUser(item.getId(), item.getHead(), item.getName(), !TextUtils.isEmpty(item.getId()));
            tv_name.bindUserName(item.getId(), item.getName(), !TextUtils.isEmpty(item.getId()));
            // Tapping a row opens the medal detail screen for that person, passing the tenant id,
            // user id and name.
            ll_itemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, MissionMedalDescActivity.class);
                    intent.putExtra("targetTenantId",item.getTenantId());
                    intent.putExtra("targetUserId",item.getId());
                    intent.putExtra("userName",item.getName());
                    jumpToActivity(intent);
                }
            });
            // Row views are recycled, so the nested list gets a new layout manager and adapter on
            // every bind, and it is hidden when the person has no medals.
            RecyclerView recyclerView2 = (RecyclerView) holder.findView(R.id.recyclerView);
            if (item.getHonors() != null && item.getHonors().size() > 0) {
                recyclerView2.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                recyclerView2.setLayoutManager(linearLayoutManager);
                MyBaseAdapter2 myBaseAdapter2 = new MyBaseAdapter2(item.getHonors());
                recyclerView2.setAdapter(myBaseAdapter2);
            } else {
                recyclerView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for one person's medal images; it is only built with a non-empty list, and
     * getItemCount relies on that.
     */
    private class MyBaseAdapter2 extends RecyclerView.Adapter<RecyclerViewHolder> {

        List<PersonFocusBean.HonorsBean> list;

        public MyBaseAdapter2(List<PersonFocusBean.HonorsBean> data) {
            list = data;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout parameters on the item root in XML are
            // not applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission_person_focus_layout_sub, null);
            RecyclerViewHolder vh = new RecyclerViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            PersonFocusBean.HonorsBean bean = list.get(position);
            holder.honorImageSub.setHonorImage(bean.getHonorPic());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Adapter for the selected-medal strip in the header; it uses the same item layout and holder
     * type as the per-row medals but reads the image from localImgUrl.
     */
    private class MyBaseAdapter3 extends RecyclerView.Adapter<RecyclerViewHolder> {

        ArrayList<ParamHonorBean> list;

        public MyBaseAdapter3(ArrayList<ParamHonorBean> data) {
            list = data;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission_person_focus_layout_sub, null);
            RecyclerViewHolder vh = new RecyclerViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            ParamHonorBean bean = list.get(position);
            holder.honorImageSub.setHonorImage(bean.localImgUrl);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Holds the single HonorImageView of the shared medal item layout used by both nested
     * adapters.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public HonorImageView honorImageSub;

        public RecyclerViewHolder(View view) {
            super(view);
            honorImageSub = (HonorImageView) view.findViewById(R.id.honorImageSub);
        }
    }

    /**
     * Merges a person's medals with the selected medals: every owned medal gets localColorType 1,
     * and each selected medal not already owned is marked 0 and appended. For example, owning A
     * and B with A and C selected yields A, B, C, with A kept at 1 and C marked 0.
     */
    private void calcData(PersonFocusBean bean, List<PersonFocusBean.HonorsBean> Honors, ArrayList<ParamHonorBean> selectHonor) {
        LogManager.warn("透明度 Honors=" + JsonUtils.toDebugJson(Honors));
        LogManager.warn("透明度 selectHonor=" + JsonUtils.toDebugJson(selectHonor));
        // JSON snapshot of the owned medals, taken before any appends; a selected medal counts as
        // owned when equals matches or when its id occurs anywhere in this text.
        String selectHonorStr = JsonUtils.toJson(Honors);
        if (Honors != null && Honors.size() > 0) {
            for (PersonFocusBean.HonorsBean honorsBean : Honors) {
                honorsBean.localColorType = 1;
            }

            if (selectHonor != null) {
                for (ParamHonorBean paramHonorBean : selectHonor) {
                    if (Honors.contains(paramHonorBean) || selectHonorStr.contains(paramHonorBean.getId())) {
                        LogManager.warn("透明度 含有=" + paramHonorBean.getId());
                        paramHonorBean.localColorType = 1;
                    } else {
                        paramHonorBean.localColorType = 0;
                        // The list accepts ParamHonorBean items directly, which compiles only
                        // because ParamHonorBean is a PersonFocusBean.HonorsBean; the person's own
                        // list is changed in place.
                        Honors.add(paramHonorBean);
                    }
                }
            }
        } else {
            // With no owned medals, the result is just the selection (nothing if it is null) and
            // localColorType is left unset; only this branch stores the list back on the bean with
            // setHonors.
            if (Honors == null) {
                Honors = new ArrayList<>();
            }
            Honors.addAll(selectHonor == null ? new ArrayList<>() : selectHonor);
            bean.setHonors(Honors);
        }
        LogManager.warn("透明度 结果 Honors=" + JsonUtils.toDebugJson(Honors));
    }

}
