/*
 * Keeps one in-memory store per application of the hub's settings, nodes, users, groups,
 * homeegrams and plans, and folds each incoming hub message into it. update parses a message,
 * picks its kind and hands each part to take. take clears a whole list when an array arrives, then
 * builds each element with the shared JSONObjectBuilder and routes it to the matching
 * addOrUpdate…Local method. Lookups scan the lists linearly by ID. Most getters hand out the live
 * lists and objects, so callers' changes reach the store; getNodes and getPlan return copies
 * instead.
 */
package com.torvevan.smartphone.library.api;

import android.content.Context;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Group;
import com.torvevan.smartphone.library.elements.HomeeSettings;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Plan;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The app's copy of the hub's data, updated from every hub message (see update). */
public class APILocalData {
    /**
     * Current instance. It is replaced whenever a different application context asks for it, which
     * drops all stored data.
     */
    private static APILocalData ref;
    /** The application this instance belongs to (a new one under a new application, as in tests). */
    private static Context owner;
    /**
     * Shared by take to turn each JSON object into an element.
     */
    private final JSONObjectBuilder builder = new JSONObjectBuilder();
    private HomeeSettings homeeSettings;
    /**
     * The hub's own node, kept apart from nodes; addOrUpdateNodeLocal stores a node here only when
     * its ID is -1.
     */
    private Node homeeNode;
    private final ArrayList<Node> nodes = new ArrayList<>();
    private final ArrayList<User> users = new ArrayList<>();
    private final ArrayList<Group> groups = new ArrayList<>();
    private final ArrayList<Homeegram> homeegrams = new ArrayList<>();
    private final ArrayList<Plan> plans = new ArrayList<>();

    /**
     * Compares contexts by identity, and a null context reuses owner, so it never forces a new
     * instance. Example: a first call with null creates an instance whose owner is null; a later
     * call with a real context sees app != owner and builds a fresh, empty store. Synchronized so
     * two threads cannot each create one.
     */
    public static synchronized APILocalData getAPILocalDataReference(Context context) {
        Context app = context == null ? owner : context.getApplicationContext();
        if (ref == null || app != owner) {
            owner = app;
            ref = new APILocalData();
        }
        return ref;
    }

    public HomeeSettings getHomeeSettings() { return homeeSettings; }
    public Node getHomeeNode() { return homeeNode; }
    /**
     * Live list, unlike getNodes: changes made by the caller alter the store.
     */
    public ArrayList<User> getUsers() { return users; }
    public ArrayList<Group> getGroups() { return groups; }
    public ArrayList<Homeegram> getHomeegrams() { return homeegrams; }
    public ArrayList<Plan> getPlans() { return plans; }

    /** Copies, so a screen may mark them (e.g. selected) without changing this store. */
    public ArrayList<Node> getNodes() {
        ArrayList<Node> copy = new ArrayList<>();
        for (Node node : nodes) {
            copy.add(node.getDeepValueCopy());
        }
        return copy;
    }

    /**
     * Returns the stored object itself, not a copy. The hub node is checked first, so getNode(-1)
     * yields it when present; null when nothing matches.
     */
    public Node getNode(int nodeID) {
        if (homeeNode != null && homeeNode.getNodeID() == nodeID) {
            return homeeNode;
        }
        for (Node node : nodes) {
            if (node.getNodeID() == nodeID) {
                return node;
            }
        }
        return null;
    }

    public Attribute getAttribute(int attributeID) {
        // Copy of nodes with the hub node appended last, so the first match among regular nodes
        // wins. The live attribute is returned, or null when none matches.
        ArrayList<Node> all = new ArrayList<>(nodes);
        if (homeeNode != null) {
            all.add(homeeNode);
        }
        for (Node node : all) {
            for (Attribute attribute : node.getAttributes()) {
                if (attribute.getAttributeID() == attributeID) {
                    return attribute;
                }
            }
        }
        return null;
    }

    public User getUser(int userID) {
        for (User user : users) {
            if (user.getUserID() == userID) {
                return user;
            }
        }
        return null;
    }

    /** A copy of the stored plan, or a new empty plan for an unknown ID. */
    public Plan getPlan(int planID) {
        for (Plan plan : plans) {
            if (plan.getPlanID() == planID) {
                return plan.getDeepCopyValue();
            }
        }
        return new Plan();
    }

    public void setHomeeSettingsLocal(HomeeSettings settings) { homeeSettings = settings; }

    public void addOrUpdateNodeLocal(Node node) {
        // Node ID -1 marks the hub node, which replaces homeeNode rather than joining the list.
        if (node.getNodeID() == -1) {
            homeeNode = node;
            return;
        }
        // Removes the first node with that ID (nothing when getNode returns null) and appends the
        // new one, so an updated node moves to the end of the list.
        Node old = getNode(node.getNodeID());
        nodes.remove(old);
        nodes.add(node);
    }

