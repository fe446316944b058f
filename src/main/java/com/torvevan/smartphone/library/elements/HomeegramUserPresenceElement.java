/*
 * Plain mutable holder that the message parser fills from one "user_presences" entry: the entry
 * id, the user's id and three flags. The flags are set independently, so an entry can hold any mix
 * of them, none included. Fields start at 0 and false.
 */
package com.torvevan.smartphone.library.elements;

/** A user's presence in a homeegram, as trigger, condition and/or action. */
public class HomeegramUserPresenceElement {
    private int id;
    private int userID;
    private boolean trigger;
    private boolean condition;
    private boolean action;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getUserID() { return userID; }
    public void setUserID(int userID) { this.userID = userID; }
    public boolean isTrigger() { return trigger; }
    public void setTrigger(boolean trigger) { this.trigger = trigger; }
    public boolean isCondition() { return condition; }
    public void setCondition(boolean condition) { this.condition = condition; }
    public boolean isAction() { return action; }
    public void setAction(boolean action) { this.action = action; }
}
