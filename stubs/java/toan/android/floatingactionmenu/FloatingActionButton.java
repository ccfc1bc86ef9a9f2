// Stand-in for FloatingActionMenu's (toan.android) FloatingActionButton: a plain button (its word from the layout's android:text).
package toan.android.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
