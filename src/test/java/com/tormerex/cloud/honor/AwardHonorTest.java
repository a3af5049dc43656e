package com.tormerex.cloud.honor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.honor.HonorDynamicItem;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.honor.activity.AddHonorActivity;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.honor.activity.HonorDynamicListActivity;
import com.tormerex.cloud.module.honor.activity.HonorListActivity;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.wallet.JobSupport;
import com.netease.nimlib.sdk.media.record.RecordType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** From the honor ranking a medal is awarded to a chosen colleague with a few words, a photo and a voice; it is sent in the background and the honor feed shows the photo and the voice. */
@RunWith(RobolectricTestRunner.class)
public class AwardHonorTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aMedalIsAwardedToTheChosenColleague() throws Exception {
        PartSupport.logIn("13800000001");
        HonorListActivity ranking = PartSupport.openMenu("Honor", HonorListActivity.class);
        ranking.findViewById(R.id.tv_send).performClick();
        AddHonorActivity add = PartSupport.next(ranking, AddHonorActivity.class);
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请说点什么吧~~", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        assertEquals(List.of("录音", "拍照", "图片", "删除录音", "选择勋章"), JobSupport.words(add.getWindow().getDecorView(),
                R.id.addAudio, R.id.addCamera, R.id.addImage, R.id.iv_audio_cancel, R.id.iv_honor_handler));
        // the recorder, the clip and the pictures stay hidden until used, so the words box lies whole in the window
        for (int hidden : new int[] {R.id.timerView, R.id.recordView, R.id.iv_audio_cancel, R.id.fragment_select_pic}) {
            assertFalse(add.findViewById(hidden).isShown());
        }
        assertTrue(JobSupport.inWindow(add.findViewById(R.id.et_content)));
        ((TextView) add.findViewById(R.id.et_content)).setText("连续三个月零差评");
        add.findViewById(R.id.iv_honor_handler).performClick();
        Intent toChooser = shadowOf(add).getNextStartedActivityForResult().intent;
        HonorChooseActivity chooser = PartSupport.open(HonorChooseActivity.class, toChooser);
        RecyclerView medals = chooser.findViewById(R.id.recyclerView);
        assertTrue(medals.getChildAt(0).getHeight() < medals.getHeight());
        for (int i = 0; i < medals.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = medals.getAdapter().createViewHolder(medals, medals.getAdapter().getItemViewType(i));
            medals.getAdapter().bindViewHolder(holder, i);
            if (PartSupport.texts(holder.itemView).contains("服务之星")) {
                holder.itemView.performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
        shadowOf(add).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("选择荣誉对象", ((TextView) add.findViewById(R.id.tv_aim)).getHint().toString());
        JobSupport.touch(add.findViewById(R.id.tv_aim));
        Intent toPicker = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<SUser> users = new ArrayList<>(List.of(new SUser("a0000000-0000-0000-0000-000000000004", "赵小二", "")));
        shadowOf(add).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("selectUsers", users));
        assertTrue(PartSupport.texts(add.getWindow().getDecorView()).contains("服务之星"));
        File photo = StartSupport.picture(add, "praise.png");
        add.findViewById(R.id.addImage).performClick();
        shadowOf(add).receiveResult(PartSupport.started(add, MediaProvideActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        // the recorder, a device, hands the voice over
        byte[] voice = "零差评的语音".getBytes(StandardCharsets.UTF_8);
        File recorded = new File(add.getCacheDir(), "praise.aac");
        Files.write(recorded.toPath(), voice);
        add.findViewById(R.id.addAudio).performClick();
        add.onRecordSuccess(recorded, 3000, RecordType.AAC);
        PartSupport.idle(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        JobSupport.touch(add.findViewById(R.id.tv_audio)); // the clip's row plays it
        assertTrue(AudioPlayer.isCurrent(recorded.getAbsolutePath()));
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());
        PartSupport.idle(40);

        JSONObject awarded = PartSupport.state().find("honors", "Content", "连续三个月零差评");
        assertEquals("a0000000-0000-0000-0000-000000000004", awarded.getString("UserId"));
        assertEquals("服务之星", awarded.getString("HonorName"));

        // the honor feed shows the photo and the voice from their addresses on the stand-in, which give the uploaded picture and voice
        ranking.findViewById(R.id.tv_right).performClick();
        HonorDynamicListActivity feed = PartSupport.next(ranking, HonorDynamicListActivity.class);
        ListView list = PartSupport.find(feed.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        View item = list.getAdapter().getView(0, null, list);
        assertTrue(PartSupport.texts(item).toString(), PartSupport.texts(item).contains("连续三个月零差评"));
        String url = ((Picture) ((ImageGridView) item.findViewById(R.id.sgv_pic)).getAdapter().getItem(0)).PicUrl;
        Bitmap shown = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(url, "40x30", shown.getWidth() + "x" + shown.getHeight());
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_audio).getVisibility());
        assertArrayEquals(voice, StartSupport.servesItsUpload(((HonorDynamicItem) list.getAdapter().getItem(0)).Sounds.get(0).Url));
    }
}
