// Stand-in for the NIM SDK class: an IM user's account, name and avatar.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public interface UserInfo extends UserInfoProvider.UserInfo {
}
