package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.HistoryTrainActivity;
import com.tormerex.cloud.module.foundation.activity.TrainDetailActivity;
import com.tormerex.cloud.module.foundation.activity.TrainEnrollDetailActivity;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A training notice sent to two stores' users: enrolled from the list, then signed in by its QR code and commented on;
 * its detail names the stores it was sent to, and its enrolment lists each store under its brand.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingNoticeTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    static String inHours(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where the enrolment's row is tapped
    public void aNoticeIsEnrolledSignedAndCommented() throws Exception {
        JSONObject notice = new JSONObject();
        notice.put("CompanyId", FoundationSupport.COMPANY);
        notice.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        notice.put("title", "新店长带教培训");
        notice.put("beginTime", inHours(-1));
        notice.put("endTime", inHours(3));
        notice.put("signEndTime", inHours(2));
        notice.put("createTime", State.now());
        notice.put("dRange", new JSONArray(java.util.List.of(TrainingVideoTest.LI, "a0000000-0000-0000-0000-000000000004")));
        PartSupport.state().insert("trainNotices", notice);
        PartSupport.logIn("13800000002");
        HistoryTrainActivity list = Robolectric.buildActivity(HistoryTrainActivity.class,
                new Intent("com.tormerex.cloud.action.HistoryTrainActivity")).setup().get();
        PartSupport.idle(15);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (PartSupport.texts(rows.getAdapter().getView(i, null, rows)).contains("新店长带教培训")) {
                at = i;
            }
        }
        rows.getAdapter().getView(at, null, rows).findViewById(R.id.tv_add).performClick();
        FoundationSupport.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, at, at);
        TrainDetailActivity detail = PartSupport.next(list, TrainDetailActivity.class);
        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("resultKey", "Q100040000")
                .putExtra("resultId", notice.getString("Id")).putExtra("CompanyId", notice.getString("endTime")));
        PartSupport.idle(10);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.tv_reply).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(reply, Activity.RESULT_OK, new Intent().putExtra("content", "已到场，谢谢安排"));
        PartSupport.idle(10);

        assertEquals(1, notice.getJSONArray("Registers").size());
        assertEquals(1, notice.getJSONArray("Signs").size());
        assertEquals("已到场，谢谢安排", notice.getJSONArray("Comments").getJSONObject(0).getString("note"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_sign_num)).getText().toString());
        assertTrue(PartSupport.texts(detail.getWindow().getDecorView()).contains("已到场，谢谢安排"));
        assertEquals("集团总部,一号店", ((TextView) detail.findViewById(R.id.tv_range)).getText().toString());

        JobSupport.touch(detail.findViewById(R.id.ll_user_details));
        TrainEnrollDetailActivity enrolled = PartSupport.next(detail, TrainEnrollDetailActivity.class);
        PartSupport.idle(10);
        ListView stores = PartSupport.find(enrolled.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(stores.getAdapter().getView(0, null, stores)).contains("1人报名 , 1人签到"));
        assertTrue(PartSupport.texts(stores.getAdapter().getView(1, null, stores)).toString(),
                PartSupport.texts(stores.getAdapter().getView(1, null, stores)).containsAll(java.util.List.of("示范火锅 - 一号店", "0人报名 , 0人签到")));
        // a store's row folds and unfolds its enrolled people at a tap on its title
        JobSupport.touch(stores.getChildAt(0).findViewById(R.id.tv_title));
        assertEquals(View.GONE, stores.getChildAt(0).findViewById(R.id.recyclerView).getVisibility());
        JobSupport.touch(stores.getChildAt(0).findViewById(R.id.tv_title));
        assertEquals(View.VISIBLE, stores.getChildAt(0).findViewById(R.id.recyclerView).getVisibility());
        // the one who signed in carries the mark, the other store's person doesn't
        ImageView mark = ((ViewGroup) stores.getChildAt(0).findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_yes);
        assertTrue(JobSupport.inWindow(mark) && mark.getDrawable() != null);
        assertEquals(View.GONE, ((ViewGroup) stores.getChildAt(1).findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_yes).getVisibility());
    }
}
