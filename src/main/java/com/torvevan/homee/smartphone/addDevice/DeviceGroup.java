package com.torvevan.homee.smartphone.addDevice;

import java.util.ArrayList;
import java.util.List;

/** One expandable group of the device catalogue: a product type with its devices. */
public class DeviceGroup {

    private final String title;
    private final ArrayList<DeviceChild> items;
    private final int iconResId;

    public DeviceGroup(String title, ArrayList<DeviceChild> items, int iconResId) {
        this.title = title;
        this.items = items;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public List<DeviceChild> getItems() {
        return items;
    }

    public int getIconResId() {
        return iconResId;
    }
}
