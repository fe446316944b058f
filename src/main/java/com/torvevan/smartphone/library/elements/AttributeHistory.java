/*
 * Holds the result of one history request: which attribute and node it covers, an error text, and
 * the list of time/value points.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

/** The stored values of one attribute; error is "" when the request succeeded. */
public class AttributeHistory {
    private int attributeID = 0;
    private int nodeID = 0;
    private String error = "";
    private ArrayList<AttributeHistoryData> historyData = new ArrayList<>();

    public int getAttributeID() { return attributeID; }
    public void setAttributeID(int attributeID) { this.attributeID = attributeID; }
    public int getNodeID() { return nodeID; }
    public void setNodeID(int nodeID) { this.nodeID = nodeID; }
    public String getError() { return error; }
    /**
     * Null is stored as an empty string, so getError never returns null after this setter.
     */
    public void setError(String error) { this.error = error == null ? "" : error; }
    /**
     * No setter exists; callers fill the returned live list directly.
     */
    public ArrayList<AttributeHistoryData> getHistoryData() { return historyData; }
}
