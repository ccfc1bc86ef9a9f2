// Stand-in for FloatingActionMenu's (toan.android) FloatingActionsMenu: a vertical LinearLayout of
// its buttons above a "Menu" toggle button. Collapsed (at first) the buttons are hidden; the toggle
// expands and collapses, and the listener is told of each change.
package toan.android.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final Button toggle;
    private boolean expanded = true;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        toggle = new Button(context);
        toggle.setText("Menu");
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        addView(toggle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(toggle);
        collapse();
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void collapse() {
        setExpanded(false);
    }

    /**
     * Buttons are shown or hidden at once, with no animation, and only collapse() is public here;
     * the library's menu animates its buttons and also offers expand() and toggle().
     */
    private void setExpanded(boolean expand) {
        if (expanded == expand) return;
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != toggle) getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
        }
        if (listener != null) {
            if (expand) listener.onMenuExpanded();
            else listener.onMenuCollapsed();
        }
    }
}
