/*
 * Wraps one inflated list row: the holder stores itself in the row's tag so a recycled row yields
 * the same holder, caches child views by id, and keeps an optional map of extra objects for the
 * row. obtain is the entry point adapters call per row, and the setters below all go through
 * findView's cache.
 */
package com.tormerex.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表项的容器
 */

public class ViewHolder {
    private View rootView;
    private SparseArray<View> views = new SparseArray<View>();
    private Map<String, Object> extras;// 存储view需要的其他对象属性

    public ViewHolder(View rootView) {
        this.rootView = rootView;
        // obtain relies on this tag to recover the holder from a convertView.
        rootView.setTag(this);
    }

    public static ViewHolder obtain(ViewGroup parent, View convertView, int layout, LayoutInflater inflater) {
        if (null == convertView) {
            // parent supplies the layout params, while false leaves adding the row to the list
            // itself.
            View v = inflater.inflate(layout, parent, false);
            return new ViewHolder(v);
        } else {
            // convertView must have come from obtain, or the cast of its tag fails.
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The first lookup walks the row with findViewById and caches the result; the return type is
     * an unchecked cast, so asking for the wrong view class fails at the caller.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public Object getExtra(String key) {
        if (extras == null) {
            return null;
        }
        return extras.get(key);
    }

    public void putExtra(String key, Object value) {
        // The map is created only on the first put, and getExtra returns null until then.
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    public void setVisibility2(int id, int visibility) {
        // The view must exist in the row.
        findView(id).setVisibility(visibility);
    }

    /**
     * 设置点击监听器
     */
    public void setOnClickListener(int id, View.OnClickListener onClickListener) {
        View v = findView(id);
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
    }

    public void setText2(int id, CharSequence text) {
        // The id must name a TextView.
        TextView textView = findView(id);
        textView.setText(text);
    }


    /**
     * 设置点击头像用户信息的监听器
     */
    public void setUserInfoClick(final Context context, int id, final String userId) {
        // A null or empty userId attaches no listener and only logs.
        if (!TextUtils.isEmpty(userId)) {
            View v = findView(id);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileLauncher.openUserInfo(context, userId);
                    }
                });
            }
        } else {
            LogManager.debug("setClickToUserInfo-----is empty");
        }
    }

}
