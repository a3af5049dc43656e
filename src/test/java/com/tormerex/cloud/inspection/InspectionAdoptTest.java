package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemRecActivity;
import com.tormerex.cloud.module.inspection.activity.QSCUserTheInspectionTemplateActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A recommended template adopted: its points become a template of the company's, and it shows as used. */
@RunWith(RobolectricTestRunner.class)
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
        StartSupport.logIn("13800000002", "123456");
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
        ((EditText) use.findViewById(R.id.et_name)).setText("后厨卫生日检");
        // the pass score's row asks for it, and a finger's tap on it opens its dialog
        assertEquals("请设置达标分", ((TextView) use.findViewById(R.id.tv_pass_score)).getHint().toString());
        JobSupport.touch(use.findViewById(R.id.ll_score));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editView)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("达标分：12分", ((TextView) use.findViewById(R.id.tv_pass_score)).getText().toString());
        use.getHeadBar().findViewById(R.id.rightView).performClick();

        StartSupport.idleUntil(() -> state.find("inspectionTemplates", "Name", "后厨卫生日检") != null);
        JSONObject made = state.find("inspectionTemplates", "Name", "后厨卫生日检");
        assertEquals(12, made.getIntValue("PassScore"));
        assertEquals("[餐具消毒, 垃圾桶加盖]", made.getJSONArray("Points").getJSONObject(0).getJSONArray("Items").stream()
                .map(i -> ((JSONObject) i).getString("Content")).toList().toString());
        QSCInspectionTemRecActivity again = InspectionSupport.open(use, QSCInspectionTemRecActivity.class);
        InspectionSupport.shown(again, "已使用");
        InspectionSupport.shown(again, "13人使用");
    }
}
