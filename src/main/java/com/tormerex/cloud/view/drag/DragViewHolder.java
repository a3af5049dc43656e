package com.tormerex.cloud.view.drag;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a DragRecyclerView; it is told when the user picks it up and puts it down.
 */
public class DragViewHolder extends RecyclerView.ViewHolder {

    public DragViewHolder(View itemView) {
        super(itemView);
    }

    public void onDragStarted() {
    }

    public void onDragFinished() {
    }
}
