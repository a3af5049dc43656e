package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionHandlerActivity;
import com.tormerex.cloud.module.inspection.activity.QSCAddAndModifyInspectionActivity;
import com.tormerex.cloud.module.inspection.activity.QSCAddOrChangeInspectionInfoActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionCheckPointDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemManActivity;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检设置's template editor: a template made from its points and items, a template's point given one more item, and one
 * deleted; the one copied hears of a made template (card 创建巡检) and of a changed one (修改巡检模板).
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTemplateEditTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    private static QSCInspectionTemManActivity openTemplates() throws InterruptedException {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        return InspectionSupport.open(main, QSCInspectionTemManActivity.class);
    }

    /** Writes a name, or an item with its score, in the text editor the screen opened, and saves it. */
    private static void write(BaseActivity from, String text, String score) throws InterruptedException {
        InspectionSupport.answer(from, QSCAddOrChangeInspectionInfoActivity.class, info -> {
            ((EditText) info.findViewById(R.id.et_content)).setText(text);
            if (score != null) {
                ((EditText) info.findViewById(R.id.et_score)).setText(score);
            }
            info.getHeadBar().findViewById(R.id.rightView).performClick();
        });
    }

    /** Adds an item to the point the editor opened and saves the point. */
    private static void addItem(QSCAddAndModifyInspectionActivity editor, String name, String item) throws InterruptedException {
        InspectionSupport.answer(editor, QSCInspectionCheckPointDetailActivity.class, point -> {
            try {
                if (name != null) {
                    point.findViewById(R.id.ll_check_title).performClick();
                    write(point, name, null);
                }
                InspectionSupport.tap(InspectionSupport.shown(point, "新增检查项"));
                write(point, item, "10");
                InspectionSupport.shown(point, item);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            point.getHeadBar().findViewById(R.id.rightView).performClick();
        });
    }

    private static void score(QSCAddAndModifyInspectionActivity editor, int view, String score) {
        editor.findViewById(view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editView)).setText(score);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTemplateIsMadeFromAPointAndItsItem() throws Exception {
        QSCInspectionTemManActivity templates = openTemplates();
        templates.getHeadBar().findViewById(R.id.rightView).performClick();
        QSCAddAndModifyInspectionActivity editor = InspectionSupport.open(templates, QSCAddAndModifyInspectionActivity.class);
        editor.findViewById(R.id.rl_inspection_name).performClick();
        write(editor, "夜班检查表", null);
        RecyclerView points = editor.findViewById(R.id.recyclerView);
        assertEquals(List.of("添加巡检点"), JobSupport.words(points.getChildAt(points.getChildCount() - 1), R.id.iv_add));
        points.getChildAt(points.getChildCount() - 1).performClick();
        addItem(editor, "吧台", "酒水齐全");
        InspectionSupport.shown(editor, "吧台");
        InspectionSupport.shown(editor, "10分");

        // 王店长 is copied
        editor.findViewById(R.id.rl_copy_person).performClick();
        shadowOf(editor).receiveResult(InspectionSupport.started(editor, ContactsMainActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", new ArrayList<>(List.of(new SUser(WANG, "王店长", null)))));

        State state = StartSupport.startServer().state();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("您还没有设置达标分", ShadowToast.getTextOfLatestToast());
        score(editor, R.id.ll_score, "8");
        editor.findViewById(R.id.btn_save).performClick();
        StartSupport.idleUntil(() -> state.find("inspectionTemplates", "Name", "夜班检查表") != null);
        JSONObject made = state.find("inspectionTemplates", "Name", "夜班检查表");
        assertEquals(8, made.getIntValue("PassScore"));
        assertEquals("吧台", made.getJSONArray("Points").getJSONObject(0).getString("Name"));
        assertEquals("酒水齐全", made.getJSONArray("Points").getJSONObject(0).getJSONArray("Items").getJSONObject(0).getString("Content"));
        assertEquals(List.of(WANG), made.getJSONArray("CopyUserIds"));
        InspectionSupport.shown(templates, "夜班检查表");

        // 王店长's card 创建巡检 opens the inspection
        logOut();
        assertNotNull(InspectionSupport.card("13800000003", "创建巡检", InspectionHandlerActivity.class));
    }

    private static final String WANG = "a0000000-0000-0000-0000-000000000003";

    @Test
    public void aTemplatesPointGetsAnItem() throws Exception {
        State state = StartSupport.startServer().state();
        JSONObject template = state.insert("inspectionTemplates", JSONObject.parseObject("{\"Name\": \"闭店检查表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1, \"PassScore\": 5,"
                + " \"CreatorId\": \"a0000000-0000-0000-0000-000000000001\", \"TenantIds\": [], \"CopyUserIds\": [\"" + WANG + "\"], \"Points\": [{\"Id\": \"closing-p1\", \"Name\": \"收银台\","
                + " \"Items\": [{\"Id\": \"closing-t1\", \"Content\": \"现金清点\", \"Score\": 10, \"KeyPoint\": 1}]}]}"));
        QSCInspectionTemManActivity templates = openTemplates();
        InspectionSupport.tapRow(templates, "闭店检查表");
        QSCAddAndModifyInspectionActivity editor = InspectionSupport.open(templates, QSCAddAndModifyInspectionActivity.class);
        InspectionSupport.tap(InspectionSupport.shown(editor, "收银台"));
        addItem(editor, null, "门窗上锁");
        StartSupport.idleUntil(() -> template.getJSONArray("Points").getJSONObject(0).getJSONArray("Items").size() == 2);
        InspectionSupport.shown(editor, "20分");

        score(editor, R.id.et_excellent_score, "18");
        editor.findViewById(R.id.btn_save).performClick();
        StartSupport.idleUntil(() -> template.getIntValue("ExcellentScore") == 18);
        JSONArray items = template.getJSONArray("Points").getJSONObject(0).getJSONArray("Items");
        assertEquals("门窗上锁", items.getJSONObject(1).getString("Content"));
        assertEquals(18, template.getIntValue("ExcellentScore"));

        // the copied 王店长's card 修改巡检模板 opens the templates
        logOut();
        assertNotNull(InspectionSupport.card("13800000003", "修改巡检模板", QSCInspectionTemManActivity.class));
    }

    @Test
    public void aTemplatesPointIsDeleted() throws Exception {
        State state = StartSupport.startServer().state();
        JSONObject template = state.insert("inspectionTemplates", JSONObject.parseObject("{\"Name\": \"交班检查表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1, \"PassScore\": 5,"
                + " \"CreatorId\": \"a0000000-0000-0000-0000-000000000001\", \"TenantIds\": [], \"Points\": [{\"Id\": \"shift-p1\", \"Name\": \"仓库\","
                + " \"Items\": [{\"Id\": \"shift-t1\", \"Content\": \"货品码放\", \"Score\": 10, \"KeyPoint\": 0}]}, {\"Id\": \"shift-p2\", \"Name\": \"门口\","
                + " \"Items\": [{\"Id\": \"shift-t2\", \"Content\": \"地垫干净\", \"Score\": 10, \"KeyPoint\": 0}]}]}"));
        QSCInspectionTemManActivity templates = openTemplates();
        InspectionSupport.tapRow(templates, "交班检查表");
        QSCAddAndModifyInspectionActivity editor = InspectionSupport.open(templates, QSCAddAndModifyInspectionActivity.class);
        InspectionSupport.shown(editor, "仓库");

        // a long press picks the tile up and shows the remove marks
        RecyclerView points = editor.findViewById(R.id.recyclerView);
        View tile = points.getChildAt(0);
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        points.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        InspectionSupport.idle(20);
        points.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_remove).getVisibility());
        assertEquals(List.of("删除"), JobSupport.words(tile, R.id.iv_remove));
        tile.findViewById(R.id.iv_remove).performClick();
        StartSupport.idleUntil(() -> InspectionSupport.withText(editor.getWindow().getDecorView(), "仓库") == null);
        assertNull(InspectionSupport.withText(editor.getWindow().getDecorView(), "仓库"));
        assertEquals(1, template.getJSONArray("Points").size());
        assertEquals("门口", template.getJSONArray("Points").getJSONObject(0).getString("Name"));
    }

    @Test
    public void thePassScoreStaysBelowTheFullScoreAndTheExcellentScoreBetween() throws Exception {
        State state = StartSupport.startServer().state();
        JSONObject template = state.insert("inspectionTemplates", JSONObject.parseObject("{\"Name\": \"晨检表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1, \"PassScore\": 5, \"ExcellentScore\": 8,"
                + " \"CreatorId\": \"a0000000-0000-0000-0000-000000000001\", \"TenantIds\": [], \"Points\": [{\"Id\": \"morning-p1\", \"Name\": \"门头\","
                + " \"Items\": [{\"Id\": \"morning-t1\", \"Content\": \"灯箱明亮\", \"Score\": 10, \"KeyPoint\": 0}]}]}"));
        for (int i = 2; i <= 16; i++) { // more points than the room below the editor's rows holds
            template.getJSONArray("Points").add(JSONObject.parseObject("{\"Id\": \"morning-p" + i + "\", \"Name\": \"区域" + i + "\", \"Items\": []}"));
        }
        QSCInspectionTemManActivity templates = openTemplates();
        InspectionSupport.tapRow(templates, "晨检表");
        QSCAddAndModifyInspectionActivity editor = InspectionSupport.open(templates, QSCAddAndModifyInspectionActivity.class);
        InspectionSupport.shown(editor, "门头");
        RecyclerView points = editor.findViewById(R.id.recyclerView);
        assertEquals(points.getAdapter().getItemCount(), points.getChildCount()); // every point's tile laid out

        score(editor, R.id.ll_score, "10");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("达标分必须小于满分", ShadowToast.getTextOfLatestToast());
        score(editor, R.id.ll_score, "6");
        score(editor, R.id.et_excellent_score, "6");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("优秀分必须大于达标分", ShadowToast.getTextOfLatestToast());
        score(editor, R.id.et_excellent_score, "11");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("优秀分必须小于等于满分", ShadowToast.getTextOfLatestToast());
        InspectionSupport.idle(5);
        assertEquals(5, template.getIntValue("PassScore"));
        assertEquals(8, template.getIntValue("ExcellentScore"));
    }

    @Test
    public void aTemplateWithoutAnExcellentScoreIsSaved() throws Exception {
        State state = StartSupport.startServer().state();
        JSONObject template = state.insert("inspectionTemplates", JSONObject.parseObject("{\"Name\": \"午检表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1, \"PassScore\": 5,"
                + " \"CreatorId\": \"a0000000-0000-0000-0000-000000000001\", \"TenantIds\": [], \"Points\": [{\"Id\": \"noon-p1\", \"Name\": \"后厨\","
                + " \"Items\": [{\"Id\": \"noon-t1\", \"Content\": \"灶台清洁\", \"Score\": 10, \"KeyPoint\": 0}]}]}"));
        QSCInspectionTemManActivity templates = openTemplates();
        InspectionSupport.tapRow(templates, "午检表");
        QSCAddAndModifyInspectionActivity editor = InspectionSupport.open(templates, QSCAddAndModifyInspectionActivity.class);
        InspectionSupport.shown(editor, "后厨");

        score(editor, R.id.ll_score, "6");
        editor.findViewById(R.id.btn_save).performClick();
        StartSupport.idleUntil(() -> template.getIntValue("PassScore") == 6);
        assertEquals(6, template.getIntValue("PassScore"));
        assertEquals(0, template.getIntValue("ExcellentScore"));
    }

    @Test
    public void aFreeTemplateIsUsedAtTheUsersStore() throws Exception {
        State state = StartSupport.startServer().state();
        JSONObject template = state.insert("inspectionTemplates", JSONObject.parseObject("{\"Name\": \"自选卫生表\", \"Type\": 2, \"Frequency\": 1, \"ScoreType\": 1, \"PassScore\": 5, \"IsFree\": 1,"
                + " \"CreatorId\": \"a0000000-0000-0000-0000-000000000001\", \"TenantIds\": [], \"Points\": [{\"Id\": \"free-p1\", \"Name\": \"洗手间\","
                + " \"Items\": [{\"Id\": \"free-t1\", \"Content\": \"地面干燥\", \"Score\": 10, \"KeyPoint\": 0}]}]}"));
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        QSCInspectionTemManActivity templates = InspectionSupport.open(main, QSCInspectionTemManActivity.class);
        ((ViewPager) templates.findViewById(R.id.viewPager)).setCurrentItem(1);
        InspectionSupport.tapRow(templates, "自选卫生表");
        QSCAddAndModifyInspectionActivity editor = InspectionSupport.open(templates, QSCAddAndModifyInspectionActivity.class);
        InspectionSupport.shown(editor, "洗手间");
        InspectionSupport.tap(InspectionSupport.shown(editor, "我要巡检"));
        StartSupport.idleUntil(() -> template.getJSONArray("TenantIds").size() == 1);
        assertEquals("f0000000-0000-0000-0000-000000000002", template.getJSONArray("TenantIds").getString(0));
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast());
    }
}
