// Stand-in for CustomCalendarView's (com.imanoweb) DayDecorator: called for each day view at every refresh.
package com.imanoweb.calendarview;

public interface DayDecorator {
    void decorate(DayView dayView);
}
