/*
 * Immutable time/value point of an attribute history, set only by the constructor.
 */
package com.torvevan.smartphone.library.elements;

/** One stored value; time in epoch seconds. */
public class AttributeHistoryData {
    private long time = 0;
    private float value = 0;

    public AttributeHistoryData(long time, float value) {
        this.time = time;
        this.value = value;
    }

    public long getTime() { return time; }
    public float getValue() { return value; }
}
