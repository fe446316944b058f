/*
 * Plain holder for a group's ID, name, owner and member node IDs.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

/** A group (room) of nodes; nodeIDs are its members (the hub's relationships). */
public class Group {
    private int groupID = 0;
    private String name = "";
    private int groupOwner = 0;
    private ArrayList<Integer> nodeIDs = new ArrayList<>();

    public int getGroupID() { return groupID; }
    public void setGroupID(int groupID) { this.groupID = groupID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getGroupOwner() { return groupOwner; }
    public void setGroupOwner(int groupOwner) { this.groupOwner = groupOwner; }
    public ArrayList<Integer> getNodeIDs() { return nodeIDs; }
    /**
     * Replaces the list reference; APILocalData.clearRelationshipsLocal later empties whichever
     * list is held here.
     */
    public void setNodeIDs(ArrayList<Integer> nodeIDs) { this.nodeIDs = nodeIDs; }
}
