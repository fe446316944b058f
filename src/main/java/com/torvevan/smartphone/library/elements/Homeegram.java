/*
 * Holds one homeegram: its scalar settings plus separate lists for each kind of trigger, condition
 * and action. Triggers and conditions share HomeegramTriggerCondition, so the list an entry sits
 * in is what says which kind it is; actions each have their own class. All lists are final and
 * created empty, so they are filled or cleared through their getters, and copying a homeegram
 * means copying entries into the new object's lists. Only triggerSwitch and note start as null.
 */
package com.torvevan.smartphone.library.elements;

/** An automation rule of the hub. An owner of -1 means none. */
public class Homeegram {
    /**
     * Numeric fields start at 0 until set, apart from owner.
     */
    private int homeegramID = 0;
    private String name = "";
    private String phoneticName = "";
    /**
     * Unlike the other strings, note starts as null and its setter keeps null, so callers must
     * check before using it.
     */
    private String note = null;
    private int restriction = 0;
    private long lastTriggered = 0;
    private int owner = -1;

    public int getHomeegramID() { return homeegramID; }
    public void setHomeegramID(int homeegramID) { this.homeegramID = homeegramID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhoneticName() { return phoneticName; }
    /**
     * Null becomes an empty string, so phoneticName is never null.
     */
    public void setPhoneticName(String phoneticName) { this.phoneticName = phoneticName == null ? "" : phoneticName; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getRestriction() { return restriction; }
    public void setRestriction(int restriction) { this.restriction = restriction; }
    public long getLastTriggered() { return lastTriggered; }
    public void setLastTriggered(long lastTriggered) { this.lastTriggered = lastTriggered; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }

    /**
     * The single switch trigger, held as a field rather than a list, and null when there is none.
     */
    private HomeegramTriggerCondition triggerSwitch = null;
    public HomeegramTriggerCondition getTriggerSwitch() { return triggerSwitch; }
    public void setTriggerSwitch(HomeegramTriggerCondition triggerSwitch) { this.triggerSwitch = triggerSwitch; }
    /**
     * The seven trigger lists cover attributes, celestial events, other homeegrams, times,
     * webhooks, plans and groups. Each entry is found only through its list, so adding it to the
     * wrong list gives it the wrong kind.
     */
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerAttributes = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerAttributes() { return homeegramTriggerAttributes; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerCelestials = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerCelestials() { return homeegramTriggerCelestials; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerHomeegrams = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerHomeegrams() { return homeegramTriggerHomeegrams; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerTimes = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerTimes() { return homeegramTriggerTimes; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerWebhooks = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerWebhooks() { return homeegramTriggerWebhooks; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerPlans = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerPlans() { return homeegramTriggerPlans; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramTriggerGroups = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramTriggerGroups() { return homeegramTriggerGroups; }
    /**
     * The six condition lists reuse HomeegramTriggerCondition. A condition differs from a trigger
     * only by which list holds it, so moving an entry between lists changes its role.
     */
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramConditionCelestials = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramConditionCelestials() { return homeegramConditionCelestials; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramConditionAttributes = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramConditionAttributes() { return homeegramConditionAttributes; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramConditionHomeegrams = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramConditionHomeegrams() { return homeegramConditionHomeegrams; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramConditionTimes = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramConditionTimes() { return homeegramConditionTimes; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramConditionPlans = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramConditionPlans() { return homeegramConditionPlans; }
    private final java.util.ArrayList<HomeegramTriggerCondition> homeegramConditionGroups = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramTriggerCondition> getHomeegramConditionGroups() { return homeegramConditionGroups; }
    /**
     * Each action list uses its own class with its own fields, such as a target group with an
     * attribute type, or a message text.
     */
    private final java.util.ArrayList<HomeegramActionGroup> homeegramActionGroups = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionGroup> getHomeegramActionGroups() { return homeegramActionGroups; }
    private final java.util.ArrayList<HomeegramActionAttribute> homeegramActionAttributes = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionAttribute> getHomeegramActionAttributes() { return homeegramActionAttributes; }
    private final java.util.ArrayList<HomeegramActionHomeegram> homeegramActionHomeegrams = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionHomeegram> getHomeegramActionHomeegrams() { return homeegramActionHomeegrams; }
    private final java.util.ArrayList<HomeegramActionNotification> homeegramActionNotifications = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionNotification> getHomeegramActionNotifications() { return homeegramActionNotifications; }
    private final java.util.ArrayList<HomeegramActionTTS> homeegramActionTTSs = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionTTS> getHomeegramActionTTSs() { return homeegramActionTTSs; }
    private final java.util.ArrayList<HomeegramActionWebhook> homeegramActionWebhooks = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionWebhook> getHomeegramActionWebhooks() { return homeegramActionWebhooks; }
    private final java.util.ArrayList<HomeegramActionPlan> homeegramActionPlans = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramActionPlan> getHomeegramActionPlans() { return homeegramActionPlans; }
    /**
     * User presence elements sit in their own list, apart from the triggers, conditions and
     * actions.
     */
    private final java.util.ArrayList<HomeegramUserPresenceElement> userPresenceElements = new java.util.ArrayList<>();
    public java.util.ArrayList<HomeegramUserPresenceElement> getUserPresenceElements() { return userPresenceElements; }
}
