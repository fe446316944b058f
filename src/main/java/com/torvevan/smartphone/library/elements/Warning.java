package com.torvevan.smartphone.library.elements;

/** A warning or status code sent by the hub (e.g. 305 switching networks, 400 update available, 409 done). */
public class Warning {
    private int code = 0;
    private String description = "";

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
