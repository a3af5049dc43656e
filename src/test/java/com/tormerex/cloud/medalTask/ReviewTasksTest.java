package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PersonMissionActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A store manager opens the tasks his waiter submitted and passes them. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTasksTest {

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
    public void theManagerPassesASubmittedTask() throws Exception {
        JSONObject submitted = MedalTaskSupport.insertRecord(1, "a0000000-0000-0000-0000-000000000004", State.today(), 1);
        PartSupport.logIn("13800000003");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        PartSupport.idle(15);
        View page = main.getSupportFragmentManager().getFragments().get(1).getView();
        MedalTaskSupport.row(PartSupport.find(page, ListView.class), "有1次提交待审核").findViewById(R.id.ll_itemLayout).performClick();
        PersonMissionActivity person = PartSupport.next(main, PersonMissionActivity.class);

        RecyclerView days = PartSupport.find(person.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView.ViewHolder task = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(1));
        days.getAdapter().bindViewHolder(task, 1);
        assertTrue(PartSupport.texts(task.itemView).contains("迎宾问候"));
        task.itemView.findViewById(R.id.cb_select).performClick();
        person.findViewById(R.id.tv_submitOk).performClick();
        PartSupport.idle(20);

        assertEquals(2, submitted.getIntValue("State"));
        RecyclerView.ViewHolder day = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(0));
        days.getAdapter().bindViewHolder(day, 0);
        assertEquals("已完成：1", ((TextView) day.itemView.findViewById(R.id.tv_finish)).getText().toString());
    }
}
