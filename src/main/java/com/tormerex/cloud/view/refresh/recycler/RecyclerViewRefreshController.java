/*
 * Decides for a RecyclerViewEx when load-more fires and how the footer is shown. A scroll listener
 * added in the constructor calls loadMore on each scroll event where loading is enabled and
 * automatic, more data exists, nothing is already running, the list has left its top, and the last
 * adapter item is on screen. Footer visibility is delegated to a RecyclerFooterAdapter, and the
 * position checks read the first and last attached children.
 */
package com.tormerex.cloud.view.refresh.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.view.refresh.RefreshController;

public class RecyclerViewRefreshController extends RefreshController {
    private RecyclerViewEx recyclerView;

    public RecyclerViewRefreshController(RecyclerViewEx recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (refreshView != null) {
                    if (refreshView.isLoadMoreEnabled() && refreshView.isAutoLoadMore() && refreshView.hasMore()
                            && !refreshView.isRefreshing() && !refreshView.isLoadingMore()) {
                        // Because the list must be off its top, a list whose first item still sits
                        // at the top edge never starts loading from this listener.
                        if (!isAtTop() && isLastItemVisible()) {
                            refreshView.loadMore();
                        }
                    }
                }
            }
        });
    }

    // 返回true表示已位于顶部，否则表示未处于顶部
    private boolean isAtTop() {
        // With no children the list counts as at the top; otherwise the first child must be
        // adapter position 0 and its top must touch the top padding.
        return recyclerView.getChildCount() <= 0
                || getFirstVisiblePosition() == 0 && recyclerView.getChildAt(0).getTop() == recyclerView.getPaddingTop();
    }

    @Override
    protected void setFooterVisible(boolean visible) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RecyclerFooterAdapter) {
            ((RecyclerFooterAdapter) adapter).setFooterVisible(visible);
        }
    }

    @Override
    public boolean canScrollUp() {
        return !isAtTop();
    }

    @Override
    protected void notifyFooterChanged(boolean visible) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            // Rebinds the last position, which is the footer while it is visible, so it shows the
            // new loading state.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    @Override
    public boolean isLastItemVisible() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                // Requires the last child to be the last adapter item, then checks that its top
                // edge lies above the list's inner bottom: a list at screen y 100 with height 800
                // and bottom padding 20 gives 880, so an item top at 870 counts as visible.
                if (getLastVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    if (view == null) {
                        return false;
                    }
                    int[] itemXY = new int[2];
                    int[] recyclerViewXY = new int[2];
                    view.getLocationOnScreen(itemXY);
                    recyclerView.getLocationOnScreen(recyclerViewXY);
                    return itemXY[1] < recyclerViewXY[1] + recyclerView.getHeight()-recyclerView.getPaddingBottom();
                }
            }
        }
        return false;
    }


    public final int getFirstVisiblePosition() {
        // Follows child order on screen; returns -1 when there are no children, and the adapter
        // position can also be RecyclerView.NO_POSITION (-1) for a child being removed.
        View view = recyclerView.getChildAt(0);
        if (view != null) {
            return recyclerView.getChildAdapterPosition(view);
        }
        return -1;
    }

    public final int getLastVisiblePosition() {
        View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (view != null) {
            return recyclerView.getChildAdapterPosition(view);
        }
        return -1;
    }

}
