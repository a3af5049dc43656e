/*
 * Static wrappers around the Huawei PushManager, all using the application instance from
 * AppContext. registerPush requests a push token. updateTag replaces any existing tags with a
 * single "name" tag holding the current user's Code, then re-enables normal messages, which
 * pausePush turns off.
 */
package com.tormerex.cloud.im.tool;

import com.huawei.android.pushagent.api.PushManager;
import com.tormerex.cloud.app.AppContext;

import java.util.HashMap;
import java.util.Map;

public class HwTool {

    /**
     * 开关消息的接受 和 暂停推送服务 等同
     *
     * @param truth
     */
    public static void enableReceiveNormalMsg(boolean truth) {
        PushManager.enableReceiveNormalMsg(AppContext.getInstance(), truth);
    }

    public static void pausePush() {
        enableReceiveNormalMsg(false);
    }

    /**
     * 设置标签
     */
    public static void updateTag() {
        Map<String, String> setTags = null;
        try {
            setTags = PushManager.getTags(AppContext.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so the tag is still set when getTags throws or returns null.
            // Clearing the fetched map means only the name tag is sent.
            if (setTags == null) {
                setTags = new HashMap<String, String>();
            } else {
                setTags.clear();
            }
            setTags.put("name", AppContext.getInstance().getCurrentUser().Code);
            try {
                PushManager.setTags(AppContext.getInstance(), setTags);
                enableReceiveNormalMsg(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerPush() {
        PushManager.requestToken(AppContext.getInstance());
    }
}
