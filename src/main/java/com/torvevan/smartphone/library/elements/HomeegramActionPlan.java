/*
 * Holds one plan action: its own ID, the target plan's ID and an action number.
 */
package com.torvevan.smartphone.library.elements;

/** A homeegram action that enables or disables a plan. */
public class HomeegramActionPlan {
    private int id;
    private int planID;
    private int action;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPlanID() { return planID; }
    public void setPlanID(int planID) { this.planID = planID; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
}
