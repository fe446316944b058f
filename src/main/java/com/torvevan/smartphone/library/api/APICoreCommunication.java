/*
 * Sends the app's commands to the hub and maps hub messages to numeric type codes. Login and
 * first-user setup POST a form to the hub's HTTP address found for a uid. Their JSON answer is
 * merged into a caller-supplied object and summed up as "key=value" lines. Every other command is
 * a JSON object with a "command" field sent over the one WebsocketHandler. The simulation flag
 * passed to each call stops any sending. One instance per application context is shared through
 * getAPIReference.
 */
package com.torvevan.smartphone.library.api;

import android.content.Context;

import com.torvevan.smartphone.library.helperclasses.Functions;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Plan;
import com.torvevan.smartphone.library.elements.PlanEvent;
import com.torvevan.smartphone.library.elements.PlanParameter;
import com.torvevan.smartphone.library.elements.PlanSchedule;
import com.torvevan.smartphone.library.elements.PlanVariable;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Commands to the hub. Login and first user go over HTTP and answer "key=value" lines; every other
 * command goes over the WebSocket as {"command":"<name>", ...} and its answer comes back as a hub
 * message (see getWebsocketMessageType). In simulation mode no command is sent.
 */
public class APICoreCommunication {
    /**
     * The shared instance; getAPIReference creates or replaces it under a class-wide lock.
     */
    private static APICoreCommunication ref;
    /** The application this instance belongs to (a new one under a new application, as in tests). */
    private static Context owner;
    /**
     * Maps the top-level key of a hub message to its type code. The array gives 1 to 13 by
     * position, so "all" is 1, "node" 3 and "homeegrams" 10; the keys added after it use fixed
     * codes.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();
    static {
        String[] kinds = {"all", "warning", "node", "nodes", "user", "users", "group", "groups", "homeegram",
                "homeegrams", "relationship", "relationships", "attribute"};
        for (int i = 0; i < kinds.length; i++) {
            TYPES.put(kinds[i], i + 1);
        }
        TYPES.put("attribute_history", 17);
        TYPES.put("settings", 19);
        TYPES.put("plan", 30);
        TYPES.put("plans", 31);
    }

    /**
     * One HTTP client for all POSTs of this instance, so its connections can be reused.
     */
    private final OkHttpClient http = new OkHttpClient();
    public final WebsocketHandler websocketHandler = new WebsocketHandler();

    /**
     * A null context reuses the bound application; a new application context replaces the
     * instance, and with it the WebSocket handler.
     */
    public static synchronized APICoreCommunication getAPIReference(Context context) {
        Context app = context == null ? owner : context.getApplicationContext();
        if (ref == null || app != owner) {
            owner = app;
            ref = new APICoreCommunication();
        }
        return ref;
    }

    /** The type code of a hub message by its one top-level key; 0 if unknown. */
    public int getWebsocketMessageType(String json) {
        try {
            // Only the first key is read, so {"node":{...}} gives 3. An unknown key gives 0, and
            // so does text that is not a JSON object or an empty object, where next() throws.
            Integer type = TYPES.get(new JSONObject(json).keys().next());
            return type == null ? 0 : type;
        } catch (Exception e) {
            return 0;
        }
    }

    public ArrayList<String> authentification(String uid, String a, String app, String userName, String password, String c,
                                              String gcmRegId, int deviceApp, boolean changePassword) {
        // The password goes out as its SHA-512 hex digest, never as plain text; a null
        // registration ID is sent as "".
        FormBody form = new FormBody.Builder().add("username", userName).add("password", sha512(password))
                .add("device_app", String.valueOf(deviceApp)).add("gcm_reg_id", gcmRegId == null ? "" : gcmRegId)
                .add("change_password", String.valueOf(changePassword)).build();
        JSONObject json = new JSONObject();
        ArrayList<String> lines = post(uid, "/access_token", form, json);
        // Null means the hub could not be found or the request failed, which callers can tell
        // apart from an HTTP error code.
        if (lines == null) {
            return null;
        }
        // After "code=N" come extra lines by code: 200 adds access_token, user_id, device_id and
        // expires as key=value; 900 adds homee_ip; 401 adds the message and block time as bare
        // values without a key. Any other code returns only the code line.
        switch (json.optInt("code")) {
            case 200:
                for (String key : new String[]{"access_token", "user_id", "device_id", "expires"}) {
                    lines.add(key + "=" + json.optString(key));
                }
                break;
            case 900:
                lines.add("homee_ip=" + json.optString("homee_ip"));
                break;
            case 401:
                lines.add(json.optString("message"));
                lines.add(String.valueOf(json.optInt("block_time")));
                break;
            default:
        }
        return lines;
    }

