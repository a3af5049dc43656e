package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The menu opens QSC inspection through its settings: today's inspections of each store, the focus and forum tabs. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTodayTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void theMenuShowsTodaysInspectionsOfTheUsersStores() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        InspectionSupport.shown(main, "一号店");
        // a store manager sees his own store only
        List<String> shown = InspectionSupport.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("今日检查", "问题聚焦", "公示栏", "示范餐饮集团",
                "全部(1)")));
        assertFalse(shown.contains("二号店"));
        // the tab strip wears the head bar's colour, so its white titles (公示栏 too) read
        assertEquals(((ColorDrawable) main.getHeadBar().getBackground()).getColor(), ((MaterialShapeDrawable)
                main.findViewById(com.tormerex.cloud.R.id.tabLayout).getBackground()).getFillColor().getDefaultColor());
        // the store's arrow opens its inspections, each with the word of its report entry
        InspectionSupport.near(InspectionSupport.shown(main, "一号店"), com.tormerex.cloud.R.id.arrowView).performClick();
        InspectionSupport.shown(main, "查看报告");
    }
}
