/*
 * Holds one notification action: its ID and message text, which starts empty rather than null.
 */
package com.torvevan.smartphone.library.elements;

/** A homeegram action that sends a notification. */
public class HomeegramActionNotification {
    private int id;
    private String message = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
