// Stand-in for the smart-home hub: HTTP and WebSocket on 127.0.0.1:7681, state in memory seeded from hub-data.json.
package standin.hub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the smart-home hub (the central unit the app talks to over HTTP and a WebSocket on
 * port 7681). State lives in memory, seeded from hub-data.json beside this file; every answer is
 * computed from that state and the request. Protocol: GET /probe?uid=, POST /access_token and
 * /first_user (forms), WebSocket /connection?access_token= with {"command":...} from the app and
 * {"<kind>":{...}} messages from the hub.
 */
public class HubStandIn extends Dispatcher {
    public static final int PORT = 7681;
    public static final String DATA = "stubs/standin/hub/hub-data.json";

    /** Wrong passwords in a row before logins are blocked, and for how long. */
    public int maxFailures = 3;
    public int blockSeconds = 30;

    private final JSONObject state;
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int failures = 0;
    private long blockedUntil = 0;

    private HubStandIn(JSONObject state) {
        this.state = state;
    }

    public static HubStandIn start() throws Exception {
        HubStandIn hub = new HubStandIn(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        hub.server.setDispatcher(hub);
        hub.server.start(InetAddress.getByName("127.0.0.1"), PORT);
        return hub;
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Hub stand-in on 127.0.0.1:" + PORT);
    }

    public void stop() throws IOException {
        for (WebSocket ws : clients) {
            ws.close(1000, null);
        }
        server.shutdown();
    }

    /** The live state; change it under synchronized (hub) and push what changed. */
    public JSONObject state() {
        return state;
    }

    /** Sets an attribute's value on the hub and pushes the attribute to every client. */
    public synchronized void setAttributeValue(int attributeID, double value) throws Exception {
        JSONObject attribute = find("attribute", attributeID);
        attribute.put("last_value", attribute.optDouble("current_value", 0));
        attribute.put("current_value", value);
        attribute.put("target_value", value);
        attribute.put("last_changed", System.currentTimeMillis() / 1000);
        push("attribute", attribute);
    }

    /** Sends {kind: body} to every connected client. */
    public void push(String kind, Object body) throws Exception {
        String message = new JSONObject().put(kind, body).toString();
        for (WebSocket ws : clients) {
            ws.send(message);
        }
    }

    public int clientCount() {
        return clients.size();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
            if (url.encodedPath().startsWith("/api/v2/users/")) return presence(request, url);
            switch (url.encodedPath()) {
                case "/probe":
                    return probe(url.queryParameter("uid"));
                case "/access_token":
                    return login(form);
                case "/first_user":
                    return firstUser(form);
                case "/connection":
                    return connect(url.queryParameter("access_token"));
                default:
                    return answer(404, new JSONObject().put("message", "not found"));
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse probe(String uid) throws Exception {
        if (!state.optString("uid").equals(uid)) {
            return answer(404, new JSONObject().put("message", "no hub with this uid"));
        }
        return answer(200, new JSONObject().put("uid", uid).put("state", state.optString("state"))
                .put("client_mode", state.optString("client_mode")).put("ip", "127.0.0.1"));
    }

    private MockResponse login(HttpUrl form) throws Exception {
        if (state.optBoolean("old_firmware")) {
            return answer(900, new JSONObject().put("homee_ip", "127.0.0.1"));
        }
        long now = System.currentTimeMillis();
        if (now < blockedUntil) {
            return refuse("Too many wrong passwords.", (int) ((blockedUntil - now + 999) / 1000));
        }
        JSONObject user = null;
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("username").equals(form.queryParameter("username"))) {
                user = users.getJSONObject(i);
            }
        }
        if (user == null || !sha512(user.optString("password")).equals(form.queryParameter("password"))
                && !user.optString("password_hash").equals(form.queryParameter("password"))) {
            failures++;
            if (failures >= maxFailures) {
                return refuse("Too many wrong passwords.", blockSeconds);
            }
            return refuse("Wrong user name or password.", 1);
        }
        failures = 0;
        if (user.optBoolean("deactivated")) {
            return refuse("Deactivated user.", 1);
        }
        if (user.optBoolean("password_change")) {
            if (!"true".equals(form.queryParameter("change_password"))) {
                return answer(418, new JSONObject().put("message", "Password change required."));
            }
            user.remove("password_change");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getInt("id"));
        return answer(200, new JSONObject().put("access_token", token).put("user_id", user.getInt("id"))
                .put("device_id", String.valueOf(tokens.size())).put("expires", 31536000));
    }

    /** Every refused login blocks further logins for blockTime seconds, unless they are blocked already. */
    private MockResponse refuse(String message, int blockTime) throws Exception {
        long now = System.currentTimeMillis();
        if (now >= blockedUntil) {
            blockedUntil = now + blockTime * 1000L;
        }
        return answer(401, new JSONObject().put("message", message).put("block_time", blockTime));
    }

    private MockResponse firstUser(HttpUrl form) throws Exception {
        JSONArray users = state.getJSONArray("users");
        boolean clientModeWithoutUser = "initialized".equals(state.optString("client_mode")) && users.length() == 0;
        if (!"uninitialized".equals(state.optString("state")) && !clientModeWithoutUser) {
            return answer(403, new JSONObject().put("message", "The hub already has a user."));
        }
        int id = nextId(users);
        users.put(new JSONObject().put("id", id).put("username", form.queryParameter("username"))
                .put("password_hash", form.queryParameter("password")).put("role", Integer.parseInt(form.queryParameter("role")))
                .put("type", 1).put("access", 1));
        state.put("state", "initialized");
        return answer(200, new JSONObject().put("user_id", id));
    }

    private MockResponse connect(String token) throws Exception {
        if (!tokens.containsKey(token)) {
            return answer(401, new JSONObject().put("message", "invalid access token"));
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                clients.add(ws);
                synchronized (HubStandIn.this) {
                    try {
                        ws.send(new JSONObject().put("all", all()).toString());
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (HubStandIn.this) {
                    try {
                        handle(ws, new JSONObject(text));
                    } catch (Exception e) {
                        ws.send("{\"warning\":{\"code\":500,\"description\":\"" + e.getClass().getSimpleName() + "\"}}");
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                clients.remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                clients.remove(ws);
            }
        });
    }

    /** One command from the app; answers go to the sender, changes to every client. */
    private void handle(WebSocket from, JSONObject command) throws Exception {
        switch (command.getString("command")) {
            case "get_settings":
                from.send(new JSONObject().put("settings", state.getJSONObject("settings")).toString());
                break;
            case "get_all":
                from.send(new JSONObject().put("all", all()).toString());
                break;
            case "update_plan": case "copy_plan": case "delete_plan": case "update_plan_parameter":
                plans(command);
                break;
            case "connect_to_wifi":
            case "activate_lan":
                switchNetwork(from, command);
                break;
            case "restart":
            case "shut_down":
                state.put(command.getString("command"), state.optInt(command.getString("command")) + 1);
                for (WebSocket ws : clients) {
                    ws.close(1001, command.getString("command"));
                }
                break;
            case "start_update":
                startUpdate(from);
                break;
            case "delete_all_users":
                if (state.optString("uid").equals(command.optString("uid"))) {
                    state.put("users", new JSONArray());
                    state.put("state", "uninitialized");
                    push("users", new JSONArray());
                }
                break;
            case "update_homee_time":
                state.getJSONObject("settings").put("time", command.getLong("time"));
                push("settings", state.getJSONObject("settings"));
                break;
            case "get_update":
                getUpdate(from);
                break;
            case "update_settings":
                updateSettings(command);
                break;
            case "update_user":
                updateUser(command);
                break;
            case "add_new_observable":
            case "remove_one_observation_from_actor":
            case "remove_all_observation_from_actor":
            case "remove_one_observation_from_sensor":
            case "remove_all_observation_from_sensor":
                observation(from, command);
                break;
            case "get_attribute_history":
                attributeHistory(from, command);
                break;
            default:
                warn(from, 404, "unknown command " + command.getString("command"));
        }
    }

    private JSONObject all() throws Exception {
        JSONArray users = new JSONArray();
        JSONArray stored = state.getJSONArray("users");
        for (int i = 0; i < stored.length(); i++) {
            users.put(shown(stored.getJSONObject(i)));
        }
        JSONObject all = new JSONObject().put("users", users);
        for (String key : new String[]{"settings", "nodes", "groups", "homeegrams", "plans"}) {
            all.put(key, state.get(key));
        }
        return all;
    }

    /** The stored object of a kind ("node", "attribute", "plan", ...) by its id, or null. */
    public JSONObject find(String kind, int id) {
        JSONArray list = state.optJSONArray(kind + "s");
        if (kind.equals("attribute")) {
            JSONArray nodes = state.optJSONArray("nodes");
            for (int n = 0; n < nodes.length(); n++) {
                JSONArray attributes = nodes.optJSONObject(n).optJSONArray("attributes");
                for (int i = 0; attributes != null && i < attributes.length(); i++) {
                    if (attributes.optJSONObject(i).optInt("id") == id) {
                        return attributes.optJSONObject(i);
                    }
                }
            }
            return null;
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("id") == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    /** Sends a warning (description left out if null) to one client. */
    private static void warn(WebSocket to, int code, String description) throws Exception {
        to.send(new JSONObject().put("warning", new JSONObject().put("code", code).putOpt("description", description)).toString());
    }

    private static MockResponse answer(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, digest));
    }

    /**
     * Joins a visible Wi-Fi network (ssid, password) or the LAN (no ssid): 409 if the hub is on it
     * already, else 305 (switching), then the changed settings; 404 for a network it cannot see.
     */
    private void switchNetwork(WebSocket from, JSONObject command) throws Exception {
        JSONObject settings = state.getJSONObject("settings");
        boolean lan = !command.has("ssid");
        String ssid = lan ? "" : java.net.URLDecoder.decode(command.getString("ssid"), "UTF-8");
        boolean visible = false;
        JSONArray ssids = settings.optJSONArray("available_ssids");
        for (int i = 0; ssids != null && i < ssids.length(); i++) {
            visible |= java.net.URLDecoder.decode(ssids.getString(i), "UTF-8").equals(ssid);
        }
        if (lan ? settings.optInt("lan_enabled", -1) == -1 : !visible || command.optString("password").isEmpty()) {
            warn(from, 404, "no such network");
            return;
        }
        boolean already = lan ? settings.optInt("lan_enabled") == 1 : java.net.URLDecoder.decode(settings.optString("wlan_ssid"), "UTF-8").equals(ssid);
        if (already) {
            push("warning", new JSONObject().put("code", 409));
            return;
        }
        push("warning", new JSONObject().put("code", 305));
        settings.put("wlan_ssid", lan ? "" : command.getString("ssid"));
        settings.put("lan_enabled", lan ? 1 : Math.min(settings.optInt("lan_enabled", -1), 0));
        push("settings", settings);
    }

    /** Installs latest_version if it differs from the running version, else answers 409. */
    private void startUpdate(WebSocket from) throws Exception {
        JSONObject settings = state.getJSONObject("settings");
        String next = state.optString("latest_version");
        if (next.isEmpty() || next.equals(settings.optString("version"))) {
            warn(from, 409, null);
            return;
        }
        settings.put("version", next);
        push("settings", settings);
    }

    /** Warning 400 when the hub's firmware (settings.version) differs from "latest_version", else 409. */
    private void getUpdate(WebSocket from) throws Exception {
        String version = state.getJSONObject("settings").optString("version");
        boolean available = !state.optString("latest_version", version).equals(version);
        warn(from, available ? 400 : 409, available ? "update available" : "no update available");
    }

    /** Takes the given settings fields and pushes the settings to every client. */
    private void updateSettings(JSONObject command) throws Exception {
        JSONObject settings = state.getJSONObject("settings");
        for (String key : new String[]{"name", "language", "time_zone", "wlan_enabled"}) {
            if (command.has(key)) {
                settings.put(key, command.get(key));
            }
        }
        push("settings", settings);
    }

    /** Takes the given fields of one user and pushes the user (without password) to every client. */
    private void updateUser(JSONObject command) throws Exception {
        JSONObject user = find("user", command.getInt("user_id"));
        for (String key : new String[]{"forename", "surname", "homee_name", "homee_image", "access", "role", "api_push_notifications"}) {
            if (command.has(key)) {
                user.put(key, command.get(key));
            }
        }
        if (command.has("password")) {
            user.remove("password");
            user.put("password_hash", command.getString("password"));
        }
        push("user", shown(user));
    }

    /** A copy of the user without password fields, as clients see it. */
    private static JSONObject shown(JSONObject user) throws Exception {
        JSONObject shown = new JSONObject(user.toString());
        shown.remove("password");
        shown.remove("password_hash");
        return shown;
    }

    /** PUT /api/v2/users/<id>?is_present=1|0 with the access token as Cookie: marks the user present or away. */
    private MockResponse presence(RecordedRequest request, HttpUrl url) throws Exception {
        if (!tokens.containsKey(request.getHeader("Cookie"))) {
            return answer(401, new JSONObject().put("message", "invalid access token"));
        }
        JSONObject user = find("user", Integer.parseInt(url.pathSegments().get(3)));
        String present = url.queryParameter("is_present");
        if (!"PUT".equals(request.getMethod()) || user == null || !"1".equals(present) && !"0".equals(present)) {
            return answer(user == null ? 404 : 400, new JSONObject().put("message", "bad presence request"));
        }
        user.put("is_present", Integer.parseInt(present));
        return answer(200, new JSONObject().put("id", user.getInt("id")).put("is_present", user.getInt("is_present")));
    }

    /** Plan commands: each change is stored and pushed to every client as a plan message. */
    private void plans(JSONObject command) throws Exception {
        JSONArray plans = state.getJSONArray("plans");
        JSONObject plan = find("plan", command.optInt("plan_id"));
        switch (command.getString("command")) {
            case "update_plan":
                JSONObject sent = command.getJSONObject("plan");
                plan = find("plan", sent.optInt("id"));
                if (plan == null) {
                    plan = store(sent, plans);
                } else {
                    for (java.util.Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        plan.put(key, sent.get(key));
                    }
                }
                push("plan", plan);
                break;
            case "copy_plan":
                push("plan", store(new JSONObject(plan.toString()), plans));
                break;
            case "delete_plan":
                for (int i = 0; i < plans.length(); i++) {
                    if (plans.getJSONObject(i) == plan) {
                        plans.remove(i);
                    }
                }
                push("plan", new JSONObject().put("id", plan.getInt("id")).put("deleted", true));
                break;
            case "update_plan_parameter":
                JSONObject parameter = command.getJSONObject("parameter");
                JSONArray parameters = plan.getJSONArray("parameters");
                for (int i = 0; i < parameters.length(); i++) {
                    if (parameters.getJSONObject(i).optInt("id") == parameter.optInt("id")) {
                        parameters.put(i, parameter);
                    }
                }
                push("plan", plan);
                break;
        }
    }

    /** Stores a new plan under the next free id, added now. */
    private static JSONObject store(JSONObject plan, JSONArray plans) throws Exception {
        plans.put(plan.put("id", nextId(plans)).put("added", System.currentTimeMillis() / 1000));
        return plan;
    }

    /** One more than the highest id in the list, at least 1. */
    private static int nextId(JSONArray list) throws Exception {
        int id = 1;
        for (int i = 0; i < list.length(); i++) {
            id = Math.max(id, list.getJSONObject(i).optInt("id") + 1);
        }
        return id;
    }

    /**
     * Links between attributes: an observer (can_observe, observable_attribute_types) lists what it
     * observes in observed_attribute_ids, the observed attribute lists its observers in
     * observed_by_attribute_ids and is "observed" while it has any. attribute_id must be on node_id.
     */
    private void observation(WebSocket from, JSONObject command) throws Exception {
        String name = command.getString("command");
        JSONObject attribute = find("attribute", command.optInt("attribute_id"));
        if (attribute == null || attribute.optInt("node_id") != command.optInt("node_id")) {
            warn(from, 400, "attribute " + command.optInt("attribute_id") + " is not on node " + command.optInt("node_id"));
            return;
        }
        boolean actor = name.endsWith("actor") || name.equals("add_new_observable");
        JSONArray ids = name.startsWith("remove_all") ? new JSONArray(array(attribute, actor ? "observed_attribute_ids" : "observed_by_attribute_ids").toString())
                : name.equals("add_new_observable") ? command.getJSONArray("observed_attribute_ids")
                : new JSONArray().put(command.optInt(actor ? "observed_attribute_id" : "observer_attribute_id"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject other = find("attribute", ids.optInt(i));
            if (other != null) {
                link(actor ? attribute : other, actor ? other : attribute, name.equals("add_new_observable"));
            }
        }
    }

    private void link(JSONObject observer, JSONObject observed, boolean add) throws Exception {
        JSONArray observes = array(observer, "observed_attribute_ids");
        JSONArray observedBy = array(observed, "observed_by_attribute_ids");
        boolean linked = indexOf(observes, observed.getInt("id")) >= 0;
        if (add && (linked || !observer.optBoolean("can_observe")
                || indexOf(array(observer, "observable_attribute_types"), observed.optInt("type")) < 0)) {
            return;
        }
        if (add) {
            observes.put(observed.getInt("id"));
            observedBy.put(observer.getInt("id"));
        } else {
            observes.remove(indexOf(observes, observed.getInt("id")));
            int at = indexOf(observedBy, observer.getInt("id"));
            if (at >= 0) {
                observedBy.remove(at);
            }
        }
        observed.put("observed", observedBy.length() > 0);
        if (add || linked) {
            push("attribute", observer);
            push("attribute", observed);
        }
    }

    private static JSONArray array(JSONObject o, String key) throws Exception {
        if (o.optJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    private static int indexOf(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return i;
            }
        }
        return -1;
    }

    /** The stored values (state "attribute_history", by attribute id) between from and till, or all. */
    private void attributeHistory(WebSocket from, JSONObject command) throws Exception {
        int id = command.optInt("attribute_id");
        JSONArray stored = state.optJSONObject("attribute_history") == null ? null
                : state.getJSONObject("attribute_history").optJSONArray(String.valueOf(id));
        JSONArray data = new JSONArray();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            long time = stored.getJSONObject(i).getLong("time");
            if (!command.has("from") || time >= command.getLong("from") && time <= command.getLong("till")) {
                data.put(stored.getJSONObject(i));
            }
        }
        from.send(new JSONObject().put("attribute_history", new JSONObject().put("attribute_id", id)
                .put("node_id", command.optInt("node_id")).put("error", state.optString("history_error"))
                .put("data", data)).toString());
    }
}
