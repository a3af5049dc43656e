// Stand-in for the NetEase UIKit class: one row of the message list. The row (time, avatar, name, bubble, status,
// read receipt, check box) is the kit's; subclasses inflate and bind what goes inside the bubble.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

public abstract class MsgViewHolderBase {
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;
    protected View.OnLongClickListener longClickListener;

    private TextView timeView, nameView, ackView;
    private View alertView;
    private CheckBox checkBox;
    private TextHeadView headLeft, headRight;
    private LinearLayout body;
    private FrameLayout content;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    /** Whether the message can be selected in multi-select mode. */
    protected boolean canCheck() {
        return true;
    }

    protected int leftBackground() {
        return R.drawable.nim_message_item_left_selector;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right_selector;
    }

    protected void updateHead(TextHeadView headView, String headUrl) {
        headView.showIMUser(message.getFromAccount());
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    /** In multi-select mode: selects or deselects this message. */
    protected void check() {
        if (adapter.isCheckMode() && canCheck()) {
            adapter.toggleChecked(message);
        }
    }

    public View create(Context context, ViewGroup parent) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        timeView = view.findViewById(R.id.message_item_time);
        nameView = view.findViewById(R.id.message_item_nickname);
        ackView = view.findViewById(R.id.message_item_ack);
        alertView = view.findViewById(R.id.message_item_alert);
        checkBox = view.findViewById(R.id.message_item_check);
        headLeft = view.findViewById(R.id.message_item_portrait_left);
        headRight = view.findViewById(R.id.message_item_portrait_right);
        body = view.findViewById(R.id.message_item_body);
        content = view.findViewById(R.id.message_item_content);
        LayoutInflater.from(context).inflate(getContentResId(), content, true);
        inflateContentView();
        return view;
    }

    public void bind(final MessageListPanelEx panel, final IMMessage msg, boolean showTime) {
        message = msg;
        boolean middle = msg.getMsgType() == MsgTypeEnum.tip || msg.getMsgType() == MsgTypeEnum.notification;
        boolean received = isReceivedMessage();
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        timeView.setText(TimeUtil.getTimeShowString(msg.getTime(), false));

        headLeft.setVisibility(!middle && received ? View.VISIBLE : View.GONE);
        headRight.setVisibility(!middle && !received ? View.VISIBLE : View.GONE);
        TextHeadView head = received ? headLeft : headRight;
        if (!middle) {
            updateHead(head, null);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NimUIKitImpl.getSessionListener() != null) {
                        NimUIKitImpl.getSessionListener().onAvatarClicked(context, message);
                    }
                }
            });
            head.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return panel.onHeadLongClick(message);
                }
            });
        }
        body.setGravity(middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.START : Gravity.END);

        boolean teamIn = !middle && received && msg.getSessionType() == SessionTypeEnum.Team;
        nameView.setVisibility(teamIn ? View.VISIBLE : View.GONE);
        if (teamIn) {
            String position = UserInfoHelper.getPosition(msg.getFromAccount());
            String name = TeamHelper.getTeamMemberDisplayName(msg.getSessionId(), msg.getFromAccount());
            nameView.setText(position == null ? name : name + "  " + position);
        }

        int background = middle ? 0 : received ? leftBackground() : rightBackground();
        if (background != 0) {
            content.setBackgroundResource(background);
        } else {
            content.setBackground(null);
        }
        alertView.setVisibility(msg.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        bindAck();

        boolean checkable = adapter.isCheckMode() && canCheck();
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkable && adapter.isChecked(msg));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return panel.onMessageLongClick(message);
            }
        };
        content.setOnLongClickListener(longClickListener);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isCheckMode()) {
                    check();
                } else {
                    onItemClick();
                }
            }
        });
        bindContentView();
    }

    /** A team message sent with a read-receipt request shows how many members have not read it yet. */
    private void bindAck() {
        Team team = message.getSessionType() == SessionTypeEnum.Team ? TeamDataCache.getInstance().getTeamById(message.getSessionId()) : null;
        if (team == null || isReceivedMessage() || !message.needMsgAck() || message.getStatus() != MsgStatusEnum.success) {
            ackView.setVisibility(View.GONE);
            return;
        }
        int unread = Math.max(0, team.getMemberCount() - 1 - message.getAckAccounts().size());
        ackView.setVisibility(View.VISIBLE);
        ackView.setText(unread == 0 ? "全部已读" : unread + "人未读");
        ackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NimUIKitImpl.getSessionListener() != null) {
                    NimUIKitImpl.getSessionListener().onAckMsgClicked(context, message);
                }
            }
        });
    }
}
