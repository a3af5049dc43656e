/*
 * Shows a list of medal items fetched from the server for the medals picked in another screen and
 * the positions picked in a side panel, each item with the avatars of its people, plus a footer
 * grid of the people common to every item. onCreate builds the views, then requests the items and
 * the position list. Each later change of medal or position selection clears the shared item list
 * and calls loadData again, whose success callback refills the list, recomputes the common people
 * and redraws the footer. The medal choice returns through onActivityResult under request code
 * 1000. The position choice stays in selectPositionMap until the confirm button turns it into
 * posts.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.module.medalTask.bean.MedalFocusItemBean;
import com.tormerex.cloud.module.medalTask.bean.ParamHonorBean;
import com.tormerex.cloud.module.medalTask.bean.PositionBean;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.MapUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.refresh.recycler.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//勋章组合聚焦
public class MedalFocusActivity extends BaseActivity {

    EmptyView emptyView;
    RefreshListContainer refreshLayout;
    TextView tv_selectMedal, tv_selectPost;

    ListViewEx listViewEx;
    /**
     * Starts null. The first successful load adopts the response list itself as this field and
     * later loads append to it, so every reload must clear it first or the items would repeat.
     */
    List<MedalFocusItemBean> adapterDataList;
    BaseListAdapter myBaseAdapter;
    View viewFooter;

    /**
     * Sent as JSON in the honorIds parameter of every load; it stays empty until onActivityResult
     * replaces it with the list parsed from the medal picker's reply.
     */
    ArrayList<ParamHonorBean> selectHonor = new ArrayList<>();  //选择的勋章


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_medal_focus_activity);
        getHeadBar().setTitleText("勋章组合聚焦");

        initView();
        // Runs before any medal or position is chosen, so the first request goes out with an empty
        // selectHonor and posts still null.
        loadData();
        loadPositions();

    }


    private List<PositionBean> positionList;
    private ArrayList<PositionBean> positionBeans;
    /**
     * Ids of the confirmed positions, sent as JSON in the posts parameter; rebuilt only when the
     * confirm button is pressed, not as positions are tapped.
     */
    private ArrayList<String> posts;
    private LinearLayout ll_selectPostLayout;
    private RecyclerViewEx recyclerViewEx;

    //初始化视图
    private void initView() {

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listViewEx = refreshLayout.getRefreshableView();
        refreshLayout.setMode(RefreshMode.NONE);  //禁用上拉下拉刷新

        // adapterDataList is still null here, so this adapter starts with no data; the first
        // successful load replaces it with one that uses the focus item layout.
        myBaseAdapter = new MyBaseAdapter(mContext, adapterDataList, R.layout.item_mission_dedal_desc_layout);
        listViewEx.setAdapter(myBaseAdapter);

        tv_selectMedal = (TextView) findViewById(R.id.tv_selectMedal);
        tv_selectPost = (TextView) findViewById(R.id.tv_selectPost);
        tv_selectMedal.setOnClickListener(myOnClickListener);
        tv_selectPost.setOnClickListener(myOnClickListener);

        ll_selectPostLayout = (LinearLayout) findViewById(R.id.ll_selectPostLayout);
        recyclerViewEx = (RecyclerViewEx) findViewById(R.id.recyclerViewEx);  //岗位填充
        tv_selectReset = (TextView) findViewById(R.id.tv_selectReset);  //重选
        tv_selectOk = (TextView) findViewById(R.id.tv_selectOk);  //确定
        tv_selectReset.setOnClickListener(myOnClickListener);
        tv_selectOk.setOnClickListener(myOnClickListener);
    }


    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_selectMedal:
                    //选择勋章
                    Intent jumpToSelect2 = new Intent(mContext, SelectMedalActivity.class);
                    // The chosen medals come back in onActivityResult under this same request code
                    // 1000.
                    jumpToActivityForResult(jumpToSelect2, 1000);
                    break;
                case R.id.tv_selectPost:
                    //显示或隐藏岗位选择
                    ll_selectPostLayout.setVisibility(ll_selectPostLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;

                case R.id.tv_selectReset:
                    // Clearing the map alone does not recolor rows already drawn, so the adapter
                    // is told to rebind and every row falls back to the default text color.
                    selectPositionMap.clear();
                    if (myAdapterPost != null) {
                        myAdapterPost.notifyDataSetChanged();
                    }
                    break;
                case R.id.tv_selectOk:
                    //重查勋章聚焦
                    positionBeans = MapUtils.toList(selectPositionMap, positionBeans);

                    ll_selectPostLayout.setVisibility(View.GONE);
                    if (posts == null) {
                        posts = new ArrayList<>();
                    } else {
                        posts.clear();
                    }

                    for (PositionBean positionBean : positionBeans) {
                        posts.add(positionBean.getId());
                    }
                    LogManager.warn("posts=" + posts.toString());


                    // loadData appends to adapterDataList, so the old items are dropped and the
                    // list is redrawn empty before the new request goes out.
                    if (adapterDataList != null) {
                        adapterDataList.clear();
                        myBaseAdapter.notifyDataSetChanged();
                    }
                    loadData();
                    break;
            }
        }
    };

    private TextView tv_selectReset;
    private TextView tv_selectOk;


    private void loadData() {
        showMyDialog();
        RequestParams p = new RequestParams(App.sessionParams);
        // Both selections travel as JSON strings; nodes is always sent empty.
        p.put("honorIds", JsonUtils.toJson(selectHonor));
        p.put("posts", JsonUtils.toJson(posts));
        p.put("nodes", "");
        HttpUtil.request(mContext, "Honor/GetHonorFocus", p, new ListResponseHandler<MedalFocusItemBean>(MedalFocusItemBean.class) {
            @Override
            public void onSuccess(List<MedalFocusItemBean> data) {
                closeMyDialog();

                //填充数据
                if (adapterDataList == null) {
                    // First load: the response list becomes the shared data list and a new adapter
                    // is bound with the focus item layout; later loads reuse both.
                    adapterDataList = data;
                    myBaseAdapter = new MyBaseAdapter(mContext, adapterDataList, R.layout.item_mission_dedal_focus_layout);
                    listViewEx.setAdapter(myBaseAdapter);
                } else {
                    // Every reload clears the list before it is sent, so appending here replaces
                    // the items rather than duplicating them.
                    adapterDataList.addAll(data);
                    myBaseAdapter.notifyDataSetChanged();
                }


                // The footer of common people is recomputed only when items came back; on an empty
                // result the list view, footer included, is hidden behind the empty view.
                if (adapterDataList != null && adapterDataList.size() > 0) {
                    //统计personIds的交集
                    calcListCommonUser(adapterDataList);

                    //隐藏空数据界面
                    emptyView.setVisibility(View.GONE);
                    listViewEx.setVisibility(View.VISIBLE);
                } else {
                    //显示空数据界面
                    emptyView.setVisibility(View.VISIBLE);
                    listViewEx.setVisibility(View.GONE);
                }


            }

        });


    }

    //统计personIds的交集
    private void calcListCommonUser(List<MedalFocusItemBean> personList2) {
        // Keeps the people present in every item: it starts from a copy of the first item's users
        // and intersects that copy with each item's users in turn, matching through the user
        // bean's equals. E.g. user sets {u1,u2,u3}, {u2,u3} and {u3,u4} leave {u3}.
        List<MedalFocusItemBean.UserInfosBean> userInfos0 = personList2.get(0).getUserInfos();
        List<MedalFocusItemBean.UserInfosBean> list = new ArrayList<>();
        // If the first item has no users the result stays empty, and the footer is still redrawn
        // below with that empty list.
        if (userInfos0 != null && userInfos0.size() > 0) {
            for (MedalFocusItemBean.UserInfosBean userInfosBean : userInfos0) {
                list.add(userInfosBean);
            }
            for (MedalFocusItemBean medalFocusItemBean : personList2) {
                List<MedalFocusItemBean.UserInfosBean> userInfos = medalFocusItemBean.getUserInfos();
                //list和userinfos的交集
                if (userInfos == null) {
                    // An item with a null user list has nobody in common with the others, so the
                    // intersection becomes empty.
                    list.clear();
                } else {
                    list.retainAll(userInfos);
                }
            }
            LogManager.warn("交集：list2=" + JsonUtils.toDebugJson(list));
        }

        // Called even when the intersection is empty, so that the footer title is hidden in that
        // case.
        addFooterView(list);
    }

    private void loadPositions() {
        // The positions are fetched only while none are held; otherwise the existing list is
        // reused and its adapter is reattached.
        if (positionList == null) {
            RequestParams p = new RequestParams(App.sessionParams);
            HttpUtil.request(mContext, "FoundationInfo/GetAllPositionsList", p, new ListResponseHandler<PositionBean>(PositionBean.class, false, false) {
                @Override
                public void onSuccess(List<PositionBean> data) {
                    positionList = data;
                    //填充岗位数据
                    myAdapterPost = new MyAdapterPost(mContext, positionList, R.layout.item_mission_position_layout);

                    LinearLayoutManager layoutlinearmanager = new LinearLayoutManager(mContext);
                    recyclerViewEx.setLayoutManager(layoutlinearmanager);
                    recyclerViewEx.setAdapter(myAdapterPost);
                }

            });
        } else {
            if (myAdapterPost == null) {
                myAdapterPost = new MyAdapterPost(mContext, positionList, R.layout.item_mission_position_layout);
            }
            LinearLayoutManager layoutlinearmanager = new LinearLayoutManager(mContext);
            recyclerViewEx.setLayoutManager(layoutlinearmanager);
            recyclerViewEx.setAdapter(myAdapterPost);


        }

    }

    class MyAdapterPost extends ItemAdapter<PositionBean> {

        public MyAdapterPost(Context context, List<PositionBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void updateView(int position, ItemAdapter.ViewHolder<PositionBean> viewHolder, final PositionBean data) {
            LinearLayout ll_itemPosition = (LinearLayout) viewHolder.findView(R.id.ll_itemPosition);
            final TextView tv_name = (TextView) viewHolder.findView(R.id.tv_name);
            tv_name.setText(data.getName());
            // Rows are colored from selectPositionMap on every bind, so a selection survives
            // scrolling and a reset shows after notifyDataSetChanged.
            if (selectPositionMap.containsKey(data.getId())) {
                tv_name.setTextColor(getResources().getColor(R.color.defaultColumnRed));
            } else {
                tv_name.setTextColor(getResources().getColor(R.color.default_text));
            }

            ll_itemPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //岗位钓选
                    String id = data.getId();
                    // A tap toggles the position in the map by id and recolors just this row;
                    // nothing is requested until the confirm button.
                    if (selectPositionMap.containsKey(id)) {
                        selectPositionMap.remove(id);
                        tv_name.setTextColor(getResources().getColor(R.color.default_text));
                    } else {
                        selectPositionMap.put(id, data);
                        tv_name.setTextColor(getResources().getColor(R.color.defaultColumnRed));
                    }

                }
            });
        }
    }

    MyAdapterPost myAdapterPost;
    /**
     * Positions tapped in the panel, keyed by position id so that a second tap removes the same
     * entry; read by the row binder and turned into posts on confirm.
     */
    private HashMap<String, PositionBean> selectPositionMap = new HashMap<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current medals and list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    //选择的勋章信息返回
                    String json = data.getStringExtra("selectHonor");
                    LogManager.warn("json=" + json);
                    // Replaces the whole medal selection with what the picker returned.
                    selectHonor = JsonUtils.toArray(json, ParamHonorBean.class);
                    LogManager.warn("selectHonor2=" + JsonUtils.toDebugJson(selectHonor));

                    //清空数据重新填充
                    if (adapterDataList != null) {
                        adapterDataList.clear();
                        myBaseAdapter.notifyDataSetChanged();
                    }

                    loadData();
                    break;
            }
        }
    }


    //外层数据适配器
    class MyBaseAdapter extends BaseListAdapter<MedalFocusItemBean> {
        List<MedalFocusItemBean> dataList;

        public MyBaseAdapter(Context context, List<MedalFocusItemBean> data, int layoutResId) {
            super(context, data, layoutResId);
            this.dataList = data;
        }

        @Override
        public void bindData(ViewHolder holder, final MedalFocusItemBean item, int position) {

            LinearLayout ll_itemLayout = (LinearLayout) holder.findView(R.id.ll_itemLayout);
            HonorImageView mHonorImage = (HonorImageView) holder.findView(R.id.honorImage);
            TextView mTv2 = (TextView) holder.findView(R.id.tv_name);
            TextView mTv3 = (TextView) holder.findView(R.id.tv_post);

            //勋章图标
            mHonorImage.setHonorImage(item.getHonorImgUrl());
            //勋章名称
            mTv2.setText(item.getHonorName());
            //岗位
            mTv3.setText("(" + item.getPostName() + ")");

            ll_itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到勋章完成详情界面
                    Intent intent = new Intent(mContext, MedalFinishDescActivity.class);
                    // Type 0 opens the big detail screen; type 1 and any other value open the
                    // regular one, which the initial Intent already targets.
                    if (item.getType() == 0) {
                        intent = new Intent(mContext, MedalFinishDescBigActivity.class);
                    } else if (item.getType() == 1) {
                        intent = new Intent(mContext, MedalFinishDescActivity.class);
                    }
                    intent.putExtra("title", item.getHonorName());
                    intent.putExtra("HonorImgUrl", item.getHonorImgUrl());
                    // Id and Type are passed as strings.
                    intent.putExtra("Id", item.getId() + "");
                    intent.putExtra("Type", item.getType() + "");
                    jumpToActivity(intent);
                }
            });

            //头像显示
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
            // Each row gets its own horizontal avatar list without names; a row without users
            // hides the list.
            if (item.getUserInfos() != null && item.getUserInfos().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);  //横向显示
                recyclerView.setLayoutManager(layoutManager);
                MyBaseAdapter2 adapter2 = new MyBaseAdapter2(item.getUserInfos());
                recyclerView.setAdapter(adapter2);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    //添加footerview，显示共同的人
    private void addFooterView(List<MedalFocusItemBean.UserInfosBean> list) {
        // The footer view is inflated once and reused across reloads.
        if (viewFooter == null) {
            viewFooter = LayoutInflater.from(mContext).inflate(R.layout.mission_footer_medal_focus_layout, null);
        }

        View textView = viewFooter.findViewById(R.id.tv_footTitle);
        if (list != null && list.size() > 0) {
            //显示
            textView.setVisibility(View.VISIBLE);
        } else {
            //不显示
            textView.setVisibility(View.GONE);
        }

        LogManager.warn("ABC:userList=" + JsonUtils.toDebugJson(list));

        MyBaseAdapter2 adapter2 = new MyBaseAdapter2(list, true);
        // Added only while the list has no footer, so repeated loads update the same footer
        // instead of stacking copies.
        if (listViewEx.getFooterViewsCount() <= 0) {
            listViewEx.addFooterView(viewFooter);
        }

        RecyclerView recyclerView = (RecyclerView) viewFooter.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        // The common people show in a five-column grid with names, unlike the unnamed horizontal
        // avatars inside each row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
        recyclerView.setAdapter(adapter2);
    }

    //RecyclerView数据适配器2, 内层显示个人头像列表
    private class MyBaseAdapter2 extends RecyclerView.Adapter<RecyclerViewHolder> {

        List<MedalFocusItemBean.UserInfosBean> list;
        /**
         * Chooses both the item layout and whether the name view is shown: false for row avatars,
         * true for the footer.
         */
        boolean showName = false;

        public MyBaseAdapter2(List<MedalFocusItemBean.UserInfosBean> data) {
            this.list = data;
        }

        public MyBaseAdapter2(List<MedalFocusItemBean.UserInfosBean> data, boolean showTitle) {
            this.list = data;
            this.showName = showTitle;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {


            MedalFocusItemBean.UserInfosBean user = list.get(position);
            // The last argument is true only when the user has a non-empty id.
            holder.iv_head.setUserHead(user.getId(), user.getHead(), user.getName(), !TextUtils.isEmpty(user.getId()));

            holder.userNameView.setVisibility(showName ? View.VISIBLE : View.GONE);  //显示用户名称
            holder.userNameView.setUserName(user.getId(), user.getName(), true);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_medal_focus_layout_sub, null);

            if (showName) {
                //显示名称
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_medal_focus_layout_subbig, null);
            }
            return new RecyclerViewHolder(itemView);
        }

    }

    /**
     * Holds the avatar and name views of one person; both layouts used by MyBaseAdapter2 are
     * looked up by the same ids.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public UserHeadView iv_head;
        public UserNameView userNameView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            iv_head = (UserHeadView) itemView.findViewById(R.id.iv_head);  //头像

            userNameView = (UserNameView) itemView.findViewById(R.id.userNameView);
        }

    }

}
