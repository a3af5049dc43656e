// Stand-in for the NetEase UIKit class: the chat's input bar. It sends what is typed (with the accounts @-mentioned
// in it), and shows the "more" panel whose buttons are the session's actions, and the sticker panel when the session
// has stickers.
package com.netease.nim.uikit.business.session.module.input;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView;
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputPanel {
    /** Asked before a voice message is recorded (for the microphone permission). */
    public interface OnCheckRecordListener {
        boolean onCheckRecord();
    }

    private final Container container;
    private final View bar;
    private final EditText editText;
    private final LinearLayout actionsLayout;
    private final List<BaseAction> actions;
    /** account -> the text inserted for its @-mention. */
    private final Map<String, String> atAccounts = new LinkedHashMap<>();
    private OnCheckRecordListener checkRecordListener;
    private EmoticonPickerView emoticonPicker;
    private SessionCustomization customization;

    public InputPanel(Container container, View root, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        bar = root.findViewById(R.id.nim_input_bar);
        editText = root.findViewById(R.id.nim_input_edit);
        actionsLayout = root.findViewById(R.id.nim_actions_layout);
        root.findViewById(R.id.nim_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        root.findViewById(R.id.nim_input_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsLayout.setVisibility(actionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        emoticonPicker = root.findViewById(R.id.nim_emoticon_picker);
        root.findViewById(R.id.nim_input_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoticons();
            }
        });
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            action.setContainer(container);
            action.setIndex(i);
            Button button = new Button(root.getContext());
            button.setText(action.getTitleId());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            actionsLayout.addView(button);
        }
    }

    private void sendText() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        JSONArray mentioned = new JSONArray();
        for (Map.Entry<String, String> e : atAccounts.entrySet()) {
            if (text.contains(e.getValue().trim())) {
                mentioned.put(e.getKey());
            }
        }
        if (container.sessionType == SessionTypeEnum.Team && mentioned.length() > 0) {
            Map<String, Object> ext = new HashMap<>();
            ext.put("accounts", mentioned.toString());
            message.setRemoteExtension(ext);
        }
        if (container.proxy.sendMessage(message)) {
            editText.setText("");
            atAccounts.clear();
        }
    }

    /** The session's own parts: whether it offers stickers and how a picked sticker becomes an attachment. */
    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    private void toggleEmoticons() {
        if (emoticonPicker.getVisibility() == View.VISIBLE) {
            emoticonPicker.setVisibility(View.GONE);
            return;
        }
        emoticonPicker.setWithSticker(customization != null && customization.withSticker);
        emoticonPicker.show(new IEmoticonSelectedListener() {
            @Override
            public void onEmojiSelected(String key) {
                editText.getText().insert(Math.max(0, editText.getSelectionStart()), key);
            }

            @Override
            public void onStickerSelected(String categoryName, String stickerName) {
                MsgAttachment attachment = customization.createStickerAttachment(categoryName, stickerName);
                if (attachment != null) {
                    container.proxy.sendMessage(MessageBuilder.createCustomMessage(container.account,
                            container.sessionType, "贴图消息", attachment));
                }
            }
        });
        emoticonPicker.setVisibility(View.VISIBLE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /** Puts the mention text at the cursor and remembers its account for the message's "accounts" extension. */
    public void addAccount(String account, String text) {
        atAccounts.put(account, text);
        Editable editable = editText.getText();
        editable.insert(Math.max(0, editText.getSelectionStart()), text);
    }

    public void setCheckRecordListener(OnCheckRecordListener listener) {
        checkRecordListener = listener;
    }

    public void show(boolean show) {
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            actionsLayout.setVisibility(View.GONE);
            emoticonPicker.setVisibility(View.GONE);
        }
    }

    /** Closes the "more" panel; true when it was open. */
    public boolean collapse() {
        boolean open = actionsLayout.getVisibility() == View.VISIBLE || emoticonPicker.getVisibility() == View.VISIBLE;
        actionsLayout.setVisibility(View.GONE);
        emoticonPicker.setVisibility(View.GONE);
        return open;
    }

    /** Hands an activity result to the action whose request code it carries. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
