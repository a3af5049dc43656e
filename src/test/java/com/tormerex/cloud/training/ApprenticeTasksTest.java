package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingManagerActivity;
import com.tormerex.cloud.module.training.activity.TrainingMemberActivity;
import com.tormerex.cloud.module.training.activity.TrainingMasterActivity;
import com.tormerex.cloud.module.training.activity.TrainingTaskInfoActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The training home by role; the apprentice's home counts the open tasks; the task list opens a task with its stages. */
@RunWith(RobolectricTestRunner.class)
public class ApprenticeTasksTest {
    static final String WANG = "a0000000-0000-0000-0000-000000000003", ZHAO = "a0000000-0000-0000-0000-000000000004";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /**
     * A task of master Wang with apprentice Zhao, its stages named by the given names. The tasks earlier tests made
     * (and their transcripts) are dropped first, so that the lists this test reads hold its own on their first page;
     * the seeded task t1 stays.
     */
    static JSONObject task(String name, String... stages) throws Exception {
        int test = System.identityHashCode(org.robolectric.RuntimeEnvironment.getApplication());
        java.util.List<JSONObject> earlier = new java.util.ArrayList<>(PartSupport.state().table("trainingTasks"));
        earlier.removeIf(t -> t.getIntValue("Test") == test || "t1".equals(t.getString("Id")));
        PartSupport.state().table("trainingTasks").removeAll(earlier);
        PartSupport.state().table("trainingTranscripts").removeIf(r -> earlier.stream().anyMatch(t -> t.getString("Id").equals(r.getString("TaskId"))));
        StringBuilder list = new StringBuilder();
        StringBuilder scores = new StringBuilder();
        for (String stage : stages) {
            list.append(list.length() == 0 ? "" : ",").append("{\"Id\":\"").append(name + stage).append("\",\"Name\":\"").append(stage).append("\"}");
            scores.append(scores.length() == 0 ? "" : ",").append("{\"Id\":\"").append(name + stage).append("\",\"Name\":\"").append(stage).append("\",\"Medal\":\"0\",\"Score\":\"\"}");
        }
        JSONObject task = PartSupport.state().insert("trainingTasks", JSON.parseObject("{\"Name\":\"" + name + "\",\"TrainingName\":\"带教" + name
                + "\",\"StartTime\":\"2026-12-01 09:00:00\",\"EndTime\":\"2099-12-31 18:00:00\",\"MasterId\":\"" + WANG
                + "\",\"PassScore\":60,\"Finished\":0,\"Test\":" + test + ",\"Stages\":[" + list + "]}"));
        PartSupport.state().insert("trainingTranscripts", JSON.parseObject("{\"TaskId\":\"" + task.getString("Id") + "\",\"UserId\":\"" + ZHAO
                + "\",\"MasterId\":\"" + WANG + "\",\"TrainingName\":\"带教" + name + "\",\"EndTime\":\"2099-12-31 18:00:00\",\"Signature\":\"\",\"PassScore\":60,\"Finished\":0,\"Stages\":[" + scores + "]}"));
        return task;
    }

