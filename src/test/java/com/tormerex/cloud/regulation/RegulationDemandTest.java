package com.tormerex.cloud.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.regulation.activity.CreateRegulationDemandActivity;
import com.tormerex.cloud.module.regulation.activity.MyRegulationDemandActivity;
import com.tormerex.cloud.module.regulation.activity.RegulationDemandReplyActivity;
import com.tormerex.cloud.module.regulation.activity.RegulationRecommendActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: from "我要制度" a regulation is requested (an empty request is refused); the service's reply and its regulations are read. */
@RunWith(RobolectricTestRunner.class)
public class RegulationDemandTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aRequestIsSentAndItsReplyRead() throws Exception {
        RegulationRecommendActivity home = PartSupport.menu("13800000001", "规章制度", "Regulation", RegulationRecommendActivity.class);
        home.getHeadBar().findViewById(R.id.rightView).performClick();
        MyRegulationDemandActivity mine = PartSupport.next(home, MyRegulationDemandActivity.class);
        mine.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent toCreate = shadowOf(mine).getNextStartedActivityForResult().intent;
        CreateRegulationDemandActivity create = PartSupport.open(CreateRegulationDemandActivity.class, toCreate);
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请输入您想要的制度", ShadowToast.getTextOfLatestToast());
        assertNull(PartSupport.state().find("regulationDemands", "UserId", PartSupport.BOSS));

        ((EditText) create.findViewById(R.id.editView)).setText("门店夜班交接制度");
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(create::isFinishing, 60);
        JSONObject demand = PartSupport.state().find("regulationDemands", "Content", "门店夜班交接制度");
        assertNotNull(demand);
        shadowOf(mine).receiveResult(toCreate, Activity.RESULT_OK, null);
        ListView list = PartSupport.first(mine.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(list).contains("门店夜班交接制度"), 60);
        assertTrue(PartSupport.texts(list).contains("未回复"));

        // the service staff reply, recommending a regulation
        demand.put("ReplyContent", "已为您推荐以下制度");
        demand.put("ReplyTime", State.now());
        demand.put("RegulationIds", JSONArray.parseArray("[\"r2000000-0000-0000-0000-000000000001\"]"));
        int at = 0;
        while (!(list.getItemAtPosition(at) instanceof com.tormerex.cloud.bean.regulation.RegulationDemand)) {
            at++;
        }
        PartSupport.tap(list.getAdapter().getView(at, null, list), "门店夜班交接制度");
        RegulationDemandReplyActivity reply = PartSupport.next(mine, RegulationDemandReplyActivity.class);
        PartSupport.idle(() -> PartSupport.texts(reply).contains("已为您推荐以下制度"), 60);
        assertTrue(PartSupport.texts(reply).containsAll(java.util.List.of("门店夜班交接制度", "已为您推荐以下制度", "员工考勤管理制度")));
    }
}
