// Stand-in for MPAndroidChart's Legend (not served here): keeps the settings the chart screens give it. The stand-in
// PieChart does not draw a legend (the results screens list the parties in their own legend RecyclerView).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean enabled = true;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean wordWrapEnabled;
    private boolean drawInside;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset = 3f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) { this.verticalAlignment = verticalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) { this.horizontalAlignment = horizontalAlignment; }
    public void setOrientation(LegendOrientation orientation) { this.orientation = orientation; }
    public void setWordWrapEnabled(boolean wordWrapEnabled) { this.wordWrapEnabled = wordWrapEnabled; }
    public void setDrawInside(boolean drawInside) { this.drawInside = drawInside; }
    /**
     * Stored as given, whereas MPAndroidChart clamps the size to 6–24 and converts it from dp to
     * pixels; no member here reads any of these fields back.
     */
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public void setXEntrySpace(float xEntrySpace) { this.xEntrySpace = xEntrySpace; }
    public void setYEntrySpace(float yEntrySpace) { this.yEntrySpace = yEntrySpace; }
    public void setYOffset(float yOffset) { this.yOffset = yOffset; }
}
