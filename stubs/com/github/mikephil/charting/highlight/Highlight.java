// Stand-in for MPAndroidChart's Highlight (not served here): which slice was tapped (x = its index, y = its value).
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
}
