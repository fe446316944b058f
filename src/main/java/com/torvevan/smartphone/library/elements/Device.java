package com.torvevan.smartphone.library.elements;

/**
 * One device (phone or tablet) that a user has registered at the hub.
 */
public class Device {
    private int id = 0;
    private String name = "";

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

    public Device getDeepValueCopy(){
        Device deepCopy = new Device();
        deepCopy.setId(this.id);
        deepCopy.setName(this.name);
        return deepCopy;
    }
}
