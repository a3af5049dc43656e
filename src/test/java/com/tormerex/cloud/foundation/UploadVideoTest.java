package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.ShootVideoActivity;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.EditVideoInfoActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity.MyFoundationUpgradeActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** "我的上传" → 上传: a recorded video, named, goes up through OSS in the background and shows in the list; then its name is edited. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {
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
    public void aRecordedVideoIsUploadedShownAndRenamed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.cameraAndAudioPermissions);
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        MyFoundationUpgradeActivity uploads = PartSupport.next(main, MyFoundationUpgradeActivity.class);
        uploads.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent toMedia = shadowOf(uploads).getNextStartedActivityForResult().intent;
        MediaProvideActivity media = PartSupport.open(MediaProvideActivity.class, toMedia);
        Intent toShoot = PartSupport.started(media, ShootVideoActivity.class);
        ShootVideoActivity shoot = PartSupport.open(ShootVideoActivity.class, toShoot);
        shoot.findViewById(R.id.tv_record).performClick();
        // the camera's part: the recorded file, its first frame and its length
        String videoPath = toShoot.getStringExtra("videoPath");
        byte[] recorded = new byte[300 * 1024];
        recorded[7] = 42;
        Files.write(new File(videoPath).toPath(), recorded);
        ShadowMediaMetadataRetriever.addFrame(videoPath, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media, Uri.fromFile(new File(videoPath))), new ShadowMediaPlayer.MediaInfo(65000, 0));
        shoot.findViewById(R.id.tv_record).performClick();
        com.tormerex.cloud.feed.PartSupport.handBack(media, toShoot, shoot);
        com.tormerex.cloud.feed.PartSupport.handBack(uploads, toMedia, media);

        Intent toEdit = shadowOf(uploads).getNextStartedActivityForResult().intent;
        EditVideoInfoActivity edit = PartSupport.open(EditVideoInfoActivity.class, toEdit);
        edit.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.nameView)).setText("开店流程讲解");
        ((SwitchCompat) edit.findViewById(R.id.passwordSwitch)).setChecked(true);
        ((EditText) edit.findViewById(R.id.passwordView)).setText("2468");
        edit.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(edit.isFinishing());
        assertTrue(StartSupport.idleUntil(() -> server.state().find("videos", "Name", "开店流程讲解") != null));
        JSONObject video = server.state().find("videos", "Name", "开店流程讲解");
        assertEquals("a0000000-0000-0000-0000-000000000002", video.getString("CreatorId"));
        assertEquals("2468", video.getString("Pwd"));
        assertArrayEquals(recorded, server.oss().get("example-bucket", video.getString("Url").substring("/example-bucket/".length())).data);
        assertTrue(video.getString("VideoImg").startsWith("/example-bucket/VideoStudy/"));
        com.tormerex.cloud.feed.PartSupport.handBack(uploads, toEdit, edit);
        SwipeMenuListView rows = PartSupport.find(uploads.getWindow().getDecorView(), SwipeMenuListView.class);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(rows).contains("开店流程讲解")));

        // 编辑: the video as the server keeps it (its password too), renamed
        rows.smoothOpenMenu(0);
        View row = rows.getAdapter().getView(0, null, rows);
        for (View button : row.getTouchables()) {
            if (button instanceof TextView && "编辑".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        EditVideoInfoActivity rename = PartSupport.next(uploads, EditVideoInfoActivity.class);
        assertFalse(rename.isFinishing());
        assertEquals("2468", ((EditText) rename.findViewById(R.id.passwordView)).getText().toString());
        EditText name = rename.findViewById(R.id.nameView);
        assertEquals("开店流程讲解", name.getText().toString());
        name.setText("开店流程讲解（新）");
        rename.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(() -> "开店流程讲解（新）".equals(video.getString("Name"))));
        assertEquals("2468", video.getString("Pwd"));
    }
}
