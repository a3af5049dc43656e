/*
 * Shows the users whose task submissions wait for the current user's review, filtered by store and
 * by position. Loading goes through loadData, which sends the confirmed position ids in posts and
 * the chosen store in orgIds, then refills one list in place for the adapter. Tapping rows in the
 * position panel edits selectPositionMap; only the confirm button copies that selection into posts
 * and reloads. The store picker returns through onActivityResult, which sets orgIds and reloads.
 * Positions are fetched once and cached for later views.
 */
package com.tormerex.cloud.module.medalTask.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PersonMissionActivity;
import com.tormerex.cloud.module.medalTask.bean.MyPresidialUserBean;
import com.tormerex.cloud.module.medalTask.bean.PositionBean;
import com.tormerex.cloud.module.medalTask.config.MissionMedalInterface;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.MapUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.refresh.recycler.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的审核
 */

public class MyExamineFragment extends BaseFragment {

    private TextView tv_selectStore;
    private TextView tv_selectPost; //岗位
    private LinearLayout ll_selectPostLayout; //岗位布局
    private RecyclerViewEx recyclerViewEx; // 岗位RecyclerViewEx
    private TextView tv_selectReset; //重置
    private TextView tv_selectOk; //确定
    private View.OnClickListener myOnClickListener;
    /**
     * Pending position selection keyed by position id, so tapping a row twice removes it again; it
     * affects loading only after confirm.
     */
    private HashMap<String, PositionBean> selectPositionMap;
    private EmptyView emptyView;
    /**
     * Set in onAttach; the store picker needs its custom theme.
     */
    private MissionMedalMainActivity activity;

    private RefreshListContainer refreshLayout;
    private MyAdapter myAdapter;
    /**
     * Created on the first successful load and refilled in place afterwards, because the adapter
     * keeps a reference to this same list.
     */
    private ArrayList<MyPresidialUserBean> adapterList;
    private ListView recycle;
    private List<PositionBean> positionList; // 岗位列表
    private ArrayList<PositionBean> positionBeans; // 岗位选中的列表
    private MyAdapterPost myAdapterPost;
    /**
     * Stays null until the first confirm; after that it is cleared and refilled, and an empty
     * selection leaves it empty.
     */
    private ArrayList<String> posts;//岗位
    /**
     * An empty JSON array until a store is picked; afterwards a one-element array holding that
     * store's id.
     */
    private String orgIds = "[]"; //门店id

