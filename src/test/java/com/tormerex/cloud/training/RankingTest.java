package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.ApprenticeOrderActivity;
import com.tormerex.cloud.module.training.activity.ComplaintListActivity;
import com.tormerex.cloud.module.training.activity.MasterOrderActivity;
import com.tormerex.cloud.module.training.activity.MedalListActivity;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingMasterActivity;
import com.tormerex.cloud.module.training.activity.TrainingPositionsActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** "同门PK" of a task ranks its apprentices by score, the caller's own place shown apart; masters' ranking, medals, complaints. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text heights, for where the chooser's words end
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theApprenticesOfATaskAreRankedByScore() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("西点六班", "裱花");
        PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id")).getJSONArray("Stages").getJSONObject(0).put("Score", "70");
        PartSupport.state().insert("trainingTranscripts", JSON.parseObject("{\"TaskId\":\"" + task.getString("Id")
                + "\",\"UserId\":\"a0000000-0000-0000-0000-000000000014\",\"PassScore\":60,\"Stages\":[{\"Id\":\"s\",\"Medal\":\"1\",\"Score\":\"85\"}]}"));
        PartSupport.logIn("13800000004");
        TrainingApprenticeActivity apprentice = ApprenticeTasksTest.apprenticeHome();
        TrainingTasksActivity tasks = PartSupport.next(apprentice, TrainingTasksActivity.class);
        ExpandableListView list = PartSupport.find(tasks.getWindow().getDecorView(), ExpandableListView.class);
        GrowthTest.row(list, "训练班名称：西点六班").findViewById(R.id.buttonView1).performClick();
        ApprenticeOrderActivity order = PartSupport.next(tasks, ApprenticeOrderActivity.class);
        ListView ranks = PartSupport.find(order.findViewById(R.id.refreshLayout), ListView.class);
        List<String> texts = PartSupport.texts(ranks);
        assertTrue(texts.indexOf("体验员工") >= 0 && texts.indexOf("体验员工") < texts.indexOf("赵小二"));
        assertTrue(PartSupport.texts(GrowthTest.row(ranks, "赵小二")).contains("综合得分:70"));
        // The caller's own row above the list.
        assertEquals("综合得分:70", ((TextView) order.findViewById(R.id.textView1)).getText().toString());

        // 排行 for a position no one of the store holds: its empty result lies below the chooser, whose words stay readable.
        apprentice.findViewById(R.id.orderLayout).performClick();
        ApprenticeOrderActivity board = PartSupport.next(apprentice, ApprenticeOrderActivity.class);
        board.findViewById(R.id.chooseView).performClick();
        Intent toPicker = shadowOf(board).getNextStartedActivityForResult().intent;
        TrainingPositionsActivity picker = PartSupport.open(TrainingPositionsActivity.class, toPicker);
        ListView positions = picker.findViewById(R.id.listView);
        for (int i = 0; i < positions.getAdapter().getCount(); i++) {
            View row = positions.getAdapter().getView(i, null, positions);
            if (PartSupport.texts(row).contains("人事部/人事专员")) {
                row.performClick();
            }
        }
        assertTrue(JobSupport.clickText(picker.getWindow().getDecorView(), "确定"));
        shadowOf(board).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        PartSupport.idle(15);
        View chooser = board.findViewById(R.id.chooseView);
        View empty = board.findViewById(R.id.emptyView);
        assertTrue(PartSupport.texts(empty).contains("空空如也~") && JobSupport.inWindow(empty));
        assertEquals("人事部/人事专员", ((TextView) chooser).getText().toString());
        Rect words = new Rect(), room = new Rect();
        assertTrue(chooser.getGlobalVisibleRect(words) && empty.getGlobalVisibleRect(room) && !Rect.intersects(words, room));
    }

    @Test
    public void theMasterSeesItsRankAndItsMedals() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("凉茶十三班", "煲茶");
        // a medal of the honor type 全勤奖, worth its 5 points
        PartSupport.state().insert("trainingMedals", JSON.parseObject("{\"UserId\":\"" + ApprenticeTasksTest.WANG + "\",\"MedalId\":\"60000000-0000-0000-0000-000000000002\",\"TaskId\":\""
                + task.getString("Id") + "\",\"GiverId\":\"a0000000-0000-0000-0000-000000000001\",\"CreateTime\":\"2026-12-12 10:00:00\"}"));
        int medals = PartSupport.state().where("trainingMedals", "UserId", ApprenticeTasksTest.WANG).size();
        State held = PartSupport.state();
        int points = held.where("trainingMedals", "UserId", ApprenticeTasksTest.WANG).stream()
                .mapToInt(medal -> held.find("honorTypes", "Id", medal.getString("MedalId")) == null ? 0 : held.find("honorTypes", "Id", medal.getString("MedalId")).getIntValue("Score")).sum();
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.masterView).performClick();
        TrainingMasterActivity master = PartSupport.next(home, TrainingMasterActivity.class);
        master.findViewById(R.id.orderLayout).performClick();
        MasterOrderActivity order = PartSupport.next(master, MasterOrderActivity.class);
        ListView ranks = PartSupport.find(order.findViewById(R.id.refreshLayout), ListView.class);
        assertTrue(PartSupport.texts(GrowthTest.row(ranks, "王店长")).contains("获得勋章:" + medals));
        assertEquals("获得勋章:" + medals, ((TextView) order.findViewById(R.id.textView3)).getText().toString());
        master.findViewById(R.id.medalLayout).performClick();
        MedalListActivity list = PartSupport.next(master, MedalListActivity.class);
        List<String> texts = PartSupport.texts(PartSupport.find(list.getWindow().getDecorView(), ListView.class));
        assertTrue(texts.contains("累计获得勋章" + medals));
        assertTrue(texts.contains("训练班名称：凉茶十三班"));
        assertTrue(texts.toString(), texts.contains("获得积分：5") && texts.contains("累计获得积分" + points));
    }

    @Test
    public void theApprenticeSeesItsComplaintsAboutTrainings() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("甜品十四班", "打发");
        PartSupport.state().insert("mailbox", JSON.parseObject("{\"Type\":2,\"CreatorId\":\"" + ApprenticeTasksTest.ZHAO + "\",\"Anonymous\":false,\"Content\":\"打分不公\",\"CreateTime\":\""
                + com.tormerex.stub.server.State.now() + "\",\"ReadBy\":[],\"Replys\":[],\"TaskId\":\"" + task.getString("Id") + "\"}"));
        PartSupport.logIn("13800000004");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.apprenticeView).performClick();
        TrainingApprenticeActivity apprentice = PartSupport.next(home, TrainingApprenticeActivity.class);
        apprentice.findViewById(R.id.complaintLayout).performClick();
        ComplaintListActivity complaints = PartSupport.next(apprentice, ComplaintListActivity.class);
        ListView list = PartSupport.find(complaints.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(GrowthTest.row(list, "1.打分不公")).contains("带教甜品十四班/甜品十四班"));
    }
}
