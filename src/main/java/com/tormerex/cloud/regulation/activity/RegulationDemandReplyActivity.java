/*
 * Shows one regulation demand (requester name, avatar, time and content) and, once it has a reply,
 * the support reply with a list of attached regulations. onCreate first reads a RegulationDemand
 * from the intent extras. If one is present, it is drawn at once without the reply section and
 * then fetched again by its Id. Otherwise the "id" string extra is used to fetch it, and the
 * activity closes when neither is available. The fetch callback stores the result and calls
 * fillViews(true), which builds the reply section. Tapping a listed regulation opens
 * RegulationShowActivity with request code 101, and a result reporting use marks that same object
 * as used.
 */
package com.tormerex.cloud.regulation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.RegulationDemand;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ImageOptions;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.regulation.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegulationDemandReplyActivity extends BaseActivity {
    private ImageView headView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;

    private ListView listView;
    private RegulationDemand regulationDemand;
    /**
     * Regulation bound to the last tapped reply row; onActivityResult changes this exact object
     * when the detail screen reports it was used.
     */
    private Regulation regulation;

    /**
     * 根据id获取DemandReply
     */
    private void loadDemand(String id) {
        // Starts from the shared common parameters so each request carries them, then adds the
        // demand id.
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("regulationDemandId", id);
        HttpHelper.request(mContext, "mRegulation/GetRegulationDemand", params, new JsonCallback(RegulationDemand.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            public void handleDemand(RegulationDemand demand) {
                // A null result closes the screen even when a demand from the extras is already on
                // display.
                if (null == demand) {
                    ToastUtil.show("获取制度需求信息失败");
                    RegulationDemandReplyActivity.this.destroyCurrentActivity();
                    return;
                }
                regulationDemand = demand;
                // Passing true builds the reply part, which the early fillViews(false) in onCreate
                // skips.
                fillViews(true);
            }

            @Override
            public void onSuccess(Object o) {
                handleDemand((RegulationDemand) o);
            }
        });
    }

    /**
     * With needReply false, fills only the requester block. With true, it also inflates the
     * ViewStubCompat or adds a list header and adapter, so it must run with true at most once: a
     * second run would add another header or find the stub already gone.
     */
    private void fillViews(boolean needReply) {
        userNameView.setText(AccountUtil.getUserName(this.regulationDemand.UserId));
        timeView.setText(this.regulationDemand.CreateTime);
        contentView.setText(this.regulationDemand.Content);

        SimpleUser user = AccountUtil.getUser(this.regulationDemand.UserId);
        // A missing user gives the loader an empty URI instead of dereferencing null.
        ImageLoader.getInstance().displayImage(null == user ? "" : user.HeadImgAddress, headView, ImageOptions.getHeadOptions());


        if (!needReply) {
            return;
        }
        // A null or empty ReplyTime is taken as "no reply yet", so the list is hidden and the stub
        // shows a placeholder text.
        if (TextUtils.isEmpty(this.regulationDemand.ReplyTime)) {
            ViewStubCompat viewStubCompat = (ViewStubCompat) findViewById(R.id.viewStub);
            View inflate = viewStubCompat.inflate();
            listView.setVisibility(View.GONE);
            TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
            tv_content.setText("暂时没有回复");
            return;
        }
        // This local headView shadows the requester avatar field of the same name.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.regulation_view_regulation_demand_reply_head_layout, null);
        // The header is added before setAdapter, an order older ListView versions require.
        listView.addHeaderView(headView);
        TextView replyNameView = (TextView) headView.findViewById(R.id.replyNameView);
        TextView replyTimeView = (TextView) headView.findViewById(R.id.replyTimeView);
        TextView replyContentView = (TextView) headView.findViewById(R.id.replyContentView);
        ImageView replyHeadView = (ImageView) headView.findViewById(R.id.replyHeadView);

        replyNameView.setText("客服");
        replyTimeView.setText(this.regulationDemand.ReplyTime);
        replyContentView.setText(this.regulationDemand.ReplyContent);

        listView.setAdapter(new CommonAdapter(mContext, this.regulationDemand.RegulationList, R.layout.regulation_item_regulation_demand_reply_layout) {
            @Override
            public void bindData(ViewHolder holder, Object o, int position) {
                fillItem(holder, (Regulation) o, position);
            }

            public void fillItem(ViewHolder holder, final Regulation regulation, int position) {
                TextView nameView = (TextView) holder.getView(R.id.nameView);
                TextView contentView = (TextView) holder.getView(R.id.contentView);

                nameView.setText(regulation.Title);
                contentView.setText(regulation.Profile);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RegulationDemandReplyActivity.this.regulation = regulation;
                        Intent intent = new Intent(mContext, RegulationShowActivity.class);
                        intent.putExtra("regulation", regulation);
                        // Request code 101 is the one onActivityResult checks.
                        jumpToActivityForResult(intent, 101);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            boolean use = data.getBooleanExtra("use", false);
            if (use && regulation != null) {
                // Rows here show only Title and Profile, so the list is not redrawn after this
                // change.
                regulation.IsUse = 1;
                regulation.TenantUseCount = regulation.TenantUseCount + 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the screen is opened with only an "id" extra.
        regulationDemand = (RegulationDemand) getIntent().getSerializableExtra("regulationDemand");
        setContentView(R.layout.regulation_activity_regulation_demand_reply_layout);
        getHeadBar().setTitleText("回复详情");
        userNameView = (TextView) findViewById(R.id.nameView);
        timeView = (TextView) findViewById(R.id.timeView);
        contentView = (TextView) findViewById(R.id.contentView);
        headView = (ImageView) findViewById(R.id.headView);
        listView = (ListView) findViewById(R.id.listView);

        if (null == regulationDemand) {
            String id = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(id)) {
                ToastUtil.show("获取制度需求信息失败");
                RegulationDemandReplyActivity.this.destroyCurrentActivity();
                return;
            }
            loadDemand(id);
            return;
        }
        // Draws the passed demand immediately, then refreshes it from the server to get reply
        // data.
        fillViews(false);
        loadDemand(regulationDemand.Id);
    }
}
