/*
 * Holds one schedule entry of a plan: a rule string, time text, value, mode name, type, day and a
 * previous-day flag. It orders entries by their time text, so lists of entries can be sorted
 * directly. getDeepCopyValue gives a fully independent copy.
 */
package com.torvevan.smartphone.library.elements;

public class PlanSchedule implements Comparable<PlanSchedule>{
    /**
     * The fields have package access, so other classes in this package can read or change them
     * without going through the setters.
     */
    int id = 0;
    String rRule = "";
    int variableID = 0;
    int planID = 0;
    String timeString = "";
    double value = 0;
    String modeName = "";
    int type = 0;
    String day = "";
    boolean isPreviousDayElement = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getrRule() {
        return rRule;
    }

    public void setrRule(String rRule) {
        this.rRule = rRule;
    }

    public int getVariableID() {
        return variableID;
    }

    public void setVariableID(int variableID) {
        this.variableID = variableID;
    }

    public int getPlanID() {
        return planID;
    }

    public void setPlanID(int planID) {
        this.planID = planID;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isPreviousDayElement() {
        return isPreviousDayElement;
    }

    public void setPreviousDayElement(boolean previousDayElement) {
        isPreviousDayElement = previousDayElement;
    }

    @Override
    public int compareTo(PlanSchedule ps) {
        // Compares timeString as plain text, character by character. For example, "09:30" sorts
        // before "10:00", but "9:30" sorts after "10:00" because '9' is greater than '1', so times
        // must share a fixed-width form to sort in time order. A null timeString on either object
        // throws NullPointerException.
        return this.timeString.compareTo(ps.timeString);
    }


    /**
     * Get a copy of the current element
     * @return deep copy of the current value
     */
    public PlanSchedule getDeepCopyValue(){
        // Every field is a primitive or an immutable String, so copying the values leaves the copy
        // sharing nothing that can change.
        PlanSchedule deepCopy = new PlanSchedule();
        deepCopy.setId(this.id);
        deepCopy.setrRule(this.rRule);
        deepCopy.setVariableID(this.variableID);
        deepCopy.setPlanID(this.planID);
        deepCopy.setTimeString(this.timeString);
        deepCopy.setValue(this.value);
        deepCopy.setModeName(this.modeName);
        deepCopy.setType(this.type);
        deepCopy.setDay(this.day);
        deepCopy.setPreviousDayElement(this.isPreviousDayElement);
        return deepCopy;
    }

}
