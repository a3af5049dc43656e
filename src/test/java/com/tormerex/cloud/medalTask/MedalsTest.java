package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalDescActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** A medal is received once each of its tasks passed the days it needs: two greeting days and one checked table ware. */
@RunWith(RobolectricTestRunner.class)
public class MedalsTest {

    static final String WAITER = "a0000000-0000-0000-0000-000000000004";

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
    public void aMedalIsReceivedWhenEachTaskPassedItsDays() throws Exception {
        LocalDate today = LocalDate.now();
        MedalTaskSupport.insertRecord(1, WAITER, today.minusDays(2).toString(), 2);
        MedalTaskSupport.insertRecord(2, WAITER, today.minusDays(2).toString(), 2);
        MedalTaskSupport.insertRecord(1, WAITER, today.minusDays(1).toString(), 1);
        PartSupport.logIn("13800000004");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        MissionMedalDescActivity medals = PartSupport.next(main, MissionMedalDescActivity.class);
        assertEquals("已获得勋章0/1", ((TextView) medals.findViewById(R.id.tv_receivedCount)).getText().toString());
        assertTrue(PartSupport.texts(PartSupport.find(medals.getWindow().getDecorView(), ListView.class)).contains("服务之星"));

        MedalTaskSupport.record("1", WAITER, today.minusDays(1).toString()).put("State", 2);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        medals = PartSupport.next(main, MissionMedalDescActivity.class);
        assertEquals("已获得勋章1/1", ((TextView) medals.findViewById(R.id.tv_receivedCount)).getText().toString());
    }
}
