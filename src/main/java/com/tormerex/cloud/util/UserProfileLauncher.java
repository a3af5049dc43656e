/*
 * Opens the user info screen for a user id, passing the id and, when the context is a
 * BaseActivity, its theme. An empty id, or one equal to the literal compared below, is only logged
 * and no screen opens.
 */
package com.tormerex.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;

/**
 * 查看人员信息工具
 * UserInfoActivity
 */
public class UserProfileLauncher {

    public static void openUserInfo(Context context, String targetUserId) {
        if (TextUtils.isEmpty(targetUserId) || TextUtils.equals("00000000-0000-0000-0000-000000000000", targetUserId) )
        {
            LogManager.debug("aimedUserId-----is empty");
        } else {
            Intent intent = AppIntents.createActionIntent("UserInfoActivity");
            intent.putExtra("targetUserId", targetUserId);
            try {
                if (context instanceof BaseActivity) {
                    intent.putExtra("theme", ((BaseActivity)context).getCustomTheme());
                }
                // Any failure to start the activity is caught and printed, so the caller gets no
                // error.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
