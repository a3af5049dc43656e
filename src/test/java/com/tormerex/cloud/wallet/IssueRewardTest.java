package com.tormerex.cloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.TempActivity;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.wallet.activity.AddRewardOrPunishActivity;
import com.tormerex.cloud.module.wallet.activity.RewardOrPunishInfoActivity;
import com.tormerex.cloud.module.wallet.activity.WalletMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The boss opens the reward list as the wallet push does and issues a punishment with its category and a photo to a chosen employee; its detail shows the photo. */
@RunWith(RobolectricTestRunner.class)
public class IssueRewardTest {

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
    public void punishmentIsSentAndListed() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        Intent push = new Intent().putExtra("jump", "901");
        Activity temp = Robolectric.buildActivity(TempActivity.class, push).setup().get();
        WalletMainActivity wallet = JobSupport.follow(temp, WalletMainActivity.class);
        wallet.getHeadBar().findViewById(R.id.rightView).performClick();
        AddRewardOrPunishActivity form = JobSupport.follow(wallet, AddRewardOrPunishActivity.class);
        int before = state.table("rewardsAndPunishments").size();

        form.findViewById(R.id.sendView).performClick();
        assertEquals("请选择你要奖罚的人", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.toLayout).performClick();
        ArrayList<SUser> chosen = new ArrayList<>(List.of(new SUser("a0000000-0000-0000-0000-000000000004", "赵小二", "")));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("selectUsers", chosen));
        form.findViewById(R.id.sendView).performClick();
        assertEquals("请输入奖励金额", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.punishRadio).performClick();
        JobSupport.idle(10);
        form.findViewById(R.id.tv_type).performClick();
        ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int at = JobSupport.texts(categories).indexOf("迟到早退");
        categories.performItemClick(categories.getAdapter().getView(at, null, categories), at, at);
        ((EditText) form.findViewById(R.id.moneyInputView)).setText("030");
        ((EditText) form.findViewById(R.id.inputView)).setText("未打卡");
        File photo = StartSupport.picture(form, "record.png");
        assertEquals(List.of("添加图片"), JobSupport.words(form.getWindow().getDecorView(), R.id.picView));
        form.findViewById(R.id.picView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(JobSupport.started(form, MediaProvideActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        form.findViewById(R.id.sendView).performClick();
        StartSupport.idleUntil(() -> state.table("rewardsAndPunishments").size() > before);

        JSONObject sent = state.table("rewardsAndPunishments").get(before);
        assertEquals(before + 1, state.table("rewardsAndPunishments").size());
        assertEquals(List.of("a0000000-0000-0000-0000-000000000004", 2, "30", "迟到早退", "未打卡"), List.of(sent.getString("AimedUserId"),
                sent.getIntValue("Type"), sent.getString("Amount"), sent.getString("CategoryName"), sent.getString("Content")));
        JobSupport.idle(15);
        assertTrue(JobSupport.texts(wallet).toString(), JobSupport.texts(wallet).contains("我开给赵小二的30.0元惩罚单"));

        // its detail shows the photo sent with it from its address on the stand-in, which gives the uploaded picture
        ListView list = (ListView) ((ViewGroup) wallet.findViewById(R.id.refreshLayout)).getChildAt(0);
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        RewardOrPunishInfoActivity detail = JobSupport.follow(wallet, RewardOrPunishInfoActivity.class);
        String url = ((Picture) ((ImageGridView) detail.findViewById(R.id.imageGridView)).getAdapter().getItem(0)).PicUrl;
        Bitmap shown = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(url, "40x30", shown.getWidth() + "x" + shown.getHeight());
    }
}
