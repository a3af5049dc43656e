package com.tormerex.cloud.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MoreActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The work tab's menu grid: a module opens from it, and "更多" hides a menu, which the grid then leaves out. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    private static GridView grid(MainActivity main) {
        return MainSupport.home(main).getChildFragmentManager().findFragmentById(R.id.menuFragment).getView() instanceof GridView
                ? (GridView) MainSupport.home(main).getChildFragmentManager().findFragmentById(R.id.menuFragment).getView() : null;
    }

    private static void tap(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Menu) grid.getItemAtPosition(i)).Name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    @Test
    public void aMenuOpensItsModuleAndAMenuHiddenInMoreLeavesTheGrid() throws Exception {
        ActivityController<MainActivity> controller = MainSupport.openMain();
        MainActivity main = controller.get();
        GridView grid = grid(main);
        assertTrue(MainSupport.texts(grid).containsAll(List.of("审批", "考勤", "备忘", "更多")));

        tap(grid, "备忘");
        assertNotNull(MainSupport.started(main, ScheduleActivity.class));

        tap(grid, "更多");
        Intent toMore = MainSupport.started(main, MoreActivity.class);
        MoreActivity more = MainSupport.open(MoreActivity.class, toMore);
        TextView manage = more.getHeadBar().findViewById(R.id.rightView);
        manage.performClick();
        ExpandableListView manager = more.findViewById(R.id.listView);
        ExpandableListAdapter rows = manager.getExpandableListAdapter();
        for (int i = 0; i < rows.getChildrenCount(0); i++) {
            if ("审批".equals(((Menu) rows.getChild(0, i)).Name)) {
                rows.getChildView(0, i, false, null, manager).findViewById(R.id.hideView).performClick();
                break;
            }
        }
        manage.performClick();
        more.onBackPressed();
        assertTrue(BaseApplication.getInstance().getString(true, "hideMenus", "").contains("Approval"));

        controller.pause().resume();
        List<String> menus = MainSupport.texts(grid);
        assertFalse(menus.toString(), menus.contains("审批"));
        assertTrue(menus.toString(), menus.contains("绩效考评"));
    }
}
