package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
import com.tormerex.cloud.module.inspection.activity.ShowDescMessageActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** From the today tab into a store's inspection: its points, a point's duty user changed and an item's standard read, then a point's items passed (one, then the rest at once) or failed at once, the next point's row unscored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InspectStoreTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    static final String STORE2 = "f0000000-0000-0000-0000-000000000003";

    @Test
    public void thePointsItemsAreScoredAndKept() throws Exception {
        QSCInspectionPageActivity page = InspectionSupport.openPage("13800000001", "二号店");
        page.findViewById(R.id.tv_check_user).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selectUser", new SUser("a0000000-0000-0000-0000-000000000004", "赵小二", null)));
        assertEquals("赵小二", ((TextView) page.findViewById(R.id.tv_check_user)).getText().toString());
        View info = InspectionSupport.near(InspectionSupport.shown(page, "地面无水渍"), R.id.iv_info);
        assertEquals(List.of("标准"), JobSupport.words((View) info.getParent(), R.id.iv_info));
        info.performClick();
        InspectionSupport.shown(InspectionSupport.open(page, ShowDescMessageActivity.class), "地面干燥");

        // 前厅's first item ticked by its box and passed on its own, then the rest at once: the page goes on to 后厨, whose item fails
        View row = ((ListView) page.findViewById(R.id.listView)).getChildAt(1);
        JobSupport.touch(row.findViewById(R.id.checkView));
        JobSupport.touch(page.findViewById(R.id.passView));
        assertEquals("张总", ((TextView) row.findViewById(R.id.nameView)).getText().toString());
        JobSupport.touch(page.findViewById(R.id.checkLayout));
        JobSupport.touch(page.findViewById(R.id.passView));
        // the same row now shows 后厨's unscored item, without 桌面整洁's checker or score
        assertEquals("食材在保质期内", ((TextView) row.findViewById(R.id.contentView)).getText().toString().trim());
        assertEquals(List.of("", ""), List.of(((TextView) row.findViewById(R.id.nameView)).getText().toString(), ((TextView) row.findViewById(R.id.infoView)).getText().toString()));
        JobSupport.touch(page.findViewById(R.id.checkLayout));
        JobSupport.touch(page.findViewById(R.id.unpassView));
        InspectionSupport.shown(page, "总分：10分，扣分：10.0分");

        State state = StartSupport.startServer().state();
        // 开店检查表's inspection of the store (another test may inspect the store with another template)
        java.util.function.Supplier<List<JSONObject>> rows = () -> state.where("inspectionReports", "TenantId", STORE2).stream().filter(r -> "i1".equals(r.getString("TemplateId"))).toList();
        StartSupport.idleUntil(() -> !rows.get().isEmpty()
                && rows.get().get(0).getJSONArray("Points").size() == 2);
        // 前厅's duty user at the store
        java.util.function.Supplier<List<JSONObject>> duty = () -> state.where("inspectionDutyUsers", "TenantId", STORE2).stream().filter(d -> "p1".equals(d.getString("PointId"))).toList();
        StartSupport.idleUntil(() -> !duty.get().isEmpty());
        assertEquals(List.of("a0000000-0000-0000-0000-000000000004", ""), List.of(duty.get().get(0).getString("UserId"), duty.get().get(0).getString("ItemId")));
        JSONObject done = rows.get().get(0);
        assertEquals(State.today(), done.get("Date"));
        assertEquals("[[1,1],[0]]", done.getJSONArray("Points").stream()
                .map(p -> ((JSONObject) p).getJSONArray("Items").stream().map(i -> ((JSONObject) i).getIntValue("IsOk")).toList())
                .toList().toString().replace(" ", ""));
    }
}
