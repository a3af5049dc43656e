/*
 * A refresh container around a RecyclerViewEx that keeps every adapter wrapped in a
 * RecyclerFooterAdapter so the load-more footer can be shown. After inflation it adopts the first
 * RecyclerViewEx child or creates one, attaches a RecyclerViewRefreshController, and installs an
 * interception handler. An unwrapped adapter set straight on the list is routed through setAdapter
 * here, and the wrapper it builds passes the handler and reaches the real RecyclerView.setAdapter.
 */
package com.tormerex.cloud.view.refresh.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.view.refresh.RefreshView;

public class RefreshRecyclerContainer extends RefreshView<RecyclerViewEx> {
    private RecyclerFooterAdapter footerAdapter;

    public RefreshRecyclerContainer(Context context) {
        super(context);
    }

    public RefreshRecyclerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean supportsLoadMore() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 在加载的布局文件中寻找RecyclerView，找到则设置为目标可刷新控件，找不到则新建一个
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerViewEx) {
                setRefreshableView((RecyclerViewEx) child);
                return;
            }
        }
        setRefreshableView(new RecyclerViewEx(getContext()));
    }

    /**
     * Null clears the list; any other adapter gets a new wrapper, so the footer starts hidden
     * again.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            refreshableView.setAdapter(null);
        } else {
            footerAdapter = new RecyclerFooterAdapter(refreshFooter, this, adapter);
            refreshableView.setAdapter(footerAdapter);
        }
    }

    @Override
    public void setRefreshableView(RecyclerViewEx refreshableView) {
        super.setRefreshableView(refreshableView);
        setRefreshController(new RecyclerViewRefreshController(refreshableView));
        // 设置适配器替换拦截器，避免Adapter被直接替换掉
        refreshableView.setAdapterReplaceHandler(new RecyclerViewEx.AdapterReplaceHandler() {
            @Override
            public boolean interceptAdapter(RecyclerView.Adapter adapter) {
                // Wrappers and null are let through; anything else is wrapped by setAdapter, which
                // calls back into the list with the wrapper.
                if (adapter != null && !(adapter instanceof RecyclerFooterAdapter)) {
                    // 非预期Adapter，进行重新包装后设置到列表
                    setAdapter(adapter);
                    return true;
                }
                return false;
            }
        });
    }
}
