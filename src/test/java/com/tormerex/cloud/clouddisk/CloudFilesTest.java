package com.tormerex.cloud.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileMainActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.EnterpriseFileMainActivity;
import com.tormerex.cloud.activity.FileChooseActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Me → 文件: a phone file uploaded to the disk shows with its size, opens from where it was stored, then is deleted in multi-select. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {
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
    public void uploadThenDeleteAFile() throws Exception {
        MainActivity main = PartSupport.openMain("13800000002", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_my_file).performClick();
        EnterpriseFileMainActivity disk = PartSupport.open(EnterpriseFileMainActivity.class, PartSupport.started(main, EnterpriseFileMainActivity.class));
        File file = new File(disk.getCacheDir(), "巡店清单.txt");
        Files.write(file.toPath(), new byte[3000]);
        disk.findViewById(R.id.update).performClick();
        PartSupport.choose(3);
        PartSupport.answer(disk, FileChooseActivity.class, new Intent().putExtra("path", file.getPath()));
        PartSupport.confirm(0);

        assertTrue(StartSupport.idleUntil(() -> !server.state().where("cloudFiles", "name", "巡店清单").isEmpty()));
        JSONObject row = server.state().where("cloudFiles", "name", "巡店清单").get(0);
        assertEquals(".txt", row.getString("extension"));
        assertEquals(2, row.getLongValue("size"));
        ListView list = ((RefreshListContainer) disk.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("巡店清单")));
        assertTrue(PartSupport.texts(PartSupport.row(list, "巡店清单")).contains("2.0K"));

        // the disk names the uploaded object: the file opens from the list at its address, and its reading is logged
        String key = row.getString("sourcePath").substring("/dudufile/".length());
        assertTrue(key, key.startsWith("duduCloudDisk/f0000000-0000-0000-0000-000000000001/a0000000-0000-0000-0000-000000000002/"));
        assertEquals(3000, server.oss().get("dudufile", key).data.length);
        PartSupport.row(list, "巡店清单").findViewById(R.id.ll_file).performClick();
        CloudFileShowActivity show = PartSupport.open(CloudFileShowActivity.class, PartSupport.started(disk, CloudFileShowActivity.class));
        assertTrue(show.getIntent().<CloudFile>getParcelableExtra("cloudFile").sourcePath.endsWith("/dudufile/" + key));
        show.onBackPressed();
        assertTrue(StartSupport.idleUntil(() -> !server.state().where("readingLogs", "sourceId", row.getString("Id")).isEmpty()));

        disk.getHeadBar().findViewById(R.id.rightView).performClick();
        // deleting with nothing chosen only asks for a choice
        disk.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择至少一个文件", ShadowToast.getTextOfLatestToast());
        PartSupport.row(list, "巡店清单").findViewById(R.id.file_opt).performClick();
        disk.findViewById(R.id.tv_delete).performClick();
        PartSupport.confirm(0);
        assertTrue(StartSupport.idleUntil(() -> server.state().where("cloudFiles", "name", "巡店清单").isEmpty()));
        assertTrue(StartSupport.idleUntil(() -> !PartSupport.texts(list).contains("巡店清单")));
    }

    /** 云盘 from the work tab with a 4 GB disk (the quota, in KB, passes the int range in bytes): it shows 4.0G in all and takes a small file. */
    @Test
    public void aFourGigabyteDiskShowsItsSizeAndTakesAFile() throws Exception {
        JSONObject quota = server.state().table("cloudDiskQuota").get(0);
        Object size = quota.get("cloudSize");
        quota.put("cloudSize", 4 * 1024 * 1024);
        try {
            MainActivity main = PartSupport.openMain("13800000002", R.id.rb_footbar_work);
            MenuEntry.openMenu(main, new Menu("云盘", "CloudDisk"));
            CloudFileMainActivity disk = PartSupport.open(CloudFileMainActivity.class, PartSupport.started(main, CloudFileMainActivity.class));
            TextView total = disk.findViewById(R.id.all_size);
            StartSupport.idleUntil(() -> "全部:4.0G".equals(total.getText().toString()));
            assertEquals("全部:4.0G", total.getText().toString());

            File file = new File(disk.getCacheDir(), "排班表.txt");
            Files.write(file.toPath(), new byte[3000]);
            disk.findViewById(R.id.update).performClick();
            PartSupport.choose(3);
            PartSupport.answer(disk, FileChooseActivity.class, new Intent().putExtra("path", file.getPath()));
            PartSupport.confirm(0);
            assertTrue(ShadowToast.getTextOfLatestToast(), StartSupport.idleUntil(() -> !server.state().where("cloudFiles", "name", "排班表").isEmpty()));
        } finally {
            quota.put("cloudSize", size);
            server.state().table("cloudFiles").removeIf(row -> "排班表".equals(row.getString("name")));
        }
    }

    /** 我的文件 from the me tab with a 4 GB disk: it shows 4.0G in all and takes a small file. */
    @Test
    public void myFilesOnAFourGigabyteDiskShowItsSizeAndTakeAFile() throws Exception {
        JSONObject quota = server.state().table("cloudDiskQuota").get(0);
        Object size = quota.get("cloudSize");
        quota.put("cloudSize", 4 * 1024 * 1024);
        try {
            MainActivity main = PartSupport.openMain("13800000002", R.id.rb_footbar_my);
            main.findViewById(R.id.rl_my_file).performClick();
            EnterpriseFileMainActivity disk = PartSupport.open(EnterpriseFileMainActivity.class, PartSupport.started(main, EnterpriseFileMainActivity.class));
            TextView total = disk.findViewById(R.id.all_size);
            StartSupport.idleUntil(() -> "全部:4.0G".equals(total.getText().toString()));
            assertEquals("全部:4.0G", total.getText().toString());

            File file = new File(disk.getCacheDir(), "值班表.txt");
            Files.write(file.toPath(), new byte[3000]);
            disk.findViewById(R.id.update).performClick();
            PartSupport.choose(3);
            PartSupport.answer(disk, FileChooseActivity.class, new Intent().putExtra("path", file.getPath()));
            PartSupport.confirm(0);
            assertTrue(ShadowToast.getTextOfLatestToast(), StartSupport.idleUntil(() -> !server.state().where("cloudFiles", "name", "值班表").isEmpty()));
        } finally {
            quota.put("cloudSize", size);
            server.state().table("cloudFiles").removeIf(row -> "值班表".equals(row.getString("name")));
        }
    }

    /** The phone's files: a folder tapped opens with its files under the parent-folder row, and a file in it is chosen. */
    @Test
    public void aFileIsChosenFromAFolderOnThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.storagePermissions);
        File folder = new File(Environment.getExternalStorageDirectory(), "门店资料");
        folder.mkdirs();
        File file = new File(folder, "菜单.txt");
        Files.write(file.toPath(), new byte[10]);
        MainActivity main = PartSupport.openMain("13800000002", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_my_file).performClick();
        EnterpriseFileMainActivity disk = PartSupport.open(EnterpriseFileMainActivity.class, PartSupport.started(main, EnterpriseFileMainActivity.class));
        disk.findViewById(R.id.update).performClick();
        PartSupport.choose(3);
        FileChooseActivity chooser = PartSupport.open(FileChooseActivity.class, PartSupport.started(disk, FileChooseActivity.class));
        ListView files = chooser.findViewById(R.id.listView);
        int at = 0;
        while (!folder.equals(files.getItemAtPosition(at))) at++;
        files.performItemClick(null, at, at);
        // a key pressed before the list is drawn again lays out its rows at once
        files.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        PartSupport.idle(2);
        assertEquals(List.of("上层文件夹", "菜单.txt", "10B"), PartSupport.texts(files));
        files.performItemClick(null, 1, 1);
        assertEquals(file.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("path"));
    }
}
