/*
 * Shows an expandable list of area or brand inspection results for a date range, and opens the
 * unqualified-item detail screen for a tapped row. onCreateView reads the query from the arguments
 * Bundle and builds the adapter over areaList; when autoLoad is set it also calls loadData, and
 * reload is the public hook for loading later. loadData posts to Inspection/AreaAndBrandStandard,
 * refills areaList, and switches between the list and the EmptyView. Groups and children are both
 * AreaOrBrandFocusBean, with the children taken from each group's Data list. Tapping a child calls
 * jumpToProblemDetail with that child's Id.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.inspection.AreaOrBrandFocusBean;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class AreaOrBrandProblemFocusFragment extends BaseFragment{
    private EmptyView emptyView;
    private ExpandableListView listView;
    private AreaOrBrandProblemAdapter adapter;
    /**
     * This is the list passed to the adapter in onCreateView; loadData clears and refills this
     * object rather than reassigning the field.
     */
    private List<AreaOrBrandFocusBean> areaList = new ArrayList<>();
    /**
     * Query values copied from the arguments in onCreateView and reused by every loadData call and
     * by jumpToProblemDetail; type only matters as exactly "area" versus anything else.
     */
    private String startDate, endDate, storeId, userId, type;
    private View rootView;
    private boolean isHQ, isMultiTenant;//是否是总部   是否是多租户
    /**
     * Shared-focus attachment from the arguments, possibly null; it is only logged and forwarded
     * to the detail activity.
     */
    private InspectionProFocAttachment attachment;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inspection_fragment_inspection_area_or_brandproblem_focus_layout,null);

        // getArguments() is dereferenced directly, so the fragment must be given an arguments
        // Bundle before its view is created; missing string keys leave the fields null and the two
        // booleans default to false.
        isHQ = getArguments().getBoolean("isHQ");
        userId = getArguments().getString("userId");
        storeId = getArguments().getString("storeId");
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");
        type = getArguments().getString("type");
        isMultiTenant = getArguments().getBoolean("isMultiTenant", false);
        attachment = (InspectionProFocAttachment) getArguments().getSerializable("attachment");
        DebugLog.print("LYF4","AreaorBrandProblemFocusFragment "+" 区域聚焦 attachment="+attachment);

        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        adapter = new AreaOrBrandProblemAdapter(baseActivity, areaList, R.layout.inspection_item_inspection_area_or_brand_problem_focus, R.layout.inspection_item_inspection_area_or_brand_problem_focus_item);
        listView.setAdapter(adapter);
        // Without autoLoad nothing is requested until reload or loadData is called from outside.
        if (getArguments().getBoolean("autoLoad"))
            loadData();
        return  rootView;
    }

    public void reload()
    {
        loadData();
    }

    /**
     * Builds the request from session params plus the stored query fields, and shows a dialog
     * while it runs. It is re-entered from the retry button and from reload, always with the same
     * fields.
     */
    public void loadData() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("BeginTime", startDate);
        params.put("EndTime", endDate);
        params.put("targetTenantId", storeId);
        params.put("targetUserId",userId);
        params.putInt("qsc",1);
        // TextUtils.equals is null-safe, so a null type or any other value sends 2; only the exact
        // string "area" sends 1.
        params.putInt("type",TextUtils.equals(type, "area")?1:2);//区域聚焦是1 品牌聚焦是2
        // Ranges comes from static selections held by InspectionProblemFocusDetailActivity: the
        // store ids when at least one is selected, otherwise the tenant ids, serialized as JSON.
        // The value sent is whatever those static lists hold at the moment of this call.
        params.put("Ranges", JsonUtils.toJson(InspectionProblemFocusDetailActivity.selectedStoreIds.size()>0?InspectionProblemFocusDetailActivity.selectedStoreIds:InspectionProblemFocusDetailActivity.selectedTenantIds));
        HttpUtil.request(baseActivity, "Inspection/AreaAndBrandStandard", params, new ListResponseHandler<AreaOrBrandFocusBean>(AreaOrBrandFocusBean.class, false) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors get a retry button whose click hides the EmptyView and calls
                // loadData again; other errors show a server error with no retry.
                if (error.isRetryable()) {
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
                // Both error paths end with the EmptyView shown and the list hidden.
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<AreaOrBrandFocusBean>  list) {
                // A null or empty response still clears areaList, so earlier results never survive
                // a reload.
                areaList.clear();
                if (list != null && !list.isEmpty())
                    areaList.addAll(list);
                // Only the non-empty branch calls notifyDataSetChanged; the empty branch hides the
                // list and shows the empty-result state instead.
                if (areaList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Maps each AreaOrBrandFocusBean to a group row and the entries of its Data list to child
     * rows, both of the same bean type.
     */
    class AreaOrBrandProblemAdapter extends GroupedListAdapter {
        public AreaOrBrandProblemAdapter(Context context, List<AreaOrBrandFocusBean> list, int groupRid, int childRid) {
            super(context, list, groupRid, childRid);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are read from the group's Data list; getChildItem does the same lookup with
            // a typed return.
            return ( (AreaOrBrandFocusBean)items.get(groupPosition)).Data.get(childPosition);
        }
        public AreaOrBrandFocusBean getChildItem(int groupPosition, int childPosition) {
            return ( (AreaOrBrandFocusBean)items.get(groupPosition)).Data.get(childPosition);
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // Data must be non-null for every group, since its size is read without a check.
            return  ( (AreaOrBrandFocusBean)items.get(groupPosition)).Data.size();
        }

        @Override
        public void bindChild(final ViewHolder holder, Object item, final int groupPosition, final int childPosition) {
            // The untyped item is cast to AreaOrBrandFocusBean, so entries in Data must be that
            // type.
            bindChildView(holder, (AreaOrBrandFocusBean)item, groupPosition, childPosition);
        }

        /**
         * Fills one child row and wires its click. Example: with isHQ true, InspectionCount 3 and
         * Score 85 the statistics line reads "共巡店3次，85分"; with isHQ false it uses "巡检" instead.
         */
        public void bindChildView(ViewHolder holder, final AreaOrBrandFocusBean area, int groupPosition , int childPosition)
        {
            LinearLayout ll_itemLayout = holder.findView(R.id.ll_itemLayout);

            TextView passRateView = holder.findView(R.id.tv_passRate);
            TextView nameView = holder.findView(R.id.tv_name);
            nameView.setTextSize(14);
            TextView tv_statistics = holder.findView(R.id.tvtype);
            TextView tv_lossRate = holder.findView(R.id.tv_loseRate);
            TextView lose_score_View = holder.findView(R.id.tv_lose_score);

            nameView.setText(area.Name);
            tv_lossRate.setTextSize(14);
            tv_statistics.setText("共"+(isHQ?"巡店":"巡检")+area.InspectionCount+"次，" +
                    area.Score+"分");

            // The span starts after the three-character label, so only the number and percent sign
            // are colored: LoseRate 12.5 gives "扣分率12.5%" with the span over indices 3 to 8.
            SpannableStringBuilder deductionRate = new SpannableStringBuilder("扣分率");
            int deductionRateStart = deductionRate.length();
            deductionRate.append(area.LoseRate+"%");
            ColorClickableSpan DeductionRateSpan = new ColorClickableSpan(getResources().getColor(R.color.defaultRed), null);
            deductionRate.setSpan(DeductionRateSpan, deductionRateStart , deductionRate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_lossRate.setText(deductionRate);
            lose_score_View.setText("共扣" +area.LoseScore +"分");//共扣分

            SpannableStringBuilder change = new SpannableStringBuilder("合格率");
            int changeStart = change.length();
            change.append(area.QualifiedRate + "%  ");
            // The same span object colors the pass-rate text, again from index 3, and here it also
            // covers the two spaces after the percent sign.
            change.setSpan(DeductionRateSpan, changeStart, change.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passRateView.setText(change);

            // Only the child's ll_itemLayout gets a click listener, and it passes this child's Id,
            // not the fragment's storeId, to jumpToProblemDetail.
            ll_itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.warn("LYF4 点击Item");
                    jumpToProblemDetail(area.Id);
                }
            });
        }

        @Override
        public void bindGroup(ViewHolder holder, Object item, int groupPosition, boolean isExpand) {
            bindGroupView(holder, (AreaOrBrandFocusBean)item, groupPosition, isExpand);
        }

        /**
         * Fills a group row with the same name, rate and score text as a child row but without the
         * inspection-count line, then sets the divider and the arrow.
         */
        public void bindGroupView(ViewHolder holder, AreaOrBrandFocusBean area, int groupPosition, boolean isExpand)
        {

            TextView passRateView = holder.findView(R.id.tv_passRate);
            TextView nameView = holder.findView(R.id.tv_name);
            TextView tv_lossRate = holder.findView(R.id.tv_loseRate);
            TextView loseScoreView = holder.findView(R.id.tv_lose_score);

            nameView.setText(area.Name);

            SpannableStringBuilder deductionRate = new SpannableStringBuilder("扣分率");
            int deductionRateStart = deductionRate.length();
            deductionRate.append(area.LoseRate+"%");
            ColorClickableSpan DeductionRateSpan = new ColorClickableSpan(getResources().getColor(R.color.defaultRed), null);
            deductionRate.setSpan(DeductionRateSpan, deductionRateStart, deductionRate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_lossRate.setText(deductionRate);

            SpannableStringBuilder change = new SpannableStringBuilder("合格率");
            int changeStart = change.length();
            change.append(area.QualifiedRate + "%  ");
            change.setSpan(DeductionRateSpan, changeStart, change.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passRateView.setText(change);

            loseScoreView.setText("共扣" +area.LoseScore +"分");//共扣分

            // Both branches set visibility because row views can be reused for another position;
            // without the else, a reused first-row view would keep its line hidden.
            if (groupPosition == 0) {
                //第一行第一条将上面的分割线去掉
                holder.findView(R.id.groupLine).setVisibility(View.GONE);
            } else {
                holder.findView(R.id.groupLine).setVisibility(View.VISIBLE);
            }

            // The arrow drawable follows isExpand: ic_expand_top when open and ic_expand_bottom
            // when closed.
            if (isExpand) {
                holder.findView(R.id.iv_icon).setBackgroundResource(R.drawable.ic_expand_top);
            } else {
                holder.findView(R.id.iv_icon).setBackgroundResource(R.drawable.ic_expand_bottom);
            }

        }

    }

    /**
     * The parameter storeId shadows the field, so the intent carries the tapped child's Id while
     * userId, the dates and the flags come from fragment fields. Position 2 and the fixed title
     * select the unqualified-item focus page, and attachment is forwarded unchanged.
     */
    private void jumpToProblemDetail(String storeId) {
        Intent intent = null;
        DebugLog.print("LYF4","attachment="+attachment);
            intent = new Intent(getActivity(), InspectionProblemFocusDetailActivity.class);
            intent.putExtra("isHQ", isHQ);
            intent.putExtra("isMultiTenant", isMultiTenant);
            intent.putExtra("canSwitch", true);
            intent.putExtra("userId", userId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("storeId", storeId);
            intent.putExtra("title", "不合格项目聚焦");
            intent.putExtra("position", 2);
            intent.putExtra("attachment",attachment);
            intent.putExtra("type", "AreaorBrandProblemFocusFragment");

        LogManager.warn("LYF4 跳转到不合格项目聚焦页面:"+"storeId="+storeId+" isHQ="+isHQ+" userId="+userId+"" +
                " startDate="+startDate+" endDate="+endDate+" IsMultiTenant="+isMultiTenant);
        jumpToActivity(intent);
    }
}
