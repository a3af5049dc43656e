package com.tormerex.cloud.im.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.Map;

/**
 * A tip in the middle of a chat (a revoked message, a system hint). The "content" of the remote extension is shown
 * when there is one, as in the recent-contact list; otherwise the message text.
 */
public class MsgViewHolderTip extends MsgViewHolderBase {
    private TextView tipView;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_tip;
    }

    @Override
    protected void inflateContentView() {
        tipView = findViewById(R.id.message_item_tips_label);
    }

    @Override
    protected void bindContentView() {
        Map<String, Object> extension = message.getRemoteExtension();
        String content = extension == null ? null : (String) extension.get("content");
        tipView.setText(TextUtils.isEmpty(content) ? message.getContent() : content);
    }

    @Override
    protected boolean canCheck() {
        return false;
    }
}
