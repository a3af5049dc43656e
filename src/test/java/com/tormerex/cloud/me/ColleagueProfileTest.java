package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.PersonInstantActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.Server;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** A colleague's profile as contacts, chats and the feed open it: call, the admin sets one who left as left (freeze), his 动态 strip lists his posts. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueProfileTest {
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
    public void callAndFreezeAColleagueWhoLeft() throws Exception {
        JSONObject leaving = server.state().insert("users", JSON.parseObject("{\"LoginName\":\"13800000099\",\"Password\":\"123456\","
                + "\"UserName\":\"周离职\",\"TenantId\":\"f0000000-0000-0000-0000-000000000001\",\"OrgId\":\"d0000000-0000-0000-0000-000000000002\","
                + "\"PositionId\":\"90000000-0000-0000-0000-000000000002\",\"RoleId\":\"employee\",\"IsFreeze\":0,\"IsDimission\":1,\"HeadIco\":\"\"}"));
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        UserProfileLauncher.openUserInfo(main, leaving.getString("Id"));
        UserInfoActivity profile = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        assertTrue(StartSupport.idleUntil(() -> "周离职".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString())));

        profile.findViewById(R.id.callPhone).performClick();
        PartSupport.confirm(0);
        Intent dial;
        do {
            dial = shadowOf(profile).getNextStartedActivity();
            } while (!Intent.ACTION_DIAL.equals(dial.getAction()));
        assertEquals("tel:13800000099", dial.getDataString());

        profile.findViewById(R.id.set_leave).performClick();
        PartSupport.confirm(0);
        assertTrue(StartSupport.idleUntil(profile::isFinishing));
        assertEquals(1, leaving.getIntValue("IsFreeze"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aColleaguesPostsOpenFromHisProfile() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x2E, 0x7D, 0x32));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.oss().put("example-bucket", "systempublish/2026/12/18/20261218-kitchen.png", png.toByteArray(), "image/png");
        String picture = "/example-bucket/systempublish/2026/12/18/20261218-kitchen.png";
        server.state().insert("publishes", JSON.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\",\"UserId\":\"a0000000-0000-0000-0000-000000000004\","
                + "\"Content\":\"后厨已按新标准清洁\",\"Type\":0,\"AtUserIds\":[],\"Pictures\":[{\"PicUrl\":\"" + picture + "\",\"minPicUrl\":\"" + picture + "\",\"DicItemCode\":0}],"
                + "\"FileIds\":[],\"Praises\":[],\"CreateTime\":\"" + State.now() + "\"}"));
        MainActivity main = PartSupport.openMain("13800000007", R.id.rb_footbar_dynamic);
        JobSupport.touch(main.getGuideView());
        ListView feed = ((RefreshListContainer) PartSupport.shownTab(main).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(feed).toString().contains("后厨已按新标准清洁")));
        JobSupport.touch(feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition()).findViewById(R.id.headView));
        UserInfoActivity profile = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        assertTrue(StartSupport.idleUntil(() -> "赵小二".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString())));

        // the strip reads 动态 beside his post's picture, as the server keeps it
        View strip = profile.findViewById(R.id.ll_instant);
        assertTrue(PartSupport.texts(strip).contains("动态"));
        ImageView first = strip.findViewById(R.id.gridView).findViewById(R.id.imageView);
        assertTrue(JobSupport.inWindow(first));
        assertTrue(StartSupport.idleUntil(() -> first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        JobSupport.touch(strip);
        PersonInstantActivity posts = PartSupport.open(PersonInstantActivity.class, PartSupport.started(profile, PersonInstantActivity.class));
        assertEquals("赵小二的动态", posts.getHeadBar().getTitleView().getText().toString());
        ListView list = ((RefreshListContainer) posts.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).toString().contains("后厨已按新标准清洁")));
        assertFalse(PartSupport.texts(list).toString().contains("本月服务之星已评出"));

        // a colleague without posts: the strip without pictures, and an empty list
        UserProfileLauncher.openUserInfo(main, "a0000000-0000-0000-0000-000000000003");
        UserInfoActivity other = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        assertTrue(StartSupport.idleUntil(() -> "王店长".equals(((TextView) other.findViewById(R.id.tv_name)).getText().toString())));
        assertEquals(View.GONE, other.findViewById(R.id.gridView).getVisibility());
        JobSupport.touch(other.findViewById(R.id.ll_instant));
        PersonInstantActivity none = PartSupport.open(PersonInstantActivity.class, PartSupport.started(other, PersonInstantActivity.class));
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(none.findViewById(R.id.emptyView)).contains("暂无动态")));
    }
}
