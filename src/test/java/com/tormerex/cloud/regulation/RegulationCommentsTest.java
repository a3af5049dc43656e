package com.tormerex.cloud.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.regulation.activity.RegulationCommentsActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a regulation's comments (opened by its action name): a comment is added and listed, a praise counts once. */
@RunWith(RobolectricTestRunner.class)
public class RegulationCommentsTest {

    static final String ONBOARDING = "r2000000-0000-0000-0000-000000000002";

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aCommentIsListedAndAPraiseCountsOnce() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        JSONObject row = PartSupport.state().find("regulations", "Id", ONBOARDING);
        Intent intent = AppIntents.createActionIntent("RegulationCommentsActivity")
                .putExtra("regulation", JSON.parseObject(row.toJSONString(), Regulation.class));
        RegulationCommentsActivity comments = PartSupport.open(RegulationCommentsActivity.class, intent);
        // none yet: the list's room reads 空空如也~, within the window
        TextView none = PartSupport.find(comments.getWindow().getDecorView(), "空空如也~");
        assertTrue(JobSupport.inWindow(none));

        comments.findViewById(R.id.commentLayout).performClick();
        Intent write = shadowOf(comments).getNextStartedActivity();
        shadowOf(comments).receiveResult(write, Activity.RESULT_OK, new Intent().putExtra("content", "流程清楚，建议补充试用期考核"));
        ListView list = PartSupport.first(comments.getWindow().getDecorView(), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(list).contains("流程清楚，建议补充试用期考核"), 60);
        assertTrue(PartSupport.texts(list).contains("张总"));
        assertEquals("评论1", ((TextView) comments.findViewById(R.id.commentCountView)).getText().toString());
        assertEquals(1, PartSupport.state().where("regulationReviews", "RegulationId", ONBOARDING).size());

        comments.findViewById(R.id.praiseLayout).performClick();
        TextView praises = comments.findViewById(R.id.praiseCountView);
        PartSupport.idle(() -> "赞1".equals(praises.getText().toString()), 60);
        comments.findViewById(R.id.praiseLayout).performClick();
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals("赞1", praises.getText().toString());
        assertEquals(1, row.getIntValue("PraiseCount"));
        assertTrue(row.getJSONArray("PraisedBy").contains(PartSupport.BOSS));
    }
}
