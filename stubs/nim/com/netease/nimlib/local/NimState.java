// Part of the in-memory NIM SDK stand-in: the one process-wide state behind NIMClient and its services.
//
// NIMClient.init starts fresh stores (one process lifetime), one per account that logs in here; another account's
// login keeps the owner's store and opens its own. Everything stays in memory: messages per conversation, recent
// contacts with unread counts, teams and members, user profiles, friends. Answers and observer events are delivered
// on the main looper, so a test idles the main looper after a call.
//
// How a test makes the server's side of a conversation (all on the main thread):
//   NimState.receive(fromAccount, message)     - a message arrives; build it with MessageBuilder for the conversation
//                                                (for P2P the conversation becomes the sender's account). A custom
//                                                attachment goes through toJson and the app's registered parser.
//   NimState.revoke(uuid, revokeAccount)        - a stored message is taken back
//   NimState.ack(uuid, account)                 - a team member reads a team message
//   NimState.receiveCustomNotification(from, content), NimState.receiveSystemMessage(message)
//   NimState.user(account)                      - a user profile (set its name and avatar on the result)
//   NimState.dropHeld()                         - the service drops what it holds (a test's own service)
//
// The service's side (it outlives app starts), which the business server stand-in (stubs/server, Notices) calls from
// its own threads:
//   NimState.register(account, name, avatar)     - an account the business server registered (UserService fetches it)
//   NimState.sendText(from, to, text, extension) - a message from one account to another; held until `to` logs in here
//   NimState.sendCustomNotification(from, to, content) - the same for a custom notification
// A message the app sends (MsgService.sendMessage) reaches the other account, or every other member of the team, the
// same way (NimState.send); reading a team message that asks for receipts sends the receipt back to its sender.
package com.netease.nimlib.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NimState {
    public static final String ONLINE_STATUS = "onlineStatus", LOGIN_SYNC = "loginSync", RECEIVE_MESSAGE = "receiveMessage",
            RECENT_CONTACT = "recentContact", RECENT_DELETED = "recentDeleted", MSG_STATUS = "msgStatus",
            REVOKE_MESSAGE = "revokeMessage", CUSTOM_NOTIFICATION = "customNotification",
            ATTACHMENT_PROGRESS = "attachmentProgress", SYSTEM_MESSAGE = "systemMessage", SYSTEM_UNREAD = "systemUnread",
            TEAM_UPDATE = "teamUpdate", TEAM_REMOVE = "teamRemove", USER_INFO_UPDATE = "userInfoUpdate";
    static final String NOTIFY_CHANNEL = "nim_message";
    static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    public static Context context;
    public static SDKOptions options = new SDKOptions();
    public static StatusBarNotificationConfig notificationConfig;
    public static boolean notificationOn;
    public static StatusCode status = StatusCode.UNLOGIN;
    /** The logged-in account (kept after logout, as the owner of the store). */
    public static String account;
    public static MsgAttachmentParser parser;
    public static String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    public static SessionTypeEnum chattingType = SessionTypeEnum.None;

    /** Every stored message, in arrival order. */
    public static final List<IMMessage> messages = new ArrayList<>();
    public static final Map<String, RecentContact> recents = new LinkedHashMap<>();
    /** Per conversation key, the uuids of received messages not read yet. */
    static final Map<String, Set<String>> unread = new HashMap<>();
    public static final Map<String, Team> teams = new LinkedHashMap<>();
    static final Map<String, Map<String, Member>> teamMembers = new HashMap<>();
    public static final Map<String, TeamMessageNotifyTypeEnum> teamNotify = new HashMap<>();
    public static final Map<String, NimUserInfo> users = new HashMap<>();
    public static final Map<String, Friend> friends = new LinkedHashMap<>();
    public static final Set<String> blackList = new HashSet<>();
    /** Accounts whose P2P messages raise no notification. */
    public static final Set<String> silenced = new HashSet<>();
    public static int systemUnread;
    /** The service's profiles of the accounts the business server registered (the service outlives app starts). */
    public static final Map<String, NimUserInfo> registered = new ConcurrentHashMap<>();
    /** Per account, what the service holds until that account logs in here (the service outlives app starts). */
    private static final Map<String, List<Runnable>> held = new HashMap<>();
    /** The stores of the accounts that logged in here before the owner, for this process's lifetime. */
    private static final Map<String, List<Object>> stores = new HashMap<>();
    static int nextTeamId = 10001;

    private static final Map<String, List<Observer>> observers = new HashMap<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Handler handler;

    private NimState() {
    }

    public static void init(Context ctx, SDKOptions sdkOptions) {
        context = ctx == null ? null : ctx.getApplicationContext();
        options = sdkOptions == null ? new SDKOptions() : sdkOptions;
        observers.clear();
        clearData();
        status = StatusCode.UNLOGIN;
        account = null;
        notificationOn = false;
        notificationConfig = null;
        parser = null;
        stores.clear();
    }

    /** Empties the store (another account's data). */
    public static void clearData() {
        messages.clear();
        recents.clear();
        unread.clear();
        teams.clear();
        teamMembers.clear();
        teamNotify.clear();
        users.clear();
        friends.clear();
        blackList.clear();
        silenced.clear();
        systemUnread = 0;
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        chattingType = SessionTypeEnum.None;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T service(Class<T> clazz) {
        Object s = services.get(clazz);
        if (s == null) {
            try {
                s = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no NIM service " + clazz.getName(), e);
            }
            services.put(clazz, s);
        }
        return (T) s;
    }

    // ---------------------------------------------------------------- login

    /** Makes an account the store's owner: the owner's store is kept, the account's own opened (empty when new). */
    @SuppressWarnings("unchecked")
    public static void open(String owner) {
        if (account != null && !account.equals(owner)) {
            List<Object> parts = Arrays.<Object>asList(messages, recents, unread, teams, teamMembers, teamNotify, users,
                    friends, blackList, silenced);
            List<Object> kept = new ArrayList<>();
            for (Object part : parts) {
                kept.add(part instanceof Map ? new LinkedHashMap<>((Map<Object, Object>) part) : new ArrayList<>((Collection<Object>) part));
            }
            kept.add(systemUnread);
            stores.put(account, kept);
            clearData();
            List<Object> own = stores.remove(owner);
            for (int i = 0; own != null && i < parts.size(); i++) {
                if (parts.get(i) instanceof Map) {
                    ((Map<Object, Object>) parts.get(i)).putAll((Map<Object, Object>) own.get(i));
                } else {
                    ((Collection<Object>) parts.get(i)).addAll((Collection<Object>) own.get(i));
                }
            }
            systemUnread = own == null ? 0 : (Integer) own.get(parts.size());
        }
        account = owner;
    }

    /** Logs an account in (into its own store); what the service held for it arrives. */
    public static void login(LoginInfo info) {
        open(info.getAccount());
        user(account);
        status = StatusCode.LOGINED;
        fire(ONLINE_STATUS, StatusCode.LOGINED);
        fire(LOGIN_SYNC, LoginSyncStatus.SYNC_COMPLETED);
        final List<Runnable> arrivals;
        synchronized (held) {
            arrivals = held.remove(account);
        }
        if (arrivals != null) {
            // What the service held arrives shortly after login, once the client has set up its observers.
            handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Runnable arrival : arrivals) {
                        arrival.run();
                    }
                }
            }, 500);
        }
    }

    public static void logout() {
        status = StatusCode.UNLOGIN;
        fire(ONLINE_STATUS, StatusCode.UNLOGIN);
    }

    /** The profile of an account, made empty when it is not known yet. */
    public static NimUserInfo user(String userAccount) {
        NimUserInfo u = users.get(userAccount);
        if (u == null) {
            u = new NimUserInfo(userAccount);
            users.put(userAccount, u);
        }
        return u;
    }

    // ---------------------------------------------------------------- observers

    public static synchronized void observe(String event, Observer<?> observer, boolean register) {
        List<Observer> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** Hands the event to each observer registered now, on the main looper. */
    @SuppressWarnings("unchecked")
    public static synchronized void fire(String event, final Object value) {
        List<Observer> list = observers.get(event);
        if (list == null) {
            return;
        }
        for (final Observer o : new ArrayList<>(list)) {
            post(new Runnable() {
                @Override
                public void run() {
                    o.onEvent(value);
                }
            });
        }
    }

    static void post(Runnable r) {
        handler().post(r);
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    // ---------------------------------------------------------------- messages

    public static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    /** A new outgoing message from the logged-in account. */
    public static IMMessage newMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        IMMessage m = new IMMessage(sessionId, type, msgType);
        m.setFromAccount(account);
        NimUserInfo me = account == null ? null : users.get(account);
        m.setFromNick(me == null ? null : me.getName());
        return m;
    }

    public static IMMessage find(String uuid) {
        for (IMMessage m : messages) {
            if (m.getUuid().equals(uuid)) {
                return m;
            }
        }
        return null;
    }

    /** The messages of one conversation, oldest first. */
    public static List<IMMessage> session(String sessionId, SessionTypeEnum type) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage m : messages) {
            if (m.getSessionType() == type && m.getSessionId() != null && m.getSessionId().equals(sessionId)) {
                result.add(m);
            }
        }
        Collections.sort(result, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        return result;
    }

    static boolean isChatting(IMMessage m) {
        return "all".equals(chattingAccount)
                || (m.getSessionType() == chattingType && chattingAccount.equals(m.getSessionId()));
    }

    /**
     * Stores a message (replacing one with the same uuid) and makes it the last message of its recent contact.
     * A received message that is not in the open conversation counts as unread.
     */
    public static RecentContact store(IMMessage m, boolean unreadIfIncoming) {
        IMMessage old = find(m.getUuid());
        if (old != null) {
            messages.remove(old);
        }
        messages.add(m);
        String k = key(m.getSessionId(), m.getSessionType());
        RecentContact r = recents.get(k);
        if (r == null) {
            r = new RecentContact(m.getSessionId(), m.getSessionType());
            recents.put(k, r);
        }
        if (r.getRecentMessageId() == null || m.getTime() >= r.getTime()
                || m.getUuid().equals(r.getRecentMessageId())) {
            r.setLastMessage(m);
        }
        if (unreadIfIncoming && m.getDirect() == MsgDirectionEnum.In && !isChatting(m)) {
            unreadSet(k).add(m.getUuid());
        }
        r.setUnreadCount(unreadSet(k).size());
        return r;
    }

    static Set<String> unreadSet(String k) {
        Set<String> s = unread.get(k);
        if (s == null) {
            s = new LinkedHashSet<>();
            unread.put(k, s);
        }
        return s;
    }

    public static void recentChanged(RecentContact r) {
        fire(RECENT_CONTACT, new ArrayList<>(Collections.singletonList(r)));
    }

    /** Marks a conversation read: its unread count becomes 0. */
    public static void clearUnread(String sessionId, SessionTypeEnum type) {
        String k = key(sessionId, type);
        for (String uuid : unreadSet(k)) {
            read(find(uuid));
        }
        unread.remove(k);
        RecentContact r = recents.get(k);
        if (r != null && r.getUnreadCount() != 0) {
            r.setUnreadCount(0);
            recentChanged(r);
        }
    }

    /** Removes a message from its conversation; the recent contact then shows the message before it. */
    public static void remove(IMMessage m) {
        IMMessage stored = find(m.getUuid());
        if (stored == null) {
            return;
        }
        messages.remove(stored);
        String k = key(stored.getSessionId(), stored.getSessionType());
        unreadSet(k).remove(stored.getUuid());
        RecentContact r = recents.get(k);
        if (r != null) {
            r.setUnreadCount(unreadSet(k).size());
            List<IMMessage> rest = session(stored.getSessionId(), stored.getSessionType());
            if (stored.getUuid().equals(r.getRecentMessageId()) && !rest.isEmpty()) {
                r.setLastMessage(rest.get(rest.size() - 1));
            }
        }
    }

    /** A custom attachment copied the way it travels: through its JSON and the app's parser. */
    public static MsgAttachment copyAttachment(IMMessage m) {
        MsgAttachment a = m.getAttachment();
        if (a != null && m.getMsgType() == MsgTypeEnum.custom && parser != null) {
            return parser.parse(a.toJson(true));
        }
        return a;
    }

    // ---------------------------------------------------------------- what the server would send (test hooks)

    /**
     * A message arrives from another account, as if the server sent it. The message is built with MessageBuilder
     * for its conversation; for P2P the conversation becomes fromAccount. Messages from black-listed accounts are
     * dropped. Observers of received messages and recent contacts are fed and a status-bar notification is shown
     * the way the app configured it. Returns the stored message.
     */
    public static IMMessage receive(String fromAccount, IMMessage message) {
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            if (blackList.contains(fromAccount)) {
                return null;
            }
            message.setSession(fromAccount, SessionTypeEnum.P2P);
        }
        message.setFromAccount(fromAccount);
        NimUserInfo from = users.get(fromAccount);
        message.setFromNick(from == null ? null : from.getName());
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.success);
        message.setAttachment(copyAttachment(message));
        RecentContact r = store(message, true);
        if (isChatting(message)) {
            read(message);
        }
        fire(RECEIVE_MESSAGE, new ArrayList<>(Collections.singletonList(message)));
        recentChanged(r);
        notifyStatusBar(message);
        return message;
    }

    /** The logged-in account has read a received message: one that asks for receipts sends its sender one. */
    static void read(final IMMessage m) {
        if (m != null && m.needMsgAck() && m.getDirect() == MsgDirectionEnum.In) {
            final String reader = account;
            deliver(m.getFromAccount(), new Runnable() {
                @Override
                public void run() {
                    ack(m.getUuid(), reader);
                }
            });
        }
    }

    /** The service drops what it holds for accounts not logged in here (its registered users stay). */
    public static void dropHeld() {
        synchronized (held) {
            held.clear();
        }
    }

    /** A stored message is taken back by revokeAccount; its unread mark goes with it. */
    public static void revoke(String uuid, String revokeAccount) {
        IMMessage m = find(uuid);
        if (m == null) {
            return;
        }
        remove(m);
        fire(REVOKE_MESSAGE, new RevokeMsgNotification(m, revokeAccount));
        RecentContact r = recents.get(key(m.getSessionId(), m.getSessionType()));
        if (r != null) {
            recentChanged(r);
        }
    }

    /** A team member has read a team message that asked for receipts. */
    public static void ack(String uuid, String readerAccount) {
        IMMessage m = find(uuid);
        if (m != null && m.needMsgAck()) {
            m.getAckAccounts().add(readerAccount);
            fire(MSG_STATUS, m); // the open chat redraws the message's receipt count
        }
    }

    public static void receiveCustomNotification(String fromAccount, String content) {
        fire(CUSTOM_NOTIFICATION, new CustomNotification(fromAccount, content));
    }

    public static void receiveSystemMessage(SystemMessage message) {
        systemUnread++;
        fire(SYSTEM_MESSAGE, message);
        fire(SYSTEM_UNREAD, systemUnread);
    }

    // ---------------------------------------------------------------- the service's side (the business server's calls)

    /** The business server registers an account with the service, or changes its name and head. */
    public static void register(String userAccount, String name, String avatar) {
        NimUserInfo u = new NimUserInfo(userAccount);
        u.setName(name);
        u.setAvatar(avatar);
        registered.put(userAccount, u);
    }

    /** A P2P text message from one account to another, with its remote extension (a card's fields) or null. */
    public static void sendText(final String from, final String to, final String text, final Map<String, Object> extension) {
        deliver(to, new Runnable() {
            @Override
            public void run() {
                IMMessage m = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text);
                m.setRemoteExtension(extension);
                receive(from, m);
            }
        });
    }

    /**
     * A message the logged-in account sent: it reaches the other account, or every other member of the team (whose
     * store then knows the team and its members as the sender's did).
     */
    public static void send(IMMessage sent) {
        final String from = sent.getFromAccount();
        final Team team = sent.getSessionType() == SessionTypeEnum.Team ? teams.get(sent.getSessionId()) : null;
        final List<Member> crew = members(sent.getSessionId());
        List<String> to = new ArrayList<>();
        if (team == null) {
            to.add(sent.getSessionId());
        } else {
            for (Member member : crew) {
                to.add(member.getAccount());
            }
        }
        for (String receiver : to) {
            if (!receiver.equals(from)) {
                final IMMessage m = sent.copy();
                deliver(receiver, new Runnable() {
                    @Override
                    public void run() {
                        if (team != null) {
                            for (Member member : crew) {
                                memberMap(team.getId()).put(member.getAccount(), member);
                            }
                            if (teams.put(team.getId(), team) == null) {
                                Teams.updated(team);
                            }
                        }
                        receive(from, m);
                    }
                });
            }
        }
    }

    public static void sendCustomNotification(final String from, String to, final String content) {
        deliver(to, new Runnable() {
            @Override
            public void run() {
                receiveCustomNotification(from, content);
            }
        });
    }

    /** On the main looper: arrives now when `to` is logged in here, else when it logs in. */
    private static void deliver(final String to, final Runnable arrival) {
        post(new Runnable() {
            @Override
            public void run() {
                if (status == StatusCode.LOGINED && to.equals(account)) {
                    arrival.run();
                    return;
                }
                synchronized (held) {
                    List<Runnable> list = held.get(to);
                    if (list == null) {
                        list = new ArrayList<>();
                        held.put(to, list);
                    }
                    list.add(arrival);
                }
            }
        });
    }

    // ---------------------------------------------------------------- teams

    public static List<Member> members(String tid) {
        Map<String, Member> m = teamMembers.get(tid);
        return m == null ? new ArrayList<Member>() : new ArrayList<>(m.values());
    }

    public static Member member(String tid, String memberAccount) {
        Map<String, Member> m = teamMembers.get(tid);
        return m == null || memberAccount == null ? null : m.get(memberAccount);
    }

    static Map<String, Member> memberMap(String tid) {
        Map<String, Member> m = teamMembers.get(tid);
        if (m == null) {
            m = new LinkedHashMap<>();
            teamMembers.put(tid, m);
        }
        return m;
    }

    /** A team event from the logged-in account: a notification message in the team conversation. */
    public static void teamEvent(String tid, NotificationType type, List<String> targets) {
        IMMessage m = newMessage(tid, SessionTypeEnum.Team, MsgTypeEnum.notification);
        m.setAttachment(new NotificationAttachment(type, targets));
        m.setStatus(MsgStatusEnum.success);
        RecentContact r = store(m, false);
        fire(RECEIVE_MESSAGE, new ArrayList<>(Collections.singletonList(m)));
        recentChanged(r);
    }

    // ---------------------------------------------------------------- status bar

    /** Shows a received message in the status bar, unless notifications are off for it. */
    static void notifyStatusBar(IMMessage m) {
        StatusBarNotificationConfig config = notificationConfig;
        if (!notificationOn || config == null || config.notificationEntrance == null || context == null || isChatting(m)
                || inDownTime(config)) {
            return;
        }
        if (m.getSessionType() == SessionTypeEnum.P2P && silenced.contains(m.getSessionId())) {
            return;
        }
        Team team = teams.get(m.getSessionId());
        if (m.getSessionType() == SessionTypeEnum.Team && team != null && team.mute()) {
            return;
        }
        String nick = m.getFromNick() != null ? m.getFromNick() : m.getFromAccount();
        if (options.userInfoProvider != null) {
            String name = options.userInfoProvider.getDisplayNameForMessageNotifier(m.getFromAccount(), m.getSessionId(),
                    m.getSessionType());
            if (name != null) {
                nick = name;
            }
        }
        String text = options.messageNotifierCustomization == null ? null
                : options.messageNotifierCustomization.makeNotifyContent(nick, m);
        if (text == null) {
            text = m.getMsgType() == MsgTypeEnum.text ? m.getContent() : "[" + m.getMsgType().getSendMessageTip() + "]";
        }
        String title = nick;
        if (m.getSessionType() == SessionTypeEnum.Team && team != null && team.getName() != null) {
            title = team.getName();
            text = nick + ": " + text;
        }
        ArrayList<IMMessage> content = new ArrayList<>();
        content.add(m);
        Intent intent = new Intent(context, config.notificationEntrance);
        intent.putExtra(EXTRA_NOTIFY_CONTENT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = key(m.getSessionId(), m.getSessionType()).hashCode();
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(NOTIFY_CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder b = new Notification.Builder(context, NOTIFY_CHANNEL).setContentTitle(title)
                .setContentText(text).setContentIntent(pi).setAutoCancel(true).setWhen(m.getTime());
        b.setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId
                : context.getApplicationInfo().icon);
        nm.notify(id, b.build());
    }

    /** Whether now falls in the configured quiet hours ("HH:mm" to "HH:mm", possibly over midnight). */
    static boolean inDownTime(StatusBarNotificationConfig c) {
        if (!c.downTimeToggle || c.downTimeBegin == null || c.downTimeEnd == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        int begin = minutes(c.downTimeBegin);
        int end = minutes(c.downTimeEnd);
        return begin <= end ? now >= begin && now < end : now >= begin || now < end;
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }
}
