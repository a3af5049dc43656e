/*
 * A RecyclerView whose setAdapter can be intercepted: with a handler installed, the handler sees
 * each adapter first, and if it returns true the normal setAdapter is skipped, leaving the handler
 * to install an adapter.
 */
package com.tormerex.cloud.view.refresh.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEx extends RecyclerView {
    private AdapterReplaceHandler replaceHandler;

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (replaceHandler == null) {
            super.setAdapter(adapter);
        } else {
            if (!replaceHandler.interceptAdapter(adapter)) {
                super.setAdapter(adapter);
            }
        }
    }

    /**
     * Passing null removes interception, so later adapters are set directly.
     */
    public void setAdapterReplaceHandler(AdapterReplaceHandler replaceHandler) {
        this.replaceHandler = replaceHandler;
    }

    public interface AdapterReplaceHandler {
        // 拦截Adapter，返回true表示拦截，返回false表示不拦截
        boolean interceptAdapter(Adapter adapter);

    }
}
