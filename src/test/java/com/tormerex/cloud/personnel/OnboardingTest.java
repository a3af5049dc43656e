package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.PersonnelEntryActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelQRCodeActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** HR hands out the entry form's QR code and turns down a pending hire. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        state.insert("personnelChanges", JSON.parseObject("{Id:'e1',Name:'周新人',RelationType:0,Done:false,TenantId:'f0000000-0000-0000-0000-000000000002',"
                + "PositionId:'90000000-0000-0000-0000-000000000005',TakeEffectDate:'2027-01-04 00:00:00'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrHandsOutTheFormAndRejectsAHire() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.texts(main).contains("待入职 1 人"));
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "办理入职"));
        PersonnelEntryActivity entry = JobSupport.follow(main, PersonnelEntryActivity.class);
        assertTrue(JobSupport.texts(entry).toString(), JobSupport.texts(entry).containsAll(List.of("周新人", "一号店", "服务员", "预计入职日期：2027-01-04")));

        entry.findViewById(R.id.codeView).performClick();
        PersonnelQRCodeActivity code = JobSupport.follow(entry, PersonnelQRCodeActivity.class);
        StartSupport.idleUntil(() -> code.findViewById(R.id.showView).getVisibility() == View.VISIBLE);
        String secret = state.table("entryFormSecrets").get(0).getString("Id");
        assertTrue(((String) ReflectionHelpers.getField(code, "qrUrl")).contains("&Id=" + secret + "&UserId=a0000000-0000-0000-0000-000000000001"));

        ListView list = ReflectionHelpers.getField(entry, "listView");
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_reject).performClick();
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(true, state.find("personnelChanges", "Id", "e1").getBooleanValue("Rejected"));
    }
}
