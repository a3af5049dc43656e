package com.tormerex.cloud.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.util.UserProfileLauncher;

/**
 * A user's name. When clickable, a tap opens that user's profile. Callers name the same binding
 * in several ways; all of them take (userId, name[, clickable]).
 */
public class UserNameView extends TextView implements View.OnClickListener {

    private String userId;

    public UserNameView(Context context) {
        super(context);
    }

    public UserNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUser(String userId, String name, boolean clickable) {
        this.userId = userId;
        setText(name);
        setOnClickListener(clickable ? this : null);
        setClickable(clickable);
    }

    public void setUser(String userId, String name) { setUser(userId, name, false); }
    public void bindUser(String userId, String name) { setUser(userId, name, false); }
    public void bindUser(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }
    public void showName(String userId, String name) { setUser(userId, name, false); }
    public void setUserName(String userId, String name) { setUser(userId, name, false); }
    public void setUserName(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }
    public void setUserInfo(String userId, String name) { setUser(userId, name, false); }
    public void setUserInfo(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }
    public void setName(String userId, String name) { setUser(userId, name, false); }
    public void setName(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }
    public void bindName(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }
    public void bindUserName(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }
    public void showNameClickable(String userId, String name, boolean clickable) { setUser(userId, name, clickable); }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(userId)) {
            UserProfileLauncher.openUserInfo(getContext(), userId);
        }
    }
}
