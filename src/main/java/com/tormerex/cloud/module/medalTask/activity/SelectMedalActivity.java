/*
 * Shows a two-level list of medals (categories, each with an optional grid of sub-medals), lets
 * the user tick entries, and returns the ticked ones as JSON to the calling activity. onCreate
 * wires the header's confirm button to getResult, then loadData requests the list from the server
 * while initView looks up the views; the request's onSuccess fills adapterList and the outer
 * adapter. Each outer row builds its own nested RecyclerView adapter for its sub-medals. Selection
 * lives in each bean's localSelectState (0 or 1), which the row checkboxes and select-all write
 * and getResult reads.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.medalTask.bean.ParamHonorBean;
import com.tormerex.cloud.module.medalTask.bean.SelectMedalBean;
import com.tormerex.cloud.module.medalTask.bean.SelectMedalBean.SubtasksMedalBean;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.List;

public class SelectMedalActivity extends BaseActivity {

    //大类adapter
    BaseListAdapter myBaseAdapter;
    /**
     * Top-level medal beans shared by the outer adapter, selectAll and getResult; stays null until
     * the first successful load.
     */
    ArrayList<SelectMedalBean> adapterList;
    ListViewEx listViewEx;
    RefreshListContainer refreshLayout;
    EmptyView emptyView;
    CheckBox cb_selectAll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mission_select_medal_activity);
        getHeadBar().setTitleText("选择勋章");
        getHeadBar().setRightEnable(true);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确认");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResult();
            }
        });


        //1、获取勋章列表
        loadData();
        // The adapter made here wraps adapterList as it stands; onSuccess sets a new adapter when
        // it finds the list still null.
        initView();
    }


    /**
     * 确定选择事件
     */
    private void getResult() {
        // Before any data has loaded, confirm does nothing and the screen stays open.
        if (adapterList == null) {
            return;
        }
        // Collects category and sub-medal entries into one flat list, in list order: each category
        // is followed by its selected sub-medals.
        ArrayList arrayList = new ArrayList();
        for (SelectMedalBean bigItem : adapterList) {
            if (bigItem.localSelectState == 1) {//选中 大类
                // The second argument is 0 for a category entry and 1 for a sub-medal entry; ids
                // are turned into strings by appending "".
                ParamHonorBean honorBean1 = new ParamHonorBean(bigItem.getId() + "", 0, bigItem.getHonorImgUrl());
                honorBean1.setId(bigItem.getId() + "");
                honorBean1.setHonorName(bigItem.getHonorName());
                honorBean1.setHonorPic(bigItem.getHonorImgUrl());
                honorBean1.localColorType = 0;
                arrayList.add(honorBean1);
            }
            //小类
            if (bigItem.getSubtasksMedal() == null) {
                continue;
            }
            // Sub-medals are checked on their own, so a ticked sub-medal is returned even when its
            // category is not ticked.
            for (SubtasksMedalBean smallItem : bigItem.getSubtasksMedal()) {
                if (smallItem.localSelectState == 1) {//选中 小类
                    ParamHonorBean honorBean2 = new ParamHonorBean(smallItem.getId() + "", 1, smallItem.getHonorImgUrl());
                    honorBean2.setId(smallItem.getId() + "");
                    honorBean2.setHonorName(smallItem.getHonorName());
                    honorBean2.setHonorPic(smallItem.getHonorImgUrl());
                    honorBean2.localColorType = 0;
                    arrayList.add(honorBean2);
                }
            }
        }
        // For example, category 7 ticked with its sub-medal 12 ticked gives two entries, 7 then
        // 12, under "selectHonor"; with nothing ticked an empty list is still returned with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("selectHonor", JsonUtils.toJson(arrayList));
        setResult(Activity.RESULT_OK, intent);
        destroyCurrentActivity();

    }

    private void initView() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listViewEx = refreshLayout.getRefreshableView();
        myBaseAdapter = new MyBaseAdapter(mContext, adapterList, R.layout.item_mission_select_medal_layout);
        listViewEx.setAdapter(myBaseAdapter);
        cb_selectAll = (CheckBox) findViewById(R.id.cb_selectAll);
        cb_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

    }


    private void loadData() {
        showMyDialog();
        // Session parameters plus the logged-in user's tenant and user ids select whose medal
        // tasks are fetched.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        // Both onSuccess branches use listViewEx, myBaseAdapter and emptyView, the views that
        // initView assigns.
        HttpUtil.request(mContext, "Honor/GetHonortTaskALL", params, new ListResponseHandler<SelectMedalBean>(SelectMedalBean.class) {
            @Override
            public void onSuccess(List<SelectMedalBean> result) {
                closeMyDialog();
                LogManager.warn("LYF:result=" + result);
                // On the first response the returned list itself becomes adapterList and a fresh
                // adapter is attached; a later response is appended to the existing list instead.
                if (adapterList == null) {
                    adapterList = (ArrayList) result;
                    myBaseAdapter = new MyBaseAdapter(mContext, adapterList, R.layout.item_mission_select_medal_layout);
                    listViewEx.setAdapter(myBaseAdapter);
                } else {
                    adapterList.addAll(result);
                    myBaseAdapter.notifyDataSetChanged();
                }
                // An empty result swaps the list for the empty view; any items bring the list
                // back.
                if (adapterList == null || adapterList.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listViewEx.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listViewEx.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 全选非全选 事件
     */
    private void selectAll() {
        //CheckBox
        boolean allChecked = cb_selectAll.isChecked();
        //0 全部取消 1全部选择
        int selectState = allChecked ? 1 : 0;
        if (adapterList == null) {
            return;
        }
        //遍历数据
        for (SelectMedalBean bigItem : adapterList) {
            // The header box's state after the click is copied to every category and every
            // sub-medal alike, ticking or clearing the whole tree.
            bigItem.localSelectState = selectState;
            if (bigItem.getSubtasksMedal() == null) {
                continue;
            }
            for (SubtasksMedalBean smallItem : bigItem.getSubtasksMedal()) {
                smallItem.localSelectState = selectState;
            }
        }
        //刷新数据
        if (myBaseAdapter != null) {
            // Rebinding every row also rebuilds each nested adapter in bindData, so the sub-medal
            // boxes pick up the new state too.
            myBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示CheckBox选中状态
     *
     * @param cb_selectBig
     * @param selectState 0:取消 1：选中
     */
    private void showSelectState(CheckBox cb_selectBig, int selectState) {
        // Any value other than 0 or 1 leaves the box as it is.
        if (selectState == 0) {
            cb_selectBig.setChecked(false);
        } else if (selectState == 1) {
            cb_selectBig.setChecked(true);
        }
    }

    /**
     * Binds one category row: image, name and post text, its checkbox, and a nested grid of its
     * sub-medals.
     */
    class MyBaseAdapter extends BaseListAdapter<SelectMedalBean> {

        public MyBaseAdapter(Context context, List<SelectMedalBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void bindData(ViewHolder holder, final SelectMedalBean item, int position) {
            HonorImageView honorImageBig = (HonorImageView) holder.findView(R.id.honorImageBig);
            TextView tv_bigName = (TextView) holder.findView(R.id.tv_bigName);
            TextView tv_bigPost = (TextView) holder.findView(R.id.tv_bigPost);
            final CheckBox cb_selectBig = (CheckBox) holder.findView(R.id.cb_selectBig);
            //数据
            honorImageBig.setHonorImage(item.getHonorImgUrl());
            tv_bigName.setText(item.getHonorName());
            tv_bigPost.setText("(" + item.getPostName() + ")");
            showSelectState(cb_selectBig, item.localSelectState);
            // The listener is set again on every bind because row views are reused, so it must
            // point at the current item.
            cb_selectBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box; setting it again keeps the box equal
                    // to the model. Only the category's own state changes, not its sub-medals'.
                    if (item.localSelectState == 0) {//取消->选中
                        item.localSelectState = 1;
                        cb_selectBig.setChecked(true);
                    } else if (item.localSelectState == 1) {//选中->取消
                        item.localSelectState = 0;
                        cb_selectBig.setChecked(false);
                    }
                }
            });


            //小勋章
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
            // Five sub-medals per grid row, with a new adapter per bind; rows without sub-medals
            // get a null adapter so a reused row stops showing another category's grid.
            if (item.getSubtasksMedal() != null && item.getSubtasksMedal().size() > 0) {
                //设置 layoutManager
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(new MyBaseAdapter2(item, cb_selectBig));
            } else {
                recyclerView.setAdapter(null);
            }

        }
    }

    /**
     * RecyclerView 的 adapter
     */
    private class MyBaseAdapter2 extends RecyclerView.Adapter<RecyclerViewHolder> {

        /**
         * getItemCount reads this list without a null check; bindData only builds this adapter
         * when the list is non-null and non-empty.
         */
        ArrayList<SubtasksMedalBean> SubtasksMedal;
        SelectMedalBean bigItem;
        CheckBox cb_selectBig;

        public MyBaseAdapter2(SelectMedalBean bigItem, CheckBox cb_selectBig) {
            this.bigItem = bigItem;
            this.SubtasksMedal = bigItem.getSubtasksMedal();
            this.cb_selectBig = cb_selectBig;
        }

        @Override
        public int getItemCount() {
            return SubtasksMedal.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final SubtasksMedalBean itemSub = SubtasksMedal.get(position);
            //数据
            holder.honorImageSub.setHonorImage(itemSub.getHonorImgUrl());
            holder.tv_nameSub.setText(itemSub.getHonorName());
            showSelectState(holder.cb_selectSub, itemSub.localSelectState);

            //小勋章 事件处理
            holder.cb_selectSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only states 0 and 1 toggle; any other value returns early and leaves both
                    // state and box as they are.
                    if (itemSub.localSelectState == 0) {//取消->选中
                        itemSub.localSelectState = 1;
                    } else if (itemSub.localSelectState == 1) {//选中->取消
                        itemSub.localSelectState = 0;
                    } else {
                        return;
                    }
                    // After the toggle the box is ticked exactly when the state is now 1.
                    holder.cb_selectSub.setChecked(!(itemSub.localSelectState == 0));
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout root's XML layout parameters are not applied
            // to the cell.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_mission_select_medal_layout_sub, null);
            RecyclerViewHolder holder = new RecyclerViewHolder(v);
            return holder;
        }
    }

    /**
     * Looks up the three child views of a sub-medal cell once, when the holder is created, so
     * binds can reuse them.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public HonorImageView honorImageSub;
        public CheckBox cb_selectSub;
        public TextView tv_nameSub;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            honorImageSub = (HonorImageView) itemView.findViewById(R.id.honorImageSub);
            cb_selectSub = (CheckBox) itemView.findViewById(R.id.cb_selectSub);
            tv_nameSub = (TextView) itemView.findViewById(R.id.tv_nameSub);
        }
    }
}
