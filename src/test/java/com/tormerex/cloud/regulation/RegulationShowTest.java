package com.tormerex.cloud.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.im.attachment.RegulationAttachment;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.regulation.activity.RegulationRecommendActivity;
import com.tormerex.cloud.module.regulation.activity.RegulationShowActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 9: a recommended regulation opens as its document; the company adopts it, it is saved to my cloud disk and shared to a chat. */
@RunWith(RobolectricTestRunner.class)
public class RegulationShowTest {

    static final String HYGIENE = "r2000000-0000-0000-0000-000000000003";

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        JSONObject row = PartSupport.state().find("regulations", "Id", HYGIENE);
        row.put("UsedBy", new com.alibaba.fastjson.JSONArray());
        row.put("TenantUseCount", 1);
        PartSupport.logOut();
    }

    @Test
    public void aRegulationIsAdoptedAndSavedToMyFiles() throws Exception {
        RegulationRecommendActivity home = PartSupport.menu("13800000001", "规章制度", "Regulation", RegulationRecommendActivity.class);
        ListView types = PartSupport.first(home.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(types).contains("门店卫生检查标准"), 60);
        for (int i = 0; i < types.getCount(); i++) {
            RecyclerView strip = types.getAdapter().getView(i, null, types).findViewById(R.id.recyclerView);
            for (int j = 0; strip != null && j < strip.getAdapter().getItemCount(); j++) {
                View row = PartSupport.row(strip, j);
                if (PartSupport.texts(row).contains("门店卫生检查标准")) {
                    row.performClick();
                }
            }
        }
        RegulationShowActivity show = PartSupport.next(home, RegulationShowActivity.class);
        assertEquals("门店卫生检查标准", ((TextView) show.findViewById(R.id.fileTextView)).getText().toString());

        TextView use = show.findViewById(R.id.useView);
        assertEquals("使用\n该制度", use.getText().toString());
        use.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(() -> "已使用".equals(use.getText().toString()), 60);
        assertEquals("已使用", use.getText().toString());
        JSONObject row = PartSupport.state().find("regulations", "Id", HYGIENE);
        assertEquals("[\"c0000000-0000-0000-0000-000000000001\"]", row.getJSONArray("UsedBy").toJSONString());
        assertEquals(2, row.getIntValue("TenantUseCount"));

        show.onMenuItemClick(new RoboMenuItem(R.id.action_share_myfile));
        PartSupport.idle(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 60);
        JSONObject file = PartSupport.state().find("cloudFiles", "name", "门店卫生检查标准");
        assertNotNull(file);
        assertEquals(PartSupport.BOSS, file.getString("UserId"));
        PartSupport.state().table("cloudFiles").remove(file);

        show.onMenuItemClick(new RoboMenuItem(R.id.action_share_contacts));
        Intent share = shadowOf(show).getNextStartedActivityForResult().intent;
        shadowOf(show).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("recents",
                new ArrayList<>(List.of(new ShareRecent("李经理", PartSupport.MANAGER, SessionTypeEnum.P2P)))));
        assertEquals("制度已转发", ShadowToast.getTextOfLatestToast());
        IMMessage sent = NimState.messages.get(NimState.messages.size() - 1);
        assertEquals(PartSupport.MANAGER, sent.getSessionId());
        assertTrue(sent.getAttachment() instanceof RegulationAttachment);

        // 分享到动态: the feed shows the regulation, which opens again from there
        show.onMenuItemClick(new RoboMenuItem(R.id.action_share_instant));
        AddInstantActivity add = PartSupport.next(show, AddInstantActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("各店照此执行");
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(add::isFinishing, 60);
        assertEquals(HYGIENE, PartSupport.state().find("publishes", "Content", "各店照此执行").getString("BizId"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_footbar_dynamic).performClick();
        ListView feed = ((RefreshListContainer) com.tormerex.cloud.feed.PartSupport.shownTab(main).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        PartSupport.idle(() -> PartSupport.texts(feed).contains("各店照此执行"), 60);
        com.tormerex.cloud.feed.PartSupport.row(feed, "各店照此执行").findViewById(R.id.commitFileView).performClick();
        RegulationShowActivity again = PartSupport.next(main, RegulationShowActivity.class);
        PartSupport.idle(() -> "门店卫生检查标准".contentEquals(((TextView) again.findViewById(R.id.fileTextView)).getText()), 60);
        assertEquals("门店卫生检查标准", ((TextView) again.findViewById(R.id.fileTextView)).getText().toString());
    }
}
