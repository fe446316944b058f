package com.torvevan.homee.smartphone.elements;

/**
 * A period from start to end, both in epoch seconds.
 */
public class StartEndDateElement {
    private long startDate, endDate;

    public long getStartDate() { return startDate; }
    public void setStartDate(long startDate) { this.startDate = startDate; }
    public long getEndDate() { return endDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
}
