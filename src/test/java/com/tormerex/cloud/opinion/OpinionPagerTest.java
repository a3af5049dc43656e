package com.tormerex.cloud.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.opinion.Opinion;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.opinion.activity.OpinionPagerActivity;
import com.tormerex.cloud.module.opinion.focus.AreaFocusFragment;
import com.tormerex.cloud.module.opinion.activity.OpinionSearchActivity;
import com.tormerex.cloud.module.opinion.focus.OpinionListFragment;
import com.tormerex.cloud.module.opinion.focus.StoreFocusListFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 6: the good reviews open from the home; one is marked and the "marked" filter keeps it alone, a search finds it; the store focus lists the stores. */
@RunWith(RobolectricTestRunner.class)
public class OpinionPagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        Reviews.clear();
        PartSupport.logOut();
    }

    @Test
    public void aGoodReviewIsMarkedAndFilteredAndStoresAreListed() throws Exception {
        JSONObject fresh = Reviews.add(Reviews.STORE1, 1, "菜品新鲜");
        Reviews.add(Reviews.STORE1, 1, "价格实惠");
        Reviews.add(Reviews.STORE2, 2, "环境嘈杂");
        OpinionPagerActivity pager = Reviews.pager(R.id.positiveLayout);
        ListView good = PartSupport.first(Reviews.page(pager, OpinionListFragment.class, 1), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(good).contains("价格实惠"), 60);
        List<String> shown = PartSupport.texts(good);
        assertTrue(shown.toString(), shown.contains("菜品新鲜") && !shown.contains("环境嘈杂"));

        int at = 0;
        while (!(good.getItemAtPosition(at) instanceof Opinion) || !"菜品新鲜".equals(((Opinion) good.getItemAtPosition(at)).Content)) {
            at++;
        }
        assertEquals(List.of("标记"), JobSupport.words(good.getAdapter().getView(at, null, good), R.id.markView));
        good.getAdapter().getView(at, null, good).findViewById(R.id.markView).performClick();
        PartSupport.idle(() -> fresh.getJSONArray("MarkedBy").contains(PartSupport.BOSS), 60);
        assertTrue(fresh.getJSONArray("MarkedBy").contains(PartSupport.BOSS));
        PartSupport.idle(() -> false, 2);
        assertEquals(List.of("取消标记"), JobSupport.words(good.getAdapter().getView(at, null, good), R.id.markView));
        pager.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(() -> PartSupport.texts(good).contains("菜品新鲜") && !PartSupport.texts(good).contains("价格实惠"), 60);
        assertTrue(PartSupport.texts(good).contains("菜品新鲜"));
        assertFalse(PartSupport.texts(good).contains("价格实惠"));

        pager.getHeadBar().findViewById(R.id.right2View).performClick();
        OpinionSearchActivity search = PartSupport.next(pager, OpinionSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchInputView)).setText("新鲜");
        search.findViewById(R.id.searchCommitView).performClick();
        ListView found = search.findViewById(R.id.listView);
        PartSupport.idle(() -> PartSupport.texts(found).contains("菜品新鲜"), 60);
        assertTrue(PartSupport.texts(found).contains("菜品新鲜"));
        // the search box's 清除 shows while it holds a word, and empties it
        View clear = search.findViewById(R.id.searchClearView);
        assertEquals(List.of("清除"), JobSupport.words(search.getWindow().getDecorView(), R.id.searchClearView));
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.searchInputView)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(0);
        View stores = Reviews.page(pager, StoreFocusListFragment.class, 0);
        PartSupport.idle(() -> PartSupport.texts(stores).contains("二号店"), 60);
        assertTrue(PartSupport.texts(stores).containsAll(List.of("一号店", "二号店")));
        rateBeside(PartSupport.find(stores, "二号店"));

        ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(1);
        View areas = Reviews.page(pager, AreaFocusFragment.class, 0);
        PartSupport.idle(() -> PartSupport.texts(areas).contains("华东区"), 60);
        assertTrue(PartSupport.texts(areas).containsAll(List.of("华南区", "华东区")));
        android.widget.ExpandableListView tree = PartSupport.first(areas, android.widget.ExpandableListView.class);
        tree.expandGroup(0);
        PartSupport.idle(() -> PartSupport.texts(areas).contains("一号店") || PartSupport.texts(areas).contains("二号店"), 20);
        assertTrue(PartSupport.texts(areas).contains("一号店") || PartSupport.texts(areas).contains("二号店"));
        PartSupport.idle(() -> false, 2);
        rateBeside(PartSupport.find(areas, PartSupport.texts(areas).contains("一号店") ? "一号店" : "二号店"));
    }

    /** A store's row is one line: its good rate on the right of its name, not on a line of its own. */
    private static void rateBeside(TextView name) {
        View row = name;
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        View rate = row.findViewById(R.id.positiveRate);
        int[] at = new int[2];
        int[] rateAt = new int[2];
        name.getLocationInWindow(at);
        rate.getLocationInWindow(rateAt);
        assertTrue(rateAt[0] >= at[0] + name.getWidth() && rateAt[1] < at[1] + name.getHeight() && at[1] < rateAt[1] + rate.getHeight());
    }
}
