// Stand-in for MPAndroidChart's BarDataSet: entries, a label and the colours its bars cycle through.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getEntryCount() {
        return values.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /**
     * Returns only the label, whereas MPAndroidChart's DataSet.toString also lists the set's
     * entries.
     */
    @Override
    public String toString() {
        return label;
    }
}
