// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData lineData;
    public void setData(LineData data) { lineData = data; }
    public LineData getLineData() { return lineData; }
    public void notifyDataChanged() { }
}
