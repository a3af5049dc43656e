package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity2.StudyOrderActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The study ranking: whoever studied the most company files leads it. */
@RunWith(RobolectricTestRunner.class)
public class StudyRankingTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void whoStudiedMostLeads() throws Exception {
        for (String name : new String[] {"备餐规范", "卫生检查表", "排班须知", "服务话术"}) {
            JSONObject read = new JSONObject();
            read.put("UserId", "a0000000-0000-0000-0000-000000000004");
            read.put("CreateTime", "2024-05-10 10:00:00");
            FoundationSupport.file(name, "", 0, ".pdf").put("Reads", new JSONArray(java.util.List.of(read)));
        }
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        main.getHeadBar().findViewById(R.id.right2View).performClick();
        StudyOrderActivity ranking = PartSupport.next(main, StudyOrderActivity.class);

        assertEquals("1", ((TextView) ranking.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(PartSupport.texts(ranking.getWindow().getDecorView()).contains("已学习4个课程"));
        RecyclerView rows = PartSupport.find(ranking.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(StartSupport.idleUntil(() -> rows.getChildCount() > 0));
        assertTrue(PartSupport.texts(rows.getChildAt(0)).contains("已学习4个课程"));
    }
}
