package com.tormerex.cloud.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.PageInfo;
import com.tormerex.cloud.config.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What every request carries, and how the answer's envelope reaches the handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HttpUtilTest {
    private HttpServer server;
    private volatile String answer;
    private volatile Map<String, String> sent;
    private final List<String> outcome = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            sent = form;
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        StoragePaths.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        HttpUtil.init(App.getInstance());
        App.getInstance().setLoginInfo(null);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private class Recorder extends HttpResultHandler {
        Recorder() {
            super(false, false);
        }

        @Override
        public void onSuccess(String result) {
            outcome.add("ok:" + result);
        }

        @Override
        public void onError(ErrorInfo errorInfo, String errorResult) {
            outcome.add(errorInfo.getErrorType() + ":" + errorInfo.getMessage());
        }
    }

    private String call(String answer, RequestParams params, boolean useToken, HttpCallback callback) throws Exception {
        this.answer = answer;
        int before = outcome.size();
        HttpUtil.request(null, "Test/Echo", params, callback, useToken);
        long end = System.currentTimeMillis() + 10000;
        while (outcome.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return outcome.size() > before ? outcome.get(before) : null;
    }

    @Test
    public void everyRequestCarriesOsTypeAndInterfaceVersionAndTheTokenOnlyWhenLoggedIn() throws Exception {
        String ok = "{\"statu\":\"1\",\"result\":\"\"}";
        call(ok, null, true, new Recorder());
        assertEquals("1", sent.get("osType"));
        assertEquals("1", sent.get("iv"));
        assertFalse(sent.containsKey("token"));

        RequestParams params = new RequestParams();
        params.put("iv", "3");
        params.put("osType", "2");
        LoginInfo user = new LoginInfo();
        user.token = "tk-1";
        App.getInstance().setLoginInfo(user);
        call(ok, params, true, new Recorder());
        assertEquals("3", sent.get("iv"));
        assertEquals("1", sent.get("osType"));
        assertEquals("tk-1", sent.get("token"));

        call(ok, null, false, new Recorder());
        assertFalse(sent.containsKey("token"));
    }

    @Test
    public void resultHandlerDispatchesOnStatu() throws Exception {
        assertEquals("ok:abc", call("{\"statu\":\"1\",\"result\":\"abc\"}", null, true, new Recorder()));
        assertEquals("UNKNOW_SERVER_ERROR:wrong", call("{\"statu\":\"0\",\"result\":\"wrong\"}", null, true, new Recorder()));
        assertEquals("SERVER_ERROR:busy", call("{\"statu\":\"2\",\"result\":\"busy\"}", null, true, new Recorder()));
        assertEquals("REPEAT_ERROR:again", call("{\"statu\":\"-1\",\"result\":\"again\"}", null, true, new Recorder()));
        // a lost login with nobody logged in is a plain server error
        assertEquals("UNKNOW_SERVER_ERROR:relogin", call("{\"statu\":\"9\",\"result\":\"relogin\"}", null, true, new Recorder()));
        assertEquals("PARSE_ERROR:数据解析失败", call("<html>", null, true, new Recorder()));
    }

    @Test
    public void listAndPageAnswersAreParsedIntoBeans() throws Exception {
        String list = call("{\"statu\":\"1\",\"result\":[{\"PageSize\":5},{\"PageSize\":7}]}", null, true,
                new ListResponseHandler<PageInfo>(PageInfo.class, false, false) {
                    @Override
                    public void onSuccess(List<PageInfo> items) {
                        outcome.add(items.size() + ":" + items.get(0).PageSize + "," + items.get(1).PageSize);
                    }
                });
        assertEquals("2:5,7", list);

        String empty = call("{\"statu\":\"1\",\"result\":null}", null, true,
                new ListResponseHandler<PageInfo>(PageInfo.class, false, false) {
                    @Override
                    public void onSuccess(List<PageInfo> items) {
                        outcome.add("size " + items.size());
                    }
                });
        assertEquals("size 0", empty);

        String page = call("{\"statu\":\"1\",\"result\":{\"PagerInfo\":{\"StartIndex\":10,\"PageSize\":10,\"TotalRowCount\":23},"
                + "\"Data\":[{\"StartIndex\":1},{\"StartIndex\":2},{\"StartIndex\":3}]}}", null, true,
                new PageResponseHandler<PageInfo>(PageInfo.class, false, false) {
                    @Override
                    public void onPageSuccess(PageInfo pager, List<PageInfo> items) {
                        outcome.add(pager.StartIndex + "/" + pager.TotalRowCount + ":" + items.size() + "," + items.get(2).StartIndex);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, String errorResult) {
                        outcome.add(errorInfo.getErrorType().name());
                    }
                });
        assertEquals("10/23:3,3", page);
    }
}
