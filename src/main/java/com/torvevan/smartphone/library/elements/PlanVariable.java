package com.torvevan.smartphone.library.elements;

/**
 * A variable of a plan: a heating mode (its type) or, for electricity plans, "On" or "Off".
 */
public class PlanVariable {
    private int id = 0;
    private int type = 0;
    private String name = "";

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
