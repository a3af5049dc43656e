package com.tormerex.cloud.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MoreActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.drag.DragRecyclerAdapter;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The work tab's menu grid: a module opens from it, and in "更多" menus are reordered and hidden, which the grid then follows. */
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
    public void aMenuOpensItsModuleAndTheGridFollowsTheOrderAndHidingSetInMore() throws Exception {
        ActivityController<MainActivity> controller = MainSupport.openMain();
        MainActivity main = controller.get();
        GridView grid = grid(main);
        assertTrue(MainSupport.texts(grid).containsAll(List.of("审批", "考勤", "备忘", "更多")));

        tap(grid, "备忘");
        assertNotNull(MainSupport.started(main, ScheduleActivity.class));

        tap(grid, "更多");
        Intent toMore = MainSupport.started(main, MoreActivity.class);
        MoreActivity more = MainSupport.open(MoreActivity.class, toMore);
        // a drag ends in the adapter's move: 审批 goes behind 考勤
        RecyclerView shown = more.findViewById(R.id.recyclerView1);
        ((DragRecyclerAdapter) shown.getAdapter()).moveItem(0, 1);
        TextView manage = more.getHeadBar().findViewById(R.id.rightView);
        manage.performClick();
        ExpandableListView manager = more.findViewById(R.id.listView);
        ExpandableListAdapter rows = manager.getExpandableListAdapter();
        for (int i = 0; i < rows.getChildrenCount(0); i++) {
            if ("签到".equals(((Menu) rows.getChild(0, i)).Name)) {
                rows.getChildView(0, i, false, null, manager).findViewById(R.id.hideView).performClick();
                break;
            }
        }
        manage.performClick();
        more.onBackPressed();
        assertTrue(BaseApplication.getInstance().getString(true, "hideMenus", "").contains("SignIn"));

        controller.pause().resume();
        List<String> menus = MainSupport.texts(grid);
        assertFalse(menus.toString(), menus.contains("签到"));
        assertTrue(menus.toString(), menus.indexOf("考勤") < menus.indexOf("审批") && menus.contains("绩效考评"));
    }
}
