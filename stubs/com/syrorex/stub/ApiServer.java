package com.syrorex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's API server, which can't be had here: a small working server on 127.0.0.1
 * (a free port) for the tests and the start. It answers from its own state: a table of apps with
 * their start data, the devices that reported in, and each app's members with their groups and
 * the devices linked to them.
 */
public class ApiServer {

    public static class Member {
        public String dbId;
        public String name;
        public List<String> groups = new ArrayList<>();
        public Set<String> devices = new HashSet<>();
    }

    // app id -> {home URL, first-run URL or null}
    private final Map<String, String[]> apps = new HashMap<>();
    // each device update: its form fields and headers
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    // app id -> user id -> member
    public final Map<String, Map<String, Member>> members = new HashMap<>();
    // "METHOD path" of each request, in order
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void addApp(String appId, String homeUrl, String firstRunUrl) {
        apps.put(appId, new String[]{homeUrl, firstRunUrl});
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return fields;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        requests.add(exchange.getRequestMethod() + " " + path);
        Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
        fields.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        String body = "OK";
        try {
            if (path.endsWith("/webview/v3_webview_init")) {
                String[] app = apps.get(fields.get("app"));
                if (app == null) {
                    status = 404;
                    body = "unknown app";
                } else {
                    JSONObject linkMeta = new JSONObject().put("webviewSpecificUrlYn", app[1] != null ? "Y" : "N");
                    if (app[1] != null) {
                        linkMeta.put("webviewUrlFirstRun", app[1]);
                    }
                    body = new JSONObject().put("main_home", new JSONObject().put("menuFlag", "MAIN_HOME")
                            .put("linkUrl", app[0]).put("linkMeta", linkMeta.toString())).toString();
                }
            } else if (path.endsWith("/app_device/update-device")) {
                for (String header : new String[]{"app-id", "uuid", "package_name"}) {
                    fields.put("header:" + header, exchange.getRequestHeaders().getFirst(header));
                }
                devices.add(fields);
            } else if (path.endsWith("/app_member/login-external-user")) {
                Map<String, Member> appMembers = members.computeIfAbsent(fields.get("appId"), k -> new HashMap<>());
                Member member = appMembers.get(fields.get("userId"));
                if (member == null) {
                    member = new Member();
                    member.dbId = String.valueOf(appMembers.size() + 1);
                    appMembers.put(fields.get("userId"), member);
                }
                member.name = fields.get("userName");
                if (fields.containsKey("groupNames")) {
                    member.groups.clear();
                    Collections.addAll(member.groups, fields.get("groupNames").split(","));
                }
                member.devices.add(fields.get("uuid"));
                body = new JSONObject().put("user_db_id", member.dbId).toString();
            } else if (path.endsWith("/app_member/logout-external-user")) {
                for (Member member : members.getOrDefault(fields.get("appId"), new HashMap<>()).values()) {
                    member.devices.remove(fields.get("uuid"));
                }
            } else {
                status = 404;
                body = "not found";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
