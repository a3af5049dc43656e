// Stand-in for the NetEase UIKit class: the kit's state behind NimUIKit (providers, listeners, observers and the
// message view holders registered per attachment class).
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.contact.ContactProvider;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderDefault;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.impl.cache.DataCacheManager;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public final class NimUIKitImpl {
    static Context context;
    static String account;
    static UIKitOptions options = new UIKitOptions();
    static IUserInfoProvider userInfoProvider;
    static ContactProvider contactProvider;
    static LocationProvider locationProvider;
    static SessionEventListener sessionListener;
    static MsgRevokeFilter msgRevokeFilter = new MsgRevokeFilter() {
        @Override
        public boolean shouldIgnore(IMMessage message) {
            return false;
        }
    };
    static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    static final TeamChangedObservable teamChangedObservable = new TeamChangedObservable();
    static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();
    static Class<? extends MsgViewHolderBase> tipHolder;

    static {
        // The kit's own rows for the SDK's attachments; the app registers its own on top.
        for (Class<? extends MsgAttachment> c : java.util.Arrays.asList(ImageAttachment.class, AudioAttachment.class,
                VideoAttachment.class, LocationAttachment.class, NotificationAttachment.class)) {
            holders.put(c, MsgViewHolderDefault.class);
        }
    }

    public static void init(Context ctx, UIKitOptions opts, IUserInfoProvider userProvider, ContactProvider contacts) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = opts != null ? opts : new UIKitOptions();
        userInfoProvider = userProvider;
        contactProvider = contacts;
        StorageUtil.init(context, options.appCacheDir);
        if (account != null) {
            DataCacheManager.buildDataCacheAsync();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> holder) {
        holders.put(attach, holder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> holder) {
        tipHolder = holder;
    }

    /**
     * The row class for a message: tips go to the tip holder, text to the kit's MsgViewHolderText, attachments to the
     * holder registered for their class or the nearest registered superclass, the rest to the default row.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends MsgViewHolderBase> viewHolderFor(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.tip && tipHolder != null) {
            return tipHolder;
        }
        if (message.getMsgType() == MsgTypeEnum.text) {
            try {
                return (Class<? extends MsgViewHolderBase>) Class.forName("com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText");
            } catch (ClassNotFoundException e) {
                return MsgViewHolderDefault.class;
            }
        }
        MsgAttachment attachment = message.getAttachment();
        for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> holder = holders.get(c);
            if (holder != null) {
                return holder;
            }
        }
        return MsgViewHolderDefault.class;
    }
}
