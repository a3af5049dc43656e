/*
 * RecyclerView list page built on the generic refresh page. When the view is created, it takes the
 * RecyclerView from the refresh container and builds the adapter over the page's list. It then
 * attaches that adapter, and later refreshes and scroll requests go through the same adapter and
 * view.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.view.refresh.recycler.RecyclerViewEx;
import com.tormerex.cloud.view.refresh.recycler.RefreshRecyclerContainer;

import java.util.ArrayList;

/**
 * 通用的RecyclerView列表页面
 *
 * @param <D> 数据类型
 * @param <H> 适配器核心视图
 */
public abstract class RecyclerRefreshPage<D, H extends RecyclerView.ViewHolder> extends BaseRefreshPage<D, RefreshRecyclerContainer> {

    protected RecyclerViewEx recyclerView; // RecyclerView
    protected RecyclerView.Adapter<H> adapter;          // 适配器

    public RecyclerRefreshPage(BaseActivity ctx) {
        super(ctx);
    }

    /**
     * 提供recyclerView适配器
     * @param context       上下文
     * @param list          数据集合
     */
    protected abstract RecyclerView.Adapter<H> createAdapter(Context context, ArrayList<D> list);

    /**
     * 获取容器中的RecyclerView
     */
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onCreateView(View view) {
        super.onCreateView(view);
        // The view must be fetched before the adapter is created, and the adapter must exist
        // before it is attached. This means refreshAdapter and the scroll methods do nothing until
        // onCreateView has run.
        recyclerView = refreshLayout.getRefreshableView();
        // The adapter is built on the list returned by getList, so notifyDataSetChanged reflects
        // changes made to that list.
        adapter = createAdapter(context, getList());
        refreshLayout.setAdapter(adapter);
    }

    @Override
    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToBottom() {
        if (recyclerView != null) {
            RecyclerView.Adapter<?> attached = recyclerView.getAdapter();
            // Uses the adapter currently attached to the view, and skips scrolling when there are
            // no items. With 5 items, it scrolls to position 4.
            if (attached != null && attached.getItemCount() > 0) {
                recyclerView.scrollToPosition(attached.getItemCount() - 1);
            }
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            // Scrolls to the top with animation, while scrollToBottom jumps there without
            // animating.
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
