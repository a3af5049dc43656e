// Stand-in for the NetEase UIKit class: tells open message lists that a conversation's history was cleared.
package com.netease.nim.uikit.business.session.helper;

import java.util.ArrayList;
import java.util.List;

public class MessageListPanelHelper {
    public interface LocalMessageObserver {
        void onClearMessages(String account);
    }

    private static final MessageListPanelHelper instance = new MessageListPanelHelper();
    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public static MessageListPanelHelper getInstance() {
        return instance;
    }

    public void registerObserver(LocalMessageObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver o : new ArrayList<>(observers)) {
            o.onClearMessages(account);
        }
    }
}
