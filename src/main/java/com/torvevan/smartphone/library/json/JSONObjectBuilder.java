/*
 * Turns hub JSON messages into the library's model objects. The String entry points unwrap a
 * message through body and hand the inner object to the JSONObject builders. Those builders read
 * every scalar with opt* calls, so a missing key gives 0, "", false or a stated default. The array
 * helper replaces any missing list with an empty one, so loops run zero times. Plans and
 * homeegrams are filled scalar fields first, then child lists in JSON order. The class has no
 * fields, so one instance can parse any number of messages.
 */
package com.torvevan.smartphone.library.json;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.AttributeHistoryData;
import com.torvevan.smartphone.library.elements.Cube;
import com.torvevan.smartphone.library.elements.Group;
import com.torvevan.smartphone.library.elements.HomeeSettings;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.HomeegramActionAttribute;
import com.torvevan.smartphone.library.elements.HomeegramActionGroup;
import com.torvevan.smartphone.library.elements.HomeegramActionHomeegram;
import com.torvevan.smartphone.library.elements.HomeegramActionNotification;
import com.torvevan.smartphone.library.elements.HomeegramActionPlan;
import com.torvevan.smartphone.library.elements.HomeegramActionTTS;
import com.torvevan.smartphone.library.elements.HomeegramActionWebhook;
import com.torvevan.smartphone.library.elements.HomeegramTriggerCondition;
import com.torvevan.smartphone.library.elements.HomeegramUserPresenceElement;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Plan;
import com.torvevan.smartphone.library.elements.PlanEvent;
import com.torvevan.smartphone.library.elements.PlanParameter;
import com.torvevan.smartphone.library.elements.PlanSchedule;
import com.torvevan.smartphone.library.elements.PlanVariable;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.elements.Warning;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the hub's messages. A message is a JSON object with one key naming its kind, e.g.
 * {"plan":{...}}; the String methods take such a message (or the bare object) and return null if
 * it cannot be read.
 */
public class JSONObjectBuilder {

