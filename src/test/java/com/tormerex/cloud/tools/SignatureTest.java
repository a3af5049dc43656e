package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignHistoryActivity;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A signature the callers ask for by action: none drawn is refused, strokes are saved as an image that the history then lists. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void drawSaveAndFindInHistory() throws Exception {
        StartSupport.logIn("13800000003", "123456");
        SignMainActivity sign = PartSupport.open(SignMainActivity.class, AppIntents.createActionIntent("SignMainActivity")
                .putExtra("necessary", true).putExtra("mark", "王店长的奖励单"));
        View ok = sign.getHeadBar().findViewById(R.id.rightView);
        ok.performClick();
        assertFalse(sign.isFinishing());

        View paper = sign.findViewById(R.id.paintView);
        float[][] stroke = {{30, 40}, {80, 60}, {140, 50}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            paper.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, stroke[i][0], stroke[i][1], 0));
        }
        ok.performClick();
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        File saved = new File(shadowOf(sign).getResultIntent().getStringExtra("path"));
        assertEquals(paper.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        SignMainActivity again = PartSupport.open(SignMainActivity.class, AppIntents.createActionIntent("SignMainActivity"));
        again.findViewById(R.id.iv_sign_history).performClick();
        SignHistoryActivity history = PartSupport.open(SignHistoryActivity.class, PartSupport.started(again, SignHistoryActivity.class));
        GridView grid = history.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        // a signature tapped opens over the grid with its foot (its time, its dots); a tap on it closes both, 使用 hands it back
        JobSupport.touch(grid.getChildAt(0));
        JobSupport.idle(10);
        JobSupport.touch(history.findViewById(R.id.viewPager));
        JobSupport.idle(10);
        assertFalse(history.findViewById(R.id.timeView).isShown());
        JobSupport.touch(grid.getChildAt(0));
        JobSupport.idle(10);
        JobSupport.touch(history.getHeadBar().findViewById(R.id.rightView));
        assertEquals(grid.getAdapter().getItem(0), shadowOf(history).getResultIntent().getStringExtra("path"));
    }
}
