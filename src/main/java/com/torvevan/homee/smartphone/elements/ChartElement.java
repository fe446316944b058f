/*
 * Mutable holder for one history chart's data in hellocharts model types: the point values, the
 * labels for each axis and the y bounds. Lists start empty and both bounds start at 0, so an
 * unfilled chart has a 0 to 0 range. Setters replace the list references instead of copying them.
 */
package com.torvevan.homee.smartphone.elements;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;

/** Points, axis labels and y range of one history chart; the range starts at 0. */
public class ChartElement {

    private float maxYValue = 0;
    private float minYValue = 0;
    /**
     * Getters return the live lists, so adding to a returned list changes this chart's data.
     */
    private List<PointValue> pointValues = new ArrayList<>();
    private List<AxisValue> xAxisValues = new ArrayList<>();
    private List<AxisValue> yAxisValues = new ArrayList<>();

    public float getMaxYValue() { return maxYValue; }
    public void setMaxYValue(float maxYValue) { this.maxYValue = maxYValue; }
    public float getMinYValue() { return minYValue; }
    public void setMinYValue(float minYValue) { this.minYValue = minYValue; }
    public List<PointValue> getPointValues() { return pointValues; }
    public void setPointValues(List<PointValue> pointValues) { this.pointValues = pointValues; }
    public List<AxisValue> getxAxisValues() { return xAxisValues; }
    public void setxAxisValues(List<AxisValue> xAxisValues) { this.xAxisValues = xAxisValues; }
    public List<AxisValue> getyAxisValues() { return yAxisValues; }
    public void setyAxisValues(List<AxisValue> yAxisValues) { this.yAxisValues = yAxisValues; }
}
