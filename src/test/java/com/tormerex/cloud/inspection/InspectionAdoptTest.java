package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionBySingleStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemRecActivity;
import com.tormerex.cloud.module.inspection.activity.QSCUserTheInspectionTemplateActivity;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A recommended template adopted: its points become a template of the company's, and it shows as used. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InspectionAdoptTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void aRecommendedTemplateIsAdopted() throws Exception {
        State state = StartSupport.startServer().state();
        state.insert("inspectionSystemTemplates", JSONObject.parseObject("{\"Name\": \"空白推荐表\", \"Type\": 2, \"UseCount\": 0, \"AdoptedBy\": [], \"Points\": []}"));
        StartSupport.logIn("13800000001", "123456");
        QSCInspectionTemRecActivity recommended = Robolectric.buildActivity(QSCInspectionTemRecActivity.class,
                new Intent("com.tormerex.cloud.action.QSCInspectionTemRecActivity")).setup().get();
        // a template without points offers no 使用 nor 预览
        InspectionSupport.tap(InspectionSupport.shown(recommended, "空白推荐表"));
        QSCInspectionTemDetailActivity empty = InspectionSupport.open(recommended, QSCInspectionTemDetailActivity.class);
        assertEquals(List.of(false, false), List.of(empty.findViewById(R.id.bt_use).isShown(), empty.findViewById(R.id.bt_preview).isShown()));
        InspectionSupport.tap(InspectionSupport.shown(recommended, "门店卫生推荐表"));
        QSCInspectionTemDetailActivity detail = InspectionSupport.open(recommended, QSCInspectionTemDetailActivity.class);
        InspectionSupport.shown(detail, "后厨");
        JobSupport.touch(detail.findViewById(R.id.bt_use));
        QSCUserTheInspectionTemplateActivity use = InspectionSupport.open(detail, QSCUserTheInspectionTemplateActivity.class);
        // the full score is the sum of the items' scores
        InspectionSupport.shown(use, "15分");
        // the name box says what it takes, and each people grid has its word above it
        java.util.function.IntFunction<String> above = id -> {
            ViewGroup screen = (ViewGroup) use.findViewById(id).getParent();
            return ((TextView) screen.getChildAt(screen.indexOfChild(use.findViewById(id)) - 1)).getText().toString();
        };
        assertEquals(List.of("请输入巡检名称", "巡检人", "抄送人"), List.of(((EditText) use.findViewById(R.id.et_name)).getHint().toString(),
                above.apply(R.id.recycle_xunjian), above.apply(R.id.recycle_chaosong)));
        // a finger's tap on a grid's 添加 picture (not its word) opens the contacts chooser
        for (int id : new int[] {R.id.recycle_xunjian, R.id.recycle_chaosong}) {
            JobSupport.touch(((ViewGroup) use.findViewById(id)).getChildAt(0).findViewById(R.id.iv_head));
            JobSupport.started(use, ContactsMainActivity.class);
        }
        ((EditText) use.findViewById(R.id.et_name)).setText("后厨卫生日检");
        // 张总 (not in a store) makes it a chain template done daily and scored
        for (int id : new int[] {R.id.rb_liansuo_store, R.id.rb_day, R.id.rb_score}) {
            JobSupport.touch(use.findViewById(id));
        }
        // the pass score's row asks for it, and a finger's tap on it opens its dialog
        assertEquals("请设置达标分", ((TextView) use.findViewById(R.id.tv_pass_score)).getHint().toString());
        JobSupport.touch(use.findViewById(R.id.ll_score));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editView)).setText("12");
        JobSupport.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("达标分：12分", ((TextView) use.findViewById(R.id.tv_pass_score)).getText().toString());
        JobSupport.touch(use.getHeadBar().findViewById(R.id.rightView));

        StartSupport.idleUntil(() -> state.find("inspectionTemplates", "Name", "后厨卫生日检") != null);
        JSONObject made = state.find("inspectionTemplates", "Name", "后厨卫生日检");
        assertEquals(List.of(12, 1, 1, 2), List.of(made.getIntValue("PassScore"), made.getIntValue("Type"), made.getIntValue("Frequency"), made.getIntValue("ScoreType")));
        assertEquals("[餐具消毒, 垃圾桶加盖]", made.getJSONArray("Points").getJSONObject(0).getJSONArray("Items").stream()
                .map(i -> ((JSONObject) i).getString("Content")).toList().toString());
        QSCInspectionTemRecActivity again = InspectionSupport.open(use, QSCInspectionTemRecActivity.class);
        InspectionSupport.shown(again, "已使用");
        InspectionSupport.shown(again, "13人使用");
    }

    @Test
    public void aStoresManagerAdoptsATemplateForHisStore() throws Exception {
        State state = StartSupport.startServer().state();
        state.insert("inspectionSystemTemplates", JSONObject.parseObject("{\"Name\": \"收银台推荐表\", \"Type\": 2, \"UseCount\": 0, \"AdoptedBy\": [], \"Points\": "
                + "[{\"Id\": \"sp9\", \"Name\": \"收银台\", \"Items\": [{\"Id\": \"si9\", \"Content\": \"台面整洁\", \"Score\": 5, \"KeyPoint\": 0}]}]}"));
        StartSupport.logIn("13800000003", "123456");
        QSCInspectionTemRecActivity recommended = Robolectric.buildActivity(QSCInspectionTemRecActivity.class,
                new Intent("com.tormerex.cloud.action.QSCInspectionTemRecActivity")).setup().get();
        InspectionSupport.tap(InspectionSupport.shown(recommended, "收银台推荐表"));
        QSCInspectionTemDetailActivity detail = InspectionSupport.open(recommended, QSCInspectionTemDetailActivity.class);
        InspectionSupport.shown(detail, "收银台");
        JobSupport.touch(detail.findViewById(R.id.bt_use));
        QSCUserTheInspectionTemplateActivity use = InspectionSupport.open(detail, QSCUserTheInspectionTemplateActivity.class);
        ((EditText) use.findViewById(R.id.et_name)).setText("收银台月检");
        JobSupport.touch(use.findViewById(R.id.rb_month));
        JobSupport.touch(use.findViewById(R.id.ll_score));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editView)).setText("4");
        JobSupport.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        JobSupport.touch(use.getHeadBar().findViewById(R.id.rightView));
        StartSupport.idleUntil(() -> state.find("inspectionTemplates", "Name", "收银台月检") != null);
        assertEquals(2, state.find("inspectionTemplates", "Name", "收银台月检").getIntValue("Frequency"));

        // 王店长 chose no inspectors: the store template is done at his store, 一号店
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        JobSupport.touch(InspectionSupport.near(InspectionSupport.shown(main, "一号店"), R.id.arrowView));
        JobSupport.touch(InspectionSupport.shown(main, "收银台月检"));
        InspectionSupport.shown(InspectionSupport.open(main, QSCInspectionBySingleStoreActivity.class), "收银台");
        state.table("inspectionTemplates").removeIf(t -> "收银台月检".equals(t.getString("Name"))); // other classes count 一号店's templates
    }
}
