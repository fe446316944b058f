// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter {
    private final String[] values;
    public IndexAxisValueFormatter(Collection<String> values) { this.values = values.toArray(new String[0]); }
    public String[] getValues() { return values; }
}
