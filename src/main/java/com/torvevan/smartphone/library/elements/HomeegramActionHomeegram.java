package com.torvevan.smartphone.library.elements;

/** A homeegram action that plays or switches another homeegram. */
public class HomeegramActionHomeegram {
    private int id;
    private int action;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
}
