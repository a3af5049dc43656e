package com.tormerex.cloud.view.drag;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows can be long-pressed and dragged to a new place, when its adapter
 * allows it.
 */
public class DragRecyclerView extends RecyclerView {

    private ItemTouchHelper touchHelper;

    public DragRecyclerView(Context context) {
        super(context);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachAdapter(final DragRecyclerAdapter adapter, final boolean draggable) {
        setAdapter(adapter);
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        if (!draggable) {
            return;
        }
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if (position == NO_POSITION || !adapter.isItemDraggable(position)) {
                    return 0;
                }
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(flags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                int toPosition = to.getAdapterPosition();
                if (toPosition == NO_POSITION || !adapter.isItemDraggable(toPosition)) {
                    return false;
                }
                return adapter.moveItem(from.getAdapterPosition(), toPosition);
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragViewHolder) {
                    ((DragViewHolder) viewHolder).onDragStarted();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof DragViewHolder) {
                    ((DragViewHolder) viewHolder).onDragFinished();
                }
            }
        });
        touchHelper.attachToRecyclerView(this);
    }
}
