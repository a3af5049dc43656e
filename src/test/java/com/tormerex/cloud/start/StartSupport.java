package com.tormerex.cloud.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.app.App;
import com.tormerex.stub.server.Server;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in, points the app's settings at it (before App starts) and logs in through the app. */
final class StartSupport {
    private static Server server;

    /** Call from @BeforeClass: App reads the host when it starts, before each test. */
    static synchronized Server startServer() throws IOException {
        if (server == null) {
            server = new Server();
            int port = server.start(0);
            System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
            System.setProperty("oss.endpoint", server.ossEndpoint());
        }
        return server;
    }

    /** Runs the main looper (its clock included) until done holds or about 10 s passed; Volley answers on its own threads. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Logs in the way LoginActivity does and waits for the stored login. */
    static void logIn(String name, String password) throws InterruptedException {
        UserCache.login(App.getInstance(), LoginType.LOGIN, name, password, true, null);
        if (!idleUntil(UserCache::isLoggedIn)) {
            throw new AssertionError("no login from the server stand-in");
        }
    }
}
