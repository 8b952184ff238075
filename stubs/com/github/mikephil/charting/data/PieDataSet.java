// Stand-in for MPAndroidChart's PieDataSet (not served here): the slices, their colours and the settings
// the results screens set. PieChart reads the entries, colours, selection shift and value position.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet {

    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = new int[]{Color.rgb(140, 234, 255)};
    private float sliceSpace;
    private float selectionShift = 18f;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private float valueLinePart1OffsetPercentage = 75f, valueLinePart1Length = 0.3f, valueLinePart2Length = 0.4f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int getEntryCount() { return entries.size(); }
    public PieEntry getEntryForIndex(int index) { return entries.get(index); }

    /** Slice i is drawn in colors[i % colors.length]. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    public int getColor(int index) { return colors[index % colors.length]; }
    /**
     * Slice space and the three value-line settings are only stored: this stub draws neither gaps
     * between slices nor lines to outside values, unlike MPAndroidChart.
     */
    public void setSliceSpace(float sliceSpace) { this.sliceSpace = sliceSpace; }
    public void setSelectionShift(float selectionShift) { this.selectionShift = selectionShift; }
    public float getSelectionShift() { return selectionShift; }
    public void setYValuePosition(ValuePosition yValuePosition) { this.yValuePosition = yValuePosition; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
    public void setValueLinePart1OffsetPercentage(float percentage) { this.valueLinePart1OffsetPercentage = percentage; }
    public void setValueLinePart1Length(float length) { this.valueLinePart1Length = length; }
    public void setValueLinePart2Length(float length) { this.valueLinePart2Length = length; }
}
