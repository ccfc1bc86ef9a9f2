/*
 * Button whose typeface is replaced in every constructor by a light font loaded from the app's
 * assets, and which can switch to a bold asset font on request.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CButton extends Button {

	/**
	 * Kept from construction so setCustomTypeFace can reach the asset manager later.
	 */
	private Context c;

	public CButton(Context c) {
		super(c);
		this.c = c;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));
	}

	public CButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));

	}

	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf"));

	}
	/**
	 * Loads the bold font from assets on each call and replaces the current typeface.
	 */
	public void setCustomTypeFace()
	{
		setTypeface(Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Bold.ttf"));
	}
}
