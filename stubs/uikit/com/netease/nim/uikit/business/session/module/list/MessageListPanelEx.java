// Stand-in for the NetEase UIKit class: the message list of a conversation. It loads the history from the SDK, adds
// sent and received messages, follows status changes, revokes and cleared histories, and carries out the long-press
// menu's commands.
package com.netease.nim.uikit.business.session.module.list;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

public class MessageListPanelEx implements MessageListPanelHelper.LocalMessageObserver {
    private static final int PAGE = 100;

    public interface OnMsgListListener {
        boolean onHeadLongClick(IMMessage message);

        void onMsgLongClick(MessageListPanelEx panel, IMMessage message);

        void onMsgForward(List<IMMessage> messages);
    }

    private final Container container;
    private final List<IMMessage> items = new ArrayList<>();
    private final MsgAdapter adapter;
    private final ListView listView;
    private final boolean recordOnly;
    private OnMsgListListener listener;

    /** anchor: the message to show the history around (null: the latest messages); recordOnly: history, no live updates. */
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.recordOnly = recordOnly;
        adapter = new MsgAdapter(items, this);
        listView = rootView.findViewById(R.id.nim_message_list);
        listView.setAdapter(adapter);
        load(anchor);
        if (!recordOnly) {
            observe(true);
        }
    }

    public void setListener(OnMsgListListener listener) {
        this.listener = listener;
    }

    private void load(final IMMessage anchor) {
        IMMessage from = anchor != null ? anchor : MessageBuilder.createEmptyMessage(container.account, container.sessionType, Long.MAX_VALUE);
        final MsgService service = NIMClient.getService(MsgService.class);
        service.queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, PAGE, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> older, Throwable e) {
                if (older != null) {
                    items.addAll(0, older);
                }
                if (anchor == null) {
                    show(items.size() - 1);
                    return;
                }
                items.add(anchor);
                service.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, PAGE, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> newer, Throwable e) {
                        if (newer != null) {
                            items.addAll(newer);
                        }
                        show(items.indexOf(anchor));
                    }
                });
            }
        });
    }

    private void show(int position) {
        adapter.notifyDataSetChanged();
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    private void observe(boolean register) {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(receiveObserver, register);
        observe.observeMsgStatus(statusObserver, register);
        observe.observeRevokeMessage(revokeObserver, register);
        MessageListPanelHelper.getInstance().registerObserver(this, register);
    }

    private boolean isMine(IMMessage m) {
        return m.getSessionType() == container.sessionType && container.account.equals(m.getSessionId());
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private final Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage m : messages) {
                if (isMine(m)) {
                    onMsgSend(m);
                }
            }
        }
    };

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage m) {
            int i = indexOf(m.getUuid());
            if (i >= 0) {
                items.set(i, m);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification n) {
            removeFromList(n.getMessage());
        }
    };

    /** A sent or received message of this conversation goes to the end of the list (once). */
    public void onMsgSend(IMMessage message) {
        if (message == null || !isMine(message) || indexOf(message.getUuid()) >= 0) {
            return;
        }
        items.add(message);
        show(items.size() - 1);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClearMessages(String account) {
        if (container.account.equals(account)) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void removeFromList(IMMessage message) {
        int i = indexOf(message.getUuid());
        if (i >= 0) {
            items.remove(i);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean onMessageLongClick(IMMessage message) {
        if (adapter.isCheckMode() || listener == null || !container.proxy.isLongClickEnabled()) {
            return false;
        }
        listener.onMsgLongClick(this, message);
        return true;
    }

    public boolean onHeadLongClick(IMMessage message) {
        return listener != null && !adapter.isCheckMode() && listener.onHeadLongClick(message);
    }

    public void setCheckMode(boolean checkMode) {
        adapter.setCheckMode(checkMode);
    }

    public boolean isCheckMode() {
        return adapter.isCheckMode();
    }

    /** Hands the selected messages to the screen for forwarding. */
    public void forwardChecked() {
        if (listener != null) {
            listener.onMsgForward(adapter.getChecked());
        }
    }

    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        removeFromList(message);
    }

    public void onCopyMessageItem(IMMessage message) {
        ClipboardManager cm = (ClipboardManager) container.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
    }

    public void onResendMessageItem(IMMessage message) {
        message.setStatus(MsgStatusEnum.sending);
        adapter.notifyDataSetChanged();
        NIMClient.getService(MsgService.class).sendMessage(message, true);
    }

    public void onRevokeMessageItem(final IMMessage message) {
        NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable e) {
                if (code == ResponseCode.RES_SUCCESS) {
                    removeFromList(message);
                    MessageHelper.getInstance().onRevokeMessage(message, NimUIKitImpl.getAccount());
                } else {
                    Toast.makeText(container.activity, "撤回失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Speech recognition is a NetEase server service: not available here. */
    public void onVoiceToText(IMMessage message) {
        Toast.makeText(container.activity, "语音转文字不可用", Toast.LENGTH_SHORT).show();
    }

    public void setEarPhoneMode(boolean earPhone, boolean update) {
        if (update) {
            UserPreferences.setEarPhoneModeEnable(earPhone);
        }
        MessageAudioControl.getInstance(container.activity).setEarPhoneModeEnable(earPhone);
    }

    /** Leaves multi-select mode; true when it did. */
    public boolean onBackPressed() {
        MessageAudioControl.getInstance(container.activity).stopAudio();
        if (adapter.isCheckMode()) {
            adapter.setCheckMode(false);
            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (!recordOnly) {
            observe(false);
        }
        MessageAudioControl.getInstance(container.activity).stopAudio();
    }
}
