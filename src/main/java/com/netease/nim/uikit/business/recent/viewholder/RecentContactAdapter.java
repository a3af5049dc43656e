/*
 * Adapts a list of RecentContact items and holds an optional callback that row holders read
 * through getCallback. Rows are split into two view types by the lowest tag bit.
 */
package com.netease.nim.uikit.business.recent.viewholder;

import android.content.Context;

import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class RecentContactAdapter extends TAdapter<RecentContact> {
    /**
     * Stays null until setCallback is called, and RecentViewHolder dereferences it while binding
     * rows that have no draft, so set it before rows render.
     */
    private RecentContactsCallback callback;

    public RecentContactAdapter(Context context, List<RecentContact> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }

    public RecentContactsCallback getCallback() {
        return callback;
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // 标签第 1 位表示置顶
        if ((getItem(position).getTag() & 1L) == 0) {
            return 0;
        } else {
            return 1;
        }

    }
}
