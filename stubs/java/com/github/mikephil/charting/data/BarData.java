// Stand-in for MPAndroidChart's BarData: the data sets of a BarChart and the bar width (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> sets;
    private float barWidth = 0.85f;

    public BarData() {
        this(new ArrayList<IBarDataSet>());
    }

    public BarData(List<IBarDataSet> sets) {
        this.sets = sets;
    }

    public int getDataSetCount() {
        return sets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return sets.get(index);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    // Values are not written on the bars.
    public void setValueTextSize(float size) {
    }

    // Ranges are worked out at each draw.
    public void notifyDataChanged() {
    }
}
