package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity2.FoundationVideoRecordDownActivity;
import com.tormerex.cloud.module.foundation.activity2.PlayVideoActivity;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A training video downloaded from its screen is kept on disk, listed offline, played from there and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aDownloadedVideoIsListedPlayedAndDeleted() throws Exception {
        JSONObject folder = FoundationSupport.video("消防安全", "", 1);
        JSONObject video = FoundationSupport.video("灭火器使用", folder.getString("Id"), 0);
        video.put("Url", "/videos/extinguisher.mp4");
        byte[] bytes = "mp4 bytes of the extinguisher video".getBytes("UTF-8");
        StartSupport.startServer().oss().put("videos", "extinguisher.mp4", bytes, "video/mp4");
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        ListView tab = TrainingVideoTest.videoTab(main);
        TrainingVideoTest.tapFirstOf(tab, "消防安全");
        PlayVideoActivity play = PartSupport.next(main, PlayVideoActivity.class);

        play.findViewById(R.id.refreshLayout).findViewById(R.id.downloadView).performClick();
        File file = VideoDownloadManager.getVideoFile(video.getString("Id"));
        StartSupport.idleUntil(() -> !VideoDownloadManager.getDownloadInfos().isEmpty());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        View videoTab = (View) tab.getParent();
        while (videoTab.findViewById(R.id.tv_downLoaded) == null) {
            videoTab = (View) videoTab.getParent();
        }
        videoTab.findViewById(R.id.tv_downLoaded).performClick();
        FoundationVideoRecordDownActivity offline = PartSupport.next(main, FoundationVideoRecordDownActivity.class);
        ListView list = offline.findViewById(R.id.listView);
        assertTrue(PartSupport.texts(list).contains("灭火器使用"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PlayVideoActivity offlinePlay = PartSupport.next(offline, PlayVideoActivity.class);
        assertEquals("已下载", ((TextView) offlinePlay.findViewById(R.id.refreshLayout).findViewById(R.id.downloadView)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        FoundationSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PartSupport.idle(5);
        assertFalse(file.exists());
        assertTrue(VideoDownloadManager.getDownloadInfos().isEmpty());
        assertFalse(PartSupport.texts(list).contains("灭火器使用"));
    }
}
