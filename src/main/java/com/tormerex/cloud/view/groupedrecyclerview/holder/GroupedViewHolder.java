/*
 * Recycler view holder that caches child views by id, so each id goes through findViewById once.
 * It can also set text on a TextView by id.
 */
package com.tormerex.cloud.view.groupedrecyclerview.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 更简化holder
 */
public class GroupedViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public GroupedViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null lookup is stored but not reused, since get returns null for it as well. The cast is
     * unchecked, so a wrong T only fails where the caller assigns the result.
     */
    public <T extends View> T findViewCached(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * Returns this so several text updates can be chained on one holder.
     */
    public GroupedViewHolder setItemText(int id,String text){
        TextView tv = findViewCached(id);
        tv.setText(text);
        return this;
    }
}
