/*
 * Holds one group action: its ID, the target group, and an attribute type number with the value to
 * apply.
 */
package com.torvevan.smartphone.library.elements;

/** A homeegram action that sets an attribute type on a group's nodes. */
public class HomeegramActionGroup {
    private int id;
    private int groupID;
    /**
     * A type number, not an attribute ID as in HomeegramActionAttribute.
     */
    private int attributeType;
    private double value;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getGroupID() { return groupID; }
    public void setGroupID(int groupID) { this.groupID = groupID; }
    public int getAttributeType() { return attributeType; }
    public void setAttributeType(int attributeType) { this.attributeType = attributeType; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
}
