package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.PersonnelCareActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelSafetyActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/**
 * HR sees whose birthday is coming (and that he is leaving) and greets him in a chat; the manage tab counts the expired
 * labour contracts and opens them in employment safety, which lists the staff without a contract, and by ID card and
 * food-safety certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class CareTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        state.user("a0000000-0000-0000-0000-000000000004").put("Birthday", "1996" + LocalDate.now().plusDays(5).toString().substring(4));
        state.user("a0000000-0000-0000-0000-000000000002").put("ContractEndDate", LocalDate.now().plusYears(1).toString());
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrGreetsAComingBirthday() throws Exception {
        JSONObject leaving = state.insert("personnelChanges", JSONObject.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',Name:'赵小二',RelationType:5,Done:false}"));
        try {
            greetComingBirthday();
        } finally {
            state.table("personnelChanges").remove(leaving);
        }
    }

    private static void greetComingBirthday() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "员工关怀"));
        PersonnelCareActivity care = JobSupport.follow(main, PersonnelCareActivity.class);
        ListView list = ReflectionHelpers.getField(care, "listView");
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = JobSupport.texts(list.getAdapter().getView(i, null, list)).contains("赵小二") ? list.getAdapter().getView(i, null, list) : row;
        }
        assertTrue(JobSupport.texts(care).toString(), JobSupport.texts(care).stream().anyMatch(t -> t.startsWith("生日即将到来(") && !t.endsWith("(0)")));
        assertTrue(JobSupport.texts(row).toString(), JobSupport.texts(row).containsAll(List.of("(生日即将到来)", "待离职")));
        row.findViewById(R.id.button1).performClick();
        String text = JobSupport.started(care, P2PMessageActivity.class).getStringExtra("messageText");
        assertEquals(state.find("careCues", "Type", 1).getString("Content") + " 祝赵小二生日快乐！", text);
    }

    @Test
    public void safetyListsStaffWithoutContract() throws Exception {
        JSONObject expired = state.insert("users", JSONObject.parseObject("{UserName:'周合同',LoginName:'13800000771',TenantId:'f0000000-0000-0000-0000-000000000002',"
                + "OrgId:'d0000000-0000-0000-0000-000000000004',RoleId:'employee',JoinDate:'2022-01-01',IsFreeze:0,IsDimission:0,ContractEndDate:'" + LocalDate.now().minusDays(3) + "'}"));
        try {
            Activity main = JobSupport.openPersonnelManage();
            assertTrue(JobSupport.texts(main).toString(), JobSupport.texts(main).contains("合同到期 1 人"));
            assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "合同到期 1 人"));
            PersonnelSafetyActivity contracts = JobSupport.follow(main, PersonnelSafetyActivity.class);
            assertTrue(JobSupport.texts(contracts).toString(), JobSupport.texts(contracts).containsAll(List.of("合同到期(1)", "周合同", "(合同到期)")));
            assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "用工安全"));
            PersonnelSafetyActivity safety = JobSupport.follow(main, PersonnelSafetyActivity.class);
            List<String> shown = JobSupport.texts(safety);
            long staff = state.usersOf(state.companyOf(state.find("users", "LoginName", "13800000001"))).stream()
                    .filter(user -> State.isActive(user) && user.getString("ContractEndDate") == null).count();
            assertTrue(shown.toString(), shown.contains("未签订劳动合同(" + staff + ")") && shown.contains("(未签订劳动合同)"));
        } finally {
            state.table("users").remove(expired);
        }
    }

    @Test
    public void safetyFiltersIdCardsAndFoodCertificates() throws Exception {
        List<JSONObject> items = List.of(fileDate("a0000000-0000-0000-0000-000000000002", 1, "身份证到期日期", -1),
                fileDate("a0000000-0000-0000-0000-000000000002", 8, "食品安全知识合格证到期日期", 10),
                fileDate("a0000000-0000-0000-0000-000000000004", 1, "身份证到期日期", 20),
                fileDate("a0000000-0000-0000-0000-000000000004", 8, "食品安全知识合格证到期日期", -30));
        try {
            Activity main = JobSupport.openPersonnelManage();
            assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "用工安全"));
            PersonnelSafetyActivity safety = JobSupport.follow(main, PersonnelSafetyActivity.class);
            filter(safety, R.id.checkBox7, "身份证即将到期(1)", "赵小二", "(未签订劳动合同,身份证即将到期,食品安全知识合格证过期)");
            filter(safety, R.id.checkBox8, "身份证到期(1)", "李经理", "(身份证到期,食品安全知识合格证即将到期)");
            filter(safety, R.id.checkBox9, "食品安全合格证过期(1)", "赵小二", "(未签订劳动合同,身份证即将到期,食品安全知识合格证过期)");
            filter(safety, R.id.checkBox10, "食品安全合格证即将到期(1)", "李经理", "(身份证到期,食品安全知识合格证即将到期)");
        } finally {
            items.forEach(state.table("staffRecordItems")::remove);
        }
    }

    /** A date item of the employee's file group, holding the day this many days from today, as the file editing stores it. */
    private static JSONObject fileDate(String userId, int group, String name, int days) {
        JSONObject item = new JSONObject();
        item.put("UserId", userId);
        item.put("Group", group);
        item.put("ItemId", name);
        item.put("Name", name);
        item.put("Type", 7);
        item.put("DefaultValue", "2");
        item.put("Value", LocalDate.now().plusDays(days).toString());
        return state.insert("staffRecordItems", item);
    }

    /** Switches the safety screen to the filter button; the stand-in's count shows on it and only this employee is listed, with this remark. */
    private static void filter(PersonnelSafetyActivity safety, int button, String count, String name, String remark) throws InterruptedException {
        safety.findViewById(button).performClick();
        ListView list = ReflectionHelpers.getField(safety, "listView");
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && JobSupport.texts(list.getAdapter().getView(0, null, list)).contains(name));
        List<String> row = JobSupport.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.contains(name) && row.contains(remark));
        assertTrue(JobSupport.texts(safety).toString(), JobSupport.texts(safety).contains(count));
    }
}
