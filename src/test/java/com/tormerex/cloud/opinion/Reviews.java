package com.tormerex.cloud.opinion;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.opinion.activity.OpinionMainActivity;
import com.tormerex.cloud.module.opinion.activity.OpinionPagerActivity;
import com.tormerex.stub.server.State;

import java.util.ArrayList;
import java.util.List;

/** Guests' reviews a test stores in the stand-in today, and takes out again after it. */
final class Reviews {

    static final String STORE1 = "f0000000-0000-0000-0000-000000000002";
    static final String STORE2 = "f0000000-0000-0000-0000-000000000003";
    private static final List<JSONObject> added = new ArrayList<>();

    /** A review of the store: type 1 good, 2 bad. */
    static JSONObject add(String store, int type, String content) {
        JSONObject row = JSON.parseObject("{\"TenantId\":\"" + store + "\",\"UserName\":\"王先生\",\"Satisfaction\":" + (type == 1 ? 5 : 1)
                + ",\"Date\":\"" + State.now() + "\",\"Content\":\"" + content + "\",\"TableName\":\"A3\",\"OpinionType\":" + type
                + ",\"ScoreType\":1,\"PhoneNumber\":\"\",\"Pics\":[],\"Items\":[],\"MarkedBy\":[],\"Comments\":[]}");
        added.add(PartSupport.state().insert("opinions", row));
        return row;
    }

    /** Logs in, opens the opinions home from its menu and taps one of its rows (storeLayout, positiveLayout, ...). */
    static OpinionPagerActivity pager(int row) throws Exception {
        OpinionMainActivity home = PartSupport.menu("13800000001", "意见反馈", "Opinion", OpinionMainActivity.class);
        home.findViewById(row).performClick();
        return PartSupport.next(home, OpinionPagerActivity.class);
    }

    /** The pager's page whose fragment is of this class and, for review lists, of this type (1 good, 2 bad). */
    static View page(OpinionPagerActivity pager, Class<?> type, int opinionType) {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && (opinionType == 0 || fragment.getArguments().getInt("type") == opinionType)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static void clear() {
        PartSupport.state().table("opinions").removeAll(added);
        added.clear();
    }
}
