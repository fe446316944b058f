/*
 * Plain holder of the hub's settings, filled field by field through setters.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

/** The hub's settings. Texts such as the time zone and network names are URL-encoded. */
public class HomeeSettings {
    /**
     * String fields start as empty strings, not null.
     */
    private String uid = "";
    private String name = "";
    private String version = "";
    private String timeZone = "";
    private String language = "";
    private String wlanSSID = "";
    /**
     * Starts at -1 rather than 0, so an unset value differs from 0.
     */
    private int lanEnabled = -1;
    /**
     * Neither list has a setter, so callers add to the live lists returned by the getters.
     */
    private ArrayList<String> availableSsids = new ArrayList<>();
    private ArrayList<Cube> cubes = new ArrayList<>();

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getWlanSSID() { return wlanSSID; }
    public void setWlanSSID(String wlanSSID) { this.wlanSSID = wlanSSID; }
    public int getLanEnabled() { return lanEnabled; }
    public void setLanEnabled(int lanEnabled) { this.lanEnabled = lanEnabled; }
    public ArrayList<String> getAvailableSsids() { return availableSsids; }
    public ArrayList<Cube> getCubes() { return cubes; }
}
