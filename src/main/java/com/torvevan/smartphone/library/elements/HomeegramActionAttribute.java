/*
 * Holds one attribute action: its own ID, the target attribute's ID and the value to set, kept as
 * a double.
 */
package com.torvevan.smartphone.library.elements;

/** A homeegram action that sets an attribute. */
public class HomeegramActionAttribute {
    private int id;
    private int attributeID;
    private double value;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getAttributeID() { return attributeID; }
    public void setAttributeID(int attributeID) { this.attributeID = attributeID; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
}
