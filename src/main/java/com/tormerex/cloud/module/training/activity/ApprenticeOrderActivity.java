/*
 * Shows a ranked list of apprentices from TrainingTask/GetApprenticeOrder in one of two modes set
 * by the "type" extra. Mode 0 ranks within the task given by taskId; mode 1 is a ranking that can
 * be narrowed to a position or special category chosen in TrainingPositionsActivity. Above the
 * list sit a header holding the category chooser and the column header, and a separate row,
 * inflated from a ViewStub, that shows the signed-in user's own rank. The ConvertRequest hides the
 * header and the own-rank row when a request starts, and parseResult shows them again from the
 * response. Picking a category stores it in selectedItem and reloads the list.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.tormerex.cloud.bean.training.ApprenticeOrderResult;
import com.tormerex.cloud.bean.training.OrderApprentice;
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

/**
 * Description 同门Pk / 历史同门排行
 */
public class ApprenticeOrderActivity extends RefreshListActivity {
    /**
     * Set in createRefreshList; onCreate reads it for the title, so it must be set before then.
     */
    private int orderType; //1=排行榜(有切换岗位做类别)，0=同门pk
    private String taskId;
    /**
     * Null until a category is picked; once set, Type 0 sends positionId and any other Type sends
     * specialTrainingId.
     */
    private Item selectedItem;
    private TextView chooseView;
    /**
     * The column header inside the list header; both request callbacks change its visibility, so
     * initListViewBeforeSetAdapter must assign it before the first request.
     */
    private View headLayout;


    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The single & evaluates both comparisons, which gives the same result as && here.
        if (requestCode == 100 & resultCode == RESULT_OK) {
            selectedItem = (Item) data.getSerializableExtra("item");
            // A null item from the picker restores the prompt text and removes the filter before
            // the reload.
            chooseView.setText(selectedItem == null ? "切换岗位/特殊类别" : selectedItem.Name);
            startRefreshing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(orderType == 0 ? "同门Pk" : "历史同门排行");
        // The own-rank row reuses the list row layout, inflated once through the ViewStub, gets
        // 15dp of side padding and stays hidden until a response includes the user's own entry.
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
        viewStub.setLayoutResource(R.layout.training_item_apprentice_order_layout);
        myOrderView = viewStub.inflate();
        int padding = DensityUtil.dipToPx(this, 15);
        myOrderView.setPadding(padding, 0, padding, 0);
        myOrderView.setVisibility(View.GONE);
        startRefreshing();
    }
    /**
     * Assigned in onCreate before startRefreshing, and the request callbacks read it, so no
     * request may run before that assignment.
     */
    private View myOrderView;

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshList();
    }

    protected ListPage<OrderApprentice> createRefreshList() {
        orderType = getIntent().getIntExtra("type", 0);
        // taskId is read only in mode 0, which is also the only mode that sends it.
        if (orderType == 0)
            taskId = getIntent().getStringExtra("taskId");
        return  new ListPage(this) {
            protected RefreshListConfig createRefreshListConfig() {
                // Uses this activity's own layout, with its refreshLayout and emptyView ids, in
                // place of the shared empty layout.
                return new RefreshListConfig(RefreshMode.BOTH, null, OrderApprentice.class, R.layout.training_activity_order_layout, R.id.refreshLayout, R.id.emptyView);
            }

            protected void fillItemView(ViewHolder holder, OrderApprentice data, int position) {
                bindOrderItem(holder.getRootView(), data, position);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                fillItemView(holder, (OrderApprentice) data, position);
            }

            @Override
            protected ViewTypeProvider<OrderApprentice> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.training_item_apprentice_order_layout);
            }

            @Override
            protected void initListViewBeforeSetAdapter(ListViewEx listView) {
                super.initListViewBeforeSetAdapter(listView);
                View header = LayoutInflater.from(mContext).inflate(R.layout.training_view_order_head_layout, null);
                // The chooser is shown only in mode 1, and chooseView is looked up only in that
                // mode, so it stays null in mode 0. onActivityResult writes to it only after a
                // pick made through that chooser.
                header.findViewById(R.id.chooseLayout).setVisibility(orderType == 1 ? View.VISIBLE : View.GONE);
                headLayout = header.findViewById(R.id.headLayout);
                if (orderType == 1) {
                    chooseView = (TextView) header.findViewById(R.id.chooseView);
                    chooseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TrainingPositionsActivity.class);
                            intent.putExtra("type", 2); //选择岗位或者特殊类别
                            if (selectedItem != null)
                                intent.putExtra("selectId", selectedItem.Id);
                            jumpToActivityForResult(intent, 100);
                        }
                    });
                }
                // The header is added here, before the adapter is set, as ListView expects.
                listView.addHeaderView(header);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<OrderApprentice> initRefreshRequest() {
                return  new ConvertRequest<ApprenticeOrderResult, OrderApprentice>(this, "TrainingTask/GetApprenticeOrder", ApprenticeOrderResult.class) {

                    @Override
                    protected ArrayList<OrderApprentice> parseResult(ApprenticeOrderResult result) {
                        //填充我的排行
                        OrderApprentice myOrder = result.MyOrder;
                        // The own-rank row is shown only when MyOrder belongs to the signed-in
                        // user. Position -1 is passed because the row is not part of the list, and
                        // bindOrderItem does not read it.
                        if(myOrder != null && TextUtils.equals(App.getInstance().getLoginInfo().Id, myOrder.Id)) {
                            myOrderView.setVisibility(View.VISIBLE);
                            bindOrderItem(myOrderView, myOrder, -1);
                        }
                        // The column header appears only when there is at least one ranked entry;
                        // null or empty Orders keep it as it was.
                        if(result.Orders != null && result.Orders.size() > 0) {
                            headLayout.setVisibility(View.VISIBLE);
                        }
                        // Orders becomes the page data handed to the list.
                        return result.Orders;
                    }

                    @Override
                    protected void cancelRequest() {
                        super.cancelRequest();
                        // A cancelled request leaves the column header hidden.
                        headLayout.setVisibility(View.GONE);
                    }

                    @Override
                    protected void doRequest(Context context, String interfaceName, RequestParams params, int requestType, boolean cancelable) {
                        // The header is hidden before every first page and the own-rank row before
                        // every request, so neither is left up stale; parseResult shows them again.
                        if (requestType == 1)
                            headLayout.setVisibility(View.GONE);
                        // Hidden before each request, so a response without the user's own entry
                        // leaves it hidden.
                        myOrderView.setVisibility(View.GONE);
                        super.doRequest(context, interfaceName, params, requestType, cancelable);
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        if (selectedItem != null) {
                            // Type 0 means a position; any other Type is sent as a special
                            // training category.
                            params.put(selectedItem.Type == 0 ? "positionId" : "specialTrainingId", selectedItem.Id);
                        }
                        if(orderType == 0)
                            params.put("taskId", taskId);

                    }
                };
            }
        };
    }

    /**
     * Fills one ranking row, used both for list rows and for the own-rank row. Each view it
     * touches is reset on every call, so a recycled row keeps none of its earlier state.
     */
    private void bindOrderItem(View itemView, OrderApprentice item, int position) {
        // The signed-in user's row gets a light orange background wherever it appears, including
        // inside the list; every other row is white.
        itemView.setBackgroundColor(TextUtils.equals(App.getInstance().getLoginInfo().Id, item.Id) ? 0xFFFFF6ED : Color.WHITE);
        TextView orderView = (TextView) itemView.findViewById(R.id.orderView); //排名
        UserHeadView headView = (UserHeadView) itemView.findViewById(R.id.headView);
        UserNameView nameView = (UserNameView) itemView.findViewById(R.id.nameView);
        // Clears the text first because ranks 1 to 3 show only a medal image, while rank 4 and
        // below show the number with no background; Index 7, for example, shows "7".
        orderView.setText(null);
        if (item.Index == 1) {
            orderView.setBackgroundResource(R.drawable.training_ic_order_first);
        }
        else  if (item.Index == 2) {
            orderView.setBackgroundResource(R.drawable.training_ic_order_second);
        }
        else  if (item.Index == 3) {
            orderView.setBackgroundResource(R.drawable.training_ic_order_third);
        }
        else {
            orderView.setBackgroundDrawable(null);
            orderView.setText(String.valueOf(item.Index));
        }
        headView.setUserInfo(item.Id, item.Head, item.Name);
        nameView.setUserInfo(item.Id, item.Name);
        ((TextView)itemView.findViewById(R.id.positionView)).setText(item.Department+"/"+item.Position);
        TextView textView1 = (TextView) itemView.findViewById(R.id.textView1);
        TextView textView2 = (TextView) itemView.findViewById(R.id.textView2);
        TextView textView3 = (TextView) itemView.findViewById(R.id.textView3);
        // The outline is built only once per row view, since a recycled view already has it; each
        // label gets its own instance.
        if (textView1.getBackground() == null) {
            // The stroke width and the corner radius are converted from dp to pixels for this
            // screen's density.
            Drawable drawable = GradientHelper.createDrawable(
                    Color.TRANSPARENT,
                    DensityUtil.dipToPx(this, 1),
                    getResources().getColor(R.color.defaultYellow),
                    DensityUtil.dipToPx(this, 4)
            );
            textView1.setBackgroundDrawable(drawable);
            textView2.setBackgroundDrawable(drawable.getConstantState().newDrawable());
            textView3.setBackgroundDrawable(drawable.getConstantState().newDrawable());
        }
        // All three labels are rewritten on every bind, so a recycled row never keeps another
        // apprentice's numbers.
        textView1.setText("综合得分:"+item.TaskScore);
        textView2.setText("获得勋章:"+item.MedalCount);
        textView3.setText("获得积分:"+item.MedalScore);
    }

}
