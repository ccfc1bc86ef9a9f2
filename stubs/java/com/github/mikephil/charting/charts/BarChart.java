// Stand-in for MPAndroidChart's BarChart: a View that draws the bars of its BarData (x range from
// the x axis or the data, heights from 0 to the left axis maximum or the highest bar), the
// description at the bottom right, and "No chart data available." without data. animateXY grows
// the bars. No grid, axis lines, labels or values are drawn.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final AxisBase xAxis = new AxisBase(), axisLeft = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description;
    private float phase = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    /**
     * Empty here, so the flag is ignored; MPAndroidChart uses it to place value labels above or
     * inside the bars.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    /**
     * Empty here, so no grid background is drawn whatever the flag is.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * One phase, lasting the longer of the two durations, scales only bar heights. MPAndroidChart
     * animates the x and y phases separately, each with its own duration.
     */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                phase = (Float) v.getAnimatedValue();
                invalidate();
            }
        });
        a.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(Color.GRAY);
            canvas.drawText("No chart data available.", w / 2f, h / 2f, paint);
            return;
        }
        float bw = data.getBarWidth(), minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX() - bw / 2);
                maxX = Math.max(maxX, e.getX() + bw / 2);
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!Float.isNaN(xAxis.getAxisMinimum())) minX = xAxis.getAxisMinimum();
        if (!Float.isNaN(xAxis.getAxisMaximum())) maxX = xAxis.getAxisMaximum();
        if (!Float.isNaN(axisLeft.getAxisMaximum())) maxY = axisLeft.getAxisMaximum();
        float sx = maxX > minX ? w / (maxX - minX) : 0, sy = maxY > 0 ? h * phase / maxY : 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                float left = (e.getX() - bw / 2 - minX) * sx;
                canvas.drawRect(left, h - e.getY() * sy, left + bw * sx, h, paint);
            }
        }
        if (description != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, w - 4, h - 4, paint);
        }
    }
}
