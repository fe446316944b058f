package com.torvevan.smartphone.library.elements;

/** A trigger or condition of a homeegram; objectID is the attribute, homeegram, plan or group it refers to (0 for switch, time, celestial and webhook). */
public class HomeegramTriggerCondition {
    private int id;
    private int objectID;
    private String value = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getObjectID() { return objectID; }
    public void setObjectID(int objectID) { this.objectID = objectID; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
