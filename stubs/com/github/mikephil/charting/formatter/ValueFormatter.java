// Stand-in for MPAndroidChart's ValueFormatter (not served here): turns a slice's value into its text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
