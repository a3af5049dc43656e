package com.tormerex.cloud.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.EnterpriseFileMainActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** A disk file tapped opens in the preview with its name; leaving it sends the reading log (offline: after the next login). */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {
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
    public void previewADocumentAndLogTheReading() throws Exception {
        JSONObject file = JSONObject.parseObject("{\"UserId\":\"a0000000-0000-0000-0000-000000000003\",\"ParentId\":\"\",\"ModelType\":0,"
                + "\"name\":\"门店陈列标准\",\"extension\":\".pdf\",\"size\":300,\"sourcePath\":\"/example-bucket/cloud/display.pdf\"}");
        server.state().insert("cloudFiles", file);
        MainActivity main = PartSupport.openMain("13800000003", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_my_file).performClick();
        EnterpriseFileMainActivity disk = PartSupport.open(EnterpriseFileMainActivity.class, PartSupport.started(main, EnterpriseFileMainActivity.class));
        ListView list = ((RefreshListContainer) disk.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("门店陈列标准")));
        PartSupport.row(list, "门店陈列标准").findViewById(R.id.ll_file).performClick();

        CloudFileShowActivity show = PartSupport.open(CloudFileShowActivity.class, PartSupport.started(disk, CloudFileShowActivity.class));
        assertEquals("门店陈列标准.pdf", ((TextView) show.findViewById(R.id.fileTextView)).getText().toString());
        // the document's web view takes the body, with no image spinner over it
        assertTrue(show.findViewById(R.id.frameLayout).getHeight() > show.getWindow().getDecorView().getHeight() / 2);
        assertFalse(show.findViewById(R.id.materialProgressView).isShown());

        // left offline, the reading log waits among the background tasks; the next login sends it
        ConnectivityManager connectivity = (ConnectivityManager) show.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        show.onBackPressed();
        PartSupport.idle(20);
        assertTrue(server.state().where("readingLogs", "sourceId", file.getString("Id")).isEmpty());
        PartSupport.logOut();
        network.setActiveNetworkInfo(wifi);
        StartSupport.logIn("13800000003", "123456");
        assertTrue(StartSupport.idleUntil(() -> !server.state().where("readingLogs", "sourceId", file.getString("Id")).isEmpty()));
    }

    /** A company study file opened from the foundation library is kept in my disk's folder 企业内刊 by its 收藏 button. */
    @Test
    public void aStudyFileIsKeptInMyDisk() throws Exception {
        JSONObject file = server.state().insert("foundationFiles", JSONObject.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\","
                + "\"ParentId\":\"\",\"Name\":\"收银操作手册\",\"ModelType\":0,\"Extension\":\".pdf\",\"SourcePath\":\"/files/cashier.pdf\",\"Size\":12,\"CreateTime\":\"2026-12-01 08:00:00\"}"));
        StartSupport.logIn("13800000002", "123456");
        FoundationUpgradeMainActivity library = com.tormerex.cloud.email.PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        RecyclerView files = library.findViewById(R.id.recyclerView);
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = files.getAdapter().createViewHolder(files, files.getAdapter().getItemViewType(i));
            files.getAdapter().bindViewHolder(holder, i);
            if (PartSupport.texts(holder.itemView).contains("收银操作手册")) {
                holder.itemView.performClick();
            }
        }
        PartSupport.choose(0);
        CloudFileShowActivity show = PartSupport.open(CloudFileShowActivity.class, PartSupport.started(library, CloudFileShowActivity.class));
        TextView keep = show.findViewById(R.id.forwardView);
        assertEquals("收藏", keep.getText().toString());
        keep.performClick();
        assertTrue(StartSupport.idleUntil(() -> "已收藏到“企业内刊”".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject kept = server.state().find("cloudFiles", "sourcePath", file.getString("SourcePath"));
        assertEquals("a0000000-0000-0000-0000-000000000002", kept.getString("UserId"));
        assertEquals("企业内刊", server.state().find("cloudFiles", "Id", kept.getString("ParentId")).getString("name"));
    }
}
