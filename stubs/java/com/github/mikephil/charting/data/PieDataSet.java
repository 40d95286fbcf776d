// Stand-in for MPAndroidChart 2.x PieDataSet: the slice values, their colours, the gap and the selection shift.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    /** Gap between slices, in degrees. */
    private float sliceSpace = 0f;
    /** Room kept around the pie for a highlighted slice, in dp. */
    private float selectionShift = 12f;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 200, 240));
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /** Sum of the positive values: the whole of the pie. */
    public float getValueSum() {
        float sum = 0f;
        for (Entry e : entries) {
            if (e != null && e.getVal() > 0) sum += e.getVal();
        }
        return sum;
    }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) this.colors = new ArrayList<Integer>(colors);
    }

    /** Colour of slice i; the colours repeat when there are fewer colours than slices. */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(degrees, 45f));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float dp) {
        selectionShift = Math.max(0f, dp);
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
