package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.core.view.SearchView;
import com.tormerex.cloud.module.foundation.activity.FoundationFileSearchActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeItemActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Company files: shown by group from the grid/list switch and as a grid again; a password folder opens with its password, and a file in it is marked learned; opened, it offers no 收藏. */
@RunWith(RobolectricTestRunner.class)
public class CompanyFilesTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aPasswordFolderOpensAndAFileIsMarkedLearned() throws Exception {
        JSONObject folder = FoundationSupport.file("店长密档", "", 1, "");
        folder.put("IsCode", "1");
        folder.put("Password", "8866");
        JSONObject manual = FoundationSupport.file("开店手册", folder.getString("Id"), 0, ".pdf");
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        RecyclerView files = main.findViewById(R.id.recyclerView);
        // the grid's switch reads 列表 and shows the files by group; then it reads 网格 and shows the grid again
        main.findViewById(R.id.iv_switchShow).performClick();
        assertEquals(List.of("网格"), JobSupport.words(main.getWindow().getDecorView(), R.id.iv_switchShow));
        assertEquals(1, ((GridLayoutManager) files.getLayoutManager()).getSpanCount());
        main.findViewById(R.id.iv_switchShow).performClick();
        assertEquals(List.of("列表"), JobSupport.words(main.getWindow().getDecorView(), R.id.iv_switchShow));

        FoundationSupport.tap(files, "店长密档");
        FoundationSupport.confirm(R.id.inputView, "1234");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        FoundationSupport.tap(files, "店长密档");
        FoundationSupport.confirm(R.id.inputView, "8866");
        FoundationUpgradeItemActivity folderScreen = PartSupport.next(main, FoundationUpgradeItemActivity.class);
        ListView list = folderScreen.findViewById(R.id.recycle);
        assertTrue(PartSupport.texts(list).contains("开店手册.pdf"));
        // sorted by name from the order bar, one of its three choices
        folderScreen.findViewById(R.id.rg_orderName).performClick();
        assertEquals(R.id.rg_orderName, ((android.widget.RadioGroup) folderScreen.findViewById(R.id.rg_order)).getCheckedRadioButtonId());
        assertTrue(PartSupport.texts(list).contains("开店手册.pdf"));

        list.performItemClick(null, 0, 0);
        FoundationSupport.choose(1);
        assertTrue(manual.getJSONArray("MarkedBy").contains("a0000000-0000-0000-0000-000000000002"));
        assertEquals("已标记为已学", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        FoundationSupport.choose(0);
        CloudFile shown = shadowOf(folderScreen).getNextStartedActivity().getParcelableExtra("cloudFile");
        assertEquals("开店手册", shown.name);
        assertFalse(shown.canCollect);

        main.findViewById(R.id.searchView).performClick();
        FoundationFileSearchActivity search = PartSupport.next(main, FoundationFileSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setText("开店手");
        search.findViewById(R.id.searchCommitView).performClick();
        PartSupport.idle(10);
        ListView found = PartSupport.find(search.getWindow().getDecorView(), ListView.class);
        android.view.View row = found.getAdapter().getView(0, null, found);
        assertTrue(PartSupport.texts(row).contains("开店手册.pdf"));
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.iv_tip).getVisibility());
    }

    /** Sorted by name, then the default order again: the files come back in the server's order. */
    @Test
    public void theDefaultOrderIsTheServersAfterSortingByName() throws Exception {
        JSONObject folder = FoundationSupport.file("岗位手册", "", 1, "");
        for (String name : List.of("甲岗", "丙岗", "乙岗")) {
            FoundationSupport.file(name, folder.getString("Id"), 0, ".pdf");
        }
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        FoundationSupport.tap((RecyclerView) main.findViewById(R.id.recyclerView), "岗位手册");
        FoundationUpgradeItemActivity folderScreen = PartSupport.next(main, FoundationUpgradeItemActivity.class);
        ListView list = folderScreen.findViewById(R.id.recycle);
        folderScreen.findViewById(R.id.rg_orderName).performClick();
        folderScreen.findViewById(R.id.rg_orderDefault).performClick();
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((com.tormerex.cloud.bean.foundation.FoundationCommonFile.CommonItem) list.getAdapter().getItem(i)).Name);
        }
        assertEquals(List.of("甲岗", "丙岗", "乙岗"), names);
    }
}
