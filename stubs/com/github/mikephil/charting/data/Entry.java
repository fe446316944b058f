// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which is not served: only
// what the plan info screen calls. It holds the data it is given and draws nothing.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x, y;
    private final Object data;
    public Entry(float x, float y, Object data) { this.x = x; this.y = y; this.data = data; }
    public float getX() { return x; }
    public float getY() { return y; }
    public Object getData() { return data; }
}
