// A stand-in for the app's business server (and its OSS endpoint), on the JDK's HTTP server.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers what net.HttpUtil posts: POST /Controller/Action with form parameters, answered with
 * {"statu": "1", "result": ...}, or statu 0 / 2 / -1 / 9 with a message as the result. Every
 * other request (PUT, HEAD, GET, DELETE, POST ?uploads / ?uploadId) goes to the object store.
 * The SDK's own OSS calls go to {@link #ossEndpoint()}, a second port (see Oss#listen).
 * Start it with {@code java -cp <test-classes>:<fastjson jar> com.tormerex.stub.server.Server [port [ossPort]]}.
 */
public final class Server {

    private final State state;
    private final Oss oss;
    private final Map<String, Api.Handler> open = new HashMap<>();
    private final Map<String, Api.Handler> withUser = new HashMap<>();
    private final Map<String, Api.Handler> pages = new HashMap<>();
    private HttpServer http;
    private int ossPort;

    public Server(File dataDir) {
        state = State.load(dataDir);
        oss = new Oss(new File(dataDir, "oss"));
        state.oss = oss;
        Notices.registerAll(state);
        Api.Routes routes = new Api.Routes() {
            @Override
            public void open(String name, Api.Handler handler) {
                add(open, name, handler);
            }

            @Override
            public void user(String name, Api.Handler handler) {
                add(withUser, name, handler);
            }

            @Override
            public void page(String name, Api.Handler handler) {
                pages.put(name, handler);
            }
        };
        for (Api api : Apis.ALL) {
            api.register(routes);
        }
    }

    /** Reads the data files from stubs/server/data, or from the folder the "stub.server.data" property names. */
    public Server() {
        this(new File(System.getProperty("stub.server.data", "stubs/server/data")));
    }

    private void add(Map<String, Api.Handler> table, String name, Api.Handler handler) {
        if (open.containsKey(name) || withUser.containsKey(name)) {
            throw new IllegalStateException("interface registered twice: " + name);
        }
        table.put(name, handler);
    }

    /** Listens on the loopback address, the OSS endpoint on a free port of its own; port 0 takes a free one. Returns the bound port. */
    public int start(int port) throws IOException {
        return start(port, 0);
    }

    /** As {@link #start(int)}, with the OSS endpoint on ossPort (0: a free one). */
    public int start(int port, int ossPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        this.ossPort = oss.listen(ossPort);
        return http.getAddress().getPort();
    }

    /** The OSS endpoint to give the SDK: "http://127.0.0.1:<port>" (objects under /<bucket>/<key>). */
    public String ossEndpoint() {
        return "http://127.0.0.1:" + ossPort;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            oss.stop();
        } catch (IOException e) {
            // already closed
        }
    }

    public State state() {
        return state;
    }

    public Oss oss() {
        return oss;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = new Server();
        server.start(port, args.length > 1 ? Integer.parseInt(args[1]) : port + 1);
        System.out.println("business server stand-in on http://127.0.0.1:" + port + "/, OSS endpoint " + server.ossEndpoint());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            boolean ossPost = query != null && (query.startsWith("uploads") || query.contains("uploadId="));
            if ("POST".equals(exchange.getRequestMethod()) && !ossPost) {
                answer(exchange);
            } else if ("GET".equals(exchange.getRequestMethod()) && pages.containsKey(exchange.getRequestURI().getPath().substring(1))) {
                page(exchange);
            } else {
                oss.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JSONObject envelope = new JSONObject();
        synchronized (state) {
            JSONObject user = state.userByToken(params.get("token"));
            Api.Handler handler = open.get(name);
            if (handler == null) {
                handler = withUser.get(name);
            }
            if (handler == null) {
                envelope.put("statu", "0");
                envelope.put("result", "未知接口: " + name);
            } else if (user == null && withUser.containsKey(name)) {
                envelope.put("statu", "9");
                envelope.put("result", "登录已失效，请重新登录");
            } else {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                try {
                    Object result = handler.handle(new Call(name, params, state, user, base));
                    envelope.put("statu", "1");
                    envelope.put("result", result);
                } catch (Call.Fail fail) {
                    envelope.put("statu", fail.statu);
                    envelope.put("result", fail.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    envelope.put("statu", "0");
                    envelope.put("result", "服务器错误: " + name + " " + e);
                }
            }
        }
        byte[] body = JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A web page for the user its query names (UserId); 403 without one. */
    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body;
        synchronized (state) {
            JSONObject user = state.find("users", "Id", String.valueOf(params.get("UserId")));
            if (user == null) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            body = String.valueOf(pages.get(name).handle(new Call(name, params, state, user, base))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
