package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.approval.ApprovalListBean;

/**
 * Search screen over the approval list, using the same item layout and detail screen as the list
 * it searches.
 */
public class ApprovalMySendSearchActivity extends SearchActivity2<ApprovalListBean> {
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    @Override
    protected SearchProxy<ApprovalListBean> createSearchProxy() {
        // This activity is passed twice: once as the enclosing search activity that owns the
        // proxy, and once as the BaseActivity it runs in.
        return new ApprovalMySendSearchActivity$2(this, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition is used so the lookup goes through the adapter attached to the
                // list.
                ApprovalListBean bean = (ApprovalListBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
                // The detail screen finds the approval by its "Id" extra.
                intent.putExtra("Id", bean.Id);
                jumpToActivity(intent);
            }
        });
    }
}
