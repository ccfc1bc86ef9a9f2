// Stand-in for CustomCalendarView's (com.imanoweb) CalendarListener.
package com.imanoweb.calendarview;

import java.util.Date;

public interface CalendarListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
