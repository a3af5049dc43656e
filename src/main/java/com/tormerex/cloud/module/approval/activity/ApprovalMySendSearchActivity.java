/*
 * Shows a searchable list of approvals fetched from "mApproval/GetApprovalList" with type "3", the
 * intent's classId and the typed keyword. Tapping a row opens ApprovalDetailActivity for that
 * row's Id. The activity creates a MySendSearchProxy, which binds rows and creates a
 * MySendListRequest. The request reaches back through proxy.activity to read the launching intent
 * and the current searchKeyword each time it builds parameters. Each row shows an icon, name and
 * time, an unread badge taken from RedDotDBHelper, and a coloured status line chosen by Statu.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.refresh.BaseRefreshPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ApprovalMySendSearchActivity extends SearchActivity2<ApprovalListBean> {
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    @Override
    protected SearchProxy<ApprovalListBean> createSearchProxy() {
        // The activity is passed twice: once as the enclosing instance the inner SearchProxy
        // needs, and once as its BaseActivity host.
        return new MySendSearchProxy(this, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is resolved through the AdapterView rather than a list index,
                // then cast to the bean type this search produces.
                ApprovalListBean bean = (ApprovalListBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
                intent.putExtra("Id", bean.Id);
                jumpToActivity(intent);
            }
        });
    }

    static class MySendSearchProxy extends SearchActivity2<ApprovalListBean>.SearchProxy<ApprovalListBean> {
        final ApprovalMySendSearchActivity activity;

        MySendSearchProxy(ApprovalMySendSearchActivity searchActivity, BaseActivity baseActivity) {
            // SearchProxy is an inner class of SearchActivity2, so its constructor must be called
            // with an explicit enclosing instance; keeping the concrete activity in a field lets
            // the request read its intent and keyword later.
            searchActivity.super(baseActivity);
            activity = searchActivity;
        }

        @Override
        protected Class<ApprovalListBean> getItemClass() {
            return ApprovalListBean.class;
        }

        @Override
        protected ViewTypeProvider<ApprovalListBean> initItemLayoutProvider() {
            return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.approval_item_approval_mysend_item);
        }

        protected void bindItemView(ViewHolder holder, ApprovalListBean item, int position) {
            ImageView iv = (ImageView) holder.findView(R.id.iv);
            // A view with no drawable yet gets coverOptions; a recycled view that already shows an
            // image gets coverFailImageOptions instead.
            ImageLoader.getInstance().displayImage(item.iconUrl, iv, iv.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
            holder.setText2(R.id.tv_name, item.Name);
            holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(item.CreateTime));
            final TextView tvNum = (TextView) holder.findView(R.id.tv_num);
            final View vNotRead = holder.findView(R.id.v_notread);
            // A row whose Id is empty shows sendingView; any row with a non-empty Id hides it, so
            // a recycled row does not keep the indicator.
            holder.findView(R.id.sendingView).setVisibility(TextUtils.isEmpty(item.Id) ? View.VISIBLE : View.GONE);
            // The red-dot lookup is keyed by a fixed code, the number 3 and the item's Id; a null
            // result means no record and hides both markers.
            RedDotResult redDotResult = RedDotDBHelper.getInstance().getResult("P100270000", 3, item.Id);
            // The numeric badge wins over the plain dot. With 2 unread children it shows "2" and
            // hides the dot; with 0 unread children on an unread record it shows only the dot;
            // otherwise both are hidden.
            if (null != redDotResult && redDotResult.getUnreadChildCount() > 0) {
                tvNum.setText(redDotResult.getUnreadChildCount() + "");
                tvNum.setVisibility(View.VISIBLE);
                vNotRead.setVisibility(View.GONE);
            } else if (null != redDotResult && !redDotResult.isRead()) {
                vNotRead.setVisibility(View.VISIBLE);
                tvNum.setVisibility(View.GONE);
            } else {
                vNotRead.setVisibility(View.GONE);
                tvNum.setVisibility(View.GONE);
            }
            TextView tvInfo = (TextView) holder.findView(R.id.tv_info);
            String color = "";
            // Statu 1 to 4 each set a text and a colour; any other value returns early, leaving
            // tvInfo's text and colour untouched.
            switch (item.Statu) {
                case 1://待审批
                    tvInfo.setText("等待" + item.NextUserName + "审批");
                    color = "#ffb359";
                    break;
                case 2://已通过
                    tvInfo.setText("审批通过");
                    color = "#36bc99";
                    break;
                case 3://已拒绝
                    tvInfo.setText("审批未通过");
                    color = "#f96268";
                    break;
                case 4://已撤销
                    tvInfo.setText("审批已撤销");
                    color = "#2eb3e8";
                    break;
                default:
                    return;
            }
            // Reached only from cases 1 to 4, so color always holds one of their hex strings here.
            tvInfo.setTextColor(Color.parseColor(color));
        }

        @Override
        protected void bindItemData(ViewHolder holder, Object item, int position) {
            // The base class hands items over as Object, so this casts and forwards to the typed
            // binder.
            bindItemView(holder, (ApprovalListBean) item, position);
        }

        @Override
        protected PageRequest2<ApprovalListBean> initRefreshRequest() {
            // The proxy serves both as the request's owner and as its refresh page, which the
            // constructor's BaseRefreshPage parameter requires.
            return new MySendListRequest(this, this, "mApproval/GetApprovalList", ApprovalListBean.class);
        }
    }

    static class MySendListRequest extends ListRequest<ApprovalListBean> {
        final MySendSearchProxy proxy;

        MySendListRequest(MySendSearchProxy searchProxy, BaseRefreshPage refreshPage, String url, Class clazz) {
            super(refreshPage, url, clazz);
            proxy = searchProxy;
        }

        @Override
        protected void initRequestParams(Map<String, String> params) {
            super.initRequestParams(params);
            params.put("type", "3");
            // classId is read from the launching intent on every request, and is put even when
            // that extra is absent.
            params.put("classId", proxy.activity.getIntent().getStringExtra("classId"));
            // The keyword is read at request time, so a new search uses the latest text; an empty
            // keyword leaves the parameter out entirely.
            if (!TextUtils.isEmpty(proxy.activity.searchKeyword)) {
                params.put("keywords", proxy.activity.searchKeyword);
            }
        }
    }
}
