package com.tormerex.cloud.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A form (the feed's new post) attaches a disk file through the picker, which hands the chosen file back. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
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
    public void pickADiskFileForAPost() throws Exception {
        JSONObject file = server.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"a0000000-0000-0000-0000-000000000004\","
                + "\"ParentId\":\"\",\"ModelType\":0,\"name\":\"新人培训计划\",\"extension\":\".docx\",\"size\":12,\"sourcePath\":\"/example-bucket/cloud/plan.docx\"}"));
        MainActivity main = PartSupport.openMain("13800000004", R.id.rb_footbar_dynamic);
        View feed = PartSupport.shownTab(main).getView();
        feed.findViewById(R.id.headBar).findViewById(R.id.rightView).performClick();
        PartSupport.choose(0);
        AddInstantActivity add = PartSupport.open(AddInstantActivity.class, PartSupport.started(main, AddInstantActivity.class));
        add.findViewById(R.id.addFile).performClick();
        Intent toPicker = PartSupport.started(add, CloudFileListActivity.class);
        CloudFileListActivity picker = PartSupport.open(CloudFileListActivity.class, toPicker);
        ListView list = ((RefreshListContainer) picker.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("新人培训计划")));
        // the row's tap target is the file itself: its name (over its size) beside its icon
        View target = PartSupport.row(list, "新人培训计划").findViewById(R.id.ll_file);
        assertTrue(PartSupport.texts(target).contains("新人培训计划"));
        target.performClick();
        PartSupport.choose(0);

        assertTrue(picker.isFinishing());
        CloudFile chosen = Shadows.shadowOf(picker).getResultIntent().<CloudFile>getParcelableArrayListExtra("selectedFiles").get(0);
        assertEquals(file.getString("Id"), chosen.Id);
        PartSupport.handBack(add, toPicker, picker);
        assertTrue(PartSupport.texts(add.getWindow().getDecorView()).contains("新人培训计划.docx"));
    }
}
