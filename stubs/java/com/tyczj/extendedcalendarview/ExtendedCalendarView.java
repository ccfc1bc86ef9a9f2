// Stand-in for ExtendedCalendarView (com.tyczj.extendedcalendarview): a month grid. A header with
// "Prev"/"Next" buttons and the month's name, then a 7-column GridView of weekday names and the
// month's days (blank cells before the first). A tapped day is reported with its Day (month
// 0-based). Mini mode draws smaller cells.
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExtendedCalendarView extends LinearLayout {
    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    private final Calendar month = Calendar.getInstance();
    private final List<Object> cells = new ArrayList<>();
    private final TextView title;
    private final BaseAdapter adapter;
    private OnDayClickListener listener;
    private boolean mini;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(navButton(context, "Prev", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(navButton(context, "Next", 1));
        addView(header);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(adapter = new BaseAdapter() {
            public int getCount() {
                return cells.size();
            }

            public Object getItem(int position) {
                return cells.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return cells.get(position) instanceof Day;
            }

            // Cells show only weekday names and day numbers; the real view also marks days that
            // hold events from its calendar provider.
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                Object o = cells.get(position);
                t.setText(o instanceof Day ? String.valueOf(((Day) o).getDay()) : (String) o);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(mini ? 12 : 18);
                t.setPadding(0, mini ? 4 : 16, 0, mini ? 4 : 16);
                return t;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && cells.get(position) instanceof Day) listener.onDayClicked(parent, view, position, id, (Day) cells.get(position));
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    private Button navButton(Context context, String text, final int step) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                refresh();
            }
        });
        return b;
    }

    private void refresh() {
        month.set(Calendar.DAY_OF_MONTH, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        cells.clear();
        int first = month.getFirstDayOfWeek();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) cells.add(names[(first - 1 + i) % 7 + 1]);
        for (int i = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7; i > 0; i--) cells.add("");
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) cells.add(new Day(d, month.get(Calendar.MONTH), month.get(Calendar.YEAR)));
        adapter.notifyDataSetChanged();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public void setMiniMode(boolean mini) {
        this.mini = mini;
        adapter.notifyDataSetChanged();
    }
}
