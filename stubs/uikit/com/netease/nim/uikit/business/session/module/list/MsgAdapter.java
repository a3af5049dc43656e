// Part of the NetEase UIKit stand-in: the adapter of the message list; each row is the view holder registered for
// its message.
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage> {
    /** A time label is shown when five minutes passed since the message above. */
    private static final long TIME_GAP = 5 * 60 * 1000;
    private final MessageListPanelEx panel;

    MsgAdapter(List<IMMessage> data, MessageListPanelEx panel) {
        super(data);
        this.panel = panel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = getItem(position);
        Class<? extends MsgViewHolderBase> type = NimUIKitImpl.viewHolderFor(message);
        MsgViewHolderBase holder = convertView == null ? null : (MsgViewHolderBase) convertView.getTag();
        if (holder == null || holder.getClass() != type) {
            try {
                holder = type.getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + type, e);
            }
            convertView = holder.create(parent.getContext(), parent);
            convertView.setTag(holder);
        }
        boolean showTime = position == 0 || message.getTime() - getItem(position - 1).getTime() > TIME_GAP;
        holder.bind(panel, message, showTime);
        return convertView;
    }
}
