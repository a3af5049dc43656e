package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.nim.uikit.common.ui.imageview.TextHeadView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tormerex.cloud.util.UserProfileLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's head: the avatar image, or the name's circle while there is none. When clickable, a
 * tap opens that user's profile. Callers name the same binding in several ways; all of them
 * take (userId, headUrl, name[, clickable]).
 */
public class UserHeadView extends TextHeadView implements View.OnClickListener {

    /** Head urls changed in this run (e.g. after the user uploads a new head), by user id. */
    private static Map<String, String> headIcons = new HashMap<>();
    private static List<UserHeadView> attached = new ArrayList<>();

    private String userId;
    private String userName;
    private String headUrl;
    private UserHeadClickListener completeListener;

    public interface UserHeadClickListener {
        /** The head image has been loaded, or has failed to load. */
        void onComplete();
    }

    public UserHeadView(Context context) {
        super(context);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindUser(String userId, String headUrl, String name, boolean clickable) {
        this.userId = userId;
        this.userName = name;
        this.headUrl = headUrl;
        String url = userId != null && headIcons.containsKey(userId) ? headIcons.get(userId) : headUrl;
        showUser(userId, null, name, url);
        if (clickable || opensProfile) { // a listener its screen set stays when the head opens no profile
            setOnClickListener(clickable ? this : null);
            setClickable(clickable);
        }
        opensProfile = clickable;
    }

    private boolean opensProfile;

    public void bindUser(String userId, String headUrl, String name) {
        bindUser(userId, headUrl, name, false);
    }

    public void loadUserHead(String userId, String headUrl, String name, UserHeadClickListener listener) {
        completeListener = listener;
        bindUser(userId, headUrl, name, false);
    }

    public void setUser(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void setUser(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void setUserInfo(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void setUserInfo(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void showHead(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void showHead(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void showUser(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void setHead(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void setUserHead(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void setUserHead(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void loadHead(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void showHeadClickable(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void bindUserHead(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void showUserInfo(String userId, String headUrl, String name, boolean clickable) { bindUser(userId, headUrl, name, clickable); }
    public void loadPlainHead(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void setData(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }
    public void setHeadImage(String userId, String headUrl, String name) { bindUser(userId, headUrl, name); }

    @Override
    public void reset() {
        userId = null;
        completeListener = null;
        super.reset();
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(userId)) {
            UserProfileLauncher.openUserInfo(getContext(), userId);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        notifyComplete();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        notifyComplete();
    }

    private void notifyComplete() {
        if (completeListener != null) {
            UserHeadClickListener listener = completeListener;
            completeListener = null;
            listener.onComplete();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached.remove(this);
    }

    /**
     * A user's head has changed: every head of that user on screen shows the new one, and so do
     * heads bound later in this run.
     */
    public static void updateHeadIcon(String userId, String headUrl) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        headIcons.put(userId, headUrl);
        for (UserHeadView view : new ArrayList<>(attached)) {
            if (userId.equals(view.userId)) {
                view.bindUser(view.userId, view.headUrl, view.userName, view.opensProfile);
            }
        }
    }
}
