package com.tormerex.cloud.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.regulation.RegulationData;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.regulation.activity.RegulationRecommendActivity;
import com.tormerex.cloud.module.regulation.activity.RegulationRecommendListActivity;
import com.tormerex.cloud.module.regulation.activity.RegulationShowActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.SearchView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 8: the recommended regulations (menu 规章制度) by type; a type with three or more opens all of its regulations under "more". */
@RunWith(RobolectricTestRunner.class)
public class RegulationRecommendTest {

    static final String HR = "r1000000-0000-0000-0000-000000000001";
    private final List<JSONObject> added = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.state().table("regulations").removeAll(added);
        PartSupport.logOut();
    }

    private void add(String title, String time) {
        JSONObject row = JSONObject.parseObject("{\"TypeId\":\"" + HR + "\",\"Title\":\"" + title + "\",\"Profile\":\"\",\"CreateTime\":\"" + time
                + "\",\"SourceFilePath\":\"/example-bucket/regulation/onboarding.pdf\",\"PdfFilePath\":\"/example-bucket/regulation/onboarding.pdf\",\"UsedBy\":[],\"TenantUseCount\":0}");
        added.add(PartSupport.state().insert("regulations", row));
    }

    @Test
    public void aTypesRegulationsOpenUnderMore() throws Exception {
        add("员工奖惩条例", "2024-03-01 10:00:00");
        add("薪酬福利制度", "2024-03-02 10:00:00");
        RegulationRecommendActivity home = PartSupport.menu("13800000001", "规章制度", "Regulation", RegulationRecommendActivity.class);
        ListView types = PartSupport.first(home.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(types).contains("薪酬福利制度"), 60);
        assertTrue(PartSupport.texts(types).containsAll(List.of("人事制度", "门店管理", "门店卫生检查标准")));
        RecyclerView hr = ((View) PartSupport.find(types, "人事制度").getParent().getParent()).findViewById(R.id.recyclerView);
        assertTrue(hr.getChildAt(0).getHeight() < hr.getHeight());
        int at = 0;
        while (!(types.getItemAtPosition(at) instanceof RegulationData) || !"人事制度".equals(((RegulationData) types.getItemAtPosition(at)).Name)) {
            at++;
        }
        types.getAdapter().getView(at, null, types).findViewById(R.id.tv_more).performClick();
        RegulationRecommendListActivity list = PartSupport.next(home, RegulationRecommendListActivity.class);
        ListView rows = PartSupport.first(list.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(rows).contains("员工考勤管理制度"), 60);
        List<String> shown = PartSupport.texts(rows);
        assertTrue(shown.toString(), shown.containsAll(List.of("员工考勤管理制度", "新员工入职须知", "员工奖惩条例", "薪酬福利制度")) && !shown.contains("门店卫生检查标准"));
        // a row is tapped on its ll, which holds its title: within the window, it opens the regulation
        PartSupport.idle(() -> PartSupport.find(rows, "员工奖惩条例") != null, 20);
        View row = ((View) PartSupport.find(rows, "员工奖惩条例").getParent()).findViewById(R.id.ll);
        int[] spot = new int[2];
        row.getLocationInWindow(spot);
        assertTrue(row.getHeight() > 0 && spot[1] + row.getHeight() <= rows.getRootView().getHeight());
        row.performClick();
        RegulationShowActivity show = PartSupport.next(list, RegulationShowActivity.class);
        assertEquals("员工奖惩条例", ((TextView) show.findViewById(R.id.fileTextView)).getText().toString());
        // a word in no regulation reads 搜索不到相关结果 under the search, within the window
        ((SearchView) home.findViewById(R.id.searchView)).setText("火星探险");
        PartSupport.tap(home.getWindow().getDecorView(), "搜索");
        PartSupport.idle(() -> PartSupport.find(home.getWindow().getDecorView(), "搜索不到相关结果") != null, 60);
        TextView empty = PartSupport.find(home.getWindow().getDecorView(), "搜索不到相关结果");
        empty.getLocationInWindow(spot);
        assertTrue(empty.getHeight() > 0 && spot[1] + empty.getHeight() <= empty.getRootView().getHeight());
    }
}
