package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The menu opens QSC inspection through its settings: today's inspections of each store, the focus and forum tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths on a phone's head bar
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
        // the head bar's placeholder squares carry their words (back, log list, settings), the title whole beside them
        assertEquals(List.of("返回", "设置", "日志"), List.of(main.getHeadBar().getTextAt(0).toString(),
                main.getHeadBar().getTextAt(4).toString(), main.getHeadBar().getTextAt(5).toString()));
        assertEquals(0, main.getHeadBar().getTitleView().getLayout().getEllipsisCount(0));
        // the store's arrow opens its inspections, each with the word of its report entry
        InspectionSupport.near(InspectionSupport.shown(main, "一号店"), com.tormerex.cloud.R.id.arrowView).performClick();
        InspectionSupport.shown(main, "查看报告");
    }

    @Test
    public void theSearchBoxStandsAsHighAndAsFarInAsSet() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        InspectionSupport.shown(main, "一号店");
        // 36dp high and 5dp in from the left, at xhdpi
        View box = main.findViewById(com.tormerex.cloud.R.id.searchContentView);
        assertEquals(List.of(72, 10), List.of(box.getHeight(), box.getLeft()));
    }
}
