package com.tormerex.cloud.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Instant;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Publishing from the feed: text, a photo uploaded to the OSS side and a cloud-disk file; the post then stands first. */
@RunWith(RobolectricTestRunner.class)
public class AddInstantTest {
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void publishTextPhotoAndFile() throws Exception {
        MainActivity main = PartSupport.openMain("13800000002", R.id.rb_footbar_dynamic);
        View feed = PartSupport.shownTab(main).getView();
        // the first visit's guide dims the feed with its word; a tap closes it, the next opens 创建
        assertTrue(PartSupport.texts(main.getGuideView()).contains("点击荣誉栏查看荣誉榜\n点击任意处关闭"));
        JobSupport.touch(main.getGuideView());
        assertEquals(View.INVISIBLE, main.getGuideView().getVisibility());
        JobSupport.touch(feed.findViewById(R.id.headBar).findViewById(R.id.rightView));
        PartSupport.choose(0);
        Intent toAdd = PartSupport.started(main, AddInstantActivity.class);
        AddInstantActivity add = PartSupport.open(AddInstantActivity.class, toAdd);

        // an empty post is refused before anything is sent
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(!add.isFinishing());

        ((EditText) add.findViewById(R.id.et_content)).setText("新品试吃反馈");
        File photo = new File(add.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        add.findViewById(R.id.addImage).performClick();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        PartSupport.answer(add, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", paths));
        // the chosen picture's 删除 takes it off the grid; it is then chosen again
        WordImageView delete = add.findViewById(R.id.deleteView);
        assertEquals("删除", delete.getText().toString());
        JobSupport.touch(delete);
        assertNull(add.findViewById(R.id.deleteView));
        assertEquals(View.GONE, add.findViewById(R.id.ll_pic).getVisibility());
        add.findViewById(R.id.addImage).performClick();
        PartSupport.answer(add, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", paths));
        add.findViewById(R.id.addFile).performClick();
        CloudFile file = new CloudFile();
        file.Id = "cf000000-0000-0000-0000-000000000003";
        file.name = "门店通讯录";
        file.extension = ".xlsx";
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(file);
        PartSupport.answer(add, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", files));

        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());
        PartSupport.handBack(main, toAdd, add);
        ListView list = ((RefreshListContainer) feed.findViewById(R.id.refreshLayout)).getRefreshableView();
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(PartSupport.texts(first).toString(), PartSupport.texts(first).contains("新品试吃反馈"));
        assertTrue(StartSupport.idleUntil(() -> !server.state().where("publishes", "Content", "新品试吃反馈").isEmpty()));
        JSONObject post = server.state().where("publishes", "Content", "新品试吃反馈").get(0);
        assertEquals("[\"cf000000-0000-0000-0000-000000000003\"]", post.getJSONArray("FileIds").toJSONString());
        assertEquals(1, post.getJSONArray("Pictures").size());
        String url = post.getJSONArray("Pictures").getJSONObject(0).getString("PicUrl");
        assertNotNull(url, server.oss().get("example-bucket", url.substring("/example-bucket/".length())));

        // the task's end reloads the feed: the stored post comes first
        assertTrue(StartSupport.idleUntil(() -> post.getString("Id").equals(((Instant) list.getItemAtPosition(list.getHeaderViewsCount())).Id)));
        // its file card shows the file's name on the card's grey ground
        PartSupport.idle(5);
        View shown = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        Rect card = new Rect(), name = new Rect();
        assertTrue(shown.findViewById(R.id.ll_all).getGlobalVisibleRect(card) && shown.findViewById(R.id.tv_name).getGlobalVisibleRect(name));
        assertEquals("门店通讯录", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(card + " " + name, card.contains(name));
    }
}
