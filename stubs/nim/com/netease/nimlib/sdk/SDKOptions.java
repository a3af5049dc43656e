// Stand-in for the NIM SDK class: the options the app hands to NIMClient.init.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public boolean enableTeamMsgAck;
    public boolean shouldConsiderRevokedMessageUnreadCount;
    public MessageNotifierCustomization messageNotifierCustomization;
    public UserInfoProvider userInfoProvider;
}
