package com.tormerex.cloud.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.local.NimState;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.service.AppService;
import com.tormerex.stub.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in, points the app's settings at it (before App starts) and logs in through the app. */
public final class StartSupport {
    private static Server server;
    private static int port;

    /** Call from @BeforeClass: App reads the host when it starts, before each test. */
    public static synchronized Server startServer() throws IOException {
        if (server == null) {
            server = new Server();
            port = server.start(0);
        }
        // each Robolectric sandbox (one per graphics mode) has its own server: point the app at this one
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        System.setProperty("oss.endpoint", server.ossEndpoint());
        return server;
    }

    /** A picture of the test's own (40x30 PNG) in the context's cache, named name: a photo a user picks or takes. */
    public static java.io.File picture(Context context, String name) throws IOException {
        java.io.File photo = new java.io.File(context.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The address answers with the bytes the stand-in keeps under its path (/bucket/key): an upload it kept. */
    public static byte[] servesItsUpload(String url) throws IOException {
        String path = new java.net.URL(url).getPath();
        com.tormerex.stub.server.Oss.Obj stored = startServer().oss().get(path.substring(1, path.indexOf('/', 1)), path.substring(path.indexOf('/', 1) + 1));
        org.junit.Assert.assertNotNull(url, stored);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            org.junit.Assert.assertArrayEquals(url, stored.data, in.readAllBytes());
        }
        return stored.data;
    }

    /** The login of the administrator of a second company (its head office only), made once; password 123456. */
    public static String otherCompany() throws IOException {
        com.tormerex.stub.server.State s = startServer().state();
        if (s.userByLogin("13700000077") == null) {
            String company = s.insert("companies", JSON.parseObject("{Name:'另一家餐饮',LogoIco:'',DataSource:'demo',ExpireDate:'2035-12-31',IsVip:0}")).getString("Id");
            String tenant = s.insert("tenants", JSON.parseObject("{Name:'另一家总部',OrgCatgory:1,BrandId:'',CompanyId:'" + company + "'}")).getString("Id");
            s.insert("users", JSON.parseObject("{LoginName:'13700000077',Password:'123456',UserName:'孙老板',TenantId:'" + tenant
                    + "',PositionId:'',RoleId:'admin',JoinDate:'2020-01-01',IsFreeze:0,IsDimission:0,HeadIco:''}"));
        }
        return "13700000077";
    }

    /** Runs the main looper (its clock included) until done holds or about 10 s passed; Volley answers on its own threads. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            runStartedServices();
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return false;
    }

    private static Application connected;

    /**
     * The system's part, which Robolectric leaves out: the connectivity broadcast a device keeps sticky
     * (AppService learns the network from it), and the services' lives: a service the app stopped (or that stopped
     * itself) ends, as at a logout; a start reaches the running one, or creates it.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (connected != app) {
            connected = app;
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            end(running(app, stopped));
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> running = running(app, started);
            if (running != null) {
                running.withIntent(started).startCommand(0, 1);
                continue;
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                services.add(Robolectric.buildService(type, started).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** This app's running service of the intent's class; one that stopped itself ends first. */
    private static ServiceController<? extends Service> running(Application app, Intent intent) {
        for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
            if (service.get().getApplication() == app && service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                if (!shadowOf(service.get()).isStoppedBySelf()) {
                    return service;
                }
                end(service);
            }
        }
        return null;
    }

    private static void end(ServiceController<? extends Service> service) {
        if (service != null) {
            services.remove(service);
            service.destroy();
        }
    }

    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /**
     * Ends the services created so far, as the system does when the app's process ends (their state is static); the
     * starts the app asked for and that did not run yet end with it, and so do the syncs that screens left open keep
     * in AppService's static set (its onDestroy empties it only if it ran): the next app's network news would start
     * them without a login, and the lost login they get back would log its user out.
     */
    public static void stopServices() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (ServiceController<? extends Service> service : services) {
            try {
                service.destroy();
            } catch (IllegalArgumentException e) {
                // a receiver it registered with an earlier test's app, which is gone with that app
            }
        }
        services.clear();
        ((Set<?>) ReflectionHelpers.getStaticField(AppService.class, "listeners")).clear();
    }

    private static Application loggedIn;

    /**
     * Logs in the way LoginActivity does and waits for this login to be stored. A test's first login drops what the IM
     * service still holds from earlier tests (each test's app is a new one, the service outlives it).
     */
    public static void logIn(String name, String password) throws InterruptedException {
        if (loggedIn != RuntimeEnvironment.getApplication()) {
            loggedIn = RuntimeEnvironment.getApplication();
            NimState.dropHeld();
            // nor the syncs an earlier test's screens registered for network news
            ((Set<?>) ReflectionHelpers.getStaticField(AppService.class, "listeners")).clear();
        }
        // A new process: the server time an earlier test synced counts on that test's own clock.
        ReflectionHelpers.setStaticField(TimeManager.class, "instance", null);
        UserCache.login(App.getInstance(), LoginType.LOGIN, name, password, true, null);
        if (!idleUntil(() -> UserCache.isLoggedIn() && name.equals(App.getInstance().getLoginInfo().LoginName))) {
            throw new AssertionError("no login from the server stand-in");
        }
    }
}
