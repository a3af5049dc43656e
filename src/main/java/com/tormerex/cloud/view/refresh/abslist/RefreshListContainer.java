package com.tormerex.cloud.view.refresh.abslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.tormerex.cloud.view.refresh.RefreshView;

/**
 * Hosts a ListViewEx: the one in its layout, or a new one.
 */
public class RefreshListContainer extends RefreshView<ListViewEx> {

    public RefreshListContainer(Context context) {
        super(context);
    }

    public RefreshListContainer(Context context, AttributeSet attrs) {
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
            if (child instanceof ListViewEx) {
                setRefreshableView((ListViewEx) child);
                return;
            }
        }
        setRefreshableView(new ListViewEx(getContext()));
    }

    @Override
    public void setRefreshableView(ListViewEx refreshableView) {
        super.setRefreshableView(refreshableView);
        setRefreshController(new ListViewRefreshController(refreshableView));
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }
}
