package com.tormerex.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.BannerFragment;
import com.tormerex.cloud.fragment.DynamicFragment;
import com.tormerex.cloud.fragment.HomeFragment;
import com.tormerex.cloud.fragment.MyFragment;
import com.tormerex.cloud.fragment.RecentContactFragment;
import com.tormerex.cloud.im.ChatSupport;
import com.tormerex.cloud.push.PushReceiver;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.StatusBarView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main screen's four tabs, each showing its fragment with the logged-in user's data. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsFragmentWithItsData() throws Exception {
        // 李经理 writes to 张总 first
        ChatSupport.logInAs("13800000002");
        ChatSupport.say(ChatSupport.open(ChatSupport.ZHANG, SessionTypeEnum.P2P), "明天开会");
        MainSupport.logOut();
        MainActivity main = MainSupport.openMain().get();
        assertTrue(shown(main) instanceof HomeFragment);
        // the to-do cards and the menu grid of Login/LoginMenus
        List<String> work = MainSupport.texts(shown(main).getView());
        assertTrue(work.toString(), work.contains("日志") && work.contains("考勤"));
        // a banner change comes by push: the banners are read again (Login/GetBanners) and shown
        JSONObject banner = StartSupport.startServer().state().insert("banners", JSON.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\","
                + "\"PicUrl\":\"/example-bucket/banner/3.png\",\"TargetUrl\":\"\",\"TargetTitle\":\"年终促销\",\"BannerType\":0}"));
        PushReceiver.receivePush("{\"type\":2,\"cls\":\"P100180000\",\"id\":\"banner-push-1\"}", "UM");
        assertTrue(StartSupport.idleUntil(() -> UserCache.getBanners().stream().anyMatch(b -> "年终促销".equals(b.TargetTitle))));
        BannerFragment banners = (BannerFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.bannerFragment);
        assertEquals(UserCache.getBanners().size(), banners.getBannerCount());
        StartSupport.startServer().state().table("banners").remove(banner);

        main.findViewById(R.id.rb_footbar_group).performClick();
        assertTrue(shown(main) instanceof RecentContactFragment);
        View messages = shown(main).getView();
        assertTrue(StartSupport.idleUntil(() -> MainSupport.texts(messages).contains("明天开会")));
        // the title lies below a spacer of the status bar's height
        View spacer = ((ViewGroup) messages).getChildAt(0), title = (View) messages.findViewById(R.id.recent_create_team).getParent();
        assertTrue(spacer instanceof StatusBarView && StartSupport.idleUntil(() -> spacer.getHeight() == App.getInstance().getStatusBarHeight()
                && title.getTop() >= spacer.getBottom()));

        main.findViewById(R.id.rb_footbar_dynamic).performClick();
        assertTrue(shown(main) instanceof DynamicFragment);
        View feed = shown(main).getView();
        assertTrue(StartSupport.idleUntil(() -> MainSupport.texts(feed).toString().contains("本月服务之星已评出")));

        main.findViewById(R.id.rb_footbar_my).performClick();
        assertTrue(shown(main) instanceof MyFragment);
        assertEquals("张总", ((TextView) shown(main).getView().findViewById(R.id.tv_name)).getText().toString());
        // the user row's theme colour reaches under the status bar from the window's top, its head and name lie below the status bar
        View me = shown(main).getView(), row = me.findViewById(R.id.rl_user_info);
        int[] at = new int[2];
        assertTrue(StartSupport.idleUntil(() -> { row.getLocationInWindow(at); return at[1] == 0 && row.getHeight() > 0; })
                && Math.min(me.findViewById(R.id.iv_head).getTop(), me.findViewById(R.id.tv_name).getTop()) >= App.getInstance().getStatusBarHeight()
                && App.getInstance().getStatusBarHeight() > 0 && ((ColorDrawable) row.getBackground()).getColor() == main.getResources().getColor(R.color.defaultBlue));
    }
}
