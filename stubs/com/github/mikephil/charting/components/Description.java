// Stand-in for MPAndroidChart's Description (not served here): the chart's description label, which the
// callers only switch off; the stand-in chart does not draw one.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
