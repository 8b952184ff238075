// Stand-in for MPAndroidChart's PieData (not served here): one PieDataSet and how its values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {

    private final PieDataSet dataSet;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }
    public PieDataSet getDataSet() { return dataSet; }
    /**
     * Kept here, whereas MPAndroidChart passes the formatter, text size, colour and draw flag on
     * to each data set and converts the size from dp to pixels.
     */
    public void setValueFormatter(ValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }
    public String formatValue(float value) { return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value); }
    public void setValueTextSize(float valueTextSize) { this.valueTextSize = valueTextSize; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColor(int valueTextColor) { this.valueTextColor = valueTextColor; }
    public int getValueTextColor() { return valueTextColor; }
    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }
    public boolean isDrawValuesEnabled() { return drawValues; }
}
