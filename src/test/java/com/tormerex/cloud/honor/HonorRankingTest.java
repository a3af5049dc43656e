package com.tormerex.cloud.honor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.honor.activity.HonorListActivity;
import com.tormerex.cloud.module.honor.view.DateChooseView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The company's honor ranking counts the honors of the period chosen: an honor of 20 days ago drops out of the last
 * week's; its header announces the latest honors, each with its giver.
 */
@RunWith(RobolectricTestRunner.class)
public class HonorRankingTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theRankingFollowsThePeriodChosen() throws Exception {
        JSONObject honor = new JSONObject();
        honor.put("UserId", "a0000000-0000-0000-0000-000000000004");
        honor.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        honor.put("HonorName", "季度销冠");
        honor.put("Score", 900);
        honor.put("CreateTime", LocalDate.now().minusDays(20) + " 10:00:00");
        PartSupport.state().insert("honors", honor);
        PartSupport.logIn("13800000001");
        HonorListActivity ranking = PartSupport.openMenu("Honor", HonorListActivity.class);
        assertTrue("返回".contentEquals(((TextView) ranking.findViewById(R.id.tv_left)).getText()));
        ((ViewPager) ranking.findViewById(R.id.viewPager)).setCurrentItem(1);
        PartSupport.idle(15);
        View company = ranking.getSupportFragmentManager().getFragments().get(1).getView();
        int total = 0;
        for (JSONObject his : PartSupport.state().where("honors", "UserId", honor.getString("UserId"))) {
            total += his.getIntValue("Score");
        }
        assertTrue(PartSupport.texts(company).contains(total + "分"));
        ViewGroup flipper = ReflectionHelpers.getField(ranking.getSupportFragmentManager().getFragments().get(1), "honorFlipper");
        List<String> announced = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            announced.add(((TextView) flipper.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertTrue(announced.toString(), !announced.isEmpty() && announced.stream().allMatch(text -> text.matches("祝贺.+获得由.+颁发的\\[.+\\]称号和勋章")));

        company.findViewById(R.id.ll_choose_date).performClick();
        PartSupport.idle(10);
        DateChooseView periods = PartSupport.find(company, DateChooseView.class);
        RecyclerView options = periods.findViewById(R.id.recyclerView);
        // on a short screen the options leave 确定 whole in sight
        View enter = periods.findViewById(R.id.tv_enter);
        android.graphics.Rect at = new android.graphics.Rect(0, 0, enter.getWidth(), enter.getHeight());
        periods.offsetDescendantRectToMyCoords(enter, at);
        assertTrue(at + " in " + periods.getHeight(), enter.getHeight() > 0 && at.bottom <= periods.getHeight());
        RecyclerView.ViewHolder lastWeek = options.getAdapter().createViewHolder(options, options.getAdapter().getItemViewType(1));
        options.getAdapter().bindViewHolder(lastWeek, 1);
        lastWeek.itemView.performClick();
        periods.findViewById(R.id.tv_enter).performClick();
        PartSupport.idle(15);
        assertTrue(PartSupport.texts(company).contains("近一周"));
        assertFalse(PartSupport.texts(company).contains(total + "分"));
    }

    @Test
    public void theLastYearCountsAnHonorOfHalfAYearAgo() throws Exception {
        JSONObject honor = new JSONObject();
        honor.put("UserId", "a0000000-0000-0000-0000-000000000003");
        honor.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        honor.put("HonorName", "年度之星");
        honor.put("Score", 700);
        honor.put("CreateTime", LocalDate.now().minusDays(200) + " 10:00:00");
        PartSupport.state().insert("honors", honor);
        int total = 0;
        for (JSONObject his : PartSupport.state().where("honors", "UserId", honor.getString("UserId"))) {
            total += his.getString("CreateTime").compareTo(LocalDate.now().minusYears(1).toString()) >= 0 ? his.getIntValue("Score") : 0;
        }
        PartSupport.logIn("13800000001");
        HonorListActivity ranking = PartSupport.openMenu("Honor", HonorListActivity.class);
        ((ViewPager) ranking.findViewById(R.id.viewPager)).setCurrentItem(1);
        PartSupport.idle(15);
        View company = ranking.getSupportFragmentManager().getFragments().get(1).getView();
        company.findViewById(R.id.ll_choose_date).performClick();
        PartSupport.idle(10);
        RecyclerView options = PartSupport.find(company, DateChooseView.class).findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder lastYear = options.getAdapter().createViewHolder(options, options.getAdapter().getItemViewType(5));
        options.getAdapter().bindViewHolder(lastYear, 5);
        lastYear.itemView.performClick();
        company.findViewById(R.id.tv_enter).performClick();
        PartSupport.idle(15);
        PartSupport.state().table("honors").remove(honor);
        assertTrue(PartSupport.texts(company).contains("近一年"));
        assertTrue(PartSupport.texts(company).contains(total + "分"));
    }
}
