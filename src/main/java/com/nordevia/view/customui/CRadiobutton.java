/*
 * RadioButton whose typeface is replaced in every constructor by a display font loaded from the
 * app's assets, so instances built in code or inflated from XML match.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CRadiobutton extends RadioButton {
	private Context c;
	public CRadiobutton(Context c) {
		super(c);
		this.c = c;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/bebas_neue.ttf"));
	}
	
	public CRadiobutton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/bebas_neue.ttf"));

	}

	public CRadiobutton(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		// Set after super, so it wins over any typeface from XML attributes.
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/bebas_neue.ttf"));

	}
}
