package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelRosterActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelRosterFilterActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelUserInfoActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** HR opens the staff roster from the manage tab, reads an employee's file, corrects his email and a further group's field; scans his ID card into the file and adds its photo. */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrReadsAnEmployeeFile() throws Exception {
        PersonnelRosterActivity roster = openRoster();
        long staff = state.usersOf(state.companyOf(state.find("users", "LoginName", "13800000001"))).stream().filter(State::isActive).count();
        List<String> shown = JobSupport.texts(roster);
        assertTrue(shown.toString(), shown.containsAll(List.of("全部在职员工" + staff + "人", "赵小二", "服务员", "入职日期：2020-06-15")));

        PersonnelUserInfoActivity file = openFile(roster);
        assertTrue(JobSupport.texts(file).containsAll(List.of("赵小二(正式)", "入职日期：2020-06-15", "基本信息")));
        RecyclerView groups = ReflectionHelpers.getField(file, "groupListView");
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (JobSupport.texts(groups.getChildAt(i)).contains("基本信息")) {
                groups.getChildAt(i).findViewById(R.id.expandView).performClick();
            }
        }
        JobSupport.idle(5);
        assertTrue(JobSupport.texts(file).toString(), JobSupport.texts(file).containsAll(List.of("13800000004", "服务员")));

        View basic = groups.getChildAt(1);
        basic.findViewById(R.id.modifyView).performClick();
        JobSupport.idle(5);
        basic = groups.getChildAt(1);
        RecyclerView items = basic.findViewById(R.id.recyclerView);
        ((EditText) items.getChildAt(1).findViewById(R.id.editView)).setText("zhao@example.com");
        basic.findViewById(R.id.okView).performClick();
        StartSupport.idleUntil(() -> "zhao@example.com".equals(state.user("a0000000-0000-0000-0000-000000000004").getString("Email")));
        assertEquals("服务员", state.nameOf("positions", state.user("a0000000-0000-0000-0000-000000000004").getString("PositionId")));

        // A further group of the file (个人信息, type 1) is edited and sent as its item values.
        JSONObject nation = state.insert("staffRecordItems", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',Group:1,ItemId:'nation',Name:'民族',Type:2,Length:10,Value:'汉'}"));
        try {
            groups.scrollToPosition(3);
            JobSupport.idle(5);
            View personal = group(groups, "个人信息");
            personal.findViewById(R.id.expandView).performClick();
            StartSupport.idleUntil(() -> JobSupport.texts(group(groups, "个人信息")).contains("汉"));
            group(groups, "个人信息").findViewById(R.id.modifyView).performClick();
            JobSupport.idle(5);
            RecyclerView fields = group(groups, "个人信息").findViewById(R.id.recyclerView);
            ((EditText) fields.getChildAt(0).findViewById(R.id.editView)).setText("满");
            group(groups, "个人信息").findViewById(R.id.okView).performClick();
            StartSupport.idleUntil(() -> "满".equals(nation.getString("Value")));
            assertEquals("满", nation.getString("Value"));
        } finally {
            state.table("staffRecordItems").remove(nation);
        }

        // The filter's 待离职 keeps those with a pending leave: 冯小六, not 赵小二.
        JSONObject leaving = state.insert("personnelChanges", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000007',Name:'冯小六',RelationType:5,Done:false}"));
        try {
            roster.findViewById(R.id.typeFilterView).performClick();
            PersonnelRosterFilterActivity filter = JobSupport.follow(roster, PersonnelRosterFilterActivity.class);
            filter.findViewById(R.id.checkBox13).performClick();
            filter.findViewById(R.id.okView).performClick();
            JobSupport.returnTo(roster, filter);
            StartSupport.idleUntil(() -> !JobSupport.texts(roster).contains("赵小二"));
            assertTrue(JobSupport.texts(roster).toString(), JobSupport.texts(roster).containsAll(List.of("冯小六", "待离职")) && !JobSupport.texts(roster).contains("赵小二"));
        } finally {
            state.table("personnelChanges").remove(leaving);
        }
    }

    @Test
    public void hrScansAnIdCardAndAddsItsPhoto() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String item : new String[] {"{ItemId:'idName',Name:'身份证姓名',Type:2,Length:10}", "{ItemId:'idNo',Name:'证件号码',Type:14,Length:18}",
                "{ItemId:'birth',Name:'出生日期',Type:7,DefaultValue:'2'}", "{ItemId:'sex',Name:'性别',Type:15,EnumItem:'[{Id:\"1\",Name:\"男\"},{Id:\"0\",Name:\"女\"}]'}",
                "{ItemId:'idPhoto',Name:'身份证照片',Type:10}"}) {
            JSONObject row = JSON.parseObject(item);
            row.put("UserId", "a0000000-0000-0000-0000-000000000004");
            row.put("Group", 1);
            rows.add(state.insert("staffRecordItems", row));
        }
        try {
            PersonnelRosterActivity roster = openRoster();
            PersonnelUserInfoActivity file = openFile(roster);
            RecyclerView groups = ReflectionHelpers.getField(file, "groupListView");
            openPersonalGroup(groups, "身份证照片");
            group(groups, "个人信息").findViewById(R.id.modifyView).performClick();
            JobSupport.idle(5);

            // a picture with no card on it: the stand-in's message, and the fields stay empty
            File picture = StartSupport.picture(file, "shelf.png");
            scan(file, groups, picture);
            assertTrue(StartSupport.idleUntil(() -> "未识别到身份证信息，请重新拍摄".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(!JobSupport.texts(group(groups, "个人信息")).contains("男"));
            // the card's printed lines: its name and number, the number gives the birthday and the gender
            File card = new File(file.getCacheDir(), "idcard.jpg");
            Files.write(card.toPath(), "姓名 赵小二\n性别 男\n民族 汉\n住址 上海市徐汇区示范路2号\n公民身份号码 310104199001020035\n".getBytes(StandardCharsets.UTF_8));
            scan(file, groups, card);
            assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(group(groups, "个人信息")).containsAll(List.of("赵小二", "310104199001020035", "1990-01-02", "男"))));

            // the photo field: 拍照, and the app's media screen hands the picture back
            RecyclerView fields = group(groups, "个人信息").findViewById(R.id.recyclerView);
            assertEquals("添加图片", ((com.tormerex.cloud.view.WordImageView) group(fields, "身份证照片").findViewById(R.id.valueView)).getText().toString());
            group(fields, "身份证照片").findViewById(R.id.valueView).performClick();
            PartSupport.choose(0);
            PartSupport.answer(file, MediaProvideActivity.class, new Intent().putExtra("path", picture.getPath()));
            group(groups, "个人信息").findViewById(R.id.okView).performClick();
            assertTrue(StartSupport.idleUntil(() -> rows.get(4).getString("Value") != null));
            assertEquals(List.of("赵小二", "310104199001020035", "1990-01-02", "1"), rows.subList(0, 4).stream().map(row -> row.getString("Value")).collect(Collectors.toList()));

            // reopened, the file shows the uploaded photo again, from the stand-in's store
            PersonnelUserInfoActivity again = openFile(roster);
            RecyclerView shown = ReflectionHelpers.getField(again, "groupListView");
            openPersonalGroup(shown, "310104199001020035");
            View photo = group(group(shown, "个人信息").findViewById(R.id.recyclerView), "身份证照片").findViewById(R.id.imageView);
            assertEquals(View.VISIBLE, photo.getVisibility());
            photo.performClick();
            String url = JobSupport.started(again, ImageScaleShowActivity.class).getStringArrayListExtra("imagePaths").get(0);
            assertTrue(url, url.startsWith("http://") && url.endsWith("/" + rows.get(4).getString("Value")));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }

            // the basic record's store picker offers every store to a role that sees them all
            shown.scrollToPosition(0);
            JobSupport.idle(5);
            group(shown, "基本信息").findViewById(R.id.expandView).performClick();
            group(shown, "基本信息").findViewById(R.id.modifyView).performClick();
            JobSupport.idle(5);
            group(group(shown, "基本信息").findViewById(R.id.recyclerView), "门店").findViewById(R.id.valueView).performClick();
            assertTrue(JobSupport.started(again, OrganizationActivity.class).getBooleanExtra("hasAllCompany", false));
        } finally {
            state.table("staffRecordItems").removeAll(rows);
        }
    }

    /** Expands the file's 个人信息 group and waits until it shows this text. */
    private static void openPersonalGroup(RecyclerView groups, String text) throws InterruptedException {
        groups.scrollToPosition(3);
        JobSupport.idle(5);
        group(groups, "个人信息").findViewById(R.id.expandView).performClick();
        assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(group(groups, "个人信息")).contains(text)));
    }

    /** The group's scan button, the picture the media screen hands back, and yes to uploading it for recognition. */
    private static void scan(PersonnelUserInfoActivity file, RecyclerView groups, File picture) throws InterruptedException {
        group(groups, "个人信息").findViewById(R.id.takeView).performClick();
        PartSupport.answer(file, MediaProvideActivity.class, new Intent().putExtra("path", picture.getPath()));
        PartSupport.confirm(0);
    }

    private static PersonnelRosterActivity openRoster() throws InterruptedException {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "在职员工"));
        return JobSupport.follow(main, PersonnelRosterActivity.class);
    }

    /** 赵小二's file, opened from his roster row. */
    private static PersonnelUserInfoActivity openFile(PersonnelRosterActivity roster) throws InterruptedException {
        ListView list = ReflectionHelpers.getField(roster, "listView");
        int at = 0;
        while (!JobSupport.texts(list.getAdapter().getView(at, null, list)).contains("赵小二")) {
            at++;
        }
        list.performItemClick(null, at, at);
        return JobSupport.follow(roster, PersonnelUserInfoActivity.class);
    }

    /** The shown row (a group, or a group's field) with this title. */
    private static View group(RecyclerView groups, String title) {
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (JobSupport.texts(groups.getChildAt(i)).contains(title)) {
                return groups.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not shown");
    }
}
