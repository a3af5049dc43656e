/*
 * Lists per-store opinion totals for a date range from mCustomerOpinions/GetStoreFocus, and each
 * row shows the counts and a positive rate highlighted in red. Tapping a store opens
 * OpinionPagerActivity with that store and the same dates. The list view starts hidden, and a
 * custom empty-state handler switches it: it is invisible while the empty view shows and visible
 * once that view is reset. Tapping the empty view reloads the list.
 */
package com.tormerex.cloud.module.opinion.focus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.opinion.StoreFocus;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.opinion.activity.OpinionPagerActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.io.Serializable;
import java.util.Map;

public class StoreFocusListFragment extends BaseListFragment {

    /**
     * The date range from the arguments is sent on each request and passed on to the pager screen.
     */
    private String startDate;
    private String endDate;

    @Override
    protected RefreshProxy createPresenter() {
        return createStoreFocusList();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");
        // Horizontal padding is 12dp in pixels. The background is opaque white, and the
        // transparent selector removes the press highlight.
        int pl = (int) (App.getInstance().getScreenDensity() * 12);
        listView.setPadding(pl, 0, pl, 0);
        listView.setBackgroundColor(Color.WHITE);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseActivity, OpinionPagerActivity.class);
                // Opens the pager at position 0 with the tapped store and the same date range; the
                // cast requires StoreFocus to be Serializable.
                intent.putExtra("position", 0);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("storeFocus", (Serializable) adapter.getItem(position));
                jumpToActivity(intent);
            }
        });
        // Starts hidden; the handler below makes it visible once the empty view is reset.
        listView.setVisibility(View.GONE);
        ((ListPage) getPresenter()).setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        }) {
            @Override
            public void showEmpty(View view, ErrorInfo errorInfo) {
                super.showEmpty(view, errorInfo);
                listView.setVisibility(View.INVISIBLE);
            };

            @Override
            public void resetEmpty(View view) {
                super.resetEmpty(view);
                listView.setVisibility(View.VISIBLE);
            };
        });
        if (getArguments().getBoolean("autoLoad", true))
            refreshData();
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

    protected ListPage<StoreFocus> createStoreFocusList() {
        return new ListPage(baseActivity) {

            // One red span instance is created for each controller and applied to every row's rate
            // text.
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(getResources().getColor(R.color.defaultRed));

            protected RefreshListConfig buildStoreFocusRefreshConfig() {
                // Uses TOP refresh mode, unlike the opinion list's BOTH, together with the shared
                // empty layout.
                RefreshListConfig config = new RefreshListConfig(RefreshMode.TOP, null, StoreFocus.class, R.layout.view_include_empty_layout);
                return config;
            }

            protected void bindStoreFocus(ViewHolder vh, final StoreFocus focus, int position) {
                TextView positiveRateView = (TextView) vh.findView(R.id.positiveRate);
                vh.setText2(R.id.storeName, focus.StoreName);
                vh.setText2(R.id.totalCount, "共收到" + focus.TotalCount + "个评价");
                vh.setText2(R.id.positiveCount, focus.PositiveCount + "个好评");
                // The percentage is an integer rounded down: 7 good reviews out of 9 give 700 / 9
                // = 77, shown as "好评率77%". A total of zero shows 0% and avoids dividing by zero.
                SpannableStringBuilder ssb = new SpannableStringBuilder("好评率" + (focus.TotalCount == 0 ? 0 : focus.PositiveCount * 100 / focus.TotalCount) + "%");
                // Index 3 skips the three-character "好评率" prefix, so only the number and the %
                // sign are red.
                ssb.setSpan(highlightSpan, 3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                positiveRateView.setText(ssb);
            }

            @Override
            protected ViewTypeProvider<StoreFocus> initItemLayoutProvider() {
                ViewTypeProvider<StoreFocus> provider = new ViewTypeProvider.FixedViewTypeProvider<StoreFocus>(R.layout.opinion_item_store_focus_layout);
                return provider;
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return buildStoreFocusRefreshConfig();
            }

            @Override
            protected PageRequest2<StoreFocus> initRefreshRequest() {
                // Only the date range is added to the base parameters.
                PageRequest2<StoreFocus> request = new ListRequest<StoreFocus>(this, "mCustomerOpinions/GetStoreFocus", StoreFocus.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("startDate", startDate);
                        params.put("endDate", endDate);
                    }
                };
                return request;
            }

            @Override
            protected void bindItemData(ViewHolder vh, Object item, int position) {
                bindStoreFocus(vh, (StoreFocus) item, position);
            }
        };
    }
}
