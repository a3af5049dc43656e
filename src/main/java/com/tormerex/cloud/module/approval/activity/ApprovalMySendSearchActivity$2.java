package com.tormerex.cloud.module.approval.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Search proxy that supplies the item type, row layout, row binding and list request for the
 * search screen.
 */
class ApprovalMySendSearchActivity$2 extends SearchActivity2<ApprovalListBean>.SearchProxy<ApprovalListBean> {
    final ApprovalMySendSearchActivity activity;

    ApprovalMySendSearchActivity$2(ApprovalMySendSearchActivity searchActivity, BaseActivity baseActivity) {
        // Qualified superclass call, because SearchProxy is an inner class of SearchActivity2 and
        // needs an enclosing instance.
        searchActivity.super(baseActivity);
        // Kept so the request can read the intent extras and the current searchKeyword.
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
        // The option set depends on whether the reused ImageView already shows a drawable.
        ImageLoader.getInstance().displayImage(item.iconUrl, iv, iv.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
        holder.setText2(R.id.tv_name, item.Name);
        holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(item.CreateTime));
        final TextView tvNum = (TextView) holder.findView(R.id.tv_num);
        final View vNotRead = holder.findView(R.id.v_notread);
        // An item with an empty Id shows the sending indicator.
        holder.findView(R.id.sendingView).setVisibility(TextUtils.isEmpty(item.Id) ? View.VISIBLE : View.GONE);
        // The unread state for this approval is looked up locally by item Id.
        RedDotResult yxjRedResult = RedDotDBHelper.getInstance().getResult("P100270000", 3, item.Id);
        // An unread child count takes priority and shows as a number. A result that is merely
        // unread shows a dot. No result, or a read one, hides both.
        if (null != yxjRedResult && yxjRedResult.getUnreadChildCount() > 0) {
            tvNum.setText(yxjRedResult.getUnreadChildCount() + "");
            tvNum.setVisibility(View.VISIBLE);
            vNotRead.setVisibility(View.GONE);
        } else if (null != yxjRedResult && !yxjRedResult.isRead()) {
            vNotRead.setVisibility(View.VISIBLE);
            tvNum.setVisibility(View.GONE);
        } else {
            vNotRead.setVisibility(View.GONE);
            tvNum.setVisibility(View.GONE);
        }
        TextView tvInfo = (TextView) holder.findView(R.id.tv_info);
        String color = "";
        // An unknown status returns early. It skips the colour, so tvInfo keeps the text and
        // colour the reused row already had.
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
        tvInfo.setTextColor(Color.parseColor(color));
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        // Binding is delegated so every row goes through bindItemView.
        bindItemView(holder, (ApprovalListBean) item, position);
    }

    @Override
    protected PageRequest2<ApprovalListBean> initRefreshRequest() {
        return new ApprovalMySendSearchActivity$2$1(this, this, "mApproval/GetApprovalList", ApprovalListBean.class);
    }
}
