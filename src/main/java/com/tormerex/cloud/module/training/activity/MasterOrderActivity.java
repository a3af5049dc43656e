/*
 * Shows a paged ranking of OrderMaster entries loaded from TrainingTask/GetMasterOrder, with a
 * list header holding a filter chooser and a separate row (myOrderView) for the logged-in user's
 * own rank. createRefreshProxy hands the base activity a ListPage whose layout, binding, header
 * setup and request are all defined inline, and both the list rows and myOrderView use the same
 * item layout and are filled by one bindMasterItem. The chosen filter lives in selectedItem:
 * onActivityResult stores it, relabels the chooser and refreshes, and initRequestParams turns it
 * into a query parameter. chooseView and headLayout are only assigned once
 * initListViewBeforeSetAdapter has inflated the header, so code that touches them relies on that
 * step having run.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.training.MasterOrderResult;
import com.tormerex.cloud.bean.training.OrderMaster;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;

import java.util.ArrayList;
import java.util.Map;

public class MasterOrderActivity extends RefreshListActivity {

    /**
     * Header part shown only while loaded pages have entries; doRequest, parseResult and
     * cancelRequest toggle it.
     */
    private View headLayout;
    /**
     * Row for the user's own rank, inflated from the ViewStub in onCreate and GONE until a
     * response carries a MyOrder whose Id matches the login Id.
     */
    private View myOrderView;
    private TextView chooseView;
    /**
     * Current filter; null means no filter parameter is sent, otherwise its Type decides which
     * parameter carries its Id.
     */
    private Item selectedItem;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The head bar gets the same ORANGE theme that initCustomTheme returns.
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("名师排行");

        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
        // Inflating the stub with the list's own item layout lets bindMasterItem fill this row
        // exactly like a list row.
        viewStub.setLayoutResource(R.layout.training_item_master_order_layout);
        myOrderView = viewStub.inflate();
        int padding = DensityUtil.dip2px(this, 15.0F);
        myOrderView.setPadding(padding, 0, padding, 0);
        myOrderView.setVisibility(View.GONE);

        startRefreshing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the chooser click passes to jumpToActivityForResult; any other
        // code or a non-OK result leaves the filter unchanged.
        if (requestCode == 100 & resultCode == RESULT_OK) {
            selectedItem = (Item) data.getSerializableExtra("item");
            // A missing "item" extra clears the filter and puts back the default prompt text, so
            // the next request sends neither filter parameter.
            chooseView.setText(selectedItem == null ? "切换岗位/特殊类别" : selectedItem.Name);
            startRefreshing();
        }
    }

    /**
     * Fills one rank row; the rank shown comes from item.Index, not from the list position, so the
     * user's own row shows its real rank.
     */
    private void bindMasterItem(View view, OrderMaster item, int index) {
        // The logged-in user's own entry gets a tinted background, every other row plain white;
        // setting both cases matters because row views are recycled.
        view.setBackgroundColor(TextUtils.equals(App.getInstance().getLoginInfo().Id, item.Id) ? 0xFFFFF6ED : 0xFFFFFFFF);

        TextView orderView = (TextView) view.findViewById(R.id.orderView);
        UserHeadView headView = (UserHeadView) view.findViewById(R.id.headView);
        UserNameView nameView = (UserNameView) view.findViewById(R.id.nameView);
        // Text and background are both reset per bind because a recycled row may still carry a
        // medal drawable or an old number.
        orderView.setText(null);
        if (item.Index == 1) orderView.setBackgroundResource(R.drawable.training_ic_order_first);
        else if (item.Index == 2) orderView.setBackgroundResource(R.drawable.training_ic_order_second);
        else if (item.Index == 3) orderView.setBackgroundResource(R.drawable.training_ic_order_third);
        else {
            // Ranks past 3 drop any medal drawable and show the number instead, e.g. Index 7 gives
            // no background and the text "7".
            orderView.setBackgroundDrawable(null);
            orderView.setText(String.valueOf(item.Index));
        }
        headView.setUser(item.Id, item.Head, item.Name);
        nameView.setUser(item.Id, item.Name);
        TextView positionView = (TextView) view.findViewById(R.id.positionView);
        TextView rateView = (TextView) view.findViewById(R.id.rateView);
        positionView.setText(item.Department + "/" + item.Position);
        rateView.setText(item.PassRate + "%");
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        TextView textView4 = (TextView) view.findViewById(R.id.textView4);
        // The outline drawable is built only while textView1 has no background, so a recycled row
        // skips it; all four labels share that one Drawable.
        if (textView1.getBackground() == null) {
            Drawable bg = GradientHelper.createDrawable(0, DensityUtil.dip2px(this, 1.0F), getResources().getColor(R.color.defaultYellow),
                    DensityUtil.dip2px(this, 4.0F));
            textView1.setBackgroundDrawable(bg);
            textView2.setBackgroundDrawable(bg);
            textView3.setBackgroundDrawable(bg);
            textView4.setBackgroundDrawable(bg);
        }
        textView1.setText("培训次数:" + item.TaskCount);
        textView2.setText("徒弟数:" + item.ApprenticeCount);
        textView3.setText("获得勋章:" + item.MedalCount);
        textView4.setText("获得积分:" + item.MedalScore);
    }

    protected ListPage<OrderMaster> createMasterRefreshHelper() {
        return new ListPage<OrderMaster>(this) {

            protected RefreshListConfig createRefreshConfig() {
                // RefreshMode.BOTH with the activity layout, its refresh container id and its
                // empty view id.
                return new RefreshListConfig(RefreshMode.BOTH, null, OrderMaster.class, R.layout.training_activity_order_layout, R.id.refreshLayout, R.id.emptyView);
            }

            protected void bindMasterItem(ViewHolder holder, OrderMaster master, int index) {
                MasterOrderActivity.this.bindMasterItem(holder.getRootView(), master, index);
            };

            @Override
            protected void bindItemData(ViewHolder holder, OrderMaster item, int position) {
                bindMasterItem(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<OrderMaster> initItemLayoutProvider() {
                // Every row uses the same layout that was inflated into myOrderView in onCreate.
                return new ViewTypeProvider.FixedViewTypeProvider<OrderMaster>(R.layout.training_item_master_order_layout);
            }

            @Override
            protected void initListViewBeforeSetAdapter(ListViewEx listView) {
                super.initListViewBeforeSetAdapter(listView);
                // The header is inflated here and its views are stored in the activity fields that
                // onActivityResult and the request callbacks use.
                View headView = LayoutInflater.from(mContext).inflate(R.layout.training_view_order_head_layout, null);
                chooseView = (TextView) headView.findViewById(R.id.chooseView);
                headLayout = headView.findViewById(R.id.headLayout);
                chooseView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, TrainingPositionsActivity.class);
                        // The current selection's Id goes along as "selectId"; request code 100
                        // routes the answer back to onActivityResult.
                        it.putExtra("type", 1);
                        if (selectedItem != null)
                            it.putExtra("selectId", selectedItem.Id);
                        jumpToActivityForResult(it, 100);
                    }
                });
                listView.addHeaderView(headView);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<OrderMaster> initRefreshRequest() {
                return new ConvertRequest<MasterOrderResult, OrderMaster>(this, "TrainingTask/GetMasterOrder", MasterOrderResult.class) {

                    // Set in doRequest and read in parseResult, so parseResult knows whether the
                    // response belongs to the first page.
                    private boolean firstPageRequest;

                    @Override
                    protected ArrayList<OrderMaster> parseResult(MasterOrderResult data) {
                        OrderMaster myOrderItem = data.MyOrder;
                        // show the current user's own rank above the list
                        if (myOrderItem != null && TextUtils.equals(App.getInstance().getLoginInfo().Id, myOrderItem.Id)) {
                            myOrderView.setVisibility(View.VISIBLE);
                            // Passes -1 as the index; the rank shown still comes from
                            // myOrderItem.Index.
                            MasterOrderActivity.this.bindMasterItem(myOrderView, myOrderItem, -1);
                        }
                        // headLayout is shown when the page has at least one entry; a null list
                        // counts as empty. An empty later page keeps the rows already loaded.
                        if (data.Orders != null && data.Orders.size() > 0)
                            headLayout.setVisibility(View.VISIBLE);
                        else if (firstPageRequest)
                            headLayout.setVisibility(View.GONE);
                        return data.Orders;
                    }

                    @Override
                    protected void cancelRequest() {
                        super.cancelRequest();
                        // A cancelled request hides the header as well, leaving the previous
                        // state's header off screen.
                        headLayout.setVisibility(View.GONE);
                    }

                    @Override
                    protected void doRequest(Context context, String url, RequestParams params, int reqWhat, boolean refresh) {
                        // The rank row is hidden before every request and the header before every
                        // first page, so a failed or empty load never leaves an old rank on screen.
                        firstPageRequest = reqWhat == 1;
                        if (firstPageRequest)
                            headLayout.setVisibility(View.GONE);
                        myOrderView.setVisibility(View.GONE);
                        super.doRequest(context, url, params, reqWhat, refresh);
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Type 0 sends the Id as positionId, any other Type as specialTrainingId,
                        // e.g. Type 1 with Id "x" adds specialTrainingId=x.
                        if (selectedItem != null) {
                            if (selectedItem.Type == 0)
                                params.put("positionId", selectedItem.Id);
                            else
                                params.put("specialTrainingId", selectedItem.Id);
                        }
                    };
                };
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        // The base activity drives refreshing through this ListPage.
        return createMasterRefreshHelper();
    }

}
