package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A menu with a TargetUrl opens its page titled by the menu; sharing sends the address without its query, titled by it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void openAMenuPageAndShareIt() throws Exception {
        MainActivity main = PartSupport.openMain("13800000003", R.id.rb_footbar_my);
        Menu menu = new Menu("员工手册", "");
        menu.TargetUrl = "https://h5.example/handbook.html?title=入职必读&desc=第三版";
        MenuEntry.openMenu(main, menu);
        WebViewActivity page = PartSupport.open(WebViewActivity.class, PartSupport.started(main, WebViewActivity.class));
        assertEquals("员工手册", page.getHeadBar().getTitleView().getText().toString());

        page.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.choose(2);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("入职必读", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("入职必读\n第三版\nhttps://h5.example/handbook.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
