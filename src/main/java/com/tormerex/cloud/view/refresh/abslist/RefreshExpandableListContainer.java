package com.tormerex.cloud.view.refresh.abslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.tormerex.cloud.view.refresh.RefreshView;

/**
 * Hosts an ExpandableListViewEx (the one in its layout, or a new one) and wraps its adapter in an
 * ExpandableFooterAdapter for load-more.
 */
public class RefreshExpandableListContainer extends RefreshView<ExpandableListViewEx> {

    public RefreshExpandableListContainer(Context context) {
        super(context);
    }

    public RefreshExpandableListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean supportsLoadMore() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableListViewEx) {
                setRefreshableView((ExpandableListViewEx) child);
                return;
            }
        }
        setRefreshableView(new ExpandableListViewEx(getContext()));
    }

    @Override
    public void setRefreshableView(ExpandableListViewEx refreshableView) {
        super.setRefreshableView(refreshableView);
        setRefreshController(new ExpandableListRefreshController(refreshableView));
    }

    /**
     * Null clears the list; any other adapter is shown through a new footer wrapper.
     */
    public void setAdapter(BaseExpandableListAdapter adapter) {
        refreshableView.setAdapter(adapter == null ? null : new ExpandableFooterAdapter(refreshFooter, this, adapter));
    }
}
