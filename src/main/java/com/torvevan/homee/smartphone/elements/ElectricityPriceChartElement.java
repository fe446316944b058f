package com.torvevan.homee.smartphone.elements;

/**
 * One point of the electricity price chart. Float.MAX_VALUE marks a missing price or consumption.
 */
public class ElectricityPriceChartElement {
    private long timestamp;
    private float priceValue = Float.MAX_VALUE, consumptionValue = Float.MAX_VALUE;

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public float getPriceValue() { return priceValue; }
    public void setPriceValue(float priceValue) { this.priceValue = priceValue; }
    public float getConsumptionValue() { return consumptionValue; }
}
