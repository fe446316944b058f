package com.torvevan.smartphone.library.elements;

/** A homeegram action that calls a URL. */
public class HomeegramActionWebhook {
    private int id;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
