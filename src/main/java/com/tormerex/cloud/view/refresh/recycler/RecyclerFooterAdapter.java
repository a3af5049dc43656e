/*
 * Relays a RecyclerView adapter so the load-more footer can occupy one extra last position.
 * Positions 0 to n-1, with their view types, holders and change notices, belong to the wrapped
 * adapter and are forwarded unchanged. The footer is recognised by isFooterPosition when binding
 * and by view type Integer.MIN_VALUE when creating holders. Holder lifecycle calls are routed by
 * holder class: footer holders get the base Adapter behaviour and all other holders reach the
 * wrapped adapter. setFooterVisible sets the flag before it notifies, so getItemCount already
 * matches the inserted or removed footer.
 */
package com.tormerex.cloud.view.refresh.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.view.refresh.BaseRefreshFooter;

import java.util.List;

/**
 * Appends one footer item after the wrapped adapter's items while visible. Footer holders carry no
 * wrapped holder. Other holders are the wrapped adapter's own, handed to the list as they are.
 */
class RecyclerFooterAdapter extends RecyclerView.Adapter {
    private RecyclerView.Adapter wrappedAdapter;
    private RefreshRecyclerContainer container;
    private BaseRefreshFooter footerHelper;
    private boolean footerVisible;

    /**
     * Forwards each change from the wrapped adapter at the same positions; this works because the
     * footer only ever follows the wrapped items and never shifts them.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            notifyItemMoved(fromPosition,toPosition);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public RecyclerFooterAdapter(BaseRefreshFooter footerHelper, RefreshRecyclerContainer container, RecyclerView.Adapter wrappedAdapter) {
        this.footerHelper = footerHelper;
        this.container = container;
        setWrappedAdapter(wrappedAdapter);
    }

    /**
     * Registers the relay observer and then refreshes; the argument must be non-null since it is
     * used at once.
     */
    public void setWrappedAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemViewHolderWithPayloads(holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            // Integer.MIN_VALUE marks the footer for createItemViewHolder, so a wrapped adapter
            // that returned this same type would be given footer holders.
            return Integer.MIN_VALUE;
        }
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 wrapped items with the footer shown gives 11, with the footer at position
        // 10.
        return wrappedAdapter.getItemCount() + (footerVisible ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (isFooterPosition(position)) {
            return Long.MIN_VALUE;
        }
        // Non-footer positions use the base RecyclerView.Adapter result, which is
        // RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only the wrapped adapter is told of attaching and detaching; this class keeps no
        // per-list state of its own.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        handleViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return handleFailedToRecycle(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        handleViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        handleViewDetached(holder);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    public void handleViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only the footer is a WrappedViewHolder, and it gets the default handling.
        if (holder instanceof WrappedViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Footer holders get the base default result; for other holders the wrapped adapter decides
     * whether a view in a transient state may still be recycled.
     */
    public boolean handleFailedToRecycle(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof WrappedViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }
    }

    public void handleViewAttached(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof WrappedViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    public void handleViewDetached(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof WrappedViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @NonNull
    public RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            // Builds a new footer view each time the list needs a footer holder, running initView
            // once per view; the holder wraps no other holder.
            View itemView = LayoutInflater.from(container.getContext()).inflate(footerHelper.getLayoutId(), parent, false);
            footerHelper.initView(itemView);
            return new WrappedViewHolder(itemView, null);
        } else {
            // The list itself keeps the wrapped adapter's holder, so the holder knows its adapter
            // position and view type.
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            // The footer is bound by handing its view and the container's loading flag to
            // footerHelper.
            footerHelper.updateView(holder.itemView, container.isLoadingMore());
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    public void bindItemViewHolderWithPayloads(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (isFooterPosition(position)) {
            // For the footer, the base Adapter implementation calls onBindViewHolder without
            // payloads, which reaches bindItemViewHolder and updates the footer view.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            wrappedAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    private boolean isFooterPosition(int position) {
        // Uses the combined count, so only the last position can be the footer, and only while
        // footerVisible is set.
        return footerVisible && position == getItemCount() - 1;
    }

    protected void setFooterVisible(boolean footerVisible) {
        // 根据条件决定是否显示加载更多指示布局
        if (this.footerVisible != footerVisible) {
            // The flag is set first so the notice sees the new count; the footer position equals
            // the wrapped count in both cases, e.g. with 10 wrapped items position 10 is inserted
            // or removed.
            this.footerVisible = footerVisible;
            if (footerVisible) {
                notifyItemInserted(wrappedAdapter.getItemCount());
            } else {
                notifyItemRemoved(wrappedAdapter.getItemCount());
            }
        }
    }

    /**
     * Holder class used only for the footer, which lets the lifecycle handlers tell footer holders
     * apart with instanceof.
     */
    public static class WrappedViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView.ViewHolder wrappedHolder;

        public WrappedViewHolder(View itemView, RecyclerView.ViewHolder wrappedHolder) {
            super(itemView);
            this.wrappedHolder = wrappedHolder;
        }
    }
}
