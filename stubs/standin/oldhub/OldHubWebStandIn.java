// Stand-in for the web interface an old hub serves on port 441 (its pages, login callback,
// session cookie and the firmware update call). It listens on 127.0.0.1 and keeps its state in memory.
package standin.oldhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the hub's pages from one synchronized handler that routes on path and method and keeps
 * all state in memory. POST /login or the first-user POST to /api/1/users/initialize marks a user
 * id as logged in and redirects with it. /webapp with that user_id in the query issues a random
 * sessionID cookie. A PUT to /api/1/version carrying that cookie sets updateStarted. Tests can
 * read wlanSsid and updateStarted afterwards.
 */
public class OldHubWebStandIn {

    public static final String CALLBACK = "homee://hom.ee/callback?user_id=";

    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>(); // name -> {id, password}
    private final Set<String> loggedIn = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();
    private String wlanSsid;
    private boolean updateStarted;

    private OldHubWebStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0: any free one). */
    public static OldHubWebStandIn start(int port) throws IOException {
        return new OldHubWebStandIn(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String name, String password) {
        users.put(name, new String[]{String.valueOf(users.size() + 1), password});
    }

    public synchronized String wlanSsid() {
        return wlanSsid;
    }

    public synchronized boolean updateStarted() {
        return updateStarted;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        Map<String, String> form = "POST".equals(method) ? parse(read(ex.getRequestBody())) : q;
        if (path.equals("/wlan") && method.equals("GET")) {
            page(ex, 200, "<form method=post action=/wlan><input name=ssid><input name=password type=password><button>Connect</button></form>");
        } else if (path.equals("/wlan") && method.equals("POST")) {
            if (form.getOrDefault("ssid", "").isEmpty()) {
                page(ex, 400, "Please choose a network.");
            } else {
                wlanSsid = form.get("ssid");
                redirect(ex, "/wlan#confirm");
            }
        } else if (path.equals("/login") && method.equals("GET")) {
            page(ex, 200, "<form method=post action=/login><input name=username><input name=password type=password><button>Log in</button></form>");
        } else if (path.equals("/login") && method.equals("POST")) {
            String[] user = users.get(form.getOrDefault("username", ""));
            if (user == null || !user[1].equals(form.get("password"))) {
                page(ex, 401, "Wrong user name or password.");
            } else {
                loggedIn.add(user[0]);
                redirect(ex, CALLBACK + user[0]);
            }
        } else if (path.equals("/api/1/users/initialize") && method.equals("GET")) {
            page(ex, 200, users.isEmpty() ? "<form method=post><input name=username><input name=password type=password><button>Create</button></form>" : "A user exists already.");
        } else if (path.equals("/api/1/users/initialize") && method.equals("POST")) {
            String name = form.getOrDefault("username", "");
            if (!users.isEmpty() || name.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                page(ex, 400, "The first user could not be created.");
            } else {
                addUser(name, form.get("password"));
                loggedIn.add(users.get(name)[0]);
                redirect(ex, "/webapp?user_id=" + users.get(name)[0]);
            }
        } else if (path.equals("/webapp") && loggedIn.contains(q.get("user_id"))) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            ex.getResponseHeaders().add("Set-Cookie", "sessionID=" + session + "; Path=/");
            page(ex, 200, "web app of user " + q.get("user_id"));
        } else if (path.equals("/api/1/version") && method.equals("PUT")) {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String session = cookie == null ? "" : cookie.trim().replaceFirst("^sessionID=", "");
            if (sessions.contains(session)) {
                updateStarted = true;
                page(ex, 200, "{\"update\":\"started\"}");
            } else {
                page(ex, 401, "{\"error\":\"not logged in\"}");
            }
        } else {
            page(ex, 404, "Not found.");
        }
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void page(HttpExchange ex, int code, String body) throws IOException {
        boolean json = body.startsWith("{");
        byte[] b = (json ? body : "<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", json ? "application/json" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }
}
