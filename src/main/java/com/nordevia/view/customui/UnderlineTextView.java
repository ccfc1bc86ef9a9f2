/*
 * A CTextview that, in both constructors, underlines its text and sets a fixed blue text colour.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Underlined text in the link colour, for tappable text.
 */
public class UnderlineTextView extends CTextview {

    public UnderlineTextView(Context context) {
        super(context);
        setLinkLook();
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLinkLook();
    }

    private void setLinkLook() {
        // OR-ing adds the underline without clearing any paint flags the view already has.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setTextColor(Color.parseColor("#3991C1"));
    }
}
