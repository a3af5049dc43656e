/*
 * Reads the "jump" and "checkorIds" extras from the launching intent and, for jump "901", stores
 * false under "newRewardsAndPunishment" and opens WalletMainActivity with "showRewardAndPunish"
 * set and a "type" code. The code depends on the logged-in UserType and, for types 3 and 4, on
 * whether the first id in checkorIds equals the logged-in Id. The activity then finishes on every
 * path, so it never stays on screen.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.app.BaseApplication;

import java.util.List;

public class TempActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String jump = intent.getStringExtra("jump");//跳转
        String checkorIds = intent.getStringExtra("checkorIds");
        // Appending "" turns a missing extra into the text "null", so a null jump matches neither
        // branch and the activity only finishes; "801" is matched but does nothing.
        if (TextUtils.equals("801", jump + "")) {
        } else if (TextUtils.equals("901", jump + "")) {
            BaseApplication.getInstance().putBoolean3(true, "newRewardsAndPunishment", false);
            // Only the first parsed id is used, and only for user types 3 and 4; a null or empty
            // list counts as "not the current user".
            List<String> ids = JsonUtils.toArray(checkorIds, String.class);
            // UserType 1 always gets type 5 whatever the ids are; user types other than 1, 3 and 4
            // open nothing.
            if (App.getInstance().getLoginInfo().UserType == 1) {
                Intent toRewardAndPunish = AppIntents.createActionIntent("WalletMainActivity");
                toRewardAndPunish.putExtra("type", 5);
                toRewardAndPunish.putExtra("showRewardAndPunish",true);
                jumpToActivity(toRewardAndPunish);
            } else if (App.getInstance().getLoginInfo().UserType == 3) {
                // Example: UserType 3, checkorIds ["u7"] and login Id "u7" gives type 4; an empty
                // list or a different first id gives type 3.
                if (ids == null || ids.isEmpty() || !TextUtils.equals(ids.get(0), App.getInstance().getLoginInfo().Id)) {
                    Intent toRewardAndPunish = AppIntents.createActionIntent("WalletMainActivity");
                    toRewardAndPunish.putExtra("type", 3);
                    toRewardAndPunish.putExtra("showRewardAndPunish",true);
                    jumpToActivity(toRewardAndPunish);
                } else {
                    Intent toRewardAndPunish = AppIntents.createActionIntent("WalletMainActivity");
                    toRewardAndPunish.putExtra("type", 4);
                    toRewardAndPunish.putExtra("showRewardAndPunish",true);
                    jumpToActivity(toRewardAndPunish);
                }
            } else if (App.getInstance().getLoginInfo().UserType == 4) {
                // Same test for UserType 4: a match on the first id gives type 2, anything else
                // gives type 1.
                if (ids == null || ids.isEmpty() || !TextUtils.equals(ids.get(0), App.getInstance().getLoginInfo().Id)) {
                    Intent toRewardAndPunish = AppIntents.createActionIntent("WalletMainActivity");
                    toRewardAndPunish.putExtra("type", 1);
                    toRewardAndPunish.putExtra("showRewardAndPunish",true);
                    jumpToActivity(toRewardAndPunish);
                } else {
                    Intent toRewardAndPunish = AppIntents.createActionIntent("WalletMainActivity");
                    toRewardAndPunish.putExtra("type", 2);
                    toRewardAndPunish.putExtra("showRewardAndPunish",true);
                    jumpToActivity(toRewardAndPunish);
                }
            }
        }
        // Runs after any launch, so this activity only routes and never shows content.
        finish();

    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }
}
