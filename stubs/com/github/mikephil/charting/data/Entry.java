// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting), which is not served here:
// a value with an Object the caller attaches (the results screens attach the Party).
package com.github.mikephil.charting.data;

public class Entry {

    private float y;
    private Object data;

    public Entry(float y) { this.y = y; }
    public float getY() { return y; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
