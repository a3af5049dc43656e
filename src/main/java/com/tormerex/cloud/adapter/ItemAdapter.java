package com.tormerex.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list: the provider gives each item's view type and each type's
 * layout, updateView fills an item, and a click on an item goes to the item click listener.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ViewHolder<T>> {
    protected final Context context;
    private List<T> list;
    private final ViewTypeProvider<T> provider;
    private OnItemClickListener<T> onItemClickListener;

    public ItemAdapter(Context context, List<T> list, int layoutId) {
        this(context, list, new ViewTypeProvider.FixedViewTypeProvider<T>(layoutId));
    }

    public ItemAdapter(Context context, List<T> list, ViewTypeProvider<T> provider) {
        this.context = context;
        this.list = list;
        this.provider = provider;
    }

    /**
     * For subclasses that give their provider through initLayoutProvider.
     */
    public ItemAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.provider = initLayoutProvider();
    }

    public ViewTypeProvider initLayoutProvider() {
        return null;
    }

    public abstract void updateView(int position, ViewHolder<T> holder, T item);

    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /**
     * Shows the given list from now on (the adapter keeps no copy).
     */
    public void refreshData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return provider.getTypeFor(position, getItem(position));
    }

    @Override
    public ViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder<T>(inflateItem(parent, viewType), viewType);
    }

    public View inflateItem(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(provider.getTypeAt(viewType), parent, false);
    }

    @Override
    public void onBindViewHolder(final ViewHolder<T> holder, int position) {
        final T item = getItem(position);
        holder.itemView.setOnClickListener(onItemClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list gives the position the row holds now.
                int pos = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos, getItem(pos));
                }
            }
        });
        updateView(position, holder, item);
    }

    public static class ViewHolder<T> extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();
        private final int viewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }

        public <V extends View> V findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public <V extends View> V getView(int id) {
            return findView(id);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View child, int position, T data);
    }
}
