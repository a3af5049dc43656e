/*
 * Lists the current user's regulation requests through BaseListActivity, configured with the
 * mRegulation/GetRegulationDemands endpoint and RegulationDemand rows. Each row shows the creation
 * time, a replied or unreplied badge and the request text; tapping it opens
 * RegulationDemandReplyActivity with that demand. The head bar's create button starts
 * CreateRegulationDemandActivity with request code 100, and a RESULT_OK reply triggers a reload.
 * Opening the screen clears its dot marker, styles the list with density-scaled spacing, installs
 * an empty-state message and loads the first page.
 */
package com.tormerex.cloud.regulation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.RegulationDemand;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListRefreshConfig;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.regulation.R;
import com.tormerex.cloud.view.refresh.RefreshMode;

public class MyRegulationDemandActivity extends BaseListActivity {
    private TextView emptyView;

    public MyRegulationDemandActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        this.fillDemandItem(holder, (RegulationDemand)item, position);
    }

    protected void fillDemandItem(ViewHolder holder, final RegulationDemand demand, int position) {
        TextView timeView = (TextView)holder.getView(R.id.timeView);
        TextView replyView = (TextView)holder.getView(R.id.replyView);
        TextView contentView = (TextView)holder.getView(R.id.contentView);
        // A reply exists when ReplyTime is non-empty. Null or "" gives the unreplied label in red
        // #f96268; any other value gives the replied label in green #36bc99.
        boolean replied = !TextUtils.isEmpty(demand.ReplyTime);
        timeView.setText(demand.CreateTime);
        replyView.setText(replied?"已回复":"未回复");
        replyView.setTextColor(Color.parseColor(replied?"#36bc99":"#f96268"));
        contentView.setText(demand.Content);
        LogUtil.log(JsonUtil.toJson(demand));
        // The listener is set on every bind because row views are reused; capturing the final
        // demand makes a tap open the item currently shown in that row.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRegulationDemandActivity.this.mContext, RegulationDemandReplyActivity.class);
                intent.putExtra("regulationDemand", demand);
                MyRegulationDemandActivity.this.jumpToActivity(intent);
            }
        });
    }

    @Override
    protected ListRefreshConfig initListRefreshConfig() {
        return new ListRefreshConfig(RefreshMode.BOTH, "mRegulation/GetRegulationDemands", null, RegulationDemand.class, R.layout.activity_no_data_layout, R.layout.regulation_item_regulation_demand_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used by the create button and -1 is RESULT_OK, so a
        // cancelled or backed-out create screen leaves the list unchanged.
        if(requestCode == 100 && resultCode == -1) {
            this.autoRefresh(true, false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getHeadBar().setTitleText("我要的制度");
        DotHelper.clearDot(DotType.MY_NEED_DUDU_RULE);
        this.getHeadBar().setRightText("创建");
        this.getHeadBar().setRightIcon(R.drawable.icon_headbar_new);
        // 5dp converted to pixels with the screen density, e.g. 5 × 3.0 = 15 px.
        this.getHeadBar().setRightIconPadding(4, (int)(5.0F * AppContext.getInstance().getDensity()));
        this.getHeadBar().setRightVisible(true);
        this.getHeadBar().setRightListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                MyRegulationDemandActivity.this.jumpToActivityForResult(CreateRegulationDemandActivity.class, 100);
            }
        });
        // One 15dp value serves as both padding and divider height. With the divider drawable
        // removed, the gap between rows shows the list background. At density 2.0 this is 30 px.
        int spacing = (int)(15.0F * AppContext.getInstance().getDensity());
        this.listView.setPadding(spacing, spacing, spacing, spacing);
        this.listView.setBackgroundColor(-1);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(spacing);
        this.setEmptyViewController(new EmptyViewController() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onEmptyStateChanged(View view, boolean isEmpty, boolean isSuccess) {
                if(isEmpty) {
                    // Looked up once and cached, so later calls reuse the text field of the first
                    // empty view passed in.
                    if(MyRegulationDemandActivity.this.emptyView == null) {
                        MyRegulationDemandActivity.this.emptyView = (TextView)view.findViewById(R.id.tv_content);
                    }

                    if(!isSuccess) {
                        MyRegulationDemandActivity.this.emptyView.setText("网络不给力呀~");
                    } else {
                        MyRegulationDemandActivity.this.emptyView.setText("推荐的制度中没有您想要的？\n没关系，告诉我们您想要的制度，我们来为您定制。");
                    }
                }

                // -1 is opaque white and 0 is transparent, so the list is white while it has rows
                // and transparent when it is empty.
                MyRegulationDemandActivity.this.listView.setBackgroundColor(isEmpty?0:-1);
            }
        });
        this.autoRefresh(true, false);
    }
}
