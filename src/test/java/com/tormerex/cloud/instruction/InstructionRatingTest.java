package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MedalAnimationActivity;
import com.tormerex.cloud.bean.instruction.InstructionChatMessage;
import com.tormerex.cloud.module.instruction.activity.InstructionDetailActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionEvaluateActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4, rating: the creator ends an instruction rating it satisfied; the executor sees the medal it awards and opens it. */
@RunWith(RobolectricTestRunner.class)
public class InstructionRatingTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    private static InstructionDetailActivity detail(String login, JSONObject row) throws Exception {
        StartSupport.logIn(login, "123456");
        return PartSupport.open(InstructionDetailActivity.class, AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
    }

    @Test
    public void aSatisfiedRatingEndsTheInstructionAndAwardsAMedal() throws Exception {
        JSONObject row = InstructionListTest.given("整理仓库货架");
        InstructionDetailActivity creator = detail("13800000001", row);
        PartSupport.idle(() -> creator.getHeadBar().findViewById(R.id.rightView).isShown(), 60);
        creator.getHeadBar().findViewById(R.id.rightView).performClick();
        InstructionEvaluateActivity rate = PartSupport.next(creator, InstructionEvaluateActivity.class);
        rate.findViewById(R.id.manyi).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(() -> row.getIntValue("RatingStatus") == 5, 60);
        assertEquals(5, row.getIntValue("RatingStatus"));
        assertEquals(1, row.getIntValue("Finished"));
        PartSupport.logOut();

        InstructionDetailActivity executor = detail("13800000002", row);
        ListView messages = PartSupport.first(executor.findViewById(R.id.inputPanel), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(messages).contains("张总给李经理颁发了勋章"), 60);
        for (int i = 0; i < messages.getCount(); i++) {
            if (messages.getItemAtPosition(i) instanceof InstructionChatMessage) {
                messages.getAdapter().getView(i, null, messages).findViewById(R.id.chat_medal).performClick();
            }
        }
        MedalAnimationActivity medal = PartSupport.next(executor, MedalAnimationActivity.class);
        assertTrue(PartSupport.texts(medal).toString(), PartSupport.texts(medal).contains(medal.getResources().getStringArray(R.array.medal_description)[0]));
    }
}
