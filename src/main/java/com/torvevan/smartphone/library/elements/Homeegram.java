package com.torvevan.smartphone.library.elements;

/** An automation rule of the hub. An owner of -1 means none. */
public class Homeegram {
    private int homeegramID = 0;
    private String name = "";
    private String phoneticName = "";
    private String note = null;
    private int restriction = 0;
    private long lastTriggered = 0;
    private int owner = -1;

    public int getHomeegramID() { return homeegramID; }
    public void setHomeegramID(int homeegramID) { this.homeegramID = homeegramID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhoneticName() { return phoneticName; }
    public void setPhoneticName(String phoneticName) { this.phoneticName = phoneticName == null ? "" : phoneticName; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getRestriction() { return restriction; }
    public void setRestriction(int restriction) { this.restriction = restriction; }
    public long getLastTriggered() { return lastTriggered; }
    public void setLastTriggered(long lastTriggered) { this.lastTriggered = lastTriggered; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
}
