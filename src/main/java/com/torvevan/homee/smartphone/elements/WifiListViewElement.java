/*
 * Mutable row model for the network list: an SSID, a row type, a selection flag and a
 * not-supported flag.
 */
package com.torvevan.homee.smartphone.elements;

/** One row of the network list: type -1 header, 0 "no Wi-Fi" placeholder, 1 network. */
public class WifiListViewElement {

    private String ssid = "";
    /**
     * A new element is type 0 with an empty SSID, so it is the placeholder row until setType
     * changes it.
     */
    private int type = 0;
    private boolean selected;
    private boolean notSupported;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNotSupported(boolean notSupported) {
        this.notSupported = notSupported;
    }
}