    /**
     * Parses the text and unwraps the object stored under kind, so {"plan":{"id":3}} and the bare
     * {"id":3} both yield {"id":3}. Text that is not a JSON object yields null, which each String
     * entry point returns as its own result.
     */
    private static JSONObject body(String json, String kind) {
        try {
            JSONObject message = new JSONObject(json);
            JSONObject inner = message.optJSONObject(kind);
            return inner != null ? inner : message;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null array gives an empty list. optInt turns an entry that is not a number into 0, so
     * [1,"2","x"] becomes [1, 2, 0].
     */
    public static ArrayList<Integer> ints(JSONArray array) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    /**
     * Returns the list under key, or a new empty array when the key is missing or not an array, so
     * callers can loop without null checks.
     */
    private static JSONArray array(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    /**
     * Accepts either {"attribute":{...}} or the bare attribute object.
     */
    public Attribute createAttribute(String json) {
        JSONObject o = body(json, "attribute");
        return o == null ? null : createAttribute(o);
    }

    public Warning createWarning(String json) {
        JSONObject o = body(json, "warning");
        if (o == null) {
            return null;
        }
        Warning warning = new Warning();
        // A missing code becomes 0 and a missing description becomes "".
        warning.setCode(o.optInt("code"));
        warning.setDescription(o.optString("description"));
        return warning;
    }

    public Plan createPlan(String json) {
        JSONObject o = body(json, "plan");
        return o == null ? null : createPlan(o);
    }

    public AttributeHistory createAttributeHistory(String json) {
        JSONObject o = body(json, "attribute_history");
        if (o == null) {
            return null;
        }
        AttributeHistory history = new AttributeHistory();
        history.setAttributeID(o.optInt("attribute_id"));
        history.setNodeID(o.optInt("node_id"));
        history.setError(o.optString("error"));
        // Each data element becomes one point, with its time as a long and its value narrowed to
        // float, kept in the order the hub sent them.
        JSONArray data = array(o, "data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            history.getHistoryData().add(new AttributeHistoryData(d.optLong("time"), (float) d.optDouble("value")));
        }
        return history;
    }

    /**
     * Ints default to 0 and strings to "". The numeric values pass an explicit 0, because
     * optDouble without a fallback gives NaN for a missing key. Values are narrowed to float, so
     * 21.5 stays exact while 0.1 is stored as the nearest float.
     */
    public Attribute createAttribute(JSONObject o) {
        Attribute a = new Attribute();
        a.setAttributeID(o.optInt("id"));
        a.setNodeID(o.optInt("node_id"));
        a.setAttributeType(o.optInt("type"));
        a.setInstance(o.optInt("instance"));
        a.setState(o.optInt("state"));
        a.setEditable(o.optInt("editable"));
        a.setMinimum((float) o.optDouble("minimum", 0));
        a.setMaximum((float) o.optDouble("maximum", 0));
        a.setCurrentValue((float) o.optDouble("current_value", 0));
        a.setTargetValue((float) o.optDouble("target_value", 0));
        a.setLastValue((float) o.optDouble("last_value", 0));
        a.setStepValue((float) o.optDouble("step_value", 0));
        a.setUnit(o.optString("unit"));
        a.setName(o.optString("name"));
        a.setData(o.optString("data"));
        a.setLastChanged(o.optInt("last_changed"));
        a.setChangedBy(o.optInt("changed_by"));
        a.setChangedByID(o.optInt("changed_by_id"));
        a.setBasedOn(o.optInt("based_on"));
        a.setCanObserve(o.optBoolean("can_observe"));
        a.setObserved(o.optBoolean("observed"));
        // The three id lists go through ints, so a missing list becomes an empty list rather than
        // null.
        a.setObservableAttributeTypes(ints(o.optJSONArray("observable_attribute_types")));
        a.setObservedAttributeIDs(ints(o.optJSONArray("observed_attribute_ids")));
        a.setObservedByAttributeIDs(ints(o.optJSONArray("observed_by_attribute_ids")));
        return a;
    }

    /**
     * Fills the scalar fields, then appends one Attribute per element of "attributes" through
     * createAttribute(JSONObject), keeping their order. selected is left at false.
     */
    public Node createNode(JSONObject o) {
        Node node = new Node();
        node.setNodeID(o.optInt("id"));
        node.setName(o.optString("name"));
        node.setOwner(o.optInt("owner"));
        node.setCubeType(o.optInt("cube_type"));
        node.setProfile(o.optInt("profile"));
        node.setHistory(o.optInt("history"));
        node.setHasHistory(o.optBoolean("has_history"));
        JSONArray attributes = array(o, "attributes");
        for (int i = 0; i < attributes.length(); i++) {
            node.getAttributes().add(createAttribute(attributes.optJSONObject(i)));
        }
        return node;
    }

    public HomeeSettings createSettings(JSONObject o) {
        HomeeSettings s = new HomeeSettings();
        s.setUid(o.optString("uid"));
        s.setName(o.optString("name"));
        s.setVersion(o.optString("version"));
        s.setTimeZone(o.optString("time_zone"));
        s.setLanguage(o.optString("language"));
        s.setWlanSSID(o.optString("wlan_ssid"));
        // Defaults to -1 rather than 0, so a missing key can be told apart from a hub that reports
        // 0.
        s.setLanEnabled(o.optInt("lan_enabled", -1));
        // SSIDs and cubes are appended, in JSON order, to the lists the new settings object
        // already holds.
        JSONArray ssids = array(o, "available_ssids");
        for (int i = 0; i < ssids.length(); i++) {
            s.getAvailableSsids().add(ssids.optString(i));
        }
        JSONArray cubes = array(o, "cubes");
        for (int i = 0; i < cubes.length(); i++) {
            JSONObject c = cubes.optJSONObject(i);
            Cube cube = new Cube();
            cube.setType(c.optInt("type"));
            cube.setOrder(c.optInt("order"));
            cube.setProtocol(c.optInt("protocol"));
            cube.setFirmware(c.optString("firmware"));
            s.getCubes().add(cube);
        }
        return s;
    }

    /**
     * Maps one user object; each missing int becomes 0 and each missing string becomes "".
     */
    public User createUser(JSONObject o) {
        User u = new User();
        u.setUserID(o.optInt("id"));
        u.setUsername(o.optString("username"));
        u.setForename(o.optString("forename"));
        u.setSurname(o.optString("surname"));
        u.setImage(o.optString("image"));
        u.setHomeeName(o.optString("homee_name"));
        u.setHomeeImage(o.optString("homee_image"));
        u.setRole(o.optInt("role"));
        u.setType(o.optInt("type"));
        u.setAccess(o.optInt("access"));
        u.setAdded(o.optInt("added"));
        u.setApiPushNotifications(o.optInt("api_push_notifications"));
        return u;
    }

    public Group createGroup(JSONObject o) {
        Group g = new Group();
        g.setGroupID(o.optInt("id"));
        g.setName(o.optString("name"));
        g.setGroupOwner(o.optInt("owner"));
        // A missing "node_ids" list gives an empty list.
        g.setNodeIDs(ints(o.optJSONArray("node_ids")));
        return g;
    }

    public Homeegram createHomeegram(JSONObject o) {
        Homeegram h = new Homeegram();
        h.setHomeegramID(o.optInt("id"));
        h.setName(o.optString("name"));
        h.setPhoneticName(o.optString("phonetic_name"));
        // isNull is true for both a missing key and JSON null, and both are stored as null rather
        // than as text.
        h.setNote(o.isNull("note") ? null : o.optString("note"));
        h.setRestriction(o.optInt("restriction"));
        h.setLastTriggered(o.optLong("last_triggered"));
        // Defaults to -1, so a homeegram without an owner key can be told apart from owner 0.
        h.setOwner(o.optInt("owner", -1));
        // Triggers, conditions, actions and user presences go into the lists the new Homeegram
        // already holds.
        addHomeegramParts(h, o);
        return h;
    }

    /**
     * The plan id is set before the schedule loop, because each schedule copies it through
     * p.getPlanID().
     */
    public Plan createPlan(JSONObject o) {
        Plan p = new Plan();
        p.setPlanID(o.optInt("id"));
        p.setName(o.optString("name"));
        p.setImageName(o.optString("image"));
        p.setEnablead(o.optBoolean("enabled"));
        p.setType(o.optInt("type"));
        p.setOwner(o.optInt("owner"));
        p.setAdded(o.optLong("added"));
        p.setNote(o.optString("note"));
        p.setOrder(o.optInt("order"));
        p.setTemplateValue(o.optInt("template"));
        p.setActiveSchedule(o.optInt("active_schedule"));
        p.setActiveEvent(o.optInt("active_event"));
        p.setActiveVariable(o.optInt("active_variable"));
        p.setRestriction(o.optInt("restriction"));
        p.setNodeIDs(ints(o.optJSONArray("node_ids")));
        // Each child list is appended to the plan's own list in JSON order. The local a is reused
        // for schedules, events, variables and parameters in turn.
        JSONArray a = array(o, "schedules");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            PlanSchedule s = new PlanSchedule();
            s.setId(j.optInt("id"));
            s.setPlanID(p.getPlanID());
            s.setrRule(j.optString("rrule"));
            s.setVariableID(j.optInt("variable_id"));
            // A missing value becomes 0 rather than NaN.
            s.setValue(j.optDouble("value", 0));
            p.getPlanSchedules().add(s);
        }
        a = array(o, "events");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            PlanEvent e = new PlanEvent();
            e.setEventType(j.optInt("type"));
            e.setEnabled(j.optBoolean("enabled"));
            p.getPlanEvents().add(e);
        }
        a = array(o, "variables");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            PlanVariable v = new PlanVariable();
            v.setId(j.optInt("id"));
            v.setType(j.optInt("type"));
            v.setName(j.optString("name"));
            p.getPlanVariables().add(v);
        }
        a = array(o, "parameters");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            PlanParameter m = new PlanParameter();
            m.setId(j.optInt("id"));
            m.setName(j.optString("name"));
            m.setValue(j.optInt("value"));
            m.setMinValue(j.optInt("min_value"));
            m.setBoolValue(j.optBoolean("bool_value"));
            m.setUnit(j.optString("unit"));
            p.getPlanParameter().add(m);
        }
        return p;
    }

    /**
     * A homeegram's parts: "triggers" {"switch":{..}, "attributes", "celestials", "homeegrams", "times",
     * "webhooks", "plans", "groups": [{"id","object_id","value"}]}, "conditions" (the same lists but
     * switch and webhooks), "actions" {"attributes", "groups", "homeegrams", "notifications", "tts",
     * "webhooks", "plans"} and "user_presences".
     */
    private static void addHomeegramParts(Homeegram h, JSONObject o) {
        // Missing sections are replaced by empty objects, so every lookup below finds no entries
        // instead of failing on null.
        JSONObject triggers = o.optJSONObject("triggers") != null ? o.optJSONObject("triggers") : new JSONObject();
        JSONObject conditions = o.optJSONObject("conditions") != null ? o.optJSONObject("conditions") : new JSONObject();
        JSONObject actions = o.optJSONObject("actions") != null ? o.optJSONObject("actions") : new JSONObject();
        // The switch trigger is a single object, not a list, and is set only when present.
        if (triggers.optJSONObject("switch") != null) {
            h.setTriggerSwitch(triggerCondition(triggers.optJSONObject("switch")));
        }
        // kinds, triggerLists and conditionLists are aligned by index: entry k of each gives the
        // JSON key and its two target lists. Adding a kind therefore needs a change at the same
        // position in all three.
        String[] kinds = {"attributes", "celestials", "homeegrams", "times", "webhooks", "plans", "groups"};
        java.util.List<ArrayList<HomeegramTriggerCondition>> triggerLists = java.util.Arrays.asList(h.getHomeegramTriggerAttributes(),
                h.getHomeegramTriggerCelestials(), h.getHomeegramTriggerHomeegrams(), h.getHomeegramTriggerTimes(),
                h.getHomeegramTriggerWebhooks(), h.getHomeegramTriggerPlans(), h.getHomeegramTriggerGroups());
        // The null at index 4, the "webhooks" slot, marks that conditions have no webhook list.
        java.util.List<ArrayList<HomeegramTriggerCondition>> conditionLists = java.util.Arrays.asList(h.getHomeegramConditionAttributes(),
                h.getHomeegramConditionCelestials(), h.getHomeegramConditionHomeegrams(), h.getHomeegramConditionTimes(),
                null, h.getHomeegramConditionPlans(), h.getHomeegramConditionGroups());
        for (int k = 0; k < kinds.length; k++) {
            for (int i = 0; i < array(triggers, kinds[k]).length(); i++) {
                triggerLists.get(k).add(triggerCondition(array(triggers, kinds[k]).optJSONObject(i)));
            }
            // The null check comes first, so for k = 4 the loop runs zero times and
            // conditions["webhooks"] is never read.
            for (int i = 0; conditionLists.get(k) != null && i < array(conditions, kinds[k]).length(); i++) {
                conditionLists.get(k).add(triggerCondition(array(conditions, kinds[k]).optJSONObject(i)));
            }
        }
        // Each action kind has its own element type and fields, so each is read in its own loop.
        JSONArray a = array(actions, "attributes");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionAttribute e = new HomeegramActionAttribute();
            e.setId(a.optJSONObject(i).optInt("id"));
            e.setAttributeID(a.optJSONObject(i).optInt("attribute_id"));
            // A missing value becomes 0 rather than NaN; the group loop below does the same.
            e.setValue(a.optJSONObject(i).optDouble("value", 0));
            h.getHomeegramActionAttributes().add(e);
        }
        a = array(actions, "groups");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionGroup e = new HomeegramActionGroup();
            e.setId(a.optJSONObject(i).optInt("id"));
            e.setGroupID(a.optJSONObject(i).optInt("group_id"));
            e.setAttributeType(a.optJSONObject(i).optInt("attribute_type"));
            e.setValue(a.optJSONObject(i).optDouble("value", 0));
            h.getHomeegramActionGroups().add(e);
        }
        a = array(actions, "homeegrams");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionHomeegram e = new HomeegramActionHomeegram();
            e.setId(a.optJSONObject(i).optInt("id"));
            e.setAction(a.optJSONObject(i).optInt("action"));
            h.getHomeegramActionHomeegrams().add(e);
        }
        a = array(actions, "notifications");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionNotification e = new HomeegramActionNotification();
            e.setId(a.optJSONObject(i).optInt("id"));
            e.setMessage(a.optJSONObject(i).optString("message"));
            h.getHomeegramActionNotifications().add(e);
        }
        a = array(actions, "tts");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionTTS e = new HomeegramActionTTS();
            e.setId(a.optJSONObject(i).optInt("id"));
            e.setMessage(a.optJSONObject(i).optString("message"));
            h.getHomeegramActionTTSs().add(e);
        }
        // Webhook actions carry only their id.
        a = array(actions, "webhooks");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionWebhook e = new HomeegramActionWebhook();
            e.setId(a.optJSONObject(i).optInt("id"));
            h.getHomeegramActionWebhooks().add(e);
        }
        a = array(actions, "plans");
        for (int i = 0; i < a.length(); i++) {
            HomeegramActionPlan e = new HomeegramActionPlan();
            e.setId(a.optJSONObject(i).optInt("id"));
            e.setPlanID(a.optJSONObject(i).optInt("plan_id"));
            e.setAction(a.optJSONObject(i).optInt("action"));
            h.getHomeegramActionPlans().add(e);
        }
        // User presences are read from the top level of the homeegram object, not from inside
        // actions.
        a = array(o, "user_presences");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            HomeegramUserPresenceElement e = new HomeegramUserPresenceElement();
            e.setId(j.optInt("id"));
            e.setUserID(j.optInt("user_id"));
            e.setTrigger(j.optBoolean("trigger"));
            e.setCondition(j.optBoolean("condition"));
            e.setAction(j.optBoolean("action"));
            h.getUserPresenceElements().add(e);
        }
    }

    /**
     * Reads id and object_id as ints and value as a string, so a numeric value such as 21.5 is
     * kept as the text "21.5".
     */
    private static HomeegramTriggerCondition triggerCondition(JSONObject j) {
        HomeegramTriggerCondition e = new HomeegramTriggerCondition();
        e.setId(j.optInt("id"));
        e.setObjectID(j.optInt("object_id"));
        e.setValue(j.optString("value"));
        return e;
    }
}
