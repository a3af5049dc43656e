// Stand-in for the NetEase UIKit class: the chat screen of one conversation (arguments "account", "type" and
// "customization"): the message list above the input bar, or the forward bar in multi-select mode. Calls made
// before its view exists are kept and applied when it is made.
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends TFragment implements ModuleProxy {
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    private SessionCustomization customization;
    private MessageListPanelEx messageListPanel;
    private InputPanel inputPanel;
    private View forwardBar;

    private MessageListPanelEx.OnMsgListListener msgMenuListener;
    private InputPanel.OnCheckRecordListener checkRecordListener;
    private final List<TextWatcher> textWatchers = new ArrayList<>();
    private String defaultText;
    private boolean showInput = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Bundle args = getArguments();
        sessionId = args.getString("account");
        sessionType = (SessionTypeEnum) args.getSerializable("type");
        customization = (SessionCustomization) args.getSerializable("customization");
        Container container = new Container(getActivity(), sessionId, sessionType, this);
        messageListPanel = new MessageListPanelEx(container, root, null, false, false);
        messageListPanel.setListener(msgMenuListener);
        inputPanel = new InputPanel(container, root, actions());
        inputPanel.setCheckRecordListener(checkRecordListener);
        inputPanel.setCustomization(customization);
        for (TextWatcher w : textWatchers) {
            inputPanel.addTextWatcher(w);
        }
        if (defaultText != null) {
            inputPanel.setText(defaultText);
        }
        forwardBar = root.findViewById(R.id.nim_forward_bar);
        root.findViewById(R.id.nim_forward_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListPanel.forwardChecked();
            }
        });
        inputPanel.show(showInput);
    }

    /** The kit's picture actions (photo library, camera), then the session's own. */
    private List<BaseAction> actions() {
        List<BaseAction> list = new ArrayList<>();
        for (boolean takePicture : new boolean[]{false, true}) {
            try {
                list.add((BaseAction) Class.forName("com.netease.nim.uikit.business.session.actions.ImageAction")
                        .getConstructor(boolean.class).newInstance(takePicture));
            } catch (Exception ignored) {
                // the app does not hold the picture action
            }
        }
        if (customization != null && customization.actions != null) {
            list.addAll(customization.actions);
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
    }

    public void setMsgMenuListener(MessageListPanelEx.OnMsgListListener listener) {
        msgMenuListener = listener;
        if (messageListPanel != null) {
            messageListPanel.setListener(listener);
        }
    }

    public void setCheckRecordListener(InputPanel.OnCheckRecordListener listener) {
        checkRecordListener = listener;
        if (inputPanel != null) {
            inputPanel.setCheckRecordListener(listener);
        }
    }

    public void addTextListener(TextWatcher watcher) {
        textWatchers.add(watcher);
        if (inputPanel != null) {
            inputPanel.addTextWatcher(watcher);
        }
    }

    /** The text the input box opens with (a draft). */
    public void setDefaultText(String text) {
        defaultText = text;
        if (inputPanel != null && text != null) {
            inputPanel.setText(text);
        }
    }

    public void showInputPanel(boolean show) {
        showInput = show;
        if (inputPanel != null) {
            inputPanel.show(show);
        }
    }

    public void addAccount(String account, String text) {
        if (inputPanel != null) {
            inputPanel.addAccount(account, text);
        }
    }

    /** Multi-select mode swaps the input bar for the forward bar. */
    public void setCheckMode(boolean checkMode) {
        messageListPanel.setCheckMode(checkMode);
        forwardBar.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        inputPanel.show(!checkMode && showInput);
    }

    public MessageListPanelEx getMessageListPanel() {
        return messageListPanel;
    }

    public void addSendedMessage(IMMessage message) {
        if (messageListPanel != null) {
            messageListPanel.onMsgSend(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputPanel != null) {
            inputPanel.onActivityResult(requestCode, resultCode, data);
        }
        if (customization != null) {
            customization.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    /** True when the back key closed something of the chat instead of the screen. */
    public boolean onBackPressed() {
        return inputPanel != null && (inputPanel.collapse() || messageListPanel.onBackPressed());
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        if (message.getSessionType() == SessionTypeEnum.Team) {
            message.setMsgAck();
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageListPanel.onMsgSend(message);
        return true;
    }

    @Override
    public void onInputPanelExpand() {
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse();
    }

    @Override
    public boolean isLongClickEnabled() {
        return !messageListPanel.isCheckMode();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }
}
