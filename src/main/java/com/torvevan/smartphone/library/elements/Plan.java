/*
 * Holds one plan's settings as plain mutable fields plus five lists: node IDs, schedules, events,
 * variables and parameters. Getters hand back the stored objects themselves, and setters keep
 * whatever reference they are given. getDeepCopyValue builds a second plan with fresh list
 * containers, so the two plans' lists can grow or shrink separately. Two nested comparators
 * support sorting: one orders plans by their order value, the other orders PlanVariable objects by
 * type and then id.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Plan element class
 */
public class Plan{
    private int id = 0;
    private String name = "";
    private String imageName = "";
    private boolean enablead = false;
    private int type = 0;
    private int owner = 0;
    private long added = 0;
    private String note = "";
    private int order = 0;
    private int templateValue = 0;
    private int activeSchedule = 0;
    private int activeEvent = 0;
    private int activeVariable = 0;
    private int restriction = 0;
    /**
     * The five lists start empty rather than null, so a fresh plan's getters return empty lists.
     * If a setter stores null instead, getDeepCopyValue throws NullPointerException when it passes
     * that null to new ArrayList.
     */
    private ArrayList<Integer> nodeIDs = new ArrayList<>();
    private ArrayList<PlanSchedule> planSchedules = new ArrayList<>();
    private ArrayList<PlanEvent> planEvents = new ArrayList<>();
    private ArrayList<PlanVariable> planVariables = new ArrayList<>();
    private ArrayList<PlanParameter> planParameter = new ArrayList<>();

    public int getPlanID() {
        return id;
    }
    public void setPlanID(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public boolean isEnablead() {
        return enablead;
    }
    public void setEnablead(boolean enablead) {
        this.enablead = enablead;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getOwner() {
        return owner;
    }
    public void setOwner(int owner) {
        this.owner = owner;
    }
    public long getAdded() {
        return added;
    }
    public void setAdded(long added) {
        this.added = added;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    /**
     * Returns the plan's own list, not a copy, so adding or removing entries through the result
     * changes this plan.
     */
    public ArrayList<Integer> getNodeIDs() {
        return nodeIDs;
    }
    /**
     * Keeps the caller's list by reference, as the other list setters do, so later changes the
     * caller makes to that list show up in this plan.
     */
    public void setNodeIDs(ArrayList<Integer> nodeIDs) {
        this.nodeIDs = nodeIDs;
    }
    public ArrayList<PlanSchedule> getPlanSchedules() {
        return planSchedules;
    }
    public void setPlanSchedules(ArrayList<PlanSchedule> planSchedules) {
        this.planSchedules = planSchedules;
    }
    public ArrayList<PlanEvent> getPlanEvents() {
        return planEvents;
    }
    public void setPlanEvents(ArrayList<PlanEvent> planEvents) {
        this.planEvents = planEvents;
    }
    public ArrayList<PlanVariable> getPlanVariables() {
        return planVariables;
    }
    public void setPlanVariables(ArrayList<PlanVariable> planVariables) {
        this.planVariables = planVariables;
    }
    public int getActiveSchedule() {
        return activeSchedule;
    }
    public void setActiveSchedule(int activeSchedule) {
        this.activeSchedule = activeSchedule;
    }
    public int getActiveEvent() {
        return activeEvent;
    }
    public void setActiveEvent(int activeEvent) {
        this.activeEvent = activeEvent;
    }
    public int getTemplateValue() {
        return templateValue;
    }
    public void setTemplateValue(int templateValue) {
        this.templateValue = templateValue;
    }
    public int getRestriction() {
        return restriction;
    }
    public void setRestriction(int restriction) {
        this.restriction = restriction;
    }
    public int getActiveVariable() {
        return activeVariable;
    }
    public void setActiveVariable(int activeVariable) {
        this.activeVariable = activeVariable;
    }
    public ArrayList<PlanParameter> getPlanParameter() {
        return planParameter;
    }
    public void setPlanParameter(ArrayList<PlanParameter> planParameter) {
        this.planParameter = planParameter;
    }

    /**
     * Builds a new plan carrying every field of this one. The lists are new lists holding the same
     * elements. The setters only assign, so the order of the calls has no effect. A field added to the class needs its own line here, or the copy
     * keeps that field's default.
     */
    public Plan getDeepCopyValue(){
        Plan deepCopy = new Plan();
        deepCopy.setPlanID(this.id);
        deepCopy.setName(this.name);
        deepCopy.setImageName(this.imageName);
        deepCopy.setEnablead(this.enablead);
        deepCopy.setType(this.type);
        deepCopy.setOwner(this.owner);
        deepCopy.setAdded(this.added);
        deepCopy.setNote(this.note);
        deepCopy.setOrder(this.order);
        deepCopy.setNodeIDs(new ArrayList<>(this.nodeIDs));
        deepCopy.setActiveSchedule(this.activeSchedule);
        deepCopy.setActiveEvent(this.activeEvent);
        deepCopy.setPlanSchedules(new ArrayList<>(this.planSchedules));
        deepCopy.setPlanEvents(new ArrayList<>(this.planEvents));
        deepCopy.setPlanVariables(new ArrayList<>(this.planVariables));
        deepCopy.setTemplateValue(this.templateValue);
        deepCopy.setRestriction(this.restriction);
        deepCopy.setActiveVariable(this.activeVariable);
        deepCopy.setPlanParameter(new ArrayList<>(this.planParameter));
        return deepCopy;
    }

    /**
     * Sorts plans by ascending order value. Each int is widened to double exactly, so the result
     * has the same sign as an integer comparison and cannot overflow the way a subtraction could.
     * Plans with equal order compare as 0 and keep their relative position in a stable sort.
     */
    public static class OrderComparator implements Comparator<Plan> {
        @Override
        public int compare(Plan p1, Plan p2){
            return Double.compare(p1.getOrder(), p2.getOrder());
        }
    };

    /**
     * Although it is nested in Plan, this compares PlanVariable objects: first by type, then by id
     * to break ties. Example: (type 2, id 1) against (type 1, id 9) returns positive from the type
     * step alone, so the type-1 variable sorts first. (type 1, id 5) against (type 1, id 3) falls
     * through to the id step and also returns positive.
     */
    public static class TypeComparator implements Comparator<PlanVariable> {
        @Override
        public int compare(PlanVariable p1, PlanVariable p2){
            int compare = Double.compare(p1.getType(), p2.getType());
            if(compare == 0){
                return Double.compare(p1.getId(), p2.getId());
            }
            return compare;
        }
    };
}
