// Stand-in for CustomCalendarView's (com.imanoweb) DayView: a TextView showing one date.
package com.imanoweb.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

public class DayView extends TextView {
    private Date date;

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
