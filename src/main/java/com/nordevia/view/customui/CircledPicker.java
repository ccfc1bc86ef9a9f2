package com.nordevia.view.customui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring whose arc, drawn clockwise from the top, shows a value from 0 to the maximum (100 by
 * default, a percent meter), with the value in the middle. Once given a maximum with setMaxValue it
 * is a picker: dragging round the ring sets the value, read back with getNumber.
 */
public class CircledPicker extends View {

    private int maxValue = 100;
    private int value = 0;
    private boolean picker = false;
    private int lineColor = Color.parseColor("#3991C1");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircledPicker(Context context) {
        super(context);
    }

    public CircledPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        picker = true;
        setValue(value);
    }

    /**
     * Values beyond 0..maximum are held at the nearest end.
     */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(maxValue, value));
        invalidate();
    }

    public int getNumber() {
        return value;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /**
     * Fills the arc from 0 up to the value.
     */
    public void animateToValue(int value) {
        ValueAnimator animator = ValueAnimator.ofInt(0, Math.max(0, Math.min(maxValue, value)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setValue((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        oval.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
                (getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(lineColor);
        canvas.drawArc(oval, -90, 360f * value / maxValue, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("" + value, getWidth() / 2f, getHeight() / 2f + size / 12, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!picker) {
            return super.onTouchEvent(event);
        }
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        setValue((int) Math.round((angle < 0 ? angle + 360 : angle) * maxValue / 360));
        return true;
    }
}
