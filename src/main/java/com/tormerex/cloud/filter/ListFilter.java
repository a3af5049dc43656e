/*
 * Filters a list for an Android Filter. performFiltering builds a new list from the held items,
 * keeping every item when the keyword is empty or only those the subclass's matches accepts.
 * publishResults then passes that list to onFiltered. Both framework hooks are final, so a
 * subclass supplies only the match rule and the result handler.
 */
package com.tormerex.cloud.filter;

import android.text.TextUtils;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据过滤
 */
public abstract class ListFilter<T> extends Filter {

    /**
     * 匹配方式
     * @param bean 需过滤的对象
     * @param keyword 关键字
     * @return true表示满足
     */
    protected abstract boolean matches(T bean, CharSequence keyword);

    /**
     * 过滤结果回调
     *
     * @param keyword 关键字
     * @param filtered 过滤后数据
     */
    protected abstract void onFiltered(CharSequence keyword, List<T> filtered);

    /**
     * The constructor stores the caller's list reference as given, and this class only reads it.
     */
    private List<T> items;

    public ListFilter(@NonNull List<T> items) {
        this.items = items;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence keyword) {
        FilterResults results = new FilterResults();
        List<T> filtered;

        // Locking on the filter itself keeps two filtering passes on the same instance from
        // building results at the same time.
        synchronized (this) {
            // Each pass starts with a new list, so a result already handed to onFiltered is never
            // changed by a later pass.
            filtered = new ArrayList<>();

            if (items != null && !items.isEmpty()) {
                // A null or empty keyword keeps everything. For example, "" over 10 items
                // publishes all 10 without calling matches.
                if (TextUtils.isEmpty(keyword)) {
                    filtered.addAll(items);
                } else {
                    for (T bean: items) {
                        if (matches(bean, keyword)) {
                            filtered.add(bean);
                        }
                    }
                }
            }

            results.values = filtered;
        }

        return results;
    }

    @Override
    protected final void publishResults(CharSequence keyword, FilterResults results) {
        // The unchecked cast holds because values is only ever set to the list built in
        // performFiltering.
        onFiltered(keyword, (List<T>)results.values);
    }

}
