package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.medalTask.activity.FocusMainActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalDescActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PersonFocusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** A store manager focuses on his waiter: the medals the waiter received show, and open the waiter's medals. */
@RunWith(RobolectricTestRunner.class)
public class TaskFocusTest {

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
    public void theFocusByPersonShowsTheMedalsReceived() throws Exception {
        LocalDate today = LocalDate.now();
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(2).toString(), 2);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        MedalTaskSupport.insertRecord(2, MedalsTest.WAITER, today.minusDays(1).toString(), 2);
        PartSupport.logIn("13800000003");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        main.getHeadBar().findViewById(R.id.right2View).performClick();
        FocusMainActivity focus = PartSupport.next(main, FocusMainActivity.class);
        focus.findViewById(R.id.ll_personFocus).performClick();
        PersonFocusActivity people = PartSupport.next(focus, PersonFocusActivity.class);
        people.findViewById(R.id.ll_selectPerson).performClick();
        Intent toPicker = shadowOf(people).getNextStartedActivityForResult().intent;
        ArrayList<SUser> users = new ArrayList<>(List.of(new SUser(MedalsTest.WAITER, "赵小二", "")));
        shadowOf(people).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("selectUsers", users));
        PartSupport.idle(15);

        View waiter = MedalTaskSupport.row(PartSupport.find(people.getWindow().getDecorView(), ListView.class), "赵小二");
        assertEquals(1, ((RecyclerView) waiter.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        waiter.findViewById(R.id.ll_itemParent).performClick();
        MissionMedalDescActivity medals = PartSupport.next(people, MissionMedalDescActivity.class);
        assertEquals("已获得勋章1/1", ((TextView) medals.findViewById(R.id.tv_receivedCount)).getText().toString());
    }
}
