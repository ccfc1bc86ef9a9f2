// Stand-in for CustomCalendarView (com.imanoweb.calendarview): a month view. A header with
// "Prev"/"Next" buttons and the month's name, a row of weekday names, then six weeks of DayViews
// from the first day of the week. refreshCalendar shows the month of the given calendar: each
// DayView gets its date and plain look, then is passed to every decorator; days outside the month
// are hidden unless overflow dates are shown. A tapped day is reported with onDateSelected, a month
// change with onMonthChanged (its first day).
package com.imanoweb.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomCalendarView extends LinearLayout {
    private final TextView title;
    private final TextView[] weekdays = new TextView[7];
    private final DayView[] days = new DayView[42];
    private Calendar month = Calendar.getInstance();
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private CalendarListener listener;
    private List<DayDecorator> decorators;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(navButton(context, "Prev", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(navButton(context, "Next", 1));
        addView(header);
        LinearLayout row = null;
        for (int i = 0; i < 49; i++) {
            if (i % 7 == 0) addView(row = new LinearLayout(context));
            TextView v = i < 7 ? (weekdays[i] = new TextView(context)) : (days[i - 7] = new DayView(context));
            v.setGravity(Gravity.CENTER);
            v.setPadding(0, 12, 0, 12);
            if (i >= 7) v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View d) {
                    if (listener != null) listener.onDateSelected(((DayView) d).getDate());
                }
            });
            row.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refreshCalendar(month);
    }

    private Button navButton(Context context, String text, final int step) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                refreshCalendar(month);
                if (listener != null) listener.onMonthChanged(month.getTime());
            }
        });
        return b;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean show) {
        showOverflowDate = show;
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    public void refreshCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) weekdays[i].setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
        Calendar d = (Calendar) month.clone();
        d.add(Calendar.DAY_OF_MONTH, -((d.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        for (DayView v : days) {
            boolean inMonth = d.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            v.bind(d.getTime());
            v.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
            v.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            v.setBackgroundColor(Color.TRANSPARENT);
            v.setVisibility(inMonth || showOverflowDate ? VISIBLE : INVISIBLE);
            if (decorators != null) for (DayDecorator dd : decorators) dd.decorate(v);
            d.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