    public void addOrUpdateAttributeLocal(Attribute attribute) {
        // Edits the stored node's own attribute list, so copies already handed out by getNodes
        // don't see the change; attributes of unknown nodes are dropped.
        Node node = getNode(attribute.getNodeID());
        if (node == null) {
            return;
        }
        ArrayList<Attribute> list = node.getAttributes();
        // Replaces in place to keep the attribute's position; an attribute ID not yet seen is
        // appended.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAttributeID() == attribute.getAttributeID()) {
                list.set(i, attribute);
                return;
            }
        }
        list.add(attribute);
    }

    public void addOrUpdateUserLocal(User user) {
        // Removes only the first user with the ID and appends the new one at the end.
        users.remove(getUser(user.getUserID()));
        users.add(user);
    }

    public void addOrUpdateGroupLocal(Group group) {
        // removeIf drops every group with the same ID before appending, leaving exactly one with
        // that ID.
        groups.removeIf(g -> g.getGroupID() == group.getGroupID());
        groups.add(group);
    }

    public void addOrUpdateHomeegramLocal(Homeegram homeegram) {
        homeegrams.removeIf(h -> h.getHomeegramID() == homeegram.getHomeegramID());
        homeegrams.add(homeegram);
    }

    public void addOrUpdatePlanLocal(Plan plan) {
        plans.removeIf(p -> p.getPlanID() == plan.getPlanID());
        plans.add(plan);
    }

    public void removePlanLocal(int planID) { plans.removeIf(p -> p.getPlanID() == planID); }
    /**
     * Also forgets the hub node, so a full node list rebuilds it from scratch.
     */
    public void clearNodesLocal() { nodes.clear(); homeeNode = null; }
    public void clearUsersLocal() { users.clear(); }
    public void clearGroupsLocal() { groups.clear(); }
    public void clearHomeegramsLocal() { homeegrams.clear(); }
    public void clearPlansLocal() { plans.clear(); }

    /** Relationships are the group memberships (Group.getNodeIDs). */
    public void clearRelationshipsLocal() {
        // Empties each group's member list in place; the groups themselves stay.
        for (Group group : groups) {
            group.getNodeIDs().clear();
        }
    }

    /** Takes one hub message ({"kind":{...}} or {"kinds":[...]}) into the store. */
    public void update(String message) {
        // Any exception, from bad JSON, an empty object or a body of the wrong type, is swallowed.
        // Changes made before it stay, so an "all" message can be applied only in part.
        try {
            JSONObject json = new JSONObject(message);
            // Only the first key that keys() yields is read; any other top-level keys are ignored.
            String kind = json.keys().next();
            Object body = json.get(kind);
            if (kind.equals("all")) {
                JSONObject all = (JSONObject) body;
                // Sections run in this fixed order whatever their order in the message; a missing
                // section leaves that part of the store untouched.
                for (String key : new String[]{"settings", "nodes", "users", "groups", "homeegrams", "plans"}) {
                    if (all.has(key)) {
                        take(key, all.get(key));
                    }
                }
            } else {
                take(kind, body);
            }
        } catch (Exception ignored) {
        }
    }

    private void take(String kind, Object body) {
        // An array replaces a whole list. The list is cleared first, then each element goes back
        // through take under the singular kind; for example, "plans" becomes "plan" by dropping
        // the last letter. Arrays of any other kind return before clearing anything.
        if (body instanceof JSONArray) {
            JSONArray array = (JSONArray) body;
            switch (kind) {
                case "nodes": clearNodesLocal(); break;
                case "users": clearUsersLocal(); break;
                case "groups": clearGroupsLocal(); break;
                case "homeegrams": clearHomeegramsLocal(); break;
                case "plans": clearPlansLocal(); break;
                default: return;
            }
            for (int i = 0; i < array.length(); i++) {
                // opt returns the raw element; a non-object element makes the cast below throw,
                // which ends the update.
                take(kind.substring(0, kind.length() - 1), array.opt(i));
            }
            return;
        }
        // Non-array bodies must be JSON objects; otherwise the cast throws and update discards the
        // rest.
        JSONObject o = (JSONObject) body;
        switch (kind) {
            // Settings are replaced whole, not merged.
            case "settings": homeeSettings = builder.createSettings(o); break;
            case "node": addOrUpdateNodeLocal(builder.createNode(o)); break;
            case "attribute": addOrUpdateAttributeLocal(builder.createAttribute(o)); break;
            case "user": addOrUpdateUserLocal(builder.createUser(o)); break;
            case "group": addOrUpdateGroupLocal(builder.createGroup(o)); break;
            case "homeegram": addOrUpdateHomeegramLocal(builder.createHomeegram(o)); break;
            case "plan":
                // A plan object with deleted true and id 7 removes plan 7 instead of storing it; a
                // missing id reads as 0.
                if (o.optBoolean("deleted")) {
                    removePlanLocal(o.optInt("id"));
                } else {
                    addOrUpdatePlanLocal(builder.createPlan(o));
                }
                break;
            // Unknown singular kinds are ignored.
            default:
        }
    }
}
