// Stand-in for MPAndroidChart 2.x PercentFormatter: prints a percentage with one decimal and a percent sign.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("#,##0.0");

    /** The value is already a percentage, e.g. 12.34f gives "12.3 %". */
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
