package com.tormerex.cloud.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.honor.activity.HonorChooseToShowActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** From the me tab's medal a waiter who shows one medal chooses another he received to show on his profile. */
@RunWith(RobolectricTestRunner.class)
public class ShowHonorTest {

    static final String WAITER = "a0000000-0000-0000-0000-000000000004";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() throws Exception {
        PartSupport.logOut();
        PartSupport.state().table("honorTypes").removeIf(type -> "最佳新人".equals(type.getString("HonorName")));
    }

    @Test
    public void theChosenMedalShowsOnMyProfile() throws Exception {
        honor("60000000-0000-0000-0000-000000000001", "服务之星", "2020-01-01 10:00:00");
        honor("60000000-0000-0000-0000-000000000002", "全勤奖", "2020-02-01 10:00:00");
        PartSupport.state().find("users", "Id", WAITER).put("DefaultHonorTypeId", "60000000-0000-0000-0000-000000000002");
        PartSupport.state().insert("honorTypes", JSONObject.parseObject("{CompanyId:'c0000000-0000-0000-0000-000000000001',HonorName:'最佳新人',HonorPic:'/example-bucket/honor/star.png',Score:5,Level:0,EffectType:0,Note:'入职三月表现突出'}"));
        PartSupport.logIn("13800000004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_footbar_my).performClick();
        PartSupport.idle(2);
        // the me tab's medal fills its box, its star over the medal's top right
        View medal = main.findViewById(R.id.ll_honor).findViewById(R.id.honorImage), twinkle = medal.findViewById(R.id.iv_star);
        int[] box = new int[2], corner = new int[2];
        medal.getLocationInWindow(box);
        twinkle.getLocationInWindow(corner);
        assertTrue(medal.getHeight() > 0 && medal.findViewById(R.id.iv_honor).getWidth() == medal.getWidth() && medal.findViewById(R.id.iv_honor).getHeight() == medal.getHeight()
                && corner[1] == box[1] && corner[0] + twinkle.getWidth() == box[0] + medal.getWidth() && twinkle.getWidth() < medal.getWidth());
        main.findViewById(R.id.ll_honor).performClick();
        HonorChooseToShowActivity choose = PartSupport.next(main, HonorChooseToShowActivity.class);
        RecyclerView notHave = ReflectionHelpers.getField(choose, "notHaveRecyclerView");
        RecyclerView have = (RecyclerView) PartSupport.find(choose.getWindow().getDecorView(), RecyclerView.class);
        View row = notHave.getChildAt(0);
        assertTrue(row.getHeight() < notHave.getHeight()); // 未获得's 最佳新人, a row of its own
        assertTrue(Math.abs(row.getHeight() - have.getChildAt(0).getHeight()) < row.getHeight() / 4); // laid out as 已获得's row, about as tall
        RecyclerView.ViewHolder star = null;
        for (int i = 0; i < have.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = have.getAdapter().createViewHolder(have, 0);
            have.getAdapter().bindViewHolder(holder, i);
            star = PartSupport.texts(holder.itemView).contains("服务之星") ? holder : star;
        }
        assertTrue(PartSupport.texts(star.itemView).contains("展示"));
        star.itemView.findViewById(R.id.tv_state).performClick();
        PartSupport.idle(15);

        assertEquals("设置为默认荣誉勋章啦", ShadowToast.getTextOfLatestToast());
        assertEquals("60000000-0000-0000-0000-000000000001", PartSupport.state().find("users", "Id", WAITER).getString("DefaultHonorTypeId"));
        assertTrue(App.getInstance().getLoginInfo().DefaultHonorPic.endsWith("/example-bucket/honor/star.png"));
    }

    private static void honor(String typeId, String name, String time) throws Exception {
        JSONObject honor = new JSONObject();
        honor.put("UserId", WAITER);
        honor.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        honor.put("HonorTypeId", typeId);
        honor.put("HonorName", name);
        honor.put("HonorPic", "/example-bucket/honor/star.png");
        honor.put("Score", 10);
        honor.put("CreateTime", time);
        PartSupport.state().insert("honors", honor);
    }
}
