package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertTrue;

import com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An employee opens personnel from the menu: without HR rights he lands on his own record with his leave balances. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void employeeSeesHisRecord() throws Exception {
        PersonnelHandlerActivity handler = JobSupport.follow(JobSupport.openMenu("13800000004", "Personnel"), PersonnelHandlerActivity.class);
        PersonnelMainActivity main = JobSupport.follow(handler, PersonnelMainActivity.class);
        List<String> shown = JobSupport.texts(main);
        assertTrue(shown.toString(), shown.containsAll(List.of("赵小二(正式)", "一号店", "服务员", "2020-06-15", "年假", "5天", "入职")));
    }
}
