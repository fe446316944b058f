/*
 * Mutable holder for one entry of a plan's "parameters" list, filled field by field by the message
 * parser. It carries an int value with a minValue beside it and also a separate boolValue, so one
 * type serves both numeric and flag parameters.
 */
package com.torvevan.smartphone.library.elements;

/**
 * A parameter of a plan: "operating_time" (a value in minutes) or a flag such as allowing
 * interruptions.
 */
public class PlanParameter {
    private int id = 0;
    private String name = "";
    private int value = 0;
    private int minValue = 0;
    private boolean boolValue = false;
    private String unit = "";

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }
    public int getMinValue() {
        return minValue;
    }
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
    public boolean isBoolValue() {
        return boolValue;
    }
    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }
    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Builds a detached copy through the setters. Every field is an int, a boolean or an immutable
     * String, so changing the copy never changes this parameter.
     */
    public PlanParameter getDeepCopyValue(){
        PlanParameter deepCopy = new PlanParameter();
        deepCopy.setId(this.id);
        deepCopy.setName(this.name);
        deepCopy.setValue(this.value);
        deepCopy.setMinValue(this.minValue);
        deepCopy.setBoolValue(this.boolValue);
        deepCopy.setUnit(this.unit);
        return deepCopy;
    }
}
