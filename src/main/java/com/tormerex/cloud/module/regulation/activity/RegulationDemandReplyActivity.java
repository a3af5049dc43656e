/*
 * Shows one regulation demand with its staff reply and the list of regulations attached to it.
 * onCreate takes either a serialized demand or an id from the intent, draws any demand it already
 * has without the reply section, then fetches the demand by id through loadDemand. The fetched
 * demand replaces the field, and fillDemandView runs again, this time adding the reply header and
 * the regulation list. Tapping a regulation opens RegulationShowActivity for a result, and
 * onActivityResult marks that same object as used.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.regulation.RegulationDemand;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegulationDemandReplyActivity extends BaseActivity {
    /**
     * Starts as the intent's demand, if there is one, and is replaced by the server copy in
     * onDemandLoaded; fillDemandView reads only this field.
     */
    private RegulationDemand demand;
    private View infoLayout;
    private EmptyView emptyView;

    private ImageView headView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private ListView listView;

    /**
     * The id is final so the retry listener can resend the same request. The progress dialog opens
     * when the request starts and closes when it finishes.
     */
    private void loadDemand(final String demandId){
        RequestParams requestParams = new RequestParams(App.sessionParams);
        requestParams.put("regulationDemandId",demandId);
        HttpUtil.request(mContext, "mRegulation/GetRegulationDemand", requestParams, new ObjectResponseHandler(RegulationDemand.class) {
            @Override
            public void onSuccess(Object obj) {
                onDemandLoaded((RegulationDemand)obj);
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error gets a retry button that hides the empty view and calls
                // loadDemand again with the same id. Any other error shows the server-error state,
                // which has no retry.
                if (error.isRetryable()){
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadDemand(demandId);
                        }
                    });
                }else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            public void onDemandLoaded(RegulationDemand demand){
                RegulationDemandReplyActivity.this.demand = demand;
                fillDemandView(true);
                // When the attached regulation list is null or has zero items, the empty view
                // shows a fixed message even though the demand itself was drawn above it.
                if (demand.RegulationList != null && demand.RegulationList.size() != 0){
                    emptyView.setVisibility(View.GONE);
                }else {
                    emptyView.showEmpty("暂时没有回复");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    /**
     * With showReply false, only the author block is drawn. With true, the reply header and list
     * adapter are also built, but only when ReplyTime is non-empty, so a demand without a reply
     * leaves the list with no adapter.
     */
    private void fillDemandView(boolean showReply){
        nameView.setText(UserCache.getNameOrNull(demand.UserId));
        timeView.setText(demand.CreateTime);
        contentView.setText(demand.Content);
        SUser user = UserCache.getUser(demand.UserId);
        // If the author is not in UserCache, an empty URI is passed to the loader instead of a
        // head image.
        ImageLoader.getInstance().displayImage(user == null?"":user.Head,headView, BitmapUtils.avatarOptions());
        infoLayout.setVisibility(View.VISIBLE);

        if (showReply && !TextUtils.isEmpty(demand.ReplyTime)){
            // These locals shadow the fields of the same names, so the views set below are the
            // ones inside the reply header, not the author block.
            View headView = LayoutInflater.from(mContext).inflate(R.layout.regulation_view_regulation_demand_reply_head_layout, null);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(headView);
            TextView nameView = (TextView) headView.findViewById(R.id.replyNameView);
            TextView timeView = (TextView) headView.findViewById(R.id.replyTimeView);
            TextView contentView = (TextView) headView.findViewById(R.id.replyContentView);
            ImageView iconView = (ImageView) headView.findViewById(R.id.replyHeadView);

            // The replier's name is a fixed label and is not taken from the demand.
            nameView.setText("客服");
            timeView.setText(demand.ReplyTime);
            contentView.setText(demand.ReplyContent);
            listView.setAdapter(new BaseListAdapter(mContext, demand.RegulationList, R.layout.regulation_item_regulation_demand_reply_layout) {
                @Override
                public void bindData(ViewHolder holder, final Object item, int position) {
                    bindRegulation(holder, (Regulation)item, position);
                }

                public void bindRegulation (ViewHolder holder, final Regulation regulation, int position){
                    TextView nameView = (TextView) holder.findView(R.id.nameView);
                    TextView contentView = (TextView) holder.findView(R.id.contentView);

                    nameView.setText(regulation.Title);
                    contentView.setText(regulation.Profile);
                    holder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remembered so onActivityResult can update the tapped item. It is the
                            // same instance held in demand.RegulationList.
                            currentRegulation = regulation;
                            Intent intent = new Intent(mContext, RegulationShowActivity.class);
                            intent.putExtra("regulation", regulation);
                            jumpToActivityForResult(intent,101);
                        }
                    });
                }
            });
        }
    }
    private Regulation currentRegulation;

    /**
     * Request code 101 matches the launch above. A result with "use" true sets IsUse to 1 and
     * raises TenantUseCount by one on that object in place, so 4 becomes 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && RESULT_OK == resultCode){
            boolean use = data.getBooleanExtra("use",false);
            if (use && currentRegulation != null){
                currentRegulation.IsUse = 1;
                currentRegulation.TenantUseCount++;
            }
        }
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		demand = (RegulationDemand) getIntent().getSerializableExtra("regulationDemand");
		setContentView(R.layout.regulation_activity_regulation_demand_reply_layout);
        getHeadBar().setTitleText("回复详情");
        infoLayout = findViewById(R.id.infoLayout);
        emptyView = findViewById(R.id.emptyView);

        nameView = findViewById(R.id.nameView);
        timeView = findViewById(R.id.timeView);
        contentView = findViewById(R.id.contentView);
        headView = findViewById(R.id.headView);
        listView = findViewById(R.id.listView);

        final String demandId;
        // With no demand object, a non-empty "id" extra is required. Without one, a toast is shown
        // and the activity is closed before any view is filled or any request is sent.
        if (demand == null){
            demandId = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(demandId)){
                ToastUtil.show("获取制度需求信息失败");
                destroyCurrentActivity();
                return;
            }
        }else {
            // Draws the passed demand at once so the screen is not blank while the fresh copy
            // loads.
            fillDemandView(false);
            demandId = demand.Id;
        }
        loadDemand(demandId);
	}
}
