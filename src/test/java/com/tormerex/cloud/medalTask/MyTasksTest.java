package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PublishRecordActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A waiter ticks the tasks of his day and submits them for review, then writes a task's record; a task that needs a photo can't be ticked without one. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @Before
    public void noRecords() throws Exception {
        MedalTaskSupport.clearRecords();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theTickedTasksGoToReview() throws Exception {
        PartSupport.logIn("13800000004");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
        ListView tasks = (ListView) PartSupport.find(page, ListView.class);
        assertTrue(PartSupport.texts(page).contains("迎宾问候"));

        MedalTaskSupport.row(tasks, "餐具检查").findViewById(R.id.cb_select).performClick();
        assertEquals("此任务需要先上传图片！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.tv_submit).getVisibility());

        MedalTaskSupport.row(tasks, "迎宾问候").findViewById(R.id.cb_select).performClick();
        page.findViewById(R.id.tv_submit).performClick();
        PartSupport.idle(20);

        assertEquals(1, MedalTaskSupport.record("1", "a0000000-0000-0000-0000-000000000004", State.today()).getIntValue("State"));
        assertEquals(View.VISIBLE, MedalTaskSupport.row(tasks, "迎宾问候").findViewById(R.id.iv_state).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_submit).getVisibility());

        assertEquals(List.of("记录", "日历"), JobSupport.words(MedalTaskSupport.row(tasks, "迎宾问候"), R.id.iv_publishTaskRecord, R.id.iv_date));
        MedalTaskSupport.row(tasks, "迎宾问候").findViewById(R.id.iv_publishTaskRecord).performClick();
        PublishRecordActivity record = PartSupport.next(main, PublishRecordActivity.class);
        ((EditText) record.findViewById(R.id.et_content)).setText("午市迎宾三十桌");
        record.getHeadBar().findViewById(R.id.rightView).performClick();
        State server = PartSupport.state();
        assertTrue(StartSupport.idleUntil(() -> server.find("taskComments", "Content", "午市迎宾三十桌") != null));
    }

    @Test
    public void aPostedRecordIsNotKeptAsADraft() throws Exception {
        PartSupport.logIn("13800000004");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        ListView tasks = (ListView) PartSupport.find(main.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        MedalTaskSupport.row(tasks, "迎宾问候").findViewById(R.id.iv_publishTaskRecord).performClick();
        ActivityController<PublishRecordActivity> form = Robolectric.buildActivity(PublishRecordActivity.class, PartSupport.started(main, PublishRecordActivity.class)).setup();
        ((EditText) form.get().findViewById(R.id.et_content)).setText("晚市迎宾二十桌");
        form.get().getHeadBar().findViewById(R.id.rightView).performClick();
        State server = PartSupport.state();
        assertTrue(StartSupport.idleUntil(() -> server.find("taskComments", "Content", "晚市迎宾二十桌") != null));
        form.pause().stop().destroy();

        MedalTaskSupport.row(tasks, "迎宾问候").findViewById(R.id.iv_publishTaskRecord).performClick();
        PublishRecordActivity again = PartSupport.next(main, PublishRecordActivity.class);
        assertEquals("", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
    }
}
