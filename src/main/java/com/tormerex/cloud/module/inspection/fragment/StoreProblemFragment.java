/*
 * Shows a list of store problem details passed in through the "data" argument as an expandable
 * list, without loading anything. Each group is one problem item with its lost score, and each
 * child is one inspection result that opens a rectification detail screen. onCreateView reads the
 * list before initView builds the adapter from it. Groups expand and collapse only through each
 * header's arrow view.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.inspection.StoreQuestionDetail;
import com.tormerex.cloud.bean.inspection.StoreQuestionItem;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyItemInfoActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.EmptyView;

import java.util.List;

/**
 * 门店问题详情
 */
public class StoreProblemFragment extends BaseFragment implements View.OnClickListener {

    private ExpandableListView listView;
    private EmptyView emptyView;
    private StoreProblemAdapter adapter;

    /**
     * Read from the arguments in onCreateView; initView calls size() on it, so it has to be set
     * first.
     */
    private List<StoreQuestionDetail> storeDetails;


    private void initView(View view) {

        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);

        adapter = new StoreProblemAdapter(baseActivity, storeDetails);
        listView.setAdapter(adapter);
        // Dividers and the built-in group indicator are turned off; the arrow view in each header
        // shows the expansion state instead.
        listView.setDivider(null);
        listView.setGroupIndicator(null);

        // 分组头点击不折叠，仅由箭头控制
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Only the empty view is shown for an empty list; the list view's visibility is left as it
        // is.
        if (storeDetails.size() == 0) {
            emptyView.showEmptyResult();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private class StoreProblemAdapter extends GroupedListAdapter<StoreQuestionDetail, StoreQuestionItem> {

        public StoreProblemAdapter(Context context, List<StoreQuestionDetail> lists) {
            super(context, lists, R.layout.inspection_item_store_problem_group, R.layout.inspection_item_store_problem_child);
        }

        /**
         * Children are read from the group's ItemListByDetail list, which getChildrenCount also
         * sizes.
         */
        public StoreQuestionItem getItem(int groupPosition, int childPosition) {
            return getGroup(groupPosition).ItemListByDetail.get(childPosition);
        }

        @Override
        public void bindGroup(ViewHolder vh, final StoreQuestionDetail item, final int groupPosition, boolean isExpand) {

            TextView nameView = vh.findView(R.id.nameView);
            TextView scoreView = vh.findView(R.id.scoreView);
            View arrowView = vh.findView(R.id.arrowView);

            CharSequence nameSpan;
            // Numbering is 1-based by group position. For key items the span covers the two spaces
            // before Content: "1.  Dust" has length 8, so the icon spans 8 - 4 - 2 = 2 to 4.
            // Non-key items use "1.Dust" with no spaces.
            if (item.KeyPoint == 1) { // 是否为关键项
                nameSpan = new SpannableString((groupPosition + 1) + ".  " + item.Content);
                ((SpannableString) nameSpan).setSpan(new AlignedImageSpan(baseActivity, R.drawable.inspection_icon_qsc_key_point), nameSpan.length() -
                        item.Content.length() - 2, nameSpan.length() - item.Content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else
                nameSpan = (groupPosition + 1) + "." + item.Content;

            nameView.setText(nameSpan);

            SpannableString scoreSpan = new SpannableString("扣" + item.LoseScore + "分");
            scoreSpan.setSpan(new UnderlineSpan(), 0, scoreSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreView.setText(scoreSpan);

            arrowView.setSelected(isExpand);
            // The listener is set again on every bind so that it captures this row's current
            // groupPosition; expanding is animated.
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition, true);
                    }
                }
            });

        }

        @Override
        public void bindChild(ViewHolder vh, final StoreQuestionItem item, int groupPosition, int childPosition) {
            // The parent group supplies ScoreType for the info text and ItemId for the detail
            // screen.
            final StoreQuestionDetail detail = getGroup(groupPosition);

            // item.Date is expected as "yyyy-MM-dd HH:mm:ss"; this line shows it as month and day,
            // and the info line shows HH:mm.
            vh.setText2(R.id.item_date, "日期：" + DateUtil.convertDateFormat(item.Date, "yyyy-MM-dd HH:mm:ss", "MM月dd日") + "   责任人:" + item.DutyUserName);
            TextView nameView = vh.findView(R.id.nameView);
            TextView infoView = vh.findView(R.id.infoView);

            View layoutView = vh.findView(R.id.itemLayout);
            View statusView = vh.findView(R.id.statusView);
            statusView.setBackgroundResource(R.drawable.inspection_ic_buhege);

            nameView.setText(item.IspectionUserName);
            // ScoreType 2 shows the mark, for example "8分 14:30"; any other type shows "不合格
            // 14:30".
            infoView.setText((detail.ScoreType == 2 ? (item.MarkScore + "分 ") : "不合格 ") + DateUtil.convertDateFormat(item.Date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));

            int color = getResources().getColor(R.color.defaultRed);
            nameView.setTextColor(color);
            infoView.setTextColor(color);

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseActivity, InspectionRectifyItemInfoActivity.class);
                    intent.putExtra("itemId", detail.ItemId);
                    intent.putExtra("resultId", item.Id);
                    // targetTenantId is forwarded from the hosting activity's intent, not from
                    // this fragment's arguments.
                    intent.putExtra("targetTenantId", baseActivity.getIntent().getStringExtra("targetTenantId"));
                    intent.putExtra("day", DateUtil.convertDateFormat(item.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                    jumpToActivity(intent);
                }
            });
        }

        @Override
        public StoreQuestionItem getChild(int groupPosition, int childPosition) {
            return getItem(groupPosition, childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).ItemListByDetail.size();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Unchecked cast: "data" must hold a Serializable List of StoreQuestionDetail.
        storeDetails = (List<StoreQuestionDetail>) bundle.getSerializable("data");

        View view = inflater.inflate(R.layout.inspection_fragment_store_problem_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {

    }
}
