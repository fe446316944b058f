/*
 * Mutable row model for a homeegram screen. Each row carries an int main type and the homeegram
 * ID, plus one reference slot for each kind of element it can show. The class does not tie a type
 * to a slot, so readers must choose the getter from the main type, and every slot left unset stays
 * null. Setters store the given reference as is, so later changes to the element show in the row.
 */
package com.torvevan.homee.smartphone.elements;

import com.torvevan.smartphone.library.elements.HomeegramActionAttribute;
import com.torvevan.smartphone.library.elements.HomeegramActionGroup;
import com.torvevan.smartphone.library.elements.HomeegramActionHomeegram;
import com.torvevan.smartphone.library.elements.HomeegramActionNotification;
import com.torvevan.smartphone.library.elements.HomeegramActionPlan;
import com.torvevan.smartphone.library.elements.HomeegramActionTTS;
import com.torvevan.smartphone.library.elements.HomeegramActionWebhook;
import com.torvevan.smartphone.library.elements.HomeegramTriggerCondition;
import com.torvevan.smartphone.library.elements.HomeegramUserPresenceElement;

/**
 * One row of a homeegram screen: its main type (header, trigger, condition, action, info or delete
 * row), the homeegram it belongs to and the element it shows.
 */
public class TriggerConditonActionVirtualElement {
    /**
     * Both default to 0 until set.
     */
    private int triggerConditionActionMainType, homeegramID;
    /**
     * The only slot of type HomeegramTriggerCondition, so it is the one that holds the element of
     * both trigger and condition rows.
     */
    private HomeegramTriggerCondition homeegramTriggerCondition;
    /**
     * Action elements each have their own slot, one per action class.
     */
    private HomeegramActionAttribute homeegramActionAttribute;
    private HomeegramActionWebhook homeegramActionWebhook;
    private HomeegramActionTTS homeegramActionTTS;
    private HomeegramActionNotification homeegramActionNotification;
    private HomeegramActionGroup homeegramActionGroup;
    private HomeegramActionHomeegram homeegramActionHomeegram;
    private HomeegramActionPlan homeegramActionPlan;
    private HomeegramUserPresenceElement homeegramUserPresenceElement;

    public int getTriggerConditionActionMainType() { return triggerConditionActionMainType; }
    public void setTriggerConditionActionMainType(int type) { triggerConditionActionMainType = type; }
    public int getHomeegramID() { return homeegramID; }
    public void setHomeegramID(int homeegramID) { this.homeegramID = homeegramID; }
    public HomeegramTriggerCondition getHomeegramTriggerCondition() { return homeegramTriggerCondition; }
    public void setHomeegramTriggerCondition(HomeegramTriggerCondition e) { homeegramTriggerCondition = e; }
    public HomeegramActionAttribute getHomeegramActionAttribute() { return homeegramActionAttribute; }
    public void setHomeegramActionAttribute(HomeegramActionAttribute e) { homeegramActionAttribute = e; }
    public void setHomeegramActionWebhook(HomeegramActionWebhook e) { homeegramActionWebhook = e; }
    public void setHomeegramActionTTS(HomeegramActionTTS e) { homeegramActionTTS = e; }
    public void setHomeegramActionNotification(HomeegramActionNotification e) { homeegramActionNotification = e; }
    public void setHomeegramActionGroup(HomeegramActionGroup e) { homeegramActionGroup = e; }
    public void setHomeegramActionHomeegram(HomeegramActionHomeegram e) { homeegramActionHomeegram = e; }
    public HomeegramActionPlan getHomeegramActionPlan() { return homeegramActionPlan; }
    public void setHomeegramActionPlan(HomeegramActionPlan e) { homeegramActionPlan = e; }
    public void setHomeegramUserPresenceElement(HomeegramUserPresenceElement e) { homeegramUserPresenceElement = e; }
}
