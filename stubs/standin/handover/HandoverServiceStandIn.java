// Stand-in for the installer handover service: it issues a token for the Basic login and answers
// a handover with a result code computed from its input. It listens on 127.0.0.1, state in memory.
package standin.handover;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HandoverServiceStandIn {

    private final HttpServer server;
    private final String basic;
    private final Set<String> knownMacs = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> customerOfMac = new HashMap<>();
    private final List<String> handovers = new ArrayList<>();

    private HandoverServiceStandIn(int port, String user, String password, List<String> macs) throws IOException {
        basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        for (String mac : macs) {
            knownMacs.add(mac.toLowerCase());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts on the given port (0: any free one), accepting the given API account and hub MACs. */
    public static HandoverServiceStandIn start(int port, String user, String password, List<String> knownMacs) throws IOException {
        return new HandoverServiceStandIn(port, user, password, knownMacs);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each handover received, as "mac/customer number". */
    public synchronized List<String> handovers() {
        return new ArrayList<>(handovers);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!ex.getRequestMethod().equals("POST")) {
            answer(ex, 405, "");
        } else if (path.equals("/api/account/login")) {
            if (basic.equals(auth)) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer(ex, 200, token);
            } else {
                answer(ex, 401, "");
            }
        } else if (path.startsWith("/api/homee/")) {
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                answer(ex, 401, "");
            } else {
                answer(ex, 200, handover(path.substring("/api/homee/".length()).split("/", -1)));
            }
        } else {
            answer(ex, 404, "");
        }
    }

    private String handover(String[] parts) {
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            return "11";
        }
        String mac = parts[0].toLowerCase();
        if (!mac.matches("[0-9a-f]{12}") || !knownMacs.contains(mac)) {
            return "8";
        }
        if (!parts[1].matches("[0-9]{6}")) {
            return "10";
        }
        String customer = customerOfMac.get(mac);
        if (customer != null) {
            return customer.equals(parts[1]) ? "7" : "9";
        }
        customerOfMac.put(mac, parts[1]);
        handovers.add(mac + "/" + parts[1]);
        return "1";
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        ex.close();
    }
}
