// Stand-in for DynamicGrid's (org.askerov) DynamicGridView: a GridView with as many columns as its
// BaseDynamicGridAdapter says. startEditMode(position) picks up that item (onDragStarted); the next
// touch released on another cell moves the item there (onDragPositionsChanged) and ends edit mode.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseDynamicGridAdapter) setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void startEditMode(int position) {
        dragPosition = position;
        if (dragListener != null) dragListener.onDragStarted(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) event.getX(), (int) event.getY());
            if (to != INVALID_POSITION && to != dragPosition && getAdapter() instanceof BaseDynamicGridAdapter) {
                ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, to);
                if (dragListener != null) dragListener.onDragPositionsChanged(dragPosition, to);
            }
            // Here the item moves only when the touch is released, and edit mode ends then;
            // DynamicGrid moves items while the cell is dragged and stays in edit mode until
            // stopEditMode() is called.
            dragPosition = INVALID_POSITION;
        }
        return true;
    }
}
