package com.tormerex.cloud.view.drag;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list whose rows can be dragged to a new place; moving a row moves its item in
 * the list.
 */
public abstract class DragRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List data;

    public DragRecyclerAdapter(List data) {
        this.data = data;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((DragViewHolder) holder, position);
    }

    protected abstract void onBindItem(DragViewHolder holder, int position);

    public boolean isItemDraggable(int position) {
        return true;
    }

    /** Moves the item at fromPosition to toPosition; false when either is outside the list. */
    @SuppressWarnings("unchecked")
    public boolean moveItem(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= data.size() || toPosition >= data.size()) {
            return false;
        }
        data.add(toPosition, data.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
