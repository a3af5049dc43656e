package com.tormerex.cloud.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tormerex.cloud.app.App;
import com.tormerex.core.app.BaseApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the server stand-in, the manifest's launcher under the
 * manifest's Application with the server host set, past the guide (consent given), and a PNG of the screen reached in
 * target/screenshots/start.png. -Dstart.login=13800000001/123456 logs in first, so the start reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @Test
    public void start() throws Exception {
        BaseApplication.getInstance().putBoolean("agreePrivacy", true);
        BaseApplication.getInstance().putBoolean("isFirst", false);
        String login = System.getProperty("start.login");
        if (login != null && login.contains("/")) {
            StartSupport.logIn(login.substring(0, login.indexOf('/')), login.substring(login.indexOf('/') + 1));
        }
        Intent intent = App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName());
        assertNotNull(intent);
        Activity screen = null;
        for (int hops = 0; hops < 5 && intent != null; hops++) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            Activity current = screen;
            Intent[] next = new Intent[1];
            StartSupport.idleUntil(() -> {
                for (Intent i; next[0] == null && (i = shadowOf(current).getNextStartedActivity()) != null; ) {
                    next[0] = i.getComponent() != null ? i : null; // the app's own screens, not the system's settings pages
                }
                return next[0] != null;
            });
            intent = next[0];
        }
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
    }
}
