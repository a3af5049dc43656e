package com.tormerex.cloud.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantByShortVideoActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.ShootVideoActivity;
import com.tormerex.cloud.bean.BaseVideo;
import com.tormerex.cloud.bean.Instant;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.video.PlayerManager;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Feed → 小视频: the recording screen records into the given file, the editor publishes it with its cover; the feed plays it from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    private static Server server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void recordAndPublishAShortVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.cameraAndAudioPermissions);
        MainActivity main = PartSupport.openMain("13800000004", R.id.rb_footbar_dynamic);
        PartSupport.shownTab(main).getView().findViewById(R.id.headBar).findViewById(R.id.rightView).performClick();
        PartSupport.choose(1);
        Intent toMedia = PartSupport.started(main, MediaProvideActivity.class);
        MediaProvideActivity media = PartSupport.open(MediaProvideActivity.class, toMedia);
        Intent toShoot = PartSupport.started(media, ShootVideoActivity.class);
        ShootVideoActivity shoot = PartSupport.open(ShootVideoActivity.class, toShoot);

        shoot.findViewById(R.id.tv_record).performClick();
        // the camera's part: the recorded file at videoPath, and its first frame
        String videoPath = toShoot.getStringExtra("videoPath");
        Files.write(new File(videoPath).toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addFrame(videoPath, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        shoot.findViewById(R.id.tv_record).performClick();
        assertTrue(shoot.isFinishing());
        PartSupport.handBack(media, toShoot, shoot);
        assertTrue(media.isFinishing());
        PartSupport.handBack(main, toMedia, media);

        AddInstantByShortVideoActivity editor = PartSupport.open(AddInstantByShortVideoActivity.class, PartSupport.started(main, AddInstantByShortVideoActivity.class));
        // its player reads what a tap does: 播放; 暂停 while the recording plays; 播放 again, paused
        View player = editor.findViewById(R.id.videoView);
        assertEquals(List.of("播放"), JobSupport.words(player, R.id.start));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        player.findViewById(R.id.start).performClick();
        PartSupport.idle(5);
        assertEquals(List.of("暂停"), JobSupport.words(player, R.id.start));
        assertTrue(PlayerManager.getInstance().mediaPlayer.isPlaying());
        player.findViewById(R.id.start).performClick();
        assertEquals(List.of("播放"), JobSupport.words(player, R.id.start));
        assertFalse(PlayerManager.getInstance().mediaPlayer.isPlaying());
        ((EditText) editor.findViewById(R.id.et_content)).setText("后厨出餐演示");
        editor.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(() -> !server.state().where("publishes", "Content", "后厨出餐演示").isEmpty()));
        JSONObject picture = server.state().where("publishes", "Content", "后厨出餐演示").get(0).getJSONArray("Pictures").getJSONObject(0);
        assertEquals(1, picture.getIntValue("DicItemCode"));
        assertTrue(picture.getString("PicUrl").endsWith(".mp4"));

        // the task's end reloads the feed: the post's row plays the video from an address that gives the recorded bytes
        ListView list = ((RefreshListContainer) PartSupport.shownTab(main).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> list.getCount() > list.getHeaderViewsCount()
                && "后厨出餐演示".equals(((Instant) list.getItemAtPosition(list.getHeaderViewsCount())).Content)));
        BaseVideo video = ReflectionHelpers.getField(list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.videoView), "video");
        assertArrayEquals(new byte[2048], new URL(video.url).openStream().readAllBytes());
    }
}
