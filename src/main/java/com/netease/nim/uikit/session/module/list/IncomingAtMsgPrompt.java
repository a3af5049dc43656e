/*
 * Shows a tappable banner over the message list when an incoming message mentions the user, with
 * the sender's avatar and a text preview. The banner layout is inflated lazily on the first show
 * call, so the view fields stay null until then. Each show remembers the message and, while
 * resumed, posts a runnable on the shared handler that hides the banner after five seconds.
 * onPause cancels that runnable, and onResume reschedules it if the banner is still visible.
 * Tapping the banner scrolls the list to the remembered message and hides the banner.
 */
package com.netease.nim.uikit.session.module.list;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nim.uikit.session.helper.TeamNotificationHelper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class IncomingAtMsgPrompt {
    private View view;
    private MessageListPanelEx messageListPanel;
    private RecyclerView messageListView;
    private BaseFetchLoadAdapter adapter;
    private Activity context;
    private View atMessageTipLayout;
    private TextView atMessageTipTextView;
    private TextHeadView atMessageTipHeadImageView;
    private Handler uiHandler;
    private boolean isResume;
    private IMMessage newMessage;

    public IncomingAtMsgPrompt(Activity context, MessageListPanelEx messageListPanel, View view,
                               final RecyclerView messageListView, BaseFetchLoadAdapter adapter, Handler handler) {
        this.context = context;
        this.view = view;
        this.adapter = adapter;
        this.messageListView = messageListView;
        this.messageListPanel = messageListPanel;
        this.uiHandler = handler;
    }

    /**
     * Inflates the tip layout into the list container; the null check in show makes this run once.
     */
    private void init() {

        final ViewGroup container = (ViewGroup) view.findViewById(R.id.message_activity_list_view_container);
        View.inflate(context, R.layout.nim_at_message_tip_layout, container);

        atMessageTipLayout = container.findViewById(R.id.at_message_tip_layout);
        atMessageTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by reference, so only the exact object held by the adapter counts. The
                // scan runs from the last item down without stopping early. If the message is gone
                // from the adapter nothing scrolls, but the banner still hides.
                for (int i = adapter.getDataSize() - 1; i >= 0; i--) {
                    Object message = adapter.getItem(i);
                    if (message == newMessage) {
                        messageListView.smoothScrollToPosition(i); //滚到指定位置
                    }
                }

                atMessageTipLayout.setVisibility(View.GONE);
            }
        });

        atMessageTipTextView = (TextView) atMessageTipLayout.findViewById(R.id.at_message_tip_text_view);
        atMessageTipHeadImageView = (TextHeadView) atMessageTipLayout.findViewById(R.id.at_message_tip_head_image_view);
    }

    private void removeHandlerCallback() {
        // Cancels any pending auto-hide without changing visibility, so the banner is left as it
        // is when leaving.
        if (showNewMessageTipLayoutRunnable != null) {
            uiHandler.removeCallbacks(showNewMessageTipLayoutRunnable);
        }
    }

    public void onBackPressed() {
        removeHandlerCallback();
    }

    public void onPause() {
        isResume = false;

        uiHandler.removeCallbacks(showNewMessageTipLayoutRunnable);
    }

    public void onResume() {
        isResume = true;

        uiHandler.removeCallbacks(showNewMessageTipLayoutRunnable);
        // Restarts the full five-second window on return, since pausing cancelled the earlier
        // countdown.
        if ((atMessageTipLayout != null) && (atMessageTipLayout.getVisibility() == View.VISIBLE)) {
            uiHandler.postDelayed(showNewMessageTipLayoutRunnable, 5000);
        }
    }

    public void show(IMMessage message) {
        if (atMessageTipLayout == null) {
            init();
        }

        // Only the latest mention is kept, so an earlier one is replaced and a tap scrolls to this
        // one.
        newMessage = message;

        if (!TextUtils.isEmpty(message.getFromAccount())) {
            atMessageTipHeadImageView.showIMUser(message.getFromAccount());
        } else {
            // Clears the avatar when there is no sender account, so a previous sender's avatar
            // does not linger.
            atMessageTipHeadImageView.reset();

        }

        // Prefixes a fixed label to the message's preview text. Emoji codes are rendered as image
        // spans aligned to the bottom.
        String content = "@了我：" + TeamNotificationHelper.getMsgShowText(message);
        MoonUtil.identifyFaceExpression(context, atMessageTipTextView, content,
                ImageSpan.ALIGN_BOTTOM,
                0);

        atMessageTipLayout.setVisibility(View.VISIBLE);
        // Cancelling first makes repeated mentions restart the five-second timer rather than stack
        // hides. While paused, the banner stays visible until onResume schedules the hide.
        uiHandler.removeCallbacks(showNewMessageTipLayoutRunnable);
        if (isResume) {
            uiHandler.postDelayed(showNewMessageTipLayoutRunnable, 5000);
        }
    }

    /**
     * Posted only after init has run through show, or from onResume when the layout exists, so the
     * layout field is set when this runs.
     */
    private Runnable showNewMessageTipLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            atMessageTipLayout.setVisibility(View.GONE);
        }

    };
}
