package com.tormerex.cloud.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MonthWorkActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.bean.DayWork;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

/** The month strip of the work tab and the month task board it opens, with one day's tasks. */
@RunWith(RobolectricTestRunner.class)
public class MonthWorkTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    @Test
    public void todayOnTheStripOpensTheBoardWithTodaysTasks() throws Exception {
        MainActivity main = MainSupport.openMain().get();
        RecyclerView strip = MainSupport.home(main).getView().findViewById(R.id.monthWorkView);
        ItemAdapter<?> days = (ItemAdapter<?>) strip.getAdapter();
        StartSupport.idleUntil(() -> days.getItemCount() > 0);
        int today = -1;
        for (int i = 0; i < days.getItemCount(); i++) {
            if (LocalDate.now().toString().equals(((DayWork) days.getItem(i)).TaskDay)) {
                today = i;
            }
        }
        List<String> month = MainSupport.texts(strip);
        assertTrue(month.toString(), month.contains("晨会"));
        strip.scrollToPosition(today);
        MainSupport.idle(2);
        strip.findViewHolderForAdapterPosition(today).itemView.performClick();

        Intent toBoard = MainSupport.started(main, MonthWorkActivity.class);
        assertNotNull(toBoard);
        MonthWorkActivity board = MainSupport.open(MonthWorkActivity.class, toBoard);
        List<String> tasks = MainSupport.texts(board.findViewById(R.id.workListView));
        assertTrue(tasks.toString(), tasks.containsAll(List.of("晨会", "09:00")));
        assertFalse(tasks.contains("一号店盘点"));
    }
}
