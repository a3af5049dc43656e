package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.training.activity.ManagerAbnormalPositionsActivity;
import com.tormerex.cloud.module.training.activity.ManagerAbnormalsActivity;
import com.tormerex.cloud.module.training.activity.ManagerApprenticesActivity;
import com.tormerex.cloud.module.training.activity.ManagerMastersActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingManagerActivity;
import com.tormerex.stub.server.State;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The manager's focus: the positions with abnormal trainings (an apprentice who left before he was through) and their trainings; a medal to a master. */
@RunWith(RobolectricTestRunner.class)
public class ManagerFocusTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    static TrainingManagerActivity dashboard() throws Exception {
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.managerView).performClick();
        return PartSupport.next(home, TrainingManagerActivity.class);
    }

    @Test
    public void aPositionWithAnAbnormalTrainingListsIt() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("冷菜七班", "切配");
        task.put("StartTime", State.now());
        String position = PartSupport.state().nameOf("positions", PartSupport.state().user(ApprenticeTasksTest.ZHAO).getString("PositionId"));
        JSONObject left = PartSupport.state().insert("users", JSONObject.parseObject("{\"UserName\":\"郑离职\",\"LoginName\":\"13800000773\",\"TenantId\":\"f0000000-0000-0000-0000-000000000002\","
                + "\"OrgId\":\"d0000000-0000-0000-0000-000000000004\",\"PositionId\":\"" + PartSupport.state().user(ApprenticeTasksTest.ZHAO).getString("PositionId")
                + "\",\"RoleId\":\"employee\",\"IsFreeze\":0,\"IsDimission\":1}"));
        PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id")).put("UserId", left.getString("Id"));
        try {
            listAbnormal(position);
        } finally {
            PartSupport.state().table("users").remove(left);
        }
    }

    private static void listAbnormal(String position) throws Exception {
        TrainingManagerActivity manager = dashboard();
        manager.findViewById(R.id.abnormalView).performClick();
        ManagerAbnormalPositionsActivity positions = PartSupport.next(manager, ManagerAbnormalPositionsActivity.class);
        ListView list = PartSupport.find(positions.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (PartSupport.texts(list.getAdapter().getView(i, null, list)).contains((i + 1) + "." + position)) {
                list.performItemClick(null, i, 0);
            }
        }
        ManagerAbnormalsActivity abnormals = PartSupport.next(positions, ManagerAbnormalsActivity.class);
        List<String> texts = PartSupport.texts(PartSupport.find(abnormals.getWindow().getDecorView(), ListView.class));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(".郑离职/冷菜七班")));
        assertTrue(texts.contains("所属岗位：" + position));
    }

    @Test
    public void theManagerAwardsAMasterAMedal() throws Exception {
        ApprenticeTasksTest.task("热菜八班", "炒锅").put("StartTime", State.now());
        TrainingManagerActivity manager = dashboard();
        manager.findViewById(R.id.masterView).performClick();
        ManagerMastersActivity masters = PartSupport.next(manager, ManagerMastersActivity.class);
        ListView list = PartSupport.find(masters.getWindow().getDecorView(), ListView.class);
        GrowthTest.row(list, "王店长").findViewById(R.id.sendView).performClick();
        Intent choose = PartSupport.started(masters, HonorChooseActivity.class);
        int before = PartSupport.state().where("trainingMedals", "UserId", ApprenticeTasksTest.WANG).size();
        shadowOf(masters).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("honorId", "h1").putExtra("honorName", "金牌师傅"));
        PartSupport.idle(20);
        assertEquals("颁发成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, PartSupport.state().where("trainingMedals", "UserId", ApprenticeTasksTest.WANG).size());
        assertTrue(PartSupport.texts(GrowthTest.row(list, "王店长")).contains("勋章数目:" + (before + 1)));
        ManagerProjectsTest.narrow(masters, PartSupport.state().nameOf("orgs", PartSupport.state().user("a0000000-0000-0000-0000-000000000005").getString("OrgId")) + "/服务员");
        assertFalse(PartSupport.texts(list).contains("王店长"));
        // none left there: the list's room reads 空空如也~, within the window
        TextView none = com.tormerex.cloud.instruction.PartSupport.find(masters.getWindow().getDecorView(), "空空如也~");
        assertTrue(JobSupport.inWindow(none));
    }

    @Test
    public void theApprenticesAreSortedByScoreAndMarked() throws Exception {
        JSONObject first = ApprenticeTasksTest.task("日料二十班", "握寿司");
        first.put("StartTime", State.now());
        PartSupport.state().find("trainingTranscripts", "TaskId", first.getString("Id")).getJSONArray("Stages").getJSONObject(0).put("Score", "60");
        JSONObject second = ApprenticeTasksTest.task("日料二一班", "切鱼");
        second.put("StartTime", State.now());
        JSONObject qian = PartSupport.state().find("trainingTranscripts", "TaskId", second.getString("Id"));
        qian.put("UserId", "a0000000-0000-0000-0000-000000000005");
        qian.getJSONArray("Stages").getJSONObject(0).put("Score", "95");
        TrainingManagerActivity manager = dashboard();
        manager.findViewById(R.id.apprenticeView).performClick();
        ManagerApprenticesActivity apprentices = PartSupport.next(manager, ManagerApprenticesActivity.class);
        ListView list = PartSupport.find(apprentices.findViewById(R.id.refreshLayout), ListView.class);
        assertTrue(PartSupport.texts(list).indexOf("赵小二") < PartSupport.texts(list).indexOf("钱小五"));
        ((android.widget.RadioButton) apprentices.findViewById(R.id.sortItem2)).setChecked(true);
        PartSupport.idle(20);
        assertTrue(PartSupport.texts(list).indexOf("钱小五") < PartSupport.texts(list).indexOf("赵小二"));
        assertTrue(PartSupport.texts(GrowthTest.row(list, "赵小二")).contains("平均得分:60"));
        GrowthTest.row(list, "赵小二").findViewById(R.id.markView).performClick();
        PartSupport.idle(20);
        assertEquals(ApprenticeTasksTest.ZHAO, PartSupport.state().find("trainingApprenticeMarks", "UserId", ApprenticeTasksTest.WANG).getString("TargetId"));
        ManagerProjectsTest.narrow(apprentices, PartSupport.state().nameOf("orgs", PartSupport.state().user(ApprenticeTasksTest.ZHAO).getString("OrgId")) + "/服务员");
        assertTrue(PartSupport.texts(list).contains("赵小二") && !PartSupport.texts(list).contains("钱小五"));
    }
}
