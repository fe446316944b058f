// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {
    private List<Entry> values;
    private final String label;
    private float yMin, yMax;

    public LineDataSet(List<Entry> values, String label) { this.label = label; setValues(values); }

    public void setValues(List<Entry> values) {
        this.values = values;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        // A null list throws here; the library's data set takes null as an empty list.
        for (Entry e : values) {
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }
    public List<Entry> getValues() { return values; }
    public String getLabel() { return label; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }
    /**
     * Exact x only; the library returns the nearest entry.
     */
    public Entry getEntryForX(float x) {
        for (Entry e : values) if (e.getX() == x) return e;
        return null;
    }
    public void setLineWidth(float width) { }
    public void setColor(int color, int alpha) { }
    public void setCircleColor(int color) { }
    public void setCircleRadius(float radius) { }
    public void setDrawCircleHole(boolean draw) { }
    public void setDrawValues(boolean draw) { }
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
    public void setDrawHorizontalHighlightIndicator(boolean draw) { }
    public void setHighLightColor(int color) { }
}
