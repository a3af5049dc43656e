package com.tormerex.cloud.im.team;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.start.StartSupport;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Logs in (the app then logs into the IM stand-in) and makes the IM data the group tests start from. */
final class TeamSupport {
    /** IM accounts of the seeded users 李经理 and 王店长. */
    static final String LI = "a0000000000000000000000000000002", WANG = "a0000000000000000000000000000003";

    static void startServer() throws Exception {
        StartSupport.startServer();
    }

    static void logIn() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        if (!StartSupport.idleUntil(() -> NimState.status == StatusCode.LOGINED)) {
            throw new AssertionError("the app did not log into IM");
        }
        NimState.user(LI).setName("李经理");
        NimState.user(WANG).setName("王店长");
    }

    /** Runs the main looper a little (the IM stand-in answers on it). */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            StartSupport.runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The intent TeamMessageActivity.start builds. */
    static Intent chatIntent(String tid) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TeamMessageActivity.class);
        open.putExtra("account", tid);
        open.putExtra("customization", NIMTool.getCustomization());
        return open;
    }

    /** A team of the logged-in user with the given members. */
    static String team(String name, String... members) throws Exception {
        Map<TeamFieldEnum, Serializable> fields = Collections.singletonMap(TeamFieldEnum.Name, name);
        CreateTeamResult[] made = new CreateTeamResult[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, null, Arrays.asList(members))
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<CreateTeamResult>() {
                    @Override
                    public void onResult(int code, CreateTeamResult result, Throwable e) {
                        made[0] = result;
                    }
                });
        StartSupport.idleUntil(() -> made[0] != null);
        return made[0].getTeam().getId();
    }
}
