package com.tormerex.cloud.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text made of plain parts and user names. Each appended user is remembered with its range; the
 * listener styles those ranges (usually a span that opens the user) when the text is completed,
 * or at once when the listener is set.
 */
public class UserAppendView extends TextView {

    public interface AppendListener {
        void onAppendUser(SpannableString text, int start, int end, String userId, String userName);
    }

    private static class UserRange {
        final int start;
        final int end;
        final String userId;
        final String userName;

        UserRange(int start, int end, String userId, String userName) {
            this.start = start;
            this.end = end;
            this.userId = userId;
            this.userName = userName;
        }
    }

    private final List<UserRange> users = new ArrayList<>();
    private AppendListener listener;
    /** When false, a user already in the text is not appended again. */
    private boolean repeatable;
    /** When true, parts appended with an empty id are handed to the listener too. */
    private boolean showEmptyId;

    public UserAppendView(Context context) {
        super(context);
    }

    public UserAppendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAppendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public void setShowEmptyId(boolean showEmptyId) {
        this.showEmptyId = showEmptyId;
    }

    public void appendUser(String userId, String userName) {
        if (userName == null) {
            userName = "";
        }
        if (!repeatable && !TextUtils.isEmpty(userId)) {
            for (UserRange user : users) {
                if (userId.equals(user.userId)) {
                    return;
                }
            }
        }
        int start = getText().length();
        append(userName);
        users.add(new UserRange(start, start + userName.length(), userId, userName));
    }

    /** Forgets the users; the text stays. */
    public void clearUsers() {
        users.clear();
    }

    /** Empties the text and forgets the users. */
    public void clear() {
        setText("");
        users.clear();
    }

    public void reset() {
        clear();
    }

    public void setUserController(AppendListener listener) {
        this.listener = listener;
    }

    public void setAppendListener(AppendListener listener) {
        this.listener = listener;
        refreshText();
    }

    /** The current text with every remembered user styled by the given listener. */
    public SpannableString buildUserSpans(AppendListener listener) {
        SpannableString text = new SpannableString(getText().toString());
        if (listener != null) {
            for (UserRange user : users) {
                if (user.end <= text.length() && (showEmptyId || !TextUtils.isEmpty(user.userId))) {
                    listener.onAppendUser(text, user.start, user.end, user.userId, user.userName);
                }
            }
        }
        return text;
    }

    public void refreshText() {
        setText(buildUserSpans(listener));
    }

    public void complete() {
        refreshText();
    }
}
