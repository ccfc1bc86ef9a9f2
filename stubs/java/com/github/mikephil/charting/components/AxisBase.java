// Stand-in for MPAndroidChart's axes (XAxis, YAxis): a fixed minimum and maximum, or NaN for "from
// the data". BarChart draws no grid, axis line or labels, so those settings change nothing.
package com.github.mikephil.charting.components;

public class AxisBase {
    private float min = Float.NaN, max = Float.NaN;

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public float getAxisMinimum() {
        return min;
    }

    public float getAxisMaximum() {
        return max;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void disableGridDashedLine() {
    }
}
