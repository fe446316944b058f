/*
 * Groups one product type's key, icon and display name with the list of its DeviceListElement
 * entries. All strings start as "" and the list starts empty.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

/** One product type of the device catalogue with its devices. */
public class ProductListElement {

    private String typeKey = "";
    private String typeIcon = "";
    private String name = "";
    /**
     * Has no setter; the list is created with the object and filled through getDevices.
     */
    private ArrayList<DeviceListElement> devices = new ArrayList<>();

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<DeviceListElement> getDevices() {
        return devices;
    }
}
