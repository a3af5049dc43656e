package com.tormerex.cloud.view;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Praise and mail lists: each user name appended becomes one styled range, once per user. */
@RunWith(RobolectricTestRunner.class)
public class UserAppendViewTest {

    @Test
    public void appendedUsersAreStyledOnceEach() {
        UserAppendView view = new UserAppendView(RuntimeEnvironment.getApplication());
        final List<String> styled = new ArrayList<>();
        view.append("赞：");
        view.appendUser("u1", "Ann");
        view.append("、");
        view.appendUser("u2", "Bob");
        view.appendUser("u1", "Ann");
        view.appendUser("", "(no id)");
        view.setAppendListener(new UserAppendView.AppendListener() {
            @Override
            public void onAppendUser(SpannableString text, int start, int end, String userId, String userName) {
                styled.add(userId + ":" + text.subSequence(start, end));
            }
        });
        assertEquals("赞：Ann、Bob(no id)", view.getText().toString());
        assertEquals("[u1:Ann, u2:Bob]", styled.toString());
    }

    @Test
    public void repeatableMailHeaderKeepsEveryPart() {
        UserAppendView view = new UserAppendView(RuntimeEnvironment.getApplication());
        view.setRepeatable(true);
        view.setShowEmptyId(true);
        view.appendUser("u1", "Ann");
        view.appendUser("u1", "Ann");
        view.appendUser("", "2 files");
        final List<String> styled = new ArrayList<>();
        SpannableString text = view.buildUserSpans(new UserAppendView.AppendListener() {
            @Override
            public void onAppendUser(SpannableString t, int start, int end, String userId, String userName) {
                styled.add(userName);
            }
        });
        assertEquals("AnnAnn2 files", text.toString());
        assertEquals("[Ann, Ann, 2 files]", styled.toString());
    }
}