    /** Logs the apprentice Zhao in and opens the apprentice home from the menu, its task tile pressed. */
    static TrainingApprenticeActivity apprenticeHome() throws Exception {
        PartSupport.logIn("13800000004");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.apprenticeView).performClick();
        TrainingApprenticeActivity apprentice = PartSupport.next(home, TrainingApprenticeActivity.class);
        apprentice.findViewById(R.id.taskLayout).performClick();
        return apprentice;
    }

    @Test
    public void theHomeOffersTheManagerCardToManagersOnly() throws Exception {
        PartSupport.logIn("13800000004");
        assertEquals(View.INVISIBLE, PartSupport.openMenu("Training", TrainingMainActivity.class).findViewById(R.id.managerView).getVisibility());
        PartSupport.logOut();
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.managerView).performClick();
        PartSupport.started(home, TrainingManagerActivity.class);
        home.findViewById(R.id.masterView).performClick();
        PartSupport.started(home, TrainingMasterActivity.class);
    }

    @Test
    public void theApprenticeOpensATaskWithItsStages() throws Exception {
        JSONObject task = task("收银一班", "收银流程", "盘点");
        String fileId = task.getString("Id") + "f";
        task.getJSONArray("Stages").getJSONObject(0).put("Files", JSON.parseArray("[{\"Id\":\"" + fileId
                + "\",\"name\":\"收银手册\",\"extension\":\".pdf\",\"size\":12,\"sourcePath\":\"/training/cash.pdf\"}]"));
        TrainingApprenticeActivity apprentice = apprenticeHome();
        long open = PartSupport.state().where("trainingTranscripts", "UserId", ZHAO).stream().filter(t -> t.getIntValue("Finished") == 0).count();
        assertEquals(open + "个任务", ((TextView) apprentice.findViewById(R.id.taskCountView)).getText().toString());
        TrainingTasksActivity tasks = PartSupport.next(apprentice, TrainingTasksActivity.class);
        ExpandableListView list = PartSupport.find(tasks.getWindow().getDecorView(), ExpandableListView.class);
        int at = PartSupport.texts(list).indexOf("训练班名称：收银一班");
        assertTrue(at >= 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (PartSupport.texts(list.getAdapter().getView(i, null, list)).contains("训练班名称：收银一班")) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        TrainingTaskInfoActivity info = PartSupport.next(tasks, TrainingTaskInfoActivity.class);
        assertTrue(PartSupport.texts(info.getWindow().getDecorView()).containsAll(java.util.List.of("1-收银流程", "2-盘点")));
        // Opening the stage's file marks it read: its unread dot goes.
        View stage = GrowthTest.row(PartSupport.find(info.getWindow().getDecorView(), android.widget.ListView.class), "1-收银流程");
        View file = stage.findViewById(R.id.fileGridView).findViewById(R.id.nameView);
        assertEquals(View.VISIBLE, ((View) file.getParent()).findViewById(R.id.stateView).getVisibility());
        View item = file;
        while (item.getParent().getParent() != stage.findViewById(R.id.fileGridView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        PartSupport.idle(20);
        assertEquals(View.INVISIBLE, ((View) file.getParent()).findViewById(R.id.stateView).getVisibility());
        assertTrue(PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id")).getJSONArray("ReadFiles").contains(fileId));
    }

    @Test
    public void theMasterTakesAnApprenticeOffATask() throws Exception {
        JSONObject task = task("调酒十八班", "摇壶");
        task.put("Finished", 1);
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.masterView).performClick();
        TrainingMasterActivity master = PartSupport.next(home, TrainingMasterActivity.class);
        // A finished task opens with its stages; its apprentices can be changed.
        master.findViewById(R.id.historyLayout).performClick();
        TrainingTasksActivity tasks = PartSupport.next(master, TrainingTasksActivity.class);
        ExpandableListView list = PartSupport.find(tasks.getWindow().getDecorView(), ExpandableListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (PartSupport.texts(list.getAdapter().getView(i, null, list)).contains("训练班名称：调酒十八班")) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        TrainingTaskInfoActivity info = PartSupport.next(tasks, TrainingTaskInfoActivity.class);
        info.getHeadBar().findViewById(R.id.rightView).performClick();
        TrainingMemberActivity members = PartSupport.next(info, TrainingMemberActivity.class);
        android.widget.GridView grid = members.findViewById(R.id.gv_copy);
        View zhao = grid.getAdapter().getView(0, null, grid);
        assertTrue(PartSupport.texts(zhao).contains("赵小二"));
        assertTrue(grid.getNumColumns() > 1);
        assertTrue(PartSupport.texts(members.getWindow().getDecorView()).contains("点击学员头像可将其移除"));
        zhao.findViewById(R.id.iv_head).performClick();
        members.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(20);
        assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id")));
    }
}
