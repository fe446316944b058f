// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
