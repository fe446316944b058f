// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class CombinedChart extends View {
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private CombinedData data;
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener listener;
    private Highlight highlighted;

    public CombinedChart(Context context) { super(context); }
    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setScaleXEnabled(boolean enabled) { }
    public void setScaleYEnabled(boolean enabled) { }
    public void setData(CombinedData data) { this.data = data; }
    public CombinedData getData() { return data; }
    public void setNoDataText(String text) { noDataText = text; }
    public String getNoDataText() { return noDataText; }
    /**
     * Does nothing here; in the library it recalculates the chart from its data.
     */
    public void notifyDataSetChanged() { }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public Highlight getHighlighted() { return highlighted; }

    public void highlightValue(Highlight h) { highlightValue(h, false); }

    /** As a tap does: marks the entry at h's x in data set h.getDataSetIndex() and tells the listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        // Searches only the line data; the library's CombinedData picks the data by the
        // highlight's data index.
        Entry e = h == null || data == null ? null : data.getLineData().getDataSetByIndex(h.getDataSetIndex()).getEntryForX(h.getX());
        highlighted = e == null ? null : h;
        if (callListener && listener != null) {
            if (e == null) listener.onNothingSelected(); else listener.onValueSelected(e, h);
        }
    }
}
