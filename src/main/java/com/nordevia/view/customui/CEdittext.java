/*
 * EditText whose typeface is replaced in every constructor by a light font loaded from the app's
 * assets, so instances built in code or inflated from XML look the same.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CEdittext extends EditText {
	private Context c;
	public CEdittext(Context c) {
		super(c);
		this.c = c;
		// Runs after super, so it overrides any typeface the base class applied.
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));
	}

	public CEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));

	}

	public CEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));

	}
}
