/*
 * Holds one text-to-speech action: its ID and the text, which starts empty rather than null.
 */
package com.torvevan.smartphone.library.elements;

/** A homeegram action that speaks a text. */
public class HomeegramActionTTS {
    private int id;
    private String message = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