    public ArrayList<String> createFirstUser(String userName, String description, String a, String b, String password,
                                             String uid, String app, long unixTimeSec, int role) {
        FormBody form = new FormBody.Builder().add("username", userName).add("description", description == null ? "" : description)
                .add("password", sha512(password)).add("time", String.valueOf(unixTimeSec)).add("role", String.valueOf(role)).build();
        JSONObject json = new JSONObject();
        ArrayList<String> lines = post(uid, "/first_user", form, json);
        // user_id is added only when the answer carries it, so a failed setup returns just the
        // code line.
        if (lines != null && json.has("user_id")) {
            lines.add("user_id=" + json.optInt("user_id"));
        }
        return lines;
    }

    public void getHomeeSettings(boolean sim) {
        send("get_settings", new JSONObject(), sim);
    }

    /** POSTs to the hub found for uid; fills json with the answer plus "code" and returns ["code=N"], or null. */
    private ArrayList<String> post(String uid, String path, FormBody form, JSONObject json) {
        // Entry 2 of the result is the hub's WebSocket address; null means no hub was found for
        // this uid.
        String[] connection = Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(null, uid, "", "homee", "");
        if (connection == null) {
            return null;
        }
        String url = connection[2].replace("ws://", "http://") + path;
        try (Response response = http.newCall(new Request.Builder().url(url).post(form).build()).execute()) {
            String body = response.body().string();
            // An empty body counts as an empty object, so a bare status reply still produces the
            // code line.
            JSONObject answer = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            for (java.util.Iterator<String> it = answer.keys(); it.hasNext(); ) {
                String key = it.next();
                json.put(key, answer.get(key));
            }
            // Written after the answer's own keys, so a "code" field in the body is replaced by
            // the HTTP status.
            json.put("code", response.code());
            ArrayList<String> lines = new ArrayList<>();
            lines.add("code=" + response.code());
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends {"command":name, ...arguments} over the WebSocket; false in simulation mode or without a session. */
    private boolean send(String command, JSONObject arguments, boolean sim) {
        // Simulation mode returns before the arguments are touched, so nothing leaves the phone.
        if (sim) {
            return false;
        }
        try {
            // The command name is written into the caller's object, so the same object must not be
            // reused for another command.
            arguments.put("command", command);
        } catch (Exception e) {
            return false;
        }
        return websocketHandler.send(arguments.toString());
    }

    static String sha512(String text) {
        try {
            // A null text is hashed as "", so the hub still gets a 128-digit value.
            byte[] digest = MessageDigest.getInstance("SHA-512").digest((text == null ? "" : text).getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %0128x pads with leading zeros to the full
            // 128 hex digits of a 512-bit digest.
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /** Asks the hub to join a Wi-Fi network; 1 if the command could not be sent, else 0. */
    public int connectToWifiNetworkOrOpenHotspotWithPassword(String password, String ssid, boolean sim, int mode) {
        try {
            // Only the SSID is UTF-encoded; the password goes as given. A send that returns true
            // maps to 0 and any failure to 1.
            return send("connect_to_wifi", new JSONObject().put("password", password).put("ssid", Functions.encodeUTF(ssid))
                    .put("mode", mode), sim) ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public void activateLanConnection() {
        send("activate_lan", new JSONObject(), false);
    }

    public void restartHomee(boolean sim) {
        send("restart", new JSONObject(), sim);
    }

    public void shutDownHomee(boolean sim) {
        send("shut_down", new JSONObject(), sim);
    }

    public void startUpdate(boolean sim) {
        send("start_update", new JSONObject(), sim);
    }

    /** Removes every user from the hub with this ID. */
    public void deleteUser(String homeeID, boolean sim) {
        try {
            // The hub ID goes as "uid"; a JSON error skips the send without telling the caller.
            send("delete_all_users", new JSONObject().put("uid", homeeID), sim);
        } catch (Exception ignored) {
        }
    }

    /** Changes the user's fields on the hub; empty strings leave a field as it is. The hub pushes the user back. */
    public boolean updateUser(int userID, String username, String forename, String surname, String image, String homeeImage,
                              String homeeName, String email, String phone, int access, String password, int role, int type,
                              boolean sim, Context context) {
        JSONObject arguments = new JSONObject();
        String[] keys = {"username", "forename", "surname", "image", "homee_image", "homee_name", "email", "phone", "password"};
        String[] values = {username, forename, surname, image, homeeImage, homeeName, email, phone, password};
        try {
            for (int i = 0; i < keys.length; i++) {
                // Null and empty values are both skipped. The password is hashed and the hub name
                // encoded; the other strings go unchanged.
                if (values[i] != null && !values[i].isEmpty()) {
                    arguments.put(keys[i], keys[i].equals("password") ? sha512(values[i])
                            : keys[i].equals("homee_name") ? Functions.encodeUTF(values[i]) : values[i]);
                }
            }
            // The four numbers are always sent, even when the strings are all empty.
            arguments.put("user_id", userID).put("access", access).put("role", role).put("type", type);
        } catch (Exception e) {
            return false;
        }
        return send("update_user", arguments, sim);
    }

    /** Sets the hub's clock to this Unix time (seconds). */
    public boolean updateHomeeTime(int unixTimeSec) {
        try {
            // Unlike most commands, the simulation flag comes from AppSettings, not from a
            // parameter.
            return send("update_homee_time", new JSONObject().put("time", unixTimeSec),
                    com.torvevan.homee.smartphone.settings.AppSettings.getSettingsRef().getIsSimulationMode());
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks whether a firmware update exists; the hub answers with a warning, 400 (one exists) or 409 (none). */
    public void getUpdate(boolean sim) {
        sendPairs("get_update", sim);
    }

    public void updateHomeeSettings(com.torvevan.smartphone.library.elements.HomeeSettings settings, boolean sim) {
        sendPairs("update_settings", sim, "language", settings.getLanguage(), "time_zone", settings.getTimeZone());
    }

    /** Sends the user's changeable fields, and a new password unless it is empty. */
    public void updateUser(com.torvevan.smartphone.library.elements.User user, String password, boolean sim, Context context) {
        // An empty or null password becomes null here, and sendPairs then leaves the password key
        // out, so the hub keeps the old one.
        sendPairs("update_user", sim, "user_id", user.getUserID(), "forename", user.getForename(), "surname", user.getSurname(),
                "homee_name", Functions.encodeUTF(user.getHomeeName()), "homee_image", user.getHomeeImage(),
                "access", user.getAccess(), "password", password == null || password.isEmpty() ? null : sha512(password));
    }

    public void updateUserApiPushNotification(com.torvevan.smartphone.library.elements.User user, boolean sim) {
        sendPairs("update_user", sim, "user_id", user.getUserID(), "api_push_notifications", user.getApiPushNotifications());
    }

    public void updateHomeeName(String name, boolean sim) {
        sendPairs("update_settings", sim, "name", Functions.encodeUTF(name));
    }

    public void updateUserRole(com.torvevan.smartphone.library.elements.User user, boolean sim) {
        sendPairs("update_user", sim, "user_id", user.getUserID(), "role", user.getRole());
    }

    public void setWlanEnabled(int enabled) {
        // Always passes false for simulation, so this command is sent in demo mode too.
        sendPairs("update_settings", false, "wlan_enabled", enabled);
    }

    /** send() with the arguments given as key, value, key, value...; null values are left out. */
    private boolean sendPairs(String command, boolean sim, Object... pairs) {
        JSONObject arguments = new JSONObject();
        try {
            // Pairs are read two at a time. An odd count or a key that is not a String throws
            // inside the try, so false comes back and nothing is sent.
            for (int i = 0; i < pairs.length; i += 2) {
                // putOpt leaves out a pair whose value is null.
                arguments.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            return false;
        }
        return send(command, arguments, sim);
    }

    public void addNewObservable(boolean sim, int nodeID, int attributeID, ArrayList<Integer> observedAttributeIDs) {
        // The whole list goes as one JSON array, for example [5,8] for attributes 5 and 8.
        send("add_new_observable", observation(nodeID, attributeID, "observed_attribute_ids", new JSONArray(observedAttributeIDs)), sim);
    }

    public void removeOneObservationFromActor(boolean sim, int nodeID, int observerAttributeID, int observedAttributeID) {
        send("remove_one_observation_from_actor", observation(nodeID, observerAttributeID, "observed_attribute_id", observedAttributeID), sim);
    }

    public void removeAllObservationFromActor(boolean sim, int nodeID, int attributeID) {
        send("remove_all_observation_from_actor", observation(nodeID, attributeID, null, null), sim);
    }

    public void removeOneObservationFromSensor(boolean sim, int nodeID, int observedAttributeID, int observerAttributeID) {
        send("remove_one_observation_from_sensor", observation(nodeID, observedAttributeID, "observer_attribute_id", observerAttributeID), sim);
    }

    public void removeAllObservationFromSensor(boolean sim, int nodeID, int attributeID) {
        send("remove_all_observation_from_sensor", observation(nodeID, attributeID, null, null), sim);
    }

    /** {"node_id", "attribute_id"} and one more argument if key is not null. */
    private static JSONObject observation(int nodeID, int attributeID, String key, Object value) {
        try {
            // With a null key putOpt adds nothing, which gives the two-field form the remove-all
            // commands send.
            return new JSONObject().put("node_id", nodeID).put("attribute_id", attributeID).putOpt(key, value);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void updatePlan(Plan plan, boolean sim) {
        try {
            // The plan is nested under "plan", and a JSON error while building it drops the
            // command without telling the caller.
            send("update_plan", new JSONObject().put("plan", planJson(plan)), sim);
        } catch (Exception ignored) {
        }
    }

    public void copyPlan(Plan plan, boolean sim) {
        planCommand("copy_plan", plan.getPlanID(), null, sim);
    }

    public void deletePlan(Plan plan, boolean sim) {
        planCommand("delete_plan", plan.getPlanID(), null, sim);
    }

    public void updatePlanParameter(int planID, PlanParameter parameter, boolean sim) {
        planCommand("update_plan_parameter", planID, parameter, sim);
    }

    /** Asks for the attribute's points from fromSec to tillSec (epoch seconds); the answer is a type-17 message. */
    public void getAttributeHistory(Attribute attribute, long fromSec, long tillSec, boolean sim) {
        try {
            send("get_attribute_history", new JSONObject().put("node_id", attribute.getNodeID()).put("attribute_id", attribute.getAttributeID())
                    .put("from", fromSec).put("till", tillSec), sim);
        } catch (Exception ignored) {
        }
    }

    private void planCommand(String command, int planID, PlanParameter parameter, boolean sim) {
        try {
            // copy_plan and delete_plan pass no parameter, so only plan_id is sent;
            // update_plan_parameter adds the parameter's fields under "parameter".
            send(command, new JSONObject().put("plan_id", planID).putOpt("parameter", parameter == null ? null : parameterJson(parameter)), sim);
        } catch (Exception ignored) {
        }
    }

    private static JSONObject parameterJson(PlanParameter m) throws Exception {
        return new JSONObject().put("id", m.getId()).put("name", m.getName()).put("value", m.getValue())
                .put("min_value", m.getMinValue()).put("bool_value", m.isBoolValue()).put("unit", m.getUnit());
    }

    /** The plan in the form JSONObjectBuilder.createPlan reads. */
    private static JSONObject planJson(Plan p) throws Exception {
        // Schedules, events, variables and parameters each become one array of objects, built in
        // the plan's own list order.
        JSONArray schedules = new JSONArray(), events = new JSONArray(), variables = new JSONArray(), parameters = new JSONArray();
        for (PlanSchedule s : p.getPlanSchedules()) {
            schedules.put(new JSONObject().put("id", s.getId()).put("rrule", s.getrRule()).put("variable_id", s.getVariableID()).put("value", s.getValue()));
        }
        for (PlanEvent e : p.getPlanEvents()) {
            events.put(new JSONObject().put("type", e.getEventType()).put("enabled", e.isEnabled()));
        }
        for (PlanVariable v : p.getPlanVariables()) {
            variables.put(new JSONObject().put("id", v.getId()).put("type", v.getType()).put("name", v.getName()));
        }
        for (PlanParameter m : p.getPlanParameter()) {
            parameters.put(parameterJson(m));
        }
        // node_ids is built from the plan's ID collection as one JSON array of numbers.
        return new JSONObject().put("id", p.getPlanID()).put("name", p.getName()).put("image", p.getImageName())
                .put("enabled", p.isEnablead()).put("type", p.getType()).put("owner", p.getOwner()).put("added", p.getAdded())
                .put("note", p.getNote()).put("order", p.getOrder()).put("template", p.getTemplateValue())
                .put("active_schedule", p.getActiveSchedule()).put("active_event", p.getActiveEvent())
                .put("active_variable", p.getActiveVariable()).put("restriction", p.getRestriction())
                .put("node_ids", new JSONArray(p.getNodeIDs())).put("schedules", schedules).put("events", events)
                .put("variables", variables).put("parameters", parameters);
    }

    /** All stored values of the attribute. */
    public void getAttributeHistory(Attribute attribute, boolean sim) {
        // Without from and till, the request carries only the node and attribute IDs.
        send("get_attribute_history", observation(attribute.getNodeID(), attribute.getAttributeID(), null, null), sim);
    }
}