    public MyExamineFragment() {
        // The listener is built here, before any view exists, but it only fires once initView has
        // bound it, and by then the views it touches are set.
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.tv_selectReset://重置
                        // Reset clears only the pending selection and redraws the highlights;
                        // posts and the list stay as they were until confirm.
                        selectPositionMap.clear();
                        if (myAdapterPost != null) {
                            myAdapterPost.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_selectOk://确定
                        // The confirmed list is rebuilt from the map and posts is refilled from
                        // it, so two selected positions give two ids in posts.
                        positionBeans = MapUtils.toList(selectPositionMap, positionBeans);
                        ll_selectPostLayout.setVisibility(View.GONE);
                        // 记录岗位
                        if (posts == null){
                            posts = new ArrayList<>();
                        }else {
                            posts.clear();
                        }
                        for (PositionBean positionBean : positionBeans){
                            posts.add(positionBean.getId());
                        }
                        // Reloads the list so the new posts take effect.
                        refreshLayout.startRefresh(true);
                        break;
                }
            }
        };
        selectPositionMap = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myexamine, container, false);

    }

    private View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        tv_selectPost = (TextView) findViewById(view, R.id.tv_selectPost);
        ll_selectPostLayout = (LinearLayout) findViewById(view, R.id.ll_selectPostLayout);
        recyclerViewEx = (RecyclerViewEx) findViewById(view, R.id.recyclerViewEx);
        tv_selectReset = (TextView) findViewById(view, R.id.tv_selectReset);
        tv_selectOk = (TextView) findViewById(view, R.id.tv_selectOk);
        tv_selectReset.setOnClickListener(myOnClickListener);
        tv_selectOk.setOnClickListener(myOnClickListener);
        tv_selectStore = (TextView) findViewById(view, R.id.tv_selectStore);
        emptyView = (EmptyView) findViewById(view, R.id.emptyView);
        refreshLayout = (RefreshListContainer) findViewById(view, R.id.refreshLayout);
        recycle = refreshLayout.getRefreshableView();
        refreshLayout.setMode(RefreshMode.TOP);
        // Every pull refresh reloads with the current posts and orgIds filters.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        refreshLayout.startRefresh(true); // 自动刷新

        tv_selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-choice organisation picker; its result arrives in onActivityResult
                // under request code 200, and both places must keep that code equal.
                OrgExtra extra = OrgExtra.newSingleChooseExtra();
                Intent intent = OrganizationIntents.createTypedOrganizationIntent(getContext(),
                        "选择组织门店", null, extra, 2);
                // activity is set in onAttach, which runs before the view is created, so it is
                // available by the time this is clicked.
                jumpToActivityForResult(intent, activity.getCustomTheme(), 200);
            }
        });
        tv_selectPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the position panel; closing it this way keeps the pending selection
                // without applying it.
                ll_selectPostLayout.setVisibility(ll_selectPostLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        loadPositions(); // 加载岗位
    }

    /**
     * The adapter is bound once to the given list. Later calls notify it, and attach it to a newly
     * created list view, so that same list must be refilled in place, never replaced.
     */
    private void initAdapter(ArrayList<MyPresidialUserBean> adapterList){
        if (myAdapter == null){
            myAdapter = new MyAdapter(getContext(), adapterList, R.layout.item_myexamine_layout);
            recycle.setAdapter(myAdapter);
        }else {
            if (recycle.getAdapter() == null) {
                recycle.setAdapter(myAdapter);
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // Session params are copied in, and the request targets the logged-in user's tenant and
        // id.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        // Serialises the confirmed position ids; before the first confirm posts is still null.
        params.put("posts", JsonUtils.toJson(posts)); //可空，岗位id
        params.put("nodes", orgIds);//组织、门店的权限Id 格式["id1","id2",...]
        HttpUtil.request(getContext(), MissionMedalInterface.GetMyPresidialUsers, params, new ListResponseHandler<MyPresidialUserBean>(MyPresidialUserBean.class){
            @Override
            protected void handFinish() {
                // Ends the refresh indicator and closes the dialog once the request finishes.
                super.handFinish();
                refreshLayout.refreshComplete();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
            }

            @Override
            public void onError(ErrorInfo errorInfo, String errorMsg) {
                super.onError(errorInfo, errorMsg);
                // Retryable failures get a retry action that hides the empty view and reloads;
                // other failures show the server error. Either way the empty view is made visible.
                if (errorInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MyPresidialUserBean> result) {
                // The list is cleared and refilled rather than replaced, because the adapter holds
                // this same list.
                if (adapterList == null){
                    adapterList = new ArrayList<>();
                }
                adapterList.clear();
                adapterList.addAll(result);

                // An adapter is created only on the first non-empty result. An empty result shows
                // the empty view and, if an adapter exists, refreshes it so stale rows disappear.
                if (adapterList.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    initAdapter(adapterList);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if (myAdapter != null){
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }

        });
    }

    /**
     * 加载岗位
     */
    private void loadPositions(){
        // Positions are fetched only while positionList is null. Later calls, such as after the
        // view is recreated, reuse the cached list and adapter and attach them to the current
        // RecyclerView.
        if (positionList == null){
            RequestParams params = new RequestParams(App.sessionParams);
            HttpUtil.request(baseActivity, MissionMedalInterface.GetAllPositionsList, params, new ListResponseHandler<PositionBean>(PositionBean.class, false, false) {
                @Override
                public void onSuccess(List<PositionBean> result) {
                    positionList = result;
                    // The adapter is created only once the positions arrive; until then the panel
                    // has no adapter and Reset only clears the map.
                    myAdapterPost = new MyAdapterPost(  getContext(), positionList, R.layout.item_mission_position_layout);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerViewEx.setLayoutManager(layoutManager);
                    recyclerViewEx.setAdapter(myAdapterPost);
                }
            });
        }else {
            if (myAdapterPost == null) {
                myAdapterPost = new MyAdapterPost(getContext(), positionList, R.layout.item_mission_position_layout);
            }
            // A layout manager cannot be shared between RecyclerView instances, so a new one is
            // made for the current view.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerViewEx.setLayoutManager(layoutManager);
            recyclerViewEx.setAdapter(myAdapterPost);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the store picker started with code 200 is handled; a cancel
        // leaves the store filter unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) { //门店选择
            OrgNode mOrgNode = (OrgNode) data.getSerializableExtra("selectOrg");
            ArrayList<String> list = new ArrayList<>();
            list.add(mOrgNode.Id);
            // The filter holds one store: picking a node with Id a1 gives orgIds ["a1"], which
            // replaces any earlier choice.
            orgIds = JsonUtils.toJson(list);

            tv_selectStore.setText(mOrgNode.Name);
            loadData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MissionMedalMainActivity; any other host throws ClassCastException
        // here.
        activity = (MissionMedalMainActivity)context;
    }

    /**
     * Binds each reviewable user row and opens that user's task screen on tap.
     */
    class MyAdapter extends BaseListAdapter<MyPresidialUserBean> {
        public MyAdapter(Context mContext, List<MyPresidialUserBean> mDatas, int mItemLayoutId) {
            super(mContext, mDatas, mItemLayoutId);
        }

        @Override
        public void bindData(ViewHolder holder, final MyPresidialUserBean item, int position) {
            LinearLayout ll_itemLayout = (LinearLayout)holder.findView(R.id.ll_itemLayout);
            UserHeadView iv_head = (UserHeadView)holder.findView(R.id.iv_head);
            UserNameView tv_name = (UserNameView)holder.findView(R.id.tv_name);
            TextView tv_count = (TextView)holder.findView(R.id.tv_count);
            // The last argument is true only when the user id is non-empty.
            iv_head.setUser(item.getId(),item.getHead(),item.getName(), !TextUtils.isEmpty(item.getId()));
            tv_name.setUser(item.getId(),item.getName(), !TextUtils.isEmpty(item.getId()));
            // For example, a count of 3 shows 有3次提交待审核.
            tv_count.setText("有"+item.getCount()+"次提交待审核");

            ll_itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonMissionActivity.class);
                    // The whole bean is passed as an extra, so it must be Serializable or
                    // Parcelable.
                    intent.putExtra("item",item);
                    jumpToActivity(intent);
                }
            });
        }
    }

    /**
     * Position rows in the filter panel, coloured by whether selectPositionMap holds them.
     */
    class MyAdapterPost extends ItemAdapter<PositionBean> {

        public MyAdapterPost(Context mContext, List<PositionBean> mDatas, int mItemLayoutId) {
            super(mContext, mDatas, mItemLayoutId);
        }

        @Override
        public void updateView(int position, ItemAdapter.ViewHolder<PositionBean> holder, final PositionBean data) {
            LinearLayout ll_itemPosition = (LinearLayout)holder.findView(R.id.ll_itemPosition);
            final TextView tv_name = (TextView)holder.findView(R.id.tv_name);
            tv_name.setText(data.getName());
            // The colour is set on every bind from the map, so reused rows show the current
            // selection rather than a previous row's.
            tv_name.setTextColor(selectPositionMap.containsKey(data.getId()) ? getResources().getColor(R.color.defaultColumnRed) : getResources().getColor(R.color.default_text));
            ll_itemPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = data.getId();
                    // A tap toggles membership and recolours only this row, so no notify is
                    // needed; the change stays pending until confirm.
                    if (selectPositionMap.containsKey(id)){
                        selectPositionMap.remove(id);
                        tv_name.setTextColor(getResources().getColor(R.color.default_text));
                    }else {
                        selectPositionMap.put(id, data);
                        tv_name.setTextColor(getResources().getColor(R.color.defaultColumnRed));
                    }
                }
            });
        }
    }
}
