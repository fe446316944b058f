/*
 * Mutable model of one device as the message parser builds it: scalar fields read from the node
 * object, plus an owned list of Attribute objects that callers fill through getAttributes. The
 * parser never sets selected, so it stays false unless code changes it locally. getDeepValueCopy
 * carries selected over along with every other field.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

/** A device of the hub with its attributes. The hub's own node has the ID -1. */
public class Node {
    private int nodeID = 0;
    private String name = "";
    private int owner = 0;
    private int cubeType = 0;
    private int profile = 0;
    private int history = 0;
    private boolean hasHistory = false;
    private boolean selected = false;
    /**
     * Created empty with the node and never replaced, since there is no setter; code adds entries
     * through the getter.
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    public int getNodeID() { return nodeID; }
    public void setNodeID(int nodeID) { this.nodeID = nodeID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
    public int getCubeType() { return cubeType; }
    public void setCubeType(int cubeType) { this.cubeType = cubeType; }
    public int getProfile() { return profile; }
    public void setProfile(int profile) { this.profile = profile; }
    public int getHistory() { return history; }
    public void setHistory(int history) { this.history = history; }
    public boolean isHasHistory() { return hasHistory; }
    public void setHasHistory(boolean hasHistory) { this.hasHistory = hasHistory; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public ArrayList<Attribute> getAttributes() { return attributes; }

    /**
     * Copies each scalar field, then gives the copy a new list of its own holding each attribute's
     * getDeepValueCopy() in the same order. Adding or removing attributes on the copy therefore
     * leaves this node's list untouched.
     */
    public Node getDeepValueCopy() {
        Node copy = new Node();
        copy.nodeID = nodeID;
        copy.name = name;
        copy.owner = owner;
        copy.cubeType = cubeType;
        copy.profile = profile;
        copy.history = history;
        copy.hasHistory = hasHistory;
        copy.selected = selected;
        for (Attribute attribute : attributes) {
            copy.attributes.add(attribute.getDeepValueCopy());
        }
        return copy;
    }
}
