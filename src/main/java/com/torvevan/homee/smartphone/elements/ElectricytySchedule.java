/*
 * Mutable holder for one segment of the plan bar: a weight, a start and an end, each split into a
 * time field and a minute field, a colour, and whether the segment is clickable.
 */
package com.torvevan.homee.smartphone.elements;

/**
 * One segment of the electricity plan's on/off bar, in quarter-hour slots (96 per day).
 */
public class ElectricytySchedule {
    /**
     * All ints default to 0 and clickable to false, so a segment that is never set has weight 0
     * and is not clickable.
     */
    private int weight, startTime, startTimeMinute, endTime, endTimeMinute, color;
    private boolean clickable;

    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public int getStartTimeMinute() { return startTimeMinute; }
    public void setStartTimeMinute(int startTimeMinute) { this.startTimeMinute = startTimeMinute; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public int getEndTimeMinute() { return endTimeMinute; }
    public void setEndTimeMinute(int endTimeMinute) { this.endTimeMinute = endTimeMinute; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}
