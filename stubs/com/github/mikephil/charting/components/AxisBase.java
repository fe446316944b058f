// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public abstract class AxisBase {
    private boolean enabled = true, minCustom, maxCustom;
    private float min, max;
    private IndexAxisValueFormatter formatter;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextColor(int color) { }
    public void setDrawGridLines(boolean draw) { }
    public void setDrawAxisLine(boolean draw) { }
    public void setGranularity(float granularity) { }
    public void setAxisMinimum(float min) { minCustom = true; this.min = min; }
    public void setAxisMaximum(float max) { maxCustom = true; this.max = max; }
    public void resetAxisMinimum() { minCustom = false; }
    public void resetAxisMaximum() { maxCustom = false; }
    public boolean isAxisMinCustom() { return minCustom; }
    public boolean isAxisMaxCustom() { return maxCustom; }
    public float getAxisMinimum() { return min; }
    public float getAxisMaximum() { return max; }
    public void setValueFormatter(IndexAxisValueFormatter f) { formatter = f; }
    public IndexAxisValueFormatter getValueFormatter() { return formatter; }
}
