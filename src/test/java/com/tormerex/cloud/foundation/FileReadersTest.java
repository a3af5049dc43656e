package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationPopularityActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A company file that is viewed counts its reader, whom "人气" then lists. */
@RunWith(RobolectricTestRunner.class)
public class FileReadersTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aViewedFileListsItsReader() throws Exception {
        JSONObject photo = FoundationSupport.file("门店陈列标准", "", 0, ".jpg");
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        FoundationSupport.tap(main.findViewById(R.id.recyclerView), "门店陈列标准");
        FoundationSupport.choose(0);
        CloudFileShowActivity show = PartSupport.next(main, CloudFileShowActivity.class);
        assertEquals(1, photo.getJSONArray("Reads").size());

        show.getHeadBar().findViewById(R.id.right2View).performClick();
        FoundationPopularityActivity readers = PartSupport.next(show, FoundationPopularityActivity.class);
        assertTrue(PartSupport.texts(readers.getWindow().getDecorView()).contains("李经理"));
    }
}
