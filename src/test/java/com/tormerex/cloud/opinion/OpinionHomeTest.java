package com.tormerex.cloud.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.opinion.activity.OpinionMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the opinions home (menu 意见反馈) counts this month's good and bad reviews, names the store and area to watch, and shows the guests' QR code. */
@RunWith(RobolectricTestRunner.class)
public class OpinionHomeTest {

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
    public void theHomeCountsTheReviewsAndShowsTheQrCode() throws Exception {
        Reviews.add(Reviews.STORE1, 1, "菜品新鲜");
        Reviews.add(Reviews.STORE1, 2, "上菜太慢");
        Reviews.add(Reviews.STORE2, 2, "环境嘈杂");
        Reviews.add(Reviews.STORE2, 2, "服务冷淡");
        OpinionMainActivity home = PartSupport.menu("13800000001", "意见反馈", "Opinion", OpinionMainActivity.class);
        TextView positive = home.findViewById(R.id.positiveInfo);
        PartSupport.idle(() -> positive.getText().length() > 0, 60);
        assertEquals("1个好评", positive.getText().toString());
        assertEquals("3个差评", ((TextView) home.findViewById(R.id.negativeInfo)).getText().toString());
        assertEquals("重点关注二号店", ((TextView) home.findViewById(R.id.storeInfo)).getText().toString());
        assertEquals("重点关注华东区", ((TextView) home.findViewById(R.id.areaInfo)).getText().toString());

        // the date range reads under the title inside the bar; the bar sits right under the status spacer, the content right under it
        TextView range = home.getHeadBar().findViewById(R.id.title2View);
        assertTrue(range.getTop() >= ((View) home.getHeadBar().getTitleView().getParent()).getBottom() && range.getBottom() <= ((View) range.getParent()).getHeight());
        assertEquals(home.getStatusBar().getBottom(), home.getHeadBar().getTop());
        assertEquals(home.getHeadBar().getBottom(), home.getContentView().getTop());

        home.getHeadBar().findViewById(R.id.rightView).performClick();
        ImageView code = home.findViewById(R.id.codeView);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertNotNull(code.getDrawable());
        assertTrue(PartSupport.state().table("shortLinks").stream().anyMatch(link -> link.getString("Url").contains("userId=" + PartSupport.BOSS)));
    }
}
