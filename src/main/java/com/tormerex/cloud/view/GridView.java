/*
 * Arranges the items of a BaseAdapter into a vertical stack of horizontal rows with a fixed column
 * count, optionally separated by colored spacer views. rebuild runs on every data change reported
 * through the registered DataObserver, every setLayout call with an adapter present, and every
 * setAdapter with a non-null adapter. It first strips all children into per-kind pools, then
 * builds the rows again from those pools. Item wrappers are pooled by adapter view type and keep
 * their content child, which goes back to the adapter as the convertView. Item clicks are routed
 * to this view and reported with the item's adapter position.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** 宫格控件 */
public class GridView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        columnCount = 1;
    }

    private int columnCount;
    private int spaceHeight;
    private int spaceWidth;
    private int spaceColor = 0;
    private List<RowView> rowPool = new ArrayList<RowView>();
    private List<EmptyView2> emptyPool = new ArrayList<EmptyView2>();
    private List<SpaceView> spacePool = new ArrayList<SpaceView>();
    private SparseArray<List<ItemView>> itemPool = new SparseArray<List<ItemView>>();

    /**
     * Reuses the oldest pooled wrapper of the same view type. Otherwise it creates a new one,
     * whose getContentView is null, so the adapter gets no view to convert.
     */
    private ItemView obtainItemView(int itemViewType) {
        List<ItemView> pool = itemPool.get(itemViewType);
        if (pool == null || pool.isEmpty()) {
            return new ItemView(getContext(), itemViewType);
        }
        return pool.remove(0);
    }

    private void rebuild() {
        recycleChildren();
        int count = adapter.getCount();
        if (count > 0) {
            // Row count is count divided by columnCount, rounded up. For example, 7 items in 3
            // columns give 2 + 1 = 3 rows, and the last row holds position 6 plus two empty cells.
            int rowCount = count / columnCount + (count % columnCount > 0 ? 1 : 0);
            for (int r = 0; r < rowCount; r++) {
                // Horizontal spacers go only between rows and vertical spacers only between cells,
                // so none appear at the outer edges.
                if (spaceHeight > 0 && r > 0) {
                    LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, spaceHeight);
                    SpaceView spaceView = getSpaceView();
                    addView(spaceView, lp);
                }
                RowView rowView = getRowView();
                for (int c = 0; c < columnCount; c++) {
                    if (spaceWidth > 0 && c > 0) {
                        LinearLayout.LayoutParams lp = new LayoutParams(spaceWidth, LayoutParams.MATCH_PARENT);
                        SpaceView spaceView = getSpaceView();
                        rowView.addView(spaceView, lp);
                    }
                    // Every cell has width 0 and weight 1, so items and fillers take equal shares
                    // of the row whatever their content.
                    LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    int pos = r * columnCount + c;
                    if (pos < count) {
                        ItemView itemView = obtainItemView(adapter.getItemViewType(pos));
                        // A reused wrapper passes its previous content as convertView, and
                        // setContentView then replaces whatever the wrapper held with the returned
                        // view.
                        itemView.setContentView(adapter.getView(pos, itemView.getContentView(), itemView));
                        itemView.position = pos;
                        // Clicks are switched on or off per rebuild, so a listener change reaches
                        // existing items only through the notifyDataSetChanged in the setters.
                        itemView.setClickEnabled(itemClickListener != null || itemLongClickListener != null);
                        rowView.addView(itemView, lp);
                    } else {
                        // Fillers keep column widths equal in a short last row; their height of 1
                        // and invisibility keep them from adding visible content.
                        lp.height = 1;
                        EmptyView2 emptyView = getEmptyView();
                        rowView.addView(emptyView, lp);
                    }
                }
                LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(rowView, lp);
            }
        }
    }

    // 将所有的子View回收到池中
    private void recycleChildren() {
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof RowView) {
                RowView row = (RowView) child;
                while (row.getChildCount() > 0) {
                    View subChild = row.getChildAt(0);
                    if (subChild instanceof ItemView) {
                        ItemView itemView = (ItemView) subChild;
                        List<ItemView> pool = itemPool.get(itemView.viewType);
                        if (pool == null) {
                            pool = new ArrayList<ItemView>();
                            itemPool.put(itemView.viewType, pool);
                        }
                        pool.add(itemView);
                    } else if (subChild instanceof EmptyView2) {
                        EmptyView2 emptyView = (EmptyView2) subChild;
                        emptyPool.add(emptyView);
                    } else if (subChild instanceof SpaceView) {
                        SpaceView spaceView = (SpaceView) subChild;
                        spacePool.add(spaceView);
                    }
                    row.removeView(subChild);
                }
                rowPool.add(row);
            } else if (child instanceof SpaceView) {
                SpaceView spaceView = (SpaceView) child;
                spacePool.add(spaceView);
            }
            removeView(child);
        }
    }

    private EmptyView2 getEmptyView() {
        EmptyView2 emptyView;
        if (emptyPool.isEmpty()) {
            emptyView = new EmptyView2(getContext());
        } else {
            emptyView = emptyPool.remove(0);
        }
        return emptyView;
    }

    private RowView getRowView() {
        RowView rowView;
        if (rowPool.isEmpty()) {
            rowView = new RowView(getContext());
        } else {
            rowView = rowPool.remove(0);
        }
        return rowView;
    }

    private SpaceView getSpaceView() {
        SpaceView spaceView;
        if (spacePool.isEmpty()) {
            spaceView = new SpaceView(getContext());
        } else {
            spaceView = spacePool.remove(0);
        }
        // The color is set on every reuse, so pooled spacers pick up a color changed by setLayout.
        spaceView.setBackgroundColor(spaceColor);
        return spaceView;
    }

    /**
     * Rebuilds at once when an adapter is set; otherwise the values wait for setAdapter.
     */
    public void setLayout(int columnCount, int spaceHeight, int spaceWidth, int spaceColor) {
        this.columnCount = columnCount;
        this.spaceHeight = spaceHeight;
        this.spaceWidth = spaceWidth;
        this.spaceColor = spaceColor;
        if (adapter != null) {
            rebuild();
        }
    }

    private BaseAdapter adapter;
    private DataObserver dataObserver;

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ItemView) {
            if (itemClickListener != null) {
                int pos = ((ItemView) v).position;
                itemClickListener.onItemClick(this, v, pos);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof ItemView) {
            if (itemLongClickListener != null) {
                int pos = ((ItemView) v).position;
                return itemLongClickListener.onItemLongClick(this, v, pos);
            }
        }
        return false;
    }

    /**
     * The old adapter's observer is unregistered before the new one is registered, so only the
     * current adapter triggers rebuilds. One DataObserver instance is shared across adapters, and
     * a null adapter just returns all children to the pools.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            if (dataObserver != null) {
                this.adapter.unregisterDataSetObserver(dataObserver);
            }
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            if (dataObserver == null) {
                dataObserver = new DataObserver();
            }
            this.adapter.registerDataSetObserver(dataObserver);
            rebuild();
        } else {
            recycleChildren();
        }
    }

    /**
     * Notifying the adapter makes the observer rebuild the grid, which enables or disables clicks
     * on every item.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class DataObserver extends DataSetObserver {
        public void onChanged() {
            rebuild();
        }

        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    class RowView extends LinearLayout {
        public RowView(Context context) {
            super(context);
        }
    }

    class ItemView extends LinearLayout {
        public ItemView(Context context, int viewType) {
            super(context);
            this.viewType = viewType;
        }

        /** 位置 */
        private int position;
        /** 视图类型 */
        private int viewType;

        /**
         * Removes the previous child first, so a wrapper holds one content view as child 0.
         */
        public void setContentView(View contentView) {
            removeAllViews();
            addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public View getContentView() {
            return getChildAt(0);
        }

        /**
         * Both click and long-click go to the enclosing GridView, which reads position from the
         * wrapper.
         */
        public void setClickEnabled(boolean enabled) {
            setOnClickListener(enabled ? GridView.this : null);
            setOnLongClickListener(enabled ? GridView.this : null);
            setClickable(enabled);
            setLongClickable(enabled);
        }
    }

    class SpaceView extends View {
        public SpaceView(Context context) {
            super(context);
        }
    }

    /**
     * Starts INVISIBLE, so it still takes its layout share but draws nothing.
     */
    class EmptyView2 extends View {
        public EmptyView2(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(GridView gridView, View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(GridView gridView, View itemView, int position);
    }
}
