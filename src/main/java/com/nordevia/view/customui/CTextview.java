/*
 * TextView whose typeface is replaced in every constructor by a light font loaded from the app's
 * assets, and which can switch to a bold asset font when asked.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CTextview extends TextView {

	/**
	 * Kept so setCustomTypeFace can load a font after construction.
	 */
	private Context c;

	public CTextview(Context c) {
		super(c);
		this.c = c;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));
	}

	public CTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));

	}

	public CTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));

	}
	/**
	 * Each call loads the bold font from assets again and replaces the current typeface.
	 */
	public void setCustomTypeFace()
	{
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Bold.ttf"));
	}
	
}
