// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {
    private final ArrayList<LineDataSet> dataSets = new ArrayList<>();
    public void addDataSet(LineDataSet d) { dataSets.add(d); }
    public LineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }
}
